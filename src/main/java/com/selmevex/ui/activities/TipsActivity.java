/*
 * Tips screen with a toolbar back arrow, an about button and an invite-friends mail action. The
 * toolbar is used right after super.onCreate without a bind call here. The two buttons are wired
 * through ButterKnife @OnClick methods.
 */
package com.selmevex.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.selmevex.R;
import com.selmevex.ui.activities.settings.SettingsAboutActivity;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

public class TipsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar's navigation icon closes the screen through onToolbarBackButtonClicked.
        toolbar.setNavigationOnClickListener(view -> onToolbarBackButtonClicked(view));
    }

    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @OnClick(R.id.activityTips_aboutButton)
    protected void onAboutButtonClicked() {
        SettingsAboutActivity.start(this);
    }

    @OnClick(R.id.activityTips_inviteFriendsButton)
    protected void onInviteButtonClicked() {
        // The link resource is parsed as HTML and turned back into plain text, so no markup
        // appears in the mail body, which places it after mail_text on a new line.
        String body = getString(R.string.mail_text) + "\n" + Html.fromHtml(getString(R.string.link)).toString();
        Utils.sendMail(this, "", body, getString(R.string.cool_app));
    }

    private void onToolbarBackButtonClicked(@NonNull View view) {
        finish();
    }
}
