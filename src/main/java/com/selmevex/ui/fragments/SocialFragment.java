/*
 * Runs social sign-in and reports the outcome to the hosting activity through SocialResult. Google
 * sign-in starts from the login_google button: the sign-in intent comes back through
 * onActivityResult, and handleSignInResult turns the account into a SocialProfile stored in
 * SocialManager. Facebook login results go through the same onActivityResult via callbackManager,
 * then loadFBInfoWithAccessToken fetches the profile and then its picture with two chained Graph
 * requests. A single shared wait dialog is opened before each flow and closed when it ends. An
 * alternative email-picker dialog builds an EMAIL profile from device accounts or typed text.
 */
package com.selmevex.ui.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.SocialManager;
import com.selmevex.models.SocialProfile;
import com.selmevex.ui.activities.SplashActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity, which onAttach requires. It receives true once a profile
     * has been stored in SocialManager, and false on cancel or failure.
     */
    public interface SocialResult {
        void onResult(boolean result);
    }

    /**
     * Lets a host activity hand activity results to this fragment. SplashActivity is given
     * resultActivityListener for this purpose.
     */
    public interface OnResultActivityListener {
        void onResultActivity(int requestCode, int resultCode, Intent data);
    }

    /**
     * Created in onCreate and fed every activity result, so the Facebook LoginManager callback
     * below can fire.
     */
    private CallbackManager callbackManager;
    // google signin
    private GoogleSignInClient mGoogleSignInClient;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set while a Play Services resolution intent is pending, so that onConnectionFailed does not
     * start a second one.
     */
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    /**
     * Last failure that has a resolution, saved so resolveSignInError can start it later.
     */
    private ConnectionResult mConnectionResult;

    /**
     * Request code shared by the Google sign-in intent, the resolution intent and the error
     * dialog. onActivityResult routes results that carry it to the Google path.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Requested edge length, in pixels, for profile pictures. It is sent to Facebook as width and
     * height and appended to Google photo URLs.
     */
    private static final int PROFILE_PIC_SIZE = 1024;


    private boolean askedAboutPermission;
    /**
     * Set in onAttach from the host activity. If the activity does not implement SocialResult, it
     * stays unset.
     */
    SocialResult resultCallback;
    /**
     * Non-null only while the wait dialog is shown, which keeps showWaitDialog from stacking
     * dialogs.
     */
    private Dialog waitDialog;

    /**
     * Method reference to onActivityResult, so SplashActivity can forward results without knowing
     * this fragment's type.
     */
    private OnResultActivityListener resultActivityListener = this::onActivityResult;
    /**
     * Cleared after the first Facebook error and never set again, so only one web-only retry
     * happens per fragment instance.
     */
    private boolean facebookFirstError = true;

    public SocialFragment() {

    }

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The wait dialog stays open across both Graph requests and is dismissed in the
            // picture callback.
            showWaitDialog();
            loadFBInfoWithAccessToken(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            Utils.showTextCrouton(null, TJApp.getContext().getString(R.string.auth_cancelled));
            dissmisWaitDialog();
            resultCallback.onResult(false);
        }

        @Override
        public void onError(FacebookException e) {
            // On the first error, login is retried with web-only behavior and the same three read
            // permissions, and nothing is reported yet. Any later error shows a message and
            // reports false.
            if (facebookFirstError) {
                LoginManager.getInstance()
                        .setLoginBehavior(LoginBehavior.WEB_ONLY)
                        .logInWithReadPermissions(SocialFragment.this.getActivity(), Arrays.asList("public_profile", "email", "user_birthday"));
                facebookFirstError = false;
            } else {
                Utils.showTextCrouton(null, TJApp.getContext().getString(R.string.later));
                TJLog.d("social", "facebook error" + e.toString());
                dissmisWaitDialog();
                resultCallback.onResult(false);
            }
        }
    };

    /**
     * Fetches the user's fields with a "me" request. Once those arrive, it asks for the picture
     * using the returned id, and only that second callback reports success. This keeps the photo
     * URL set before onResult(true).
     */
    private void loadFBInfoWithAccessToken(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, ((object, response) -> {
            if (object != null) {
                // Only a response that carries an id moves on to storing a profile and requesting
                // the picture.
                if (object.has("id")) {
                    try {
                        // Each field falls back to null when Facebook leaves it out, for example
                        // when the email or birthday permission was declined.
                        SocialManager.instance().setProfile(new SocialProfile(SocialProfile.FACEBOOK)
                                .setEmail(object.has("email") ? object.getString("email") : null)
                                .setName(object.has("name") ? object.getString("name") : null)
                                .setFirstName(object.has("first_name") ? object.getString("first_name") : null)
                                .setDob(object.has("birthday") ? object.getString("birthday") : null));

                        GraphRequest profilePicRequest = GraphRequest.newGraphPathRequest(
                                token,
                                "/" + object.getString("id") + "/picture",
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        try {
                                            // With redirect set to false, the picture endpoint
                                            // returns JSON whose data object has is_silhouette and
                                            // url instead of the image itself.
                                            if ((response != null) && (response.getJSONObject() != null)) {
                                                JSONObject data = response.getJSONObject().getJSONObject("data");
                                                if (data != null) {
                                                    // A silhouette is the default placeholder, so in
                                                    // that case the photo URL is left unset.
                                                    if (!data.getBoolean("is_silhouette")) {
                                                        SocialManager.instance().getProfile().setPhotoURL(data.getString("url"));
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Runs whether or not the picture JSON parsed, so a
                                        // missing photo still counts as a successful login.
                                        dissmisWaitDialog();
                                        resultCallback.onResult(true);
                                    }
                                });
                        Bundle params = new Bundle();
                        // Asks for a 1024 by 1024 picture, matching PROFILE_PIC_SIZE.
                        params.putInt("width", PROFILE_PIC_SIZE);
                        params.putInt("height", PROFILE_PIC_SIZE);
                        params.putBoolean("redirect", false);
                        profilePicRequest.setParameters(params);
                        profilePicRequest.executeAsync();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dissmisWaitDialog();
                        resultCallback.onResult(false);
                    }
                }
            }
        }));
        Bundle parameters = new Bundle();
        // Lists the profile fields to return. The callback reads only id, email, name, first_name
        // and birthday.
        parameters.putString("fields", "id,name,email,gender,birthday,first_name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback manager has to exist before any login starts, because onActivityResult uses
        // it right away.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, mFacebookCallback);

        // DEFAULT_SIGN_IN plus requestEmail lets handleSignInResult read the email from the
        // account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_in, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the Google button gets a listener here. Facebook login is started elsewhere and
        // reaches this fragment only through activity results.
        view.findViewById(R.id.login_google).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            resultCallback = (SocialResult) activity;
            // Only SplashActivity gets the listener, which lets it forward results to this
            // fragment.
            if (activity instanceof SplashActivity) {
                ((SplashActivity) activity).setOnResultActivityListener(resultActivityListener);
            }
        } catch (ClassCastException e) {
            TJLog.e("error", activity.toString() + " must implement SocialResult.onProfileLoaded");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Facebook first, whatever its request code. Results the SDK did not
        // start are left alone there.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        TJLog.d("googlesigin", "315");
        if (requestCode == RC_SIGN_IN) {
            // A result that is not OK clears mSignInClicked, but the intent is still parsed below,
            // and a cancelled sign-in then ends in the exception branch of handleSignInResult.
            if (resultCode != getActivity().RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            // Converts the returned intent into a completed Task holding either an account or an
            // ApiException.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        mSignInClicked = false;
        try {
            // Throws ApiException when sign-in failed or was cancelled. The catch below then
            // closes the wait dialog without calling resultCallback.
            GoogleSignInAccount personInfo = completedTask.getResult(ApiException.class);
            TJLog.d("googlesigin", "334");
            if (personInfo != null) {
                String avatarUrl = null;
                if (personInfo.getPhotoUrl() != null) {
                    avatarUrl = personInfo.getPhotoUrl().toString();
                    TJLog.d("googlesigin", "352");
                    // Drops the last two characters and appends 1024. For example, a URL ending in
                    // "s96" would end in "s1024" afterwards.
                    avatarUrl = avatarUrl.substring(0, avatarUrl.length() - 2) + PROFILE_PIC_SIZE;
                }
                String email = personInfo.getEmail();
                TJLog.d("googlesigin", "356");
                SocialManager.instance()
                        .setProfile(new SocialProfile(SocialProfile.GOOGLE_PLUS).setEmail(email)
                                .setName(personInfo.getDisplayName() + " " + personInfo.getFamilyName())
                                .setFirstName(personInfo.getGivenName()).setPhotoURL(avatarUrl));
                TJLog.d("googlesigin", "357");
                dissmisWaitDialog();
                // Reports success only after the profile is in SocialManager, so the activity can
                // read it straight away.
                resultCallback.onResult(true);

            } else {
                TJLog.d("googlesigin", "364");
                Toast.makeText(getActivity().getApplicationContext(),
                        "Person information is null", Toast.LENGTH_LONG).show();
                dissmisWaitDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dissmisWaitDialog();
            TJLog.w("Google Signin", "signInResult:failed code=");
        }
    }


    /**
     * Safe to call more than once, because the field is nulled even when no dialog was showing.
     */
    final void dissmisWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        waitDialog = null;
    }

    /**
     * Opens a new dialog only when none is showing, so repeated clicks reuse the same one.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = SharedDialogs.showWaitDialog(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_google:
                showWaitDialog();
                signInWithGplus();
                break;
        }
    }

    private void signInWithGplus() {
        // The result comes back through onActivityResult with RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Method to resolve any signin errors
     */
    private void resolveSignInError() {
        // Starts the saved resolution only when one exists and the activity is still alive.
        // Otherwise the in-progress flag is cleared so a later failure can try again.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    mConnectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
                }
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default state.
                mIntentInProgress = false;
            }
        } else {
            mIntentInProgress = false;
        }
    }

    private GoogleApiClient.OnConnectionFailedListener mGoogleConnectionListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A failure with no resolution shows the Play Services error dialog using RC_SIGN_IN.
            if (!result.hasResolution()) {
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(),
                        RC_SIGN_IN).show();
            } else {
                // Ignored while a resolution is pending. Otherwise the failure is saved, and it is
                // resolved only if the user clicked sign-in, or else treated as a cancel.
                if (!mIntentInProgress) {
                    mConnectionResult = result;

                    if (mSignInClicked) {
                        resolveSignInError();
                    } else {
                        Utils.showTextCrouton(null, TJApp.getContext().getString(R.string.auth_cancelled));
                        dissmisWaitDialog();
                    }
                }
            }
        }
    };

    /**
     * Builds the choices from Google accounts, then from email accounts not already listed, and
     * ends with an "enter email" entry that reveals a text field. Submit stores an EMAIL profile.
     * Any exception while building the dialog is only logged.
     */
    private void showInputEmailDialog() {
        final ArrayList<String> emailsList = new ArrayList<>();

        try {
            boolean isGoogleMail = false;
            // Google account names are added without checking for duplicates. Only email-type
            // accounts are skipped when their name is already listed.
            Account[] accounts = AccountManager.get(SocialFragment.this.getActivity()).getAccountsByType("com.google");
            for (Account account : accounts) {
                emailsList.add(account.name);
                isGoogleMail = true;
            }

            for (Account account : AccountManager.get(SocialFragment.this.getActivity()).getAccountsByType("com.android.email")) {
                if (!emailsList.contains(account.name)) {
                    emailsList.add(account.name);
                }
            }

            // The last entry always stands for free text, so its index is emailsList.size() - 1.
            emailsList.add(getString(R.string.enter_email));
            // A one-element array lets the adapter and listeners change the selection. A value of
            // -1 means nothing is selected.
            final int[] pos = {-1};


            LayoutInflater layoutInflater = SocialFragment.this.getActivity()
                    .getLayoutInflater();
            View viewInflated = layoutInflater.inflate(R.layout.custom_dialog_delete, null, false);

            final EditText editText = (EditText) viewInflated.findViewById(R.id.other_reason);
            editText.setHint(getString(R.string.enter_email));
            final ListView listView = (ListView) viewInflated.findViewById(R.id.listView_reasons);
            TextView header = new TextView(getContext());
            header.setText(R.string.email_will_verify);
            // A non-selectable header shifts every row's click position up by one compared with
            // the adapter index.
            listView.addHeaderView(header, new Object(), false);


            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SocialFragment.this.getActivity(), android.R.layout.simple_list_item_1, emailsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // The selected row is tinted, and every other row is reset to the normal
                    // background because views are recycled.
                    if (position == pos[0]) {
                        v.setBackgroundColor(SocialFragment.this.getResources().getColor(R.color.soft_pink));
                    } else {
                        v.setBackgroundDrawable(SocialFragment.this.getResources().getDrawable(R.drawable.reason_background));
                    }
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);

                    tv.setTextColor(Color.BLACK);

                    return v;
                }
            };

            listView.setOnItemClickListener((parent, view, position, id) -> {
                        // For example, with two Google accounts and one email account the adapter
                        // holds four items. Tapping the last row gives position 4 and index 3,
                        // which is the free-text entry.
                        int index = position - 1; // -1 because the list view has a text view as header
                        if (index == (adapter.getCount() - 1)) {
                            editText.setVisibility(View.VISIBLE);
                        } else {
                            ((BaseActivity) SocialFragment.this.getActivity()).hideKeyboard(editText);
                            editText.setVisibility(View.GONE);
                        }
                        pos[0] = index;
                        adapter.notifyDataSetChanged();
                    }
            );
            // When a Google account exists, the first entry starts out selected.
            if (isGoogleMail) {
                pos[0] = 0;
                adapter.notifyDataSetChanged();
            }

            listView.setAdapter(adapter);


            MaterialDialog dialog = new MaterialDialog.Builder(SocialFragment.this.getActivity())
                    .positiveText(R.string.submit)
                    .negativeText(R.string.cancel)

                    .customView(viewInflated, false)
                    .autoDismiss(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Rejects the submit when nothing is selected, or when the free-text
                            // entry is chosen but its text fails Utils.emailValidator.
                            if ((pos[0] == -1) || ((pos[0] == (emailsList.size() - 1)) && (!Utils.emailValidator(editText.getEditableText().toString())))) {
                                Utils.showTextCrouton(null, getString(R.string.email_not_correct));
                            } else {
                                // The free-text entry takes the typed address, and any other index
                                // takes the account name at that position.
                                if ((pos[0] == -1) || (pos[0] == (emailsList.size() - 1))) {
                                    dialog.dismiss();
                                    SocialManager.instance().setProfile(new SocialProfile(SocialProfile.EMAIL).setEmail(editText.getEditableText().toString()));
                                    resultCallback.onResult(true);
                                } else {
                                    dialog.dismiss();
                                    SocialManager.instance().setProfile(new SocialProfile(SocialProfile.EMAIL).setEmail(emailsList.get(pos[0])));
                                    resultCallback.onResult(true);
                                }
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            TJLog.i("Exception", "Exception:" + e);
        }
    }

}
