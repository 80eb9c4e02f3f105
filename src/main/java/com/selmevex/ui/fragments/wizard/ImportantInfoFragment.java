/*
 * Runs one wizard page that collects a display name, a "looking for" choice, a location and a
 * birthday, and pushes each value to the server through ServiceManager as soon as it is set. When
 * the view is created, the fields are filled from the social profile or from the ProfileManager
 * profile. Each send callback records success in its own boolean flag. verifyAllData checks the
 * fields in a fixed order, marks the first missing one, and resends any value whose flag is still
 * false. The nested DatePickerFragment returns the picked date through a static parent reference
 * to setDOBText, which stores it and sends it.
 */
package com.selmevex.ui.fragments.wizard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.SocialManager;
import com.selmevex.models.ImageModel;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.models.SocialProfile;
import com.selmevex.ui.activities.EditMyProfileActivity;
import com.selmevex.ui.activities.SearchLocationActivity;
import com.selmevex.ui.activities.StartWizardActivity;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ImportantInfoFragment extends Fragment
{
    /**
     * Used both as the startActivityForResult request code and as an extra, and onActivityResult
     * only handles results that carry this code.
     */
    public static final int WIZARD_ACTIVITY_LOCATION_SEARCH=1001;
    private SettingsProfileItemLayout mItemLookingFor;
    /**
     * Index into lookingForTitles of the current choice; stays null until a choice is matched or
     * picked, so the dialog opens with nothing preselected.
     */
    private Integer           mItemLookingForSelectedValues;
    private SettingsProfileItemLayout mItemLocation;
    private SettingsProfileItemLayout mItemDob;

    /**
     * Options shown in the "looking for" dialog; lookingForTitles holds their display texts in the
     * same order, so one index addresses both lists.
     */
    private List<ProfileValueModel> lookingForTitleArray;
    private SimpleDateFormat appDateFormat;

    private ProfileManager profileManager;

    private TextInputLayout userNameViewLayout;
    private TextView userNameView;
    private ImageView nameCheckedIcon;

    /**
     * The four flags below are written only by server callbacks and start false; verifyAllData
     * resends a value whose flag is false, and a field filled from the existing profile stays
     * unsent until then.
     */
    private boolean userNamelFilledOK;
    private boolean lookingForSendingOK;
    private boolean locationSendedOK;
    private boolean dobSendedOK;

    private ArrayList<String> lookingForTitles=new ArrayList<>();
    /**
     * Server-side value of the chosen option; verifyAllData treats null as "nothing chosen".
     */
    private String lookingServerValue;
    /**
     * Either yyyy-MM-dd from the profile or an unpadded year-month-day string from the picker; it
     * is both sent as "age" and used to seed the picker.
     */
    private String dobText;
    private View   rootView;

    public static ImportantInfoFragment newInstance() {return new ImportantInfoFragment();}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_important_info, container, false);
        // A date picker restored with a recreated screen hands its date to this new fragment.
        DatePickerFragment.parentFragment = this;
        appDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // On first creation the options come from a string resource, are stored in ProfileManager
        // and read back, so the fragment uses the same list that ProfileManager holds.
        if(lookingForTitleArray==null)
        {
            ProfileManager.get().setLookingForValues(Utils.parseProfileValues(getString(R.string.lookingfor_values_backup)));
            lookingForTitleArray=ProfileManager.get().getLookingForValues();

        }
        // Cleared first because the field outlives the view; without this, a recreated view would
        // append every title again and the indexes would no longer line up with
        // lookingForTitleArray.
        lookingForTitles.clear();
        for (ProfileValueModel profile:lookingForTitleArray)
        {
            lookingForTitles.add(profile.getTxt());
        }
        mItemLookingFor=(SettingsProfileItemLayout) rootView.findViewById(R.id.item_looking_for);
        // The three item rows share one setup: the accessory starts hidden and shows a check or
        // wrong icon only after the field is filled or validated.
        mItemLookingFor.hideAccessory();
        mItemLookingFor.setTitle(getString(R.string.looking_for));
        mItemLookingFor.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemLookingFor.setOnClickListener((View) -> onClickLookingFor());
        mItemLookingFor.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemLookingFor.setAccessoryIcon(R.drawable.ic_checked);
        mItemLookingFor.setAccessoryIconSize(Utils.convertDpToPixel(20,getContext()));
        mItemLookingFor.setHint(getString(R.string.looking_for_hint));


        mItemLocation=(SettingsProfileItemLayout) rootView.findViewById(R.id.item_location);
        mItemLocation.hideAccessory();
        mItemLocation.setTitle(getString(R.string.my_location));
        mItemLocation.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemLocation.setOnClickListener((View) -> onLocationClick());
        mItemLocation.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemLocation.setAccessoryIcon(R.drawable.ic_checked);
        mItemLocation.setAccessoryIconSize(Utils.convertDpToPixel(20,getContext()));
        mItemLocation.setHint(getString(R.string.location_hint));

        mItemDob=(SettingsProfileItemLayout) rootView.findViewById(R.id.item_dob);
        mItemDob.hideAccessory();
        mItemDob.setTitle(getString(R.string.my_birthday));
        mItemDob.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemDob.setOnClickListener((View) -> onDobClick());
        mItemDob.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemDob.setAccessoryIcon(R.drawable.ic_checked);
        mItemDob.setAccessoryIconSize(Utils.convertDpToPixel(20,getContext()));
        mItemDob.setHint(getString(R.string.dob_hint));

        userNameViewLayout=(TextInputLayout)rootView.findViewById(R.id.textInputLayoutName);
        userNameView=(TextView)rootView.findViewById(R.id.userName_view);
        nameCheckedIcon=(ImageView)rootView.findViewById(R.id.email_checked);

        // Only afterTextChanged acts: each edit revalidates the name, and any non-empty text is
        // sent to the server right away.
        userNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateNameField();
            }
        });


        Button continueBtn=(Button) rootView.findViewById(R.id.continue_btn);
        // The continue button moves the pager to page index 2 with animation; the fields are
        // checked in verifyAllData, which is not called here.
        continueBtn.setOnClickListener((View) -> { ((StartWizardActivity)getActivity()).pager.setCurrentItem(2,true);});

        // Must run after every view is bound, because it writes into them. Setting the name text
        // here also fires the watcher, which sends the nickname.
        fillProfileValues();
        return rootView;
    }

    private void fillProfileValues()
    {
        // Kept in a field because sendMyLocationValue and verifyAllData read it; both depend on
        // this method having run first.
        profileManager=ProfileManager.get();
        SocialProfile profile= SocialManager.instance().getProfile();
        String lookingFor=profileManager.getProfile().getLooking();
        // Matches by checking whether an option's text contains the stored value, so if several
        // options match, the last one wins the selection and the server value.
        for (int i=0;i< lookingForTitleArray.size();i++)
        {
            if(lookingFor!=null&&lookingForTitleArray.get(i).getTxt().contains(lookingFor))
            {
                mItemLookingFor.setText(lookingForTitles.get(i));
                mItemLookingForSelectedValues=i;
                mItemLookingFor.setAccessoryIcon(R.drawable.ic_checked);
                mItemLookingFor.showAccessory();
                lookingServerValue=lookingForTitleArray.get(i).getValue();


            }
        }
        // The social first name takes priority; otherwise the stored nickname is used, unless it
        // is empty or starts with "TJ".
        if(profile!=null&& profile.getFirstName()!=null&& !profile.getFirstName().isEmpty())
        {
            userNameView.setText(profile.getFirstName());
        }
        else
        if(profileManager!=null&&profileManager.getProfile().getNickname()!=null&&!profileManager.getProfile().getNickname().isEmpty()
                &&!profileManager.getProfile().getNickname().startsWith("TJ"))
        {
            userNameView.setText(profileManager.getProfile().getNickname());
        }

        // Needs both city and country from the profile, shown as "Country, City"; if either is
        // missing, it falls back to the ProfileManager selection without showing an error icon.
        if(profileManager.getProfile().getCity()!=null&&!profileManager.getProfile().getCity().isEmpty()&&
                profileManager.getProfile().getCountry()!=null&&!profileManager.getProfile().getCountry().isEmpty())
        {
            mItemLocation.setText(profileManager.getProfile().getCountry()+", "+profileManager.getProfile().getCity());
            mItemLocation.setAccessoryIcon(R.drawable.ic_checked);
            mItemLocation.showAccessory();
        }
        else initLocationTexts(false);

        // A social birthday in MM/dd/yyyy is converted to the app format, so "03/05/1990"-style
        // input becomes "1990-03-05". If parsing fails, dobText stays null and the row stays
        // empty.
        if(profile!=null&& profile.getDob()!=null && !profile.getDob().isEmpty())
        {
            SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
            Date inputDate= null;
            try {
                inputDate = input.parse(profile.getDob());
                dobText=appDateFormat.format(inputDate);
                mItemDob.setText(dobText);
                mItemDob.showAccessory();
            } catch (ParseException e) {
                e.printStackTrace();
            }



        }
        else
            if(ProfileManager.get().getProfile().getDob()!=null&& !ProfileManager.get().getProfile().getDob().isEmpty()
                    && !"na".equals(ProfileManager.get().getProfile().getDob()))
            {
                dobText=ProfileManager.get().getProfile().getDob();
                mItemDob.setText(dobText);
                mItemDob.showAccessory();
            }
            else
            {
                mItemDob.hideAccessory();
            }

    }
    /**
     * The list is built from lookingForTitles, so the callback's index maps straight into
     * lookingForTitleArray.
     */
    private void onClickLookingFor() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.looking_for)
                .items(lookingForTitles)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(
                        -1,
                        (dialog1, itemView, which, text) -> {
                            mItemLookingForSelectedValues= which;
                            mItemLookingFor.setText(text.toString());
                            mItemLookingFor.setAccessoryIcon(R.drawable.ic_checked);
                            mItemLookingFor.showAccessory();
                            lookingServerValue=lookingForTitleArray.get(which).getValue();
                            lookingForSendingOK=false;
                            return true;
                        })
                .positiveText(R.string.done)
                .onPositive((dialog1, which) -> sendLookingForValues())

                .show();
        // Restores the previous choice after the dialog is shown, because the builder was given
        // -1.
        if (mItemLookingForSelectedValues != null) dialog.setSelectedIndex(mItemLookingForSelectedValues);

    }
    private void onLocationClick()
    {
        // The search screen is expected to store the chosen country and city in ProfileManager,
        // which initLocationTexts reads afterwards.
        Intent intent=new Intent(getActivity(),SearchLocationActivity.class);
        intent.putExtra("REQUEST_CODE_EXTRA_KEY",WIZARD_ACTIVITY_LOCATION_SEARCH);
        startActivityForResult(intent, WIZARD_ACTIVITY_LOCATION_SEARCH);
    }

    private void onDobClick()
    {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(this,dobText);
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode,data);
        // A cancelled search or another request code leaves the location row unchanged.
        if (resultCode == Activity.RESULT_OK&&requestCode==ImportantInfoFragment.WIZARD_ACTIVITY_LOCATION_SEARCH)
        {
                // true makes a missing country or city show the wrong icon, unlike the silent call
                // made during prefill.
                initLocationTexts(true);

        }
    }

    /**
     * Shows and sends the location only when both country and city are selected in ProfileManager.
     * Otherwise it shows an error icon only if asked to, and sends nothing.
     */
    private void initLocationTexts(boolean showErrorIfMissing)
    {
        ProfileManager pm = ProfileManager.get();
        if (pm.getCountry() != null && pm.getCity() != null) {
            mItemLocation.setText(pm.getCountry().getTxt() + ", " + pm.getCity().getTxt());
            mItemLocation.setAccessoryIcon(R.drawable.ic_checked);
            mItemLocation.showAccessory();
            sendMyLocationValue();
        }
        else
        if(showErrorIfMissing)
        {
            mItemLocation.setAccessoryIcon(R.drawable.ic_wrong);
            mItemLocation.showAccessory();
        }

    }

    /**
     * Entry point for the date picker: it updates the row and sends the date at once, without
     * waiting for verifyAllData.
     */
    public void setDOBText(String DOBText)
    {
        dobText=DOBText;
        mItemDob.setText(DOBText);
        mItemDob.showAccessory();
        sendMyBirthday();
    }

    /**
     * Returns false and shows an error for empty text. Any non-empty text passes and is sent to
     * the server, so each keystroke on a non-empty name triggers one request.
     */
    private boolean validateNameField()
    {
        boolean result;
        if(userNameView.getText().toString().isEmpty())
        { userNameViewLayout.setError(getString(R.string.username_hint));
            nameCheckedIcon.setImageResource(R.drawable.ic_wrong);
            result=false;
        }
        else
        {
            userNameViewLayout.setError("");
            nameCheckedIcon.setImageResource(R.drawable.ic_checked);
            sendNameValue();
            result=true;

        }
        nameCheckedIcon.setVisibility(View.VISIBLE);
        return result;
    }

    /**
     * On success the local profile nickname is set from the field's text at the moment the
     * callback runs.
     */
    private void sendNameValue() {
        ServiceManager.get().setProfileValue("nickname", userNameView.getText().toString(), (success, message) -> {
            if(success)
            {
                userNamelFilledOK=true;
                ProfileManager.get().getProfile().setNickname(userNameView.getText().toString());
            }
            else
            {
                userNamelFilledOK=false;
            }

        });

    }

    private void sendLookingForValues()
    {
        // Nothing is sent until an option has been chosen or matched from the profile.
        if(lookingServerValue!=null)
        {
        ServiceManager.get().setProfileValue("lookingfor", lookingServerValue, (success, message) -> {
            if(success)
            {
                lookingForSendingOK=true;
            }
            else
            {
                lookingForSendingOK=false;
            }

        });
        }
    }

    private void sendMyLocationValue()
    {
        // The city's value serves as the city id; without a selected city nothing is sent and the
        // flag stays as it was.
        if(profileManager.getCity()!=null)
        {
        ServiceManager.get().updateLocationByCityID(profileManager.getCity().getValue(), (success, message) -> {
            if(success)
            {
                locationSendedOK=true;
            }
            else
            {
                locationSendedOK=false;
            }

        });
        }
    }


    /**
     * Sends dobText as "age". On success the local profile dob is updated, and the date is parsed
     * back to set the age from year, zero-based month and day.
     */
    private void sendMyBirthday()
    {
        if(dobText!=null)
        {
            ServiceManager.get().setProfileValue("age", dobText, (success, message) -> {
                if(success)
                {
                    dobSendedOK=true;
                    ProfileManager.get().getProfile().setDob(dobText);
                    Date inputDate= null;
                    try {
                        // SimpleDateFormat parsing accepts one-digit fields, so an unpadded picker
                        // string such as Y-3-5 parses as the fifth day of March, and
                        // Calendar.MONTH then yields 2.
                        inputDate = appDateFormat.parse(dobText);
                        Calendar cal = new GregorianCalendar();
                        cal.setTime(inputDate);
                        ProfileManager.get().setAge(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    dobSendedOK=false;
                }

            });
        }
    }


    /**
     * Checks name, looking-for, location and birthday in that order, and stops at the first
     * missing one with the wrong icon. For present fields, failed or never-sent values are resent,
     * but the method does not wait for those requests, so true means the four fields are filled,
     * not that the server accepted them.
     */
    public boolean verifyAllData()
    {
        boolean result=true;
        if(!validateNameField())
        {
            result=false;
            return result;
        }

        if(lookingServerValue==null)
        {
            mItemLookingFor.setAccessoryIcon(R.drawable.ic_wrong);
            mItemLookingFor.showAccessory();
            result=false;
            return result;
        }
        else
           if(!lookingForSendingOK)
           {
               sendLookingForValues();
           }
        // Location counts as present by its displayed text, which can come from the profile even
        // when no city is selected in ProfileManager; in that case nothing is resent.
        if(mItemLocation.getText().isEmpty())
        {
            mItemLocation.setAccessoryIcon(R.drawable.ic_wrong);
            mItemLocation.showAccessory();
            result=false;
            return result;
        }
        else
           if(!locationSendedOK)
           {

               if(profileManager.getCity()!=null)
               {
                   sendMyLocationValue();
               }
           }
        if(dobText==null)
        {
            mItemDob.setAccessoryIcon(R.drawable.ic_wrong);
            mItemDob.showAccessory();
            result=false;
            return result;
        }
        else
           if(!dobSendedOK)
           {
               sendMyBirthday();
           }
        return result;
    }


    /**
     * Sets "fbimg" on the server, then reloads the user's photo list and updates the profile's
     * main picture and thumbnail.
     */
    private void sendPhoto(String imageUrl)
    {
        // Photos are reloaded whatever the result of setting the image value
        ServiceManager.get().setProfileValue("fbimg",imageUrl,(success,msg)->
                ServiceManager.get().getUserPhotos(ProfileManager.get().getUserId(),true,(result,photos)->{
                    // Skips the result when the host activity is no longer available, since later
                    // steps use getActivity.
                    if(!Utils.isActivityAvalible(getActivity())) return;
                    if (result&&photos!=null)
                        try {
                            ArrayList<ImageModel> imgs = photos.getImages();
                            ArrayList<ImageModel> pub = new ArrayList<>();
                            ArrayList<ImageModel> priv = new ArrayList<>();

                            boolean hasPending = false;
                            ImageModel main = null;
                            // Deleted images are ignored. The last image flagged main becomes the
                            // profile picture, and public and private images are collected
                            // separately.
                            if (imgs != null && imgs.size() > 0) {
                                for (ImageModel img : imgs) {
                                    if (img.isDeleted()) continue;
                                    if (img.isMain()) main = img;

                                    if (img.isPublic()) {
                                        hasPending = hasPending || img.isPending();
                                        pub.add(img);
                                    } else priv.add(img);
                                }
                            }
                            else
                            {
                                // An empty or missing list clears the photos only when the host is
                                // EditMyProfileActivity.
                                if(getActivity() instanceof EditMyProfileActivity)
                                {
                                    ((EditMyProfileActivity)getActivity()).removePhotos();
                                }
                            }
                            // With no main image the profile falls back to the default picture and
                            // thumbnail from Utils.
                            if (main != null) {
                                ProfileManager.get().getProfile().setPic(main.getPic());
                                ProfileManager.get().getProfile().setThumb(main.getThumb());
                            } else {
                                ProfileManager.get().getProfile().setPic(Utils.getDefPic());
                                ProfileManager.get().getProfile().setThumb(Utils.getDefThumb());
                            }

                            // Broadcasts a photo-approved action so other components can refresh;
                            // any exception in this block is printed and ignored.
                            getActivity().getApplicationContext().sendBroadcast(new Intent("com.selmevex.receivers.PHOTO_APPROVED"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }));
    }















    /**
     * Platform-style date dialog whose result goes to the static parentFragment rather than to a
     * reference held by the instance.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Set by the Cancel button so that onDateSet, if it fires afterwards, does not deliver a
         * date.
         */
        boolean canceled=false;
        private static ImportantInfoFragment parentFragment;
        private static String dobText;
        public DatePickerFragment() {}

        /**
         * The parent and the current date are kept in static fields shared by all instances, so
         * the most recent newInstance call, or the latest view created, decides which fragment
         * receives the chosen date. The public no-argument constructor lets the platform recreate
         * the dialog.
         */
        public static DatePickerFragment newInstance(ImportantInfoFragment parent,String mdobText) {
            parentFragment=parent;
            dobText=mdobText;
            return new DatePickerFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // Default date is today minus 18 years, matching the maximum date allowed below.
            int year = c.get(Calendar.YEAR)-18;
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // A stored birthday overrides the default; if it cannot be parsed as yyyy-MM-dd, the
            // default is kept.
            if(dobText!=null&&dobText!=null&&!TextUtils.isEmpty(dobText))
            {
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                Date inputDate= null;
                try {
                    inputDate = input.parse(dobText);
                    c.setTime(inputDate);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            DatePickerDialog albumDatePicker = new DatePickerDialog(getActivity(), R.style.TJDialog, this, year, month, day);
            // Touching outside does not close the dialog, so only the buttons end it.
            albumDatePicker.setCanceledOnTouchOutside(false);
            // Latest allowed date is today, 23:59, eighteen years back, so the picked birthday
            // makes the user at least 18.
            Date max = new Date();
            max.setHours(23);
            max.setMinutes(59);
            max.setYear(max.getYear() - 18);
            albumDatePicker.getDatePicker().setMaxDate(max.getTime());
            // Earliest allowed date is today, 00:00, ninety-nine years back.
            Date min = new Date();
            min.setHours(0);
            min.setMinutes(0);
            min.setYear(min.getYear() - 99);
            albumDatePicker.getDatePicker().setMinDate(min.getTime());
            albumDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> canceled = true);
            return albumDatePicker;
        }
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // DatePicker months are zero-based, hence month + 1. No zero padding is added, so
            // month index 2 and day 5 give a string ending in -3-5.
            String date = year + "-" + (month + 1) + "-" + day;
            if (!canceled)
            {
                // Delivered to whichever fragment last called newInstance or created its view,
                // through the shared static field.
                parentFragment.setDOBText(date);

            }
        }
    }
}
