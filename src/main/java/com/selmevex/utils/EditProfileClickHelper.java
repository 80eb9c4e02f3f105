/*
 * Builds the edit-profile dialogs for the profile editing screen and sends each chosen value to
 * the server. The text, list and social-link pickers all end in setProfileValue, which calls
 * ServiceManager, updates the cached profile only on success, and then reports to the listener's
 * onEditFinished. pickReasonDialog collects a reason for deleting or deactivating the account,
 * calls the delete service, clears local user and chat data on success, and reports through
 * onDeleteFinished. The constructor stores the activity, its inflater, its resources and the
 * listener, and every method uses them.
 */
package com.selmevex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.R;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.EditMyProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class EditProfileClickHelper {

    /**
     * Package-private, so other classes in this package can read or replace these references.
     */
    EditMyProfileActivity activity;
    private LayoutInflater mLayoutInflater;
    EditProfileResultListener mProfileResultListener;
    Resources mResources;

    public EditProfileClickHelper(@NonNull EditMyProfileActivity activity,
                                  @NonNull EditProfileResultListener listener) {
        this.activity = activity;
        mProfileResultListener = listener;
        mLayoutInflater = LayoutInflater.from(activity);
        mResources = this.activity.getResources();
    }

    /**
     * The entered text is sent unchanged, even when empty. The keyboard is shown once the dialog
     * appears.
     */
    public void pickTextDialog(final String key,
                               String value,
                               int lines) {
        View dialogView = mLayoutInflater.inflate(R.layout.dialog_text_picker, null, false);
        final EditText editText = ButterKnife.findById(dialogView, R.id.text_edit);
        // The number of visible lines, so callers choose between single-line and multi-line input.
        editText.setLines(lines);
        editText.setText(value);
        new MaterialDialog.Builder(activity)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .customView(dialogView, false)
                .onPositive((dialog, which) -> {
                    setProfileValue(key, editText.getText().toString());
                    dialog.dismiss();
                })
                .showListener(dialog -> activity.showKeyboard(editText))
                .show();
    }

    /**
     * Each stored value holds a two-letter network code, a "||" separator and a base URL.
     */
    public void pickSocialLinks() {
        String[] dialogItems = mResources.getStringArray(R.array.social_links);
        if (dialogItems != null) {
            new MaterialDialog.Builder(activity)
                    .items(dialogItems)
                    .itemsCallback((dialog, itemView, position, text) -> {
                        String profileKey = "";
                        switch (position) {
                            case 1:
                                profileKey = "fb||https://www.facebook.com/";
                                break;
                            case 2:
                                profileKey = "tw||https://www.twitter.com/";
                                break;
                            case 3:
                                profileKey = "li||https://www.linkedin.com/";
                                break;
                        }
                        if (profileKey.length() > 0) {
                            pickSocialLinkDialog("soc", profileKey).show();
                        } else {
                            setProfileValue("soc", "(null)||https://www.");
                        }
                    })
                    .show();
        }
    }

    /**
     * Gender is not edited here; the positive button opens a mail to the support address, passing
     * "tj" followed by the user id. Without a loaded profile nothing is sent and the dialog stays
     * open.
     */
    public void pickGender() {
        new MaterialDialog.Builder(activity)
                .content(R.string.change_sex)
                .positiveText("Contact")
                .onPositive((dialog, which) -> {
                    if (ProfileManager.get().hasUserProfile()) {
                        Utils.sendMail(activity, activity.getString(R.string.support_mail), "", "tj" + ProfileManager.get().getUserId());
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The labels come from getTxt, and the value sent is the getValue of the entry at the same
     * index. This works because both lists are built in the same order. With null data no dialog
     * appears; an empty list still shows one with no items.
     */
    public void pickFromListDialog(final String key,
                                   final List<ProfileValueModel> data) {

        List<String> dataAsString = new ArrayList<>();

        CharSequence[] dialogItems = null;
        if (data != null) {
            for (ProfileValueModel profileValueModel : data) {
                dataAsString.add(profileValueModel.getTxt());
            }
            dialogItems = dataAsString.toArray(new CharSequence[dataAsString.size()]);
        }

        if (dialogItems != null) {
            new MaterialDialog.Builder(activity)
                    .contentColorRes(R.color.dark_background)
                    .items(dialogItems)
                    .itemsCallback((dialog, itemView, position, text) -> setProfileValue(key, data.get(position).getValue()))
                    .show();
        }
    }


    public void pickReasonDialog(boolean toNewProfile) {
        // Single-element array, so the click listener and button lambdas can change the selection;
        // -1 means nothing is chosen.
        final int[] chosenItem = {-1};
        View dialogView = mLayoutInflater.inflate(R.layout.custom_dialog_delete, null, false);
        final EditText editText = (EditText) dialogView.findViewById(R.id.other_reason);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView_reasons);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, mResources.getStringArray(R.array.reasons)) {
            @Override
            public View getView(int position, final View convertView, final ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == chosenItem[0]) {
                    view.setBackgroundColor(mResources.getColor(R.color.soft_pink));
                } else {
                    view.setBackgroundDrawable(mResources.getDrawable(R.drawable.reason_background));
                }
                final TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The last entry of the reasons array reveals the free-text field; any other entry
            // hides it and the keyboard.
            if (position == adapter.getCount() - 1) {
                editText.setVisibility(View.VISIBLE);
            } else {
                activity.hideKeyboard(editText);
                editText.setVisibility(View.GONE);
            }
            chosenItem[0] = position;
            adapter.notifyDataSetChanged();
        });
        listView.setAdapter(adapter);
        // The same string serves as both the title and the confirm button.
        int title = toNewProfile ? R.string.delete_account : R.string.deactivate_account;
        new MaterialDialog.Builder(activity)
                .positiveText(title)
                .negativeText(R.string.cancel)
                .title(title)
                .customView(dialogView, false)
                .onPositive((dialog, which) -> {
                    if (chosenItem[0] != -1) {
                        String edittextValue = editText.getEditableText().toString();
                        // Proceeds when the choice is not the last entry, or when the comment is
                        // non-empty. With 5 reasons, choosing index 4 and leaving the text empty
                        // fails the test and reports chose_res_or_com.
                        if (chosenItem[0] + 1 != adapter.getCount() || (edittextValue != null && !"".equals(edittextValue))) {
                            // The message sent is the reason text, followed by "\nComment: " and
                            // the text when a comment was typed.
                            StringBuilder res = new StringBuilder();
                            res.append(adapter.getItem(chosenItem[0]));
                            if (edittextValue != null && edittextValue.length() > 0) {
                                res.append("\nComment: " + edittextValue);
                            }
                            ServiceManager.get().deleteUserProfile(res.toString(), new ResponseHandlerInterface<String>() {
                                @Override
                                public void onComplete(Boolean isSuccess,
                                                       String response) {
                                    if (isSuccess) {
                                        // Local users and chat history are cleared only on
                                        // success. On failure the listener gets the connection
                                        // problem text.
                                        UsersDataBaseHelper.getInstance().clearUsers();
                                        ChatDataBaseHelper.getInstance().clearHistory();
                                        // A server reply containing the msg key is shown as a
                                        // completion message; otherwise the local success text for
                                        // delete or deactivate is shown.
                                        if (response != null && response.contains(Constants.KEY_MSG)) {
                                            Utils.showCompletionMessage(null, isSuccess, response, Constants.KEY_MSG);
                                        } else {
                                            if (toNewProfile) {
                                                Utils.showTextCrouton(null, mResources.getString(R.string.profile_del_success));
                                            } else {
                                                Utils.showTextCrouton(null, mResources.getString(R.string.profile_deact_success));
                                            }
                                        }
                                        if (toNewProfile) {
                                            // The delete path clears stored preferences, then
                                            // starts a new profile for the current user id. The
                                            // listener gets success whatever startNew reports.
                                            Preferences.clear(activity);
                                            ServiceManager.get().startNew(ProfileManager.get().getUserId(), new ResponseHandlerInterface<String>() {
                                                @Override
                                                public void onComplete(Boolean isSuccess,
                                                                       String response) {
                                                    mProfileResultListener.onDeleteFinished(true, null);
                                                }
                                            });
                                        } else {
                                            mProfileResultListener.onDeleteFinished(true, null);
                                        }
                                    } else {
                                        mProfileResultListener.onDeleteFinished(false, mResources.getString(R.string.connection_problem));
                                    }
                                }
                            });
                            // The dialog closes right after the request is sent, before the server
                            // replies.
                            dialog.dismiss();
                        } else {
                            mProfileResultListener.onDeleteFinished(false, mResources.getString(R.string.chose_res_or_com));
                        }
                    } else {
                        mProfileResultListener.onDeleteFinished(false, mResources.getString(R.string.chose_res_or_com));
                    }
                }).show();
    }

    private Dialog pickSocialLinkDialog(final String profileKey, final String profileValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = mLayoutInflater.inflate(R.layout.dialog_text_picker, null);
        final EditText text = (EditText) dialogView.findViewById(R.id.text_edit);
        if (profileValue.length() > 0) {
            text.setText(profileValue.substring(12, profileValue.length()));
        }
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, id) -> setProfileValue(profileKey, profileValue.substring(0, 12) + text.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                });
        return builder.create();
    }

    public void setProfileValue(String key, String value) {
        setProfileValue(key, value, null);
    }

    /**
     * A view passed in is disabled until the server answers, so repeated taps cannot send the
     * value twice. The listener is called on both success and failure, with the service's message.
     */
    private void setProfileValue(final String key, final String value, final View clickedView) {
        if (clickedView != null) {
            clickedView.setClickable(false);
        }
        ServiceManager.get().setProfileValue(key,
                value,
                (isCompleted, message) -> {
                    if (clickedView != null) {
                        clickedView.setClickable(true);
                    }
                    if (isCompleted) {
                        ProfileManager.get().getProfile().updateValue(key, value);
                    }
                    mProfileResultListener.onEditFinished(isCompleted, message);
                });
    }

    /**
     * The screen implements this to show results. onEditFinished reports each value save;
     * onDeleteFinished reports validation failures with an explanatory string and delete or
     * deactivate results.
     */
    public interface EditProfileResultListener {
        void onEditFinished(boolean isCompleted, String message);

        void onDeleteFinished(boolean isSuccess, String message);
    }
}
