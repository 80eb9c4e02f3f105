package com.selmevex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.ui.adapters.StartWizardPagerAdapter;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Utils;

/**
 * The sign-up wizard: the important info page (name, looking for, location, birthday), then the
 * about-me page. Its Finish checks both pages; when both are complete, completeSignUp is sent, the
 * local profile says so and the users grid opens.
 */
public class StartWizardActivity extends BaseActivity {
    public ViewPager pager;

    private StartWizardPagerAdapter adapter;

    @Override protected int getLayoutId() {
        return R.layout.activity_start_wizard;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = findViewById(R.id.pager);
        adapter = new StartWizardPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
    }

    /** A page with a missing value is shown with that value marked; nothing is sent then. */
    public void verifyFragmentsData() {
        if (!adapter.getImportantInfoFragment().verifyAllData()) {
            pager.setCurrentItem(0, true);
            return;
        }
        if (!adapter.getAboutUserFragment().verifyAllData()) {
            return;
        }
        ServiceManager.get().completeSignUp((success, data) -> {
            if (Utils.requestFailed(success, data, "msg")) {
                Utils.showCompletionMessage(this, success, data, "msg");
                return;
            }
            ProfileManager.get().getProfile().setCompletedSignUp("1");
            if (Utils.isActivityAvalible(this)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        });
    }
}
