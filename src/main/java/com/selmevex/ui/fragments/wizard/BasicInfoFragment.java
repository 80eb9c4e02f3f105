/*
 * Wizard page where the user picks their own gender in a single-choice dialog and the genders they
 * seek in a multi-choice dialog; both dialogs list the titles of a copy of ProfileManager's gender
 * values. The dialog callbacks keep the chosen indexes, the row texts and the server values.
 * Nothing is sent until Continue runs verifyAllData, which checks both rows and then posts the
 * user id, the sought values and the user's gender in one setStartInfo request.
 */
package com.selmevex.ui.fragments.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.support.ProfileValueList;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.Utils;

public class BasicInfoFragment extends Fragment {

    private View rootView;
    private ProfileValueList genderValues;
    /**
     * -1 means no gender chosen yet, so the dialog opens without a preselection.
     */
    private int myGenderSelectedIndexes = -1;
    /**
     * Empty until the first multi-choice pick; passed back to the dialog so earlier choices
     * reappear ticked.
     */
    private Integer[] showMeSelectedIndexes = new Integer[0];
    private String iAmServerValue;
    /**
     * Comma-joined server values of the sought genders, rebuilt on each tap in onClickSeeking.
     */
    private String seekingForParams;
    private RelativeLayout progressBar;

    SettingsProfileItemLayout mItemIam;
    SettingsProfileItemLayout mItemFiltersLookingfor;

    public static BasicInfoFragment newInstance() {
        return new BasicInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basic_info, container, false);
        progressBar = rootView.findViewById(R.id.progress_bar);

        mItemIam = rootView.findViewById(R.id.item_iam);
        mItemIam.setAccessoryIcon(R.drawable.ic_checked);
        mItemIam.setAccessoryIconSize(Utils.convertDpToPixel(20, getContext()));
        mItemIam.setHint(getString(R.string.select_gender_hint));
        mItemIam.hideAccessory();
        mItemIam.setTitle(getString(R.string.wizard_basic_fragment_iam));
        mItemIam.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemIam.setOnClickListener(view -> {
            onClickIam();
        });
        mItemIam.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));

        mItemFiltersLookingfor = rootView.findViewById(R.id.item_iam_seeking);
        mItemFiltersLookingfor.setAccessoryIcon(R.drawable.ic_checked);
        mItemFiltersLookingfor.setAccessoryIconSize(Utils.convertDpToPixel(20, getContext()));
        mItemFiltersLookingfor.hideAccessory();
        mItemFiltersLookingfor.setTitle(getString(R.string.wizard_basic_fragment_iam_seeking));
        mItemFiltersLookingfor.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemFiltersLookingfor.setOnClickListener(view -> {
            onClickSeeking();
        });
        mItemFiltersLookingfor.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemFiltersLookingfor.setHint(getString(R.string.select_seeking_hint));

        Button continueBtn = rootView.findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(view -> {
            verifyAllData();
        });

        // A fresh ProfileValueList is filled from the manager's gender values; dialog positions
        // index into this list.
        genderValues = new ProfileValueList();
        genderValues.addAll(ProfileManager.get().getGenderValues());

        return rootView;
    }

    /**
     * Preselects the last choice; with alwaysCallSingleChoiceCallback each tap stores the index,
     * text and server value at once, so Done only closes the dialog.
     */
    private void onClickIam(){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.wizard_basic_fragment_iam)
                .items(genderValues.getProfileTitles())
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(
                        myGenderSelectedIndexes,
                        (dialog1, view, which, text) -> {
                            myGenderSelectedIndexes = which;
                            mItemIam.setText(text.toString());
                            mItemIam.showAccessory();
                            iAmServerValue = genderValues.get(which).getValue();
                            return true;
                        })
                .positiveText(R.string.done)
                .show();
    }

    /**
     * alwaysCallMultiChoiceCallback runs the lambda on every tap, and the row is rebuilt from the
     * full current selection each time.
     */
    private void onClickSeeking() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.looking_for)
                .alwaysCallMultiChoiceCallback()
                .items(genderValues.getProfileTitles())
                .itemsCallbackMultiChoice(showMeSelectedIndexes, (dialog12, which, text) -> {

                    StringBuilder titles = new StringBuilder();
                    for (CharSequence charSequence : text) {

                        titles.append(charSequence);
                        // The separator is skipped after the entry equal to the last title, so the
                        // joined text ends without a trailing comma.
                        if (!text[text.length-1].equals(charSequence))
                            titles.append(", ");
                    }
                    StringBuilder values = new StringBuilder();
                    // Example: which = {0, 2} appends the values of entries 0 and 2, joined by a
                    // single comma with no space.
                    for (int i = 0; i < which.length; i++) {
                        values.append(genderValues.get(which[i]).getValue());
                        if (i != which.length-1){
                            values.append(",");
                        }
                    }

                    seekingForParams = values.toString();

                    mItemFiltersLookingfor.setText(titles.toString());
                    // Clearing every choice leaves an empty row and hides the accessory;
                    // verifyAllData then rejects the page.
                    if (titles.toString().isEmpty()){
                        mItemFiltersLookingfor.hideAccessory();
                    }else {
                        mItemFiltersLookingfor.showAccessory();
                    }

                    showMeSelectedIndexes = which;

                    return true;
                })
                .positiveText(R.string.done)
                .show();
    }

    /**
     * Returns true as soon as the request starts, without waiting for its result. The progress bar
     * is hidden when the request finishes. The gender dialog is dismissed only on success; after a
     * failure the connection problem text is shown.
     */
    public boolean verifyAllData(){
        // An empty row gets the wrong icon and false is returned before any request; the seeking
        // row is checked only when the gender row is filled.
        if (mItemIam.getText() == null || mItemIam.getText().isEmpty()){
            mItemIam.setAccessoryIcon(R.drawable.ic_wrong);
            mItemIam.showAccessory();
            return false;
        }
        if (mItemFiltersLookingfor.getText() == null || mItemFiltersLookingfor.getText().isEmpty()){
            mItemFiltersLookingfor.setAccessoryIcon(R.drawable.ic_wrong);
            mItemFiltersLookingfor.showAccessory();
            return false;
        }

        // The progress bar is shown before the request; the callback hides it whether or not the
        // request succeeded.
        progressBar.setVisibility(View.VISIBLE);
        ServiceManager.get().setStartInfo(ProfileManager.get().getUserId(), seekingForParams, iAmServerValue, (success, msg) -> {
            progressBar.setVisibility(View.INVISIBLE);
            if (success){
                SharedDialogs.dissmissSelectGenderDialog();
            } else {
                Toast.makeText(progressBar.getContext(), R.string.connection_problem, Toast.LENGTH_LONG).show();
            }
        });

        return true;
    }
}
