/*
 * Wizard page that collects four profile choices (relationship status, ethnicity, height and body
 * type). Each choice is shown as a row that opens a single-choice dialog. onCreateView loads each
 * option list from ProfileManager, falling back to a bundled string resource when none is cached,
 * builds the display titles, wires the rows and then prefills them from the stored profile. A
 * dialog pick updates the row, the chosen index and the server value, and clears that field's sent
 * flag; pressing Done sends the value through ServiceManager, whose callback records the outcome
 * in the flag. The finish button hands control to the host StartWizardActivity, while the public
 * verifyAllData checks the rows in order and resends any value not yet confirmed.
 */
package com.selmevex.ui.fragments.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.ui.activities.StartWizardActivity;
import com.selmevex.ui.custom.SettingsProfileItemLayout;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AboutUserFragment extends Fragment {

    private View rootView;
    /**
     * Option lists for each field, read from ProfileManager or parsed from the backup resource; a
     * position here matches the same position in the title list and in the dialog.
     */
    private List<ProfileValueModel> relationshipStatusTitleArray;
    private List<ProfileValueModel> ethnicityTitleArray;
    private List<ProfileValueModel> heightTitleArray;
    private List<ProfileValueModel> bodyTypeTitleArray;

    /**
     * Display texts taken from getTxt of each option, in the same order as the option lists, and
     * passed to the dialogs as items.
     */
    private ArrayList<String> relationshipStatusTitles;
    private ArrayList<String> ethnicityTitles;
    private ArrayList<String> heightTitles;
    private ArrayList<String> bodyTypeTitles;
    private SettingsProfileItemLayout mItemRelationship;
    private SettingsProfileItemLayout mItemEthnicity;
    private SettingsProfileItemLayout mItemHeight;
    private SettingsProfileItemLayout mItemBodyType;
    /**
     * Position of the current choice in its option list, set by a dialog pick or by
     * fillProfileValues; used to preselect the dialog when the row already has text.
     */
    private int relationshipIndex;
    private int ethnicityIndex;
    private int heightIndex;
    private int bodyTypeIndex;
    /**
     * Value from getValue of the picked option, which is what gets sent; it stays null until a
     * dialog pick, because fillProfileValues sets only the text and index.
     */
    private String relationshipServerValue;
    private String ethnicityServerValue;
    private String heightServerValue;
    private String bodyTypeServerValue;
    /**
     * These start false and hold the result of the most recent send for each field. A later
     * failure, or a new pick in the dialog, resets the flag to false.
     */
    private boolean relationshipSendedOK;
    private boolean ethnicitySendedOK;
    private boolean heightSendedOK;
    private boolean bodytypeSendedOK;



    /**
     * Creates the fragment with no arguments; all state is built in onCreateView.
     */
    public static AboutUserFragment newInstance() {
        return new AboutUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_user, container, false);

        relationshipStatusTitleArray = ProfileManager.get().getRelationshipValues();
        relationshipStatusTitles = new ArrayList<>();
        // With no cached list, the bundled resource is parsed and stored in ProfileManager first,
        // so later readers of the manager get the same list; the field is then read back from the
        // manager rather than taken from the parsed result.
        if (relationshipStatusTitleArray == null){
            ProfileManager.get().setRelationshipValues(Utils.parseProfileValues(getString(R.string.relationship_values_backup)));
            relationshipStatusTitleArray = ProfileManager.get().getRelationshipValues();

        }
        // Runs after the fallback, so the loop covers whichever list the manager now holds.
        for (ProfileValueModel profileValueModel : relationshipStatusTitleArray) {
            relationshipStatusTitles.add(profileValueModel.getTxt());
        }

        mItemRelationship = rootView.findViewById(R.id.item_relationship);
        // The accessory starts hidden and is shown with the check icon once the row holds a
        // choice; verifyAllData swaps in the wrong icon for an empty row.
        mItemRelationship.hideAccessory();
        mItemRelationship.setTitle(getString(R.string.my_relationship_status));
        mItemRelationship.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemRelationship.setOnClickListener(view -> {
                onRelationshipClick();
        });
        mItemRelationship.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemRelationship.setAccessoryIcon(R.drawable.ic_checked);
        mItemRelationship.setAccessoryIconSize(Utils.convertDpToPixel(20, getContext()));
        mItemRelationship.setHint(getString(R.string.hint_relationship));

        // Same load, fallback and title steps as for relationship status, using the ethnicity list
        // and resource.
        ethnicityTitleArray = ProfileManager.get().getEthnicityValues();
        ethnicityTitles = new ArrayList<>();
        if (ethnicityTitleArray == null){
            ProfileManager.get().setEthnicityValues(Utils.parseProfileValues(getString(R.string.ethnicity_values_backup)));
            ethnicityTitleArray = ProfileManager.get().getEthnicityValues();

        }
        for (ProfileValueModel profileValueModel : ethnicityTitleArray) {
            ethnicityTitles.add(profileValueModel.getTxt());
        }
        mItemEthnicity = rootView.findViewById(R.id.item_ethnicity);
        mItemEthnicity.hideAccessory();
        mItemEthnicity.setTitle(getString(R.string.my_ethnicity));
        mItemEthnicity.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemEthnicity.setOnClickListener(view -> {
                onEthnicityClick();
        });
        mItemEthnicity.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemEthnicity.setAccessoryIcon(R.drawable.ic_checked);
        mItemEthnicity.setAccessoryIconSize(Utils.convertDpToPixel(20, getContext()));
        mItemEthnicity.setHint(getString(R.string.hint_ethnicity));

        // Same load, fallback and title steps, using the height list and resource.
        heightTitleArray = ProfileManager.get().getHeightValues();
        heightTitles = new ArrayList<>();
        if (heightTitleArray == null){
            ProfileManager.get().setHeightValues(Utils.parseProfileValues(getString(R.string.height_values_backup)));
            heightTitleArray = ProfileManager.get().getHeightValues();
        }
        for (ProfileValueModel profileValueModel : heightTitleArray) {
            heightTitles.add(profileValueModel.getTxt());
        }
        mItemHeight = rootView.findViewById(R.id.item_height);
        mItemHeight.hideAccessory();
        mItemHeight.setTitle(getString(R.string.my_height));
        mItemHeight.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemHeight.setOnClickListener(view -> {
               onHeightClick();
        });
        mItemHeight.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemHeight.setAccessoryIcon(R.drawable.ic_checked);
        mItemHeight.setAccessoryIconSize(Utils.convertDpToPixel(20, getContext()));
        mItemHeight.setHint(getString(R.string.hint_height));

        // Body type uses the weight list and the weight backup resource, and is later sent under
        // the "weight" key.
        bodyTypeTitleArray = ProfileManager.get().getWeightValues();
        bodyTypeTitles = new ArrayList<>();
        if (bodyTypeTitleArray == null){
            ProfileManager.get().setWeightValues(Utils.parseProfileValues(getString(R.string.weight_values_backup)));
            bodyTypeTitleArray = ProfileManager.get().getWeightValues();
        }
        for (ProfileValueModel profileValueModel : bodyTypeTitleArray) {
            bodyTypeTitles.add(profileValueModel.getTxt());
        }
        mItemBodyType = rootView.findViewById(R.id.item_body_type);
        mItemBodyType.hideAccessory();
        mItemBodyType.setTitle(getString(R.string.my_body_type));
        mItemBodyType.setTitleColor(getContext().getResources().getColor(R.color.pink));
        mItemBodyType.setOnClickListener(view -> {
           onBodyTypeClick();
        });
        mItemBodyType.setDevideColor(getContext().getResources().getColor(R.color.wizard_divider));
        mItemBodyType.setAccessoryIcon(R.drawable.ic_checked);
        mItemBodyType.setAccessoryIconSize(Utils.convertDpToPixel(20, getContext()));
        mItemBodyType.setHint(getString(R.string.hint_body_type));

        Button finishBtn = rootView.findViewById(R.id.finish);
        // Finish does not check this page itself; it casts the host to StartWizardActivity and
        // calls verifyFragmentsData, so this fragment must be hosted by that activity or the cast
        // throws ClassCastException.
        finishBtn.setOnClickListener(view -> {
            StartWizardActivity activity = (StartWizardActivity) getActivity();
            activity.verifyFragmentsData();
        });

        // Runs last because it writes into both the option lists and the rows, which must exist by
        // then.
        fillProfileValues();

        return rootView;
    }

    /**
     * Prefills each row from the stored profile by testing whether each option's text contains the
     * profile's string, not whether it is equal. The loops do not stop at the first hit, so when
     * several options contain the string, the last one sets the text and index. Only the text,
     * index and accessory are set; the server value and sent flag are left alone, so a prefilled
     * value is not sent unless the user picks it again.
     */
    private void fillProfileValues() {
        ProfileManager profileManager = ProfileManager.get();
        // With no manager, the method returns without touching the rows, leaving their hints
        // visible.
        if(profileManager == null){
            return;
        }
        String relationshipTitle = profileManager.getProfile().getRelationship();
        for (int i = 0; i < relationshipStatusTitleArray.size(); i++){
            if (relationshipStatusTitleArray.get(i).getTxt().contains(relationshipTitle)){
                mItemRelationship.setText(relationshipStatusTitleArray.get(i).getTxt());
                relationshipIndex = i;
                mItemRelationship.showAccessory();
            }
        }
        String ethnicityTitle = profileManager.getProfile().getEthnicity();
        for (int i = 0; i < ethnicityTitleArray.size(); i++){
            if (ethnicityTitleArray.get(i).getTxt().contains(ethnicityTitle)){
                mItemEthnicity.setText(ethnicityTitleArray.get(i).getTxt());
                ethnicityIndex = i;
                mItemEthnicity.showAccessory();
            }
        }
        String heightTitle = profileManager.getProfile().getHeight();
        for (int i = 0; i < heightTitleArray.size(); i++){
            if (heightTitleArray.get(i).getTxt().contains(heightTitle)){
                mItemHeight.setText(heightTitleArray.get(i).getTxt());
                heightIndex = i;
                mItemHeight.showAccessory();
            }
        }
        String bodyTypeTitle = profileManager.getProfile().getWeight();
        for (int i = 0; i < bodyTypeTitleArray.size(); i++){
            if (bodyTypeTitleArray.get(i).getTxt().contains(bodyTypeTitle)){
                mItemBodyType.setText(bodyTypeTitleArray.get(i).getTxt());
                bodyTypeIndex = i;
                mItemBodyType.showAccessory();
            }
        }

    }

    /**
     * Opens a single-choice list of relationship titles with nothing preselected in the builder
     * (-1). alwaysCallSingleChoiceCallback makes the lambda run on each tap, so the row, index and
     * server value change before Done is pressed. Closing the dialog any other way keeps the new
     * text but sends nothing, and the cleared flag makes verifyAllData send it later.
     */
    private void onRelationshipClick() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.my_relationship_status)
                .items(relationshipStatusTitles)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(
                        -1,
                        (dialog1, view, which, text) -> {
                            relationshipIndex = which;
                            mItemRelationship.setText(text.toString());
                            mItemRelationship.showAccessory();
                            // which indexes the option list; it matches the same option because
                            // the titles were built in the same order.
                            relationshipServerValue = relationshipStatusTitleArray.get(relationshipIndex).getValue();
                            // A new pick is not yet on the server, so the flag is cleared even if
                            // an earlier value was sent.
                            relationshipSendedOK = false;
                            // Returning true lets the dialog accept the tapped selection.
                            return true;
                        })
                .positiveText(R.string.done)
                .onPositive((dialog12, which) -> {
                    sendRelationshipValue();
                })
                .show();

        // Runs after show, so an existing choice is highlighted; with an empty row the dialog
        // keeps the builder's -1.
        if (!mItemRelationship.getText().isEmpty())
            dialog.setSelectedIndex(relationshipIndex);
    }

    /**
     * Same flow as the relationship dialog, for ethnicity; Done sends through sendEthnicityValue.
     */
    private void onEthnicityClick() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.my_ethnicity)
                .items(ethnicityTitles)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(
                        -1,
                        (dialog1, view, which, text) -> {
                            ethnicityIndex = which;
                            mItemEthnicity.setText(text.toString());
                            mItemEthnicity.showAccessory();
                            ethnicityServerValue = ethnicityTitleArray.get(ethnicityIndex).getValue();
                            ethnicitySendedOK = false;
                            return true;
                        })
                .positiveText(R.string.done)
                .onPositive((dialog12, which) -> {
                    sendEthnicityValue();
                })
                .show();

        if (!mItemEthnicity.getText().isEmpty())
            dialog.setSelectedIndex(ethnicityIndex);
    }

    /**
     * Same flow as the relationship dialog, for height; Done sends through sendHeightValue.
     */
    private void onHeightClick() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.my_height)
                .items(heightTitles)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(
                        -1,
                        (dialog1, view, which, text) -> {
                            heightIndex = which;
                            mItemHeight.setText(text.toString());
                            mItemHeight.showAccessory();
                            heightServerValue = heightTitleArray.get(heightIndex).getValue();
                            heightSendedOK = false;
                            return true;
                        })
                .positiveText(R.string.done)
                .onPositive((dialog12, which) -> {
                    sendHeightValue();
                })
                .show();

        if (!mItemHeight.getText().isEmpty())
            dialog.setSelectedIndex(heightIndex);
    }

    /**
     * Same flow as the relationship dialog, for body type; Done sends through sendWeightValue.
     */
    private void onBodyTypeClick() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.my_body_type)
                .items(bodyTypeTitles)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(
                        -1,
                        (dialog1, view, which, text) -> {
                            bodyTypeIndex = which;
                            mItemBodyType.setText(text.toString());
                            mItemBodyType.showAccessory();
                            bodyTypeServerValue = bodyTypeTitleArray.get(bodyTypeIndex).getValue();
                            bodytypeSendedOK = false;
                            return true;
                        })
                .positiveText(R.string.done)
                .onPositive((dialog12, which) -> {
                    sendWeightValue();

                })
                .show();

        if (!mItemBodyType.getText().isEmpty())
            dialog.setSelectedIndex(bodyTypeIndex);
    }

    /**
     * Sends only when a dialog pick has set the server value; otherwise nothing is sent and the
     * flag keeps its value. The callback stores the outcome, so a failure leaves the flag false
     * and a later verifyAllData sends again.
     */
    private void sendRelationshipValue(){
        if (relationshipServerValue != null){
            // "relationship" is the key the server receives for this field.
            ServiceManager.get().setProfileValue("relationship", relationshipServerValue, (success, msg) -> {
                if (success){
                    relationshipSendedOK = true;
                } else {
                    relationshipSendedOK = false;
                }
            });
        }
    }

    /**
     * Sends the ethnicity pick under the "ethnicity" key, with the same null guard and flag
     * handling.
     */
    private void sendEthnicityValue(){
        if (ethnicityServerValue != null){
            ServiceManager.get().setProfileValue("ethnicity", ethnicityServerValue, (success, msg) -> {
                if (success){
                    ethnicitySendedOK = true;
                } else {
                    ethnicitySendedOK = false;
                }
            });
        }
    }

    /**
     * Sends the height pick under the "height" key, with the same null guard and flag handling.
     */
    private void sendHeightValue(){
        if (heightServerValue != null){
            ServiceManager.get().setProfileValue("height", heightServerValue, (success, msg) -> {
                if (success){
                    heightSendedOK = true;
                } else {
                    heightSendedOK = false;
                }
            });
        }
    }

    /**
     * Sends the body type pick under the "weight" key, with the same null guard and flag handling.
     */
    private void sendWeightValue(){
        if (bodyTypeServerValue != null){
            ServiceManager.get().setProfileValue("weight", bodyTypeServerValue, (success, msg) -> {
                if (success){
                    bodytypeSendedOK = true;
                } else {
                    bodytypeSendedOK = false;
                }
            });
        }
    }



    /**
     * Checks the rows in the order relationship, ethnicity, height, body type and stops at the
     * first empty one, marking it with the wrong icon and returning false; rows after it are
     * neither checked nor sent. Each filled row gets the check icon back, in case an earlier call
     * marked it wrong, and is sent again when its flag is false. Returns true once all four rows
     * hold text, without waiting for any send to finish. Example: with relationship and ethnicity
     * filled and height empty, the first two may be resent, height shows the wrong icon, and false
     * is returned before body type is looked at.
     */
    public boolean verifyAllData(){
        // The null test comes first, so isEmpty is reached only on a non-null text.
        if (mItemRelationship.getText() == null || mItemRelationship.getText().isEmpty()){
            mItemRelationship.setAccessoryIcon(R.drawable.ic_wrong);
            mItemRelationship.showAccessory();
            return false;
        } else {
            // Both branches restore the check icon; only an unconfirmed value is sent again.
            if (!relationshipSendedOK) {
                mItemRelationship.setAccessoryIcon(R.drawable.ic_checked);
                sendRelationshipValue();
            } else {
                mItemRelationship.setAccessoryIcon(R.drawable.ic_checked);
            }
        }

        if (mItemEthnicity.getText() == null || mItemEthnicity.getText().isEmpty()){
            mItemEthnicity.setAccessoryIcon(R.drawable.ic_wrong);
            mItemEthnicity.showAccessory();
            return false;
        } else {

            if (!ethnicitySendedOK) {
                mItemEthnicity.setAccessoryIcon(R.drawable.ic_checked);
                sendEthnicityValue();
            } else {
                mItemEthnicity.setAccessoryIcon(R.drawable.ic_checked);
            }
        }
        if (mItemHeight.getText() == null || mItemHeight.getText().isEmpty()){
            mItemHeight.setAccessoryIcon(R.drawable.ic_wrong);
            mItemHeight.setAccessoryIcon(R.drawable.ic_wrong);
            mItemHeight.showAccessory();
            return false;
        } else {
            if (!heightSendedOK) {
                mItemHeight.setAccessoryIcon(R.drawable.ic_checked);
                sendHeightValue();
            } else {
                mItemHeight.setAccessoryIcon(R.drawable.ic_checked);
            }
        }
        if (mItemBodyType.getText() == null || mItemBodyType.getText().isEmpty()){
            mItemBodyType.setAccessoryIcon(R.drawable.ic_wrong);
            mItemBodyType.showAccessory();
            return false;
        } else {
            if (!bodytypeSendedOK) {
                mItemBodyType.setAccessoryIcon(R.drawable.ic_checked);
                sendWeightValue();
            } else {
                mItemBodyType.setAccessoryIcon(R.drawable.ic_checked);
            }
        }

        // Reached only when every row has text.
        return true;

    }
}
