package com.selmevex.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jirbo.adcolony.AdColonyVideoAd;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free tokens, opened from the first row of BuyTokensFragment: the balance, and the server's
 * rewards (signing in each day, watching a video, inviting a friend, trying a suggested app,
 * redeeming a friend's invitation code), each worth what the app settings' reward_* say. The
 * server decides every reward; its message and the new balance are shown.
 */
public class FreeTokensFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_free_tokens, container, false);
        ((TextView) root.findViewById(R.id.actionbar_text)).setText(R.string.get_free_tokens);
        root.findViewById(R.id.back_button).setOnClickListener(this);
        AppSettingsModel settings = ProfileManager.get().getAppSettings();
        setUpRow(root, R.id.free_sign_in, R.string.free_sign_in,
                getString(R.string.free_sign_in_text, reward(settings == null ? null : settings.getRewardSignedIn())));
        setUpRow(root, R.id.free_video, R.string.free_video,
                getString(R.string.free_video_text, reward(settings == null ? null : settings.getRewardWatchedVideo())));
        setUpRow(root, R.id.free_invite, R.string.free_invite,
                getString(R.string.free_invite_text, reward(settings == null ? null : settings.getRewardInviteFriend()), Utils.getUserId()));
        setUpRow(root, R.id.free_app, R.string.free_app, getString(R.string.free_app_text));
        root.findViewById(R.id.accept_invite).setOnClickListener(this);
        showBalance(root);
        return root;
    }

    private void setUpRow(View root, int rowId, int title, String description) {
        View row = root.findViewById(rowId);
        ((TextView) row.findViewById(R.id.subs_title)).setText(title);
        ((TextView) row.findViewById(R.id.subs_description)).setText(description);
        ((TextView) row.findViewById(R.id.price)).setText(R.string.free_get);
        row.findViewById(R.id.buy).setTag(rowId);
        row.findViewById(R.id.buy).setOnClickListener(this);
    }

    private static int reward(Integer tokens) {
        return tokens == null ? 0 : tokens;
    }

    private void showBalance(View root) {
        ((TextView) root.findViewById(R.id.available_tokens))
                .setText(getString(R.string.free_balance, BuyTokensFragment.availableTokens));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        } else if (view.getId() == R.id.accept_invite) {
            String code = ((EditText) getView().findViewById(R.id.invite_code)).getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                ServiceManager.get().acceptInvite(code, showReward);
            }
        } else if (Integer.valueOf(R.id.free_sign_in).equals(view.getTag())) {
            ServiceManager.get().signIn(showReward);
        } else if (Integer.valueOf(R.id.free_video).equals(view.getTag())) {
            ServiceManager.get().canWatchVideo(new ResponseHandlerInterface<String>() {
                @Override
                public void onComplete(Boolean success, String data) {
                    JSONObject reply = reply(success, data);
                    if (reply == null || !reply.optBoolean(Constants.KEY_RES) || !isAdded()) {
                        showReward.onComplete(success, data);
                        return;
                    }
                    // The video for the tokens zone (BuyTokensFragment configures it); the reward
                    // is asked for once it has shown.
                    AdColonyVideoAd video = new AdColonyVideoAd();
                    video.show();
                    if (video.shown()) {
                        ServiceManager.get().watchedVideo(showReward);
                    } else {
                        Utils.showTextCrouton(getActivity(), getString(R.string.free_no_video));
                    }
                }
            });
        } else if (Integer.valueOf(R.id.free_invite).equals(view.getTag())) {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.free_invite_message, Utils.getUserId())), null));
            ServiceManager.get().inviteFriend(new String[]{Utils.getUserId()}, showReward);
        } else if (Integer.valueOf(R.id.free_app).equals(view.getTag())) {
            ServiceManager.get().getRandomApp(new ResponseHandlerInterface<String>() {
                @Override
                public void onComplete(Boolean success, String data) {
                    JSONObject reply = reply(success, data);
                    String app = reply == null ? null : reply.optString("marketref", null);
                    if (TextUtils.isEmpty(app) || !isAdded()) {
                        showReward.onComplete(success, data);
                        return;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                    ServiceManager.get().downloadApp(app, showReward);
                }
            });
        }
    }

    private static JSONObject reply(Boolean success, String data) {
        try {
            return Boolean.TRUE.equals(success) && data != null ? new JSONObject(data) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Shows the server's word on a reward ("token_msg", else "msg") and the balance it gives. */
    private final ResponseHandlerInterface<String> showReward = new ResponseHandlerInterface<String>() {
        @Override
        public void onComplete(Boolean success, String data) {
            if (!isAdded()) {
                return;
            }
            JSONObject reply = reply(success, data);
            if (reply == null) {
                Utils.showTextCrouton(getActivity(), getString(R.string.connection_problem));
                return;
            }
            BuyTokensFragment.availableTokens = reply.optInt(Constants.KEY_TOKENS_AVAILABLE, BuyTokensFragment.availableTokens);
            showBalance(getView());
            Utils.showTextCrouton(getActivity(), reply.optString(Constants.KEY_TOKEN_MSG, reply.optString("msg")));
        }
    };
}
