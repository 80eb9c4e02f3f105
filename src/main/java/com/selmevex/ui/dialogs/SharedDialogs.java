/*
 * Builds and shows the app's shared Material dialogs from static helpers: a timed rate prompt that
 * can lead to a feedback form, a forced update, translation settings, a three-step account
 * reactivation, profile sync, gender selection, wait and error notices, and a permission request.
 * Most entry points first check through isValidScreen that the host activity exists and is not
 * finishing, then configure a MaterialDialog.Builder whose button callbacks write Preferences,
 * start asynchronous ServiceManager calls and react in their completion handlers. Reactivation
 * runs in order: showAfterDeactivation, then showSendCodeOnEmail, then showConfirmCode, each
 * receiving the same delId and handing every dialog it shows to a VisibleDialogListener. The only
 * shared state is a static reference to the open gender dialog.
 */
package com.selmevex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.GsonBuilder;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.TranslationManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.activities.SplashActivity;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and each helper builds and shows views, which Android requires to happen
 * on the main thread, so callers should invoke these from UI code or UI callbacks.
 */
public class SharedDialogs {
    /**
     * Holds the gender dialog currently on screen so dissmissSelectGenderDialog can cancel it from
     * anywhere; the dismiss listener set in showSelectGenderDialog resets it to null, but only
     * when the dismissed dialog is this same instance.
     */
    private static MaterialDialog genderSelectionDialog;

    /**
     * Shows the rating prompt when it is due. With back false, nothing appears once RATE_STATE is
     * RATED; otherwise the prompt waits rateAfter days from install if no earlier prompt was
     * recorded, or rateEvery days from the time stored in RATE_LAST_TIME. With back true every
     * state and timing check is skipped, so the prompt appears whenever the screen is valid and
     * app settings exist.
     */
    public static void checkRate(final BaseActivity activity, final boolean back, final DialogResultListener listener) {
        if (!isValidScreen(activity))
            return;
        // The day intervals come from the app settings, so without them no schedule exists and
        // nothing is shown, even when back is true.
        if (ProfileManager.get().getAppSettings() == null)
            return;
        String lastTime = Preferences.get(activity).stringValue(Preferences.Key.RATE_LAST_TIME);
        if (!back) {
            if (Preferences.get(activity).stringValue(Preferences.Key.RATE_STATE).equalsIgnoreCase(Constants.RATE_STATE.RATED.toString()))
                return;
            if (TextUtils.isEmpty(lastTime)) {
                long installedTime = Utils.getInstalledTime();
                // Days become milliseconds; the 24L literal makes the whole product a long so
                // large day counts do not overflow int. Example: rateAfter 3 gives 3 * 24 * 3600 *
                // 1000 = 259,200,000 ms, so the prompt stays hidden for three days after install.
                if (System.currentTimeMillis() - installedTime < ProfileManager.get().getAppSettings().getRateAfter() * 24L * 3600 * 1000)
                    return;
            } else {
                // RATE_LAST_TIME holds epoch milliseconds as a decimal string written by the
                // dismiss listener below; a value that is not a number would make parseLong throw
                // NumberFormatException.
                long lastRateTime = Long.parseLong(lastTime);
                if (System.currentTimeMillis() - lastRateTime < ProfileManager.get().getAppSettings().getRateEvery() * 24L * 3600 * 1000)
                    return;
            }
        }
        // A one-element array lets the anonymous listener change the chosen rating; it starts at 5
        // so pressing Rate without touching the bar counts as five stars.
        final int[] rate = {5};
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rating, null, false);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates half stars, so 4.5 becomes 4 and sends the user to the
                // feedback form rather than the store.
                rate[0] = (int) rating;
            }
        });
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(view, true)
                .positiveText(R.string.rate)
                .negativeText(R.string.remind_me_later)
                .autoDismiss(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including the one after Rate. If the five-star
                        // branch already stored RATED nothing changes; otherwise (remind later,
                        // back press, or a rating below five) the state becomes LATER and the
                        // current time starts the rateEvery countdown.
                        if (!Preferences.get(activity).stringValue(Preferences.Key.RATE_STATE).equalsIgnoreCase(Constants.RATE_STATE.RATED.toString())) {
                            Preferences.put(activity).stringValue(Preferences.Key.RATE_STATE, Constants.RATE_STATE.LATER.toString());
                            Preferences.put(activity).stringValue(Preferences.Key.RATE_LAST_TIME, String.valueOf(System.currentTimeMillis()));
                        }
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only a full five-star rating marks the app as rated and opens the store
                        // listing; a lower rating opens the feedback form, which records RATED
                        // only after a successful submission.
                        if (rate[0] == 5) {
                            Preferences.put(activity).stringValue(Preferences.Key.RATE_STATE, Constants.RATE_STATE.RATED.toString());
                            if (listener != null)
                                listener.onClick(true);
                            Utils.openInMarket(activity);
                        } else {
                            // The feedback form opens before this dialog is dismissed, so the
                            // dismiss listener still records LATER and a fresh time stamp; a later
                            // successful submission then overwrites the state with RATED.
                            showFeedbackDialog(activity, rate[0], listener);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        if (activity == null || activity.isFinishing())
            return;
        dialog.show();
    }

    /**
     * Collects free-text feedback and sends it with the star rating through
     * ServiceManager.rateFeedback. The dialog stays open until the server reports success; then
     * the response's "msg" field is shown as a crouton, RATE_STATE becomes RATED and the listener
     * receives true. Empty text only plays Animations.invalidText on the field. On failure, or a
     * response without "msg" (getString throws before the state is written), the dialog stays open
     * and nothing is recorded.
     */
    public static void showFeedbackDialog(final BaseActivity activity, final int rating, final DialogResultListener listener) {
        if (!isValidScreen(activity))
            return;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_feedback, null, false);
        final EditText editText = (EditText) view.findViewById(R.id.edit_feedback);
        new MaterialDialog.Builder(activity)
                .customView(view, true)
                .positiveText(R.string.submit)
                .autoDismiss(false)
                .title(R.string.feedback)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        // The same text is read again for the request, so what is sent is what was
                        // just checked as non-empty.
                        if (!TextUtils.isEmpty(editText.getEditableText().toString())) {
                            ServiceManager.get().rateFeedback(rating, editText.getEditableText().toString(), new ResponseHandlerInterface<String>() {
                                @Override
                                public void onComplete(Boolean success, String response) {
                                    if (success) {
                                        try {
                                            Utils.showTextCrouton(null, new JSONObject(response).getString("msg"));
                                            Preferences.put(activity).stringValue(Preferences.Key.RATE_STATE, Constants.RATE_STATE.RATED.toString());
                                            if (listener != null)
                                                listener.onClick(true);
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            Animations.invalidText(activity, editText);
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Raises the keyboard for the feedback field once the dialog is on screen,
                        // so the user can type at once.
                        activity.showKeyboard(editText);
                    }
                })
                .show();
    }

    /**
     * Leaves the user no way back into the app: the dialog cannot be cancelled, and both buttons
     * finish the activity and end the process with System.exit(0); Yes first opens the store
     * listing so the user can update.
     */
    public static void showForceUpdate(final Activity activity) {
        if (!isValidScreen(activity))
            return;
        new MaterialDialog.Builder(activity)
                .title(R.string.update)
                .content(R.string.update_msg)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Utils.openInMarket(activity);
                        dialog.dismiss();
                        activity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        activity.finish();
                        System.exit(0);
                    }
                })
                .show();
    }

    /**
     * Edits three translation settings: AUTO_TRANSLATE from the first switch, DEFAULT_TRANSLATE
     * from the second (use the device language), and, when that second switch is off, a chosen
     * language name and code. On OK the resulting code is applied through
     * com.selmevex.utils.Locale.setDefaultLocale. The language list is fetched lazily from
     * TranslationManager into mapLangs, whose insertion order links the picker position to a
     * language code.
     */
    public static void showTranslateDialog(final Activity activity) {
        if (!isValidScreen(activity))
            return;
        // A LinkedHashMap keeps the fetched order, so the picker index (taken from values order)
        // points at the matching key in keySet at OK time. Example: entries {en=English,
        // de=German}; picking German gives which 1, and keySet()[1] is de.
        final Map<String, String> mapLangs = new LinkedHashMap<>();
        // -1 means no language was picked in this dialog; the OK handler then falls back to the
        // stored code.
        final int[] selectedLang = {-1};
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_settings_translation, null);
        final View extraView = view.findViewById(R.id.auto_translate_layout);
        final Button lang = (Button) view.findViewById(R.id.button_lang);
        final View progress = view.findViewById(R.id.progressBarCircularIndeterminate);
        ((TextView) view.findViewById(R.id.text_default_lang)).setText(String.format(activity.getString(R.string.default_lang), Locale.getDefault().getLanguage()));

        SwitchCompat autoTranslate = (SwitchCompat) view.findViewById(R.id.switchView);
        autoTranslate.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    extraView.setVisibility(View.VISIBLE);
                } else {
                    extraView.setVisibility(View.GONE);
                }
            }
        });
        // AUTO_TRANSLATE counts as on when never stored, so the sub-settings start visible for new
        // users.
        if (Preferences.get(activity).boolValue(Preferences.Key.AUTO_TRANSLATE, true)) {
            extraView.setVisibility(View.VISIBLE);
            autoTranslate.setChecked(true);
        } else {
            extraView.setVisibility(View.GONE);
            autoTranslate.setChecked(false);
        }
        final SwitchCompat forLang = (SwitchCompat) view.findViewById(R.id.switchView1);
        // Turning the default-language switch off reveals the language button and fetches the list
        // on first need; turning it on hides both the button and the spinner. The fetch check is
        // on map size, so unchecking again before a fetch completes starts another request.
        forLang.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    String selectedLanguage = Preferences.get(activity).stringValue(Preferences.Key.LANGUAGE);
                    if (!TextUtils.isEmpty(selectedLanguage))
                        lang.setText(selectedLanguage);
                    // The map stays empty until a fetch succeeds, so after a failure the next
                    // uncheck retries the request.
                    if (mapLangs.size() == 0) {
                        progress.setVisibility(View.VISIBLE);
                        TranslationManager.getInstance().getLanguages(new TranslationManager.ResponseHandlerInterface<Map<String, String>>() {
                            @Override
                            public void onComplete(Boolean success, Map<String, String> languages) {
                                progress.setVisibility(View.GONE);
                                // The button becomes visible even when the fetch failed; it then
                                // opens an empty picker.
                                lang.setVisibility(View.VISIBLE);
                                if (success) {
                                    mapLangs.putAll(languages);
                                }
                            }
                        });
                    } else {
                        lang.setVisibility(View.VISIBLE);
                    }
                } else {
                    lang.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                }
            }
        });
        // Repeats the listener's work inline because setChecked only notifies the listener when
        // the checked state actually changes, so the initial state may not reach it.
        // DEFAULT_TRANSLATE counts as on when never stored.
        if (Preferences.get(activity).boolValue(Preferences.Key.DEFAULT_TRANSLATE, true)) {
            forLang.setChecked(true);
            lang.setVisibility(View.GONE);
        } else {
            forLang.setChecked(false);
            lang.setVisibility(View.VISIBLE);
            String selectedLanguage = Preferences.get(activity).stringValue(Preferences.Key.LANGUAGE);
            if (!TextUtils.isEmpty(selectedLanguage))
                lang.setText(selectedLanguage);
            if (mapLangs.size() == 0) {
                progress.setVisibility(View.VISIBLE);
                TranslationManager.getInstance().getLanguages(new TranslationManager.ResponseHandlerInterface<Map<String, String>>() {
                    @Override
                    public void onComplete(Boolean success, Map<String, String> languages) {
                        progress.setVisibility(View.GONE);
                        lang.setVisibility(View.VISIBLE);
                        if (success) {
                            mapLangs.putAll(languages);
                        }
                    }
                });
            } else {
                lang.setVisibility(View.VISIBLE);
            }
        }


        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The item array is rebuilt on each click, so names from a fetch that finished
                // after the dialog opened appear the next time the button is pressed.
                new MaterialDialog.Builder(activity)
                        .items(mapLangs.values().toArray(new String[mapLangs.size()]))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                lang.setText(text);
                                // Only the index is kept; the code is looked up at OK time from
                                // the same map.
                                selectedLang[0] = which;
                            }
                        })
                        .show();
            }
        });
        new MaterialDialog.Builder(activity)
                .title(R.string.translation)
                .customView(view, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Three outcomes: a language picked with the default switch off stores the
                        // new name and code; the switch off without a new pick reapplies the
                        // stored code, or the device language if none is stored; the switch on
                        // applies the device language and sets DEFAULT_TRANSLATE true.
                        if (selectedLang[0] >= 0 && !forLang.isChecked()) {
                            // Rebuilds the key array and indexes it with the picker position; this
                            // matches the picked name only while the map has not changed between
                            // the pick and OK.
                            String langCode = mapLangs.keySet().toArray(new String[mapLangs.size()])[selectedLang[0]];
                            Preferences.put(activity).stringValue(Preferences.Key.LANGUAGE, lang.getText().toString());
                            Preferences.put(activity).stringValue(Preferences.Key.LANGUAGE_CODE, langCode);
                            Preferences.put(activity).boolValue(Preferences.Key.DEFAULT_TRANSLATE, false);
                            com.selmevex.utils.Locale.setDefaultLocale(activity, langCode);
                        } else {
                            if (!forLang.isChecked()) {
                                String lang = Preferences.get(activity).stringValue(Preferences.Key.LANGUAGE_CODE);
                                if (TextUtils.isEmpty(lang))
                                    lang = Locale.getDefault().getLanguage();
                                com.selmevex.utils.Locale.setDefaultLocale(activity, lang);
                                Preferences.put(activity).boolValue(Preferences.Key.DEFAULT_TRANSLATE, false);
                            } else {
                                com.selmevex.utils.Locale.setDefaultLocale(activity, Locale.getDefault().getLanguage());
                                Preferences.put(activity).boolValue(Preferences.Key.DEFAULT_TRANSLATE, true);
                            }
                        }
                        // The auto-translate choice is saved on every OK whatever the language
                        // branch did; Cancel saves nothing.
                        boolean isChecked = autoTranslate.isChecked();
                        Preferences.put(activity).boolValue(Preferences.Key.AUTO_TRANSLATE, isChecked);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();


    }

    /**
     * Offers a deactivated account either reactivation or a fresh start. Reactivate moves on to
     * showSendCodeOnEmail with the same delId and listener; Start new clears all Preferences and
     * calls ServiceManager.startNew, then on success restarts at SplashActivity, or shows the
     * server's "msg" on failure. The shown dialog is passed to listener.onShow so the caller can
     * track it, so listener must not be null.
     */
    public static void showAfterDeactivation(final Activity activity, final String delId, final VisibleDialogListener listener) {
        if (!isValidScreen(activity))
            return;
        listener.onShow(new MaterialDialog.Builder(activity)
                .content(R.string.do_you_want_reactivate)
                .positiveText(R.string.reactivate)
                .negativeText(R.string.start_new)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        showSendCodeOnEmail(activity, delId, listener);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        // Preferences are cleared before the server call, so local settings are
                        // gone even when startNew fails.
                        Preferences.clear(activity);
                        ServiceManager.get().startNew(delId, new ResponseHandlerInterface<String>() {
                            @Override
                            public void onComplete(Boolean success, String response) {
                                if (success) {
                                    // NEW_TASK with CLEAR_TASK removes every activity in the task,
                                    // so the splash screen starts the app from a clean stack.
                                    activity.startActivity(new Intent(activity, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    activity.finish();
                                } else {
                                    Utils.showCompletionMessage(activity, success, response, "msg");
                                }
                            }
                        });
                    }
                }).show());
    }

    /**
     * Asks for the account email, checks it locally with Utils.emailValidator, then sends it with
     * delId through ServiceManager.sendCodeOnEmail behind a wait dialog. The response JSON carries
     * a "res" message and a "valid" flag: valid closes this dialog and opens showConfirmCode,
     * invalid shakes the field, and the message is shown either way. Cancel finishes the activity.
     */
    public static void showSendCodeOnEmail(final Activity activity, final String delId, final VisibleDialogListener listener) {
        if (!isValidScreen(activity))
            return;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_text_picker, null, false);
        final EditText et = (EditText) view.findViewById(R.id.text_edit);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ImageView img = (ImageView) view.findViewById(R.id.img_support);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject joins the fixed prefix with delId, e.g. delId "42" gives
                // "Reactivation: tj42", so a support mail carries the account it concerns.
                Utils.sendMail(activity, activity.getString(R.string.support_mail), "", "Reactivation: tj" + delId);
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(activity.getString(R.string.enter_email));
        listener.onShow(new MaterialDialog.Builder(activity)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .customView(view, true)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (Utils.emailValidator(et.getText().toString())) {
                            // A non-cancelable progress dialog covers the request and is dismissed
                            // first in the completion handler, whatever the outcome.
                            final MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                                    .cancelable(false)
                                    .content(R.string.please_wait)
                                    .progress(true, 0)
                                    .show();
                            ServiceManager.get().sendCodeOnEmail(delId, et.getText().toString(), new ResponseHandlerInterface<String>() {
                                @Override
                                public void onComplete(Boolean success, String response) {
                                    progressDialog.dismiss();
                                    if (success) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            String msg = object.getString("res");
                                            boolean isValid = object.getBoolean("valid");
                                            if (isValid) {
                                                dialog.dismiss();
                                                showConfirmCode(activity, delId, listener);
                                            } else {
                                                Animations.invalidText(activity, et);
                                            }
                                            // Shown for both valid and invalid answers; skipped
                                            // when parsing fails, because getString or getBoolean
                                            // throws first.
                                            Utils.showTextCrouton(null, msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Utils.showCompletionMessage(null, success, response, "msg");
                                    }
                                }
                            });

                        } else {
                            // A locally rejected address never reaches the server; the user sees
                            // the error and the field is shaken.
                            Utils.showTextCrouton(null, activity.getString(R.string.email_not_correct));
                            Animations.invalidText(activity, et);
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        activity.finish();
                    }

                })
                .show());
    }

    /**
     * Sends the typed code with delId through ServiceManager.reactivate; the code is not checked
     * locally, so empty input is sent as is. On a successful response, "valid" true closes this
     * dialog and opens MainActivity, while false keeps it open and shakes the field. Cancel
     * finishes the activity, and every dialog shown is passed to listener.onShow.
     */
    public static void showConfirmCode(final Activity activity, final String delId, final VisibleDialogListener listener) {
        if (!isValidScreen(activity))
            return;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_text_picker, null, false);
        final EditText et = (EditText) view.findViewById(R.id.text_edit);
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(activity.getString(R.string.enter_s_code));
        listener.onShow(new MaterialDialog.Builder(activity)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .customView(view, true)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        final MaterialDialog progressDialog = showWaitDialog(activity);
                        ServiceManager.get().reactivate(delId, et.getText().toString(), new ResponseHandlerInterface<String>() {
                            @Override
                            public void onComplete(Boolean success, String response) {
                                progressDialog.dismiss();
                                if (success) {
                                    // The "msg" field is shown as soon as the call succeeds, and
                                    // the "res" field follows once the "valid" flag has been read.
                                    Utils.showCompletionMessage(null, success, response, "msg");
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // The value is not used, but reading it makes a response
                                        // without "res" throw JSONException and skip the valid
                                        // check entirely.
                                        object.getString("res");
                                        boolean isValid = object.getBoolean("valid");
                                        if (isValid) {
                                            dialog.dismiss();
                                            Utils.showCompletionMessage(null, success, response, "res");

                                            // This activity is not finished here; the flags ask
                                            // the task to bring MainActivity forward rather than
                                            // stacking a fresh copy.
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            activity.startActivity(intent);
                                        } else {
                                            Utils.showCompletionMessage(null, success, response, "res");
                                            Animations.invalidText(activity, et);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utils.showCompletionMessage(activity, success, response, "msg");
                                }
                            }
                        });


                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        activity.finish();
                    }

                })
                .show());
    }

    /**
     * Same confirmation without a result listener.
     */
    public static void showDialogSunc(final Activity activity, String msg, final String delId) {
        showDialogSunc(activity, msg, delId, null);
    }

    /**
     * Asks the user to confirm, then calls ServiceManager.syncProfileWithCode with delId behind a
     * wait dialog. On success the activity finishes and MainActivity is opened; on failure only
     * the wait dialog is closed. The listener receives true when the request starts and false on
     * cancel, not the server result.
     */
    public static void showDialogSunc(final Activity activity, String msg, final String delId, final DialogResultListener listener) {
        if (!isValidScreen(activity))
            return;
        new MaterialDialog.Builder(activity)
                .content(msg)
                .cancelable(false)
                .positiveText(R.string.yes)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        final MaterialDialog progressDialog = showWaitDialog(activity);
                        ServiceManager.get().syncProfileWithCode(delId, new ResponseHandlerInterface<String>() {
                            @Override
                            public void onComplete(Boolean success, String response) {
                                progressDialog.dismiss();
                                if (success) {
                                    dialog.dismiss();
                                    activity.finish();
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        // Reports true synchronously, before the server has answered, so callers
                        // cannot learn from this whether the sync succeeded.
                        if (listener != null)
                            listener.onClick(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        if (listener != null)
                            listener.onClick(false);
                    }
                }).show();
    }


    /**
     * Same gender dialog with no cancel listener.
     */
    @Nullable
    public static MaterialDialog showSelectGenderDialog(final Activity activity) {
        return showSelectGenderDialog(activity, null);
    }

    @Nullable
    public static MaterialDialog showSelectGenderDialog(final Activity activity, @Nullable DialogInterface.OnCancelListener cancelListener) {
        if (!isValidScreen(activity))
            return null;
        // Replaces any earlier reference; a previous dialog still open is not closed here, and its
        // later dismissal leaves the field alone thanks to the identity check below.
        genderSelectionDialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .customView(R.layout.layout_select_gender_dialog, true)
                .build();

        if (cancelListener != null)
            genderSelectionDialog.setOnCancelListener(cancelListener);
        genderSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a stale dialog's dismissal from clearing the reference
                // to a newer one.
                if (genderSelectionDialog == dialog)
                    genderSelectionDialog = null;
            }
        });
        genderSelectionDialog.show();
        return genderSelectionDialog;
    }

    /**
     * Cancelling runs the caller's cancel listener and then dismisses the dialog; the field is
     * also nulled directly so it is clear even when no dialog was open.
     */
    public static void dissmissSelectGenderDialog() {
        if (genderSelectionDialog != null)
            genderSelectionDialog.cancel();
        genderSelectionDialog = null;
    }

    /**
     * Shows a non-cancelable indeterminate progress dialog that the caller must dismiss; returns
     * null when the activity is missing or finishing.
     */
    @Nullable
    public static MaterialDialog showWaitDialog(final Activity activity) {
        if (!isValidScreen(activity))
            return null;
        return new MaterialDialog.Builder(activity)
                .cancelable(false)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();
    }

    /**
     * Shows the given message with More, which calls Utils.startNewActivity, and OK, which only
     * closes the dialog.
     */
    @Nullable
    public static MaterialDialog showLoadMore(final Activity activity, String msg) {
        if (!isValidScreen(activity))
            return null;
        return new MaterialDialog.Builder(activity)
                .content(msg)
                .contentColorRes(R.color.black)
                .positiveText(R.string.more)
                .negativeText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Utils.startNewActivity(activity);
                    }
                })
                .show();

    }

    @Nullable
    public static MaterialDialog showLoadMore(final Activity activity) {
        // Uses the application context for the default text, so the message resolves even without
        // the activity's resources.
        return showLoadMore(activity, TJApp.getContext().getString(R.string.upload_more_200));
    }

    /**
     * Reports a connection problem; the dialog cannot be cancelled, so OK, which also finishes the
     * activity, is the only way out.
     */
    @Nullable
    public static MaterialDialog showNoNetwork(final Activity activity) {
        if (!isValidScreen(activity))
            return null;
        return new MaterialDialog.Builder(activity)
                .content(R.string.connection_problem)
                .contentColorRes(R.color.black)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Offers Sync or Restart when no profile is loaded. Restart opens SplashActivity with
     * CLEAR_TOP and an "EXIT" extra set to true. Sync reloads app data through appLoadWithSuccess,
     * parses the object under ServiceManager.KEY_USER_INFO with Gson into a ProfileModel, stores
     * it in ProfileManager, then closes both dialogs and finishes the activity. A failed request
     * or parse closes only the wait dialog, so the prompt stays up for another try.
     */
    @Nullable
    public static MaterialDialog showNoProfile(final Activity activity) {
        if (!isValidScreen(activity))
            return null;
        return new MaterialDialog.Builder(activity)
                .content(R.string.no_profile_problem)
                .contentColorRes(R.color.black)
                .cancelable(false)
                .backgroundColorRes(R.color.gray_white)
                .autoDismiss(false)
                .positiveText(R.string.sync)
                .negativeText(R.string.restart)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        Intent intent = new Intent(activity, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Checked again because the tap may come after the activity has started
                        // finishing.
                        if (!isValidScreen(activity))
                            return;
                        MaterialDialog progress = SharedDialogs.showWaitDialog(activity);
                        ServiceManager.get().appLoadWithSuccess((aBoolean, response) -> {
                            if (aBoolean) {
                                try {
                                    String userObjectString = new JSONObject(response).getJSONObject(ServiceManager.KEY_USER_INFO).toString();
                                    ProfileModel profile = new GsonBuilder().create().fromJson(userObjectString, ProfileModel.class);
                                    ProfileManager.get().setProfile(profile);
                                    // The activity may have finished while the request ran; the
                                    // profile is stored regardless, but the dialogs and activity
                                    // are touched only if it is still valid.
                                    if (isValidScreen(activity)) {
                                        progress.dismiss();
                                        dialog.dismiss();
                                        activity.finish();
                                        Utils.showTextCrouton(null, activity.getString(R.string.profile_synchronized));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (isValidScreen(activity))
                                        progress.dismiss();
                                    Utils.showCompletionMessage(null, false, null, null);
                                }
                            } else {
                                if (isValidScreen(activity))
                                    progress.dismiss();
                                Utils.showCompletionMessage(null, false, null, null);
                            }

                        });
                    }
                })
                .show();
    }

    /**
     * Explains why a permission is needed; message is a string resource id. OK requests perm,
     * whose result comes back to the activity's onRequestPermissionsResult with this request code;
     * Cancel sets RESULT_CANCELED, finishes every activity of the task and ends the process with
     * System.exit(0).
     */
    @Nullable
    public static Dialog showNeedPermission(final Activity activity, final int message, final String perm) {
        if (!isValidScreen(activity))
            return null;
        return new MaterialDialog.Builder(activity)
                .content(message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ActivityCompat.requestPermissions(activity, new String[]{perm}, 112);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        activity.setResult(Activity.RESULT_CANCELED);
                        ActivityCompat.finishAffinity(activity);
                        System.exit(0);
                    }
                }).show();
    }


    /**
     * Takes a plain Context and skips the isValidScreen check, so the caller must ensure the host
     * can still show a dialog. All behaviour comes from the given callbacks; the cancel listener
     * runs when the dialog is dismissed without a button.
     */
    public static void showProfileNotCompletedDialog(@NonNull Context context,
                                                     @NonNull MaterialDialog.SingleButtonCallback positiveBtnCallback,
                                                     @NonNull MaterialDialog.SingleButtonCallback negativeBtnCallback,
                                                     @NonNull DialogInterface.OnCancelListener onCancelListener) {
        new MaterialDialog.Builder(context)
                .content(R.string.complete_sing_up_dialog)
                .positiveText(R.string.complete_sing_up_dialog_yes)
                .onPositive(positiveBtnCallback)
                .onNegative(negativeBtnCallback)
                .negativeText(R.string.no_thanks)
                .cancelListener(onCancelListener)
                .build().show();
    }

    /**
     * Like the profile prompt, but with no cancel listener, so cancelling by back press or outside
     * touch runs neither callback.
     */
    public static void showNoFilterResultsDialog(@NonNull Context context,
                                                 @NonNull MaterialDialog.SingleButtonCallback positiveBtnCallback,
                                                 @NonNull MaterialDialog.SingleButtonCallback negativeBtnCallback) {
        new MaterialDialog.Builder(context)
                .content(R.string.empty_matches_message)
                .positiveText(R.string.yes)
                .onPositive(positiveBtnCallback)
                .onNegative(negativeBtnCallback)
                .negativeText(R.string.no)
                .build().show();

    }

    /**
     * True only for a non-null activity that is not finishing; showing a dialog on a finishing
     * activity's window can throw, so the helpers return early instead.
     */
    private static boolean isValidScreen(Activity activity) {
        return !(activity == null || activity.isFinishing());
    }

    /**
     * Receives true for the positive outcome of a dialog and false when the user declines.
     */
    public interface DialogResultListener {
        void onClick(boolean isOk);
    }

    /**
     * Receives each dialog in the reactivation chain right after it is shown, so the caller can
     * keep a handle on whichever step is on screen.
     */
    public interface VisibleDialogListener {
        void onShow(MaterialDialog dialog);
    }


}
