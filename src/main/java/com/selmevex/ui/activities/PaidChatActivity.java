/*
 * Shows a screen with a profile picture, the current subscription price and a countdown, and
 * offers a purchase button. onCreate restores the picture URL and starts an asynchronous price
 * lookup that fills in the price text when results arrive. It also starts a timer that ends ten
 * minutes after the last sent message and then closes the screen. A successful purchase sets
 * RESULT_OK and closes the screen, and onDestroy cancels the timer so that it stops firing once
 * the screen is gone.
 */
package com.selmevex.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.managers.InappManager;
import com.selmevex.models.SkuDetails;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PaidChatActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Intent extra key for the picture URL; the same string is also used as the saved-state key.
     */
    public static final String EXTRA_BUNDLE_PROFILE_PIC = "profile_pic";

    private TextView tvCounter;
    private TextView tvPrice;
    private ImageView ivProfilePhoto;
    private long lastMessageTime = 0;
    private String picUrl;
    private CountDownTimer countDownTimer;
    public static int REQUEST_CODE_SUBSCRIPTION_CHART = 12;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paid_chat;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch the URL comes from the intent; after recreation it comes from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            picUrl = getIntent().getStringExtra(EXTRA_BUNDLE_PROFILE_PIC);
        } else {
            picUrl = savedInstanceState.getString("profile_pic");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        ivProfilePhoto = (ImageView) findViewById(R.id.iv_profile_photo);
        tvCounter = (TextView) findViewById(R.id.tv_timer);
        findViewById(R.id.btn_subscribe).setOnClickListener(this);

        Glide.with(this).load(picUrl).crossFade().into(ivProfilePhoto);
        lastMessageTime = Preferences.get(this).longValue(Preferences.Key.LAST_MESSAGE_SENT);
        // A stored value of 0 is treated as now, which gives the full ten-minute wait.
        if (lastMessageTime == 0) lastMessageTime = System.currentTimeMillis();
        //Load current price
        ArrayList<String> skus = new ArrayList<>();
        skus.add("test_free_subs");
        InappManager.getInstance().loadItemsListAsync(
                "subs",
                skus,
                (responceCode, skuDetails) -> {
                try {
                    // An empty result leaves the price text unchanged, and an exception here is
                    // swallowed with the same effect.
                    if (!skuDetails.isEmpty()) {
                        SkuDetails details = skuDetails.get(0);
                        tvPrice.setText(String.format(getString(R.string.for_price), details.getPriceText()));
                    }
                } catch (Exception e){
                    //can not load price
                }
            });

        // Ten minutes since the last sent message
        long requiredTimeInMillis = 600000L;
        long timeElapsed = System.currentTimeMillis() - lastMessageTime;
        // For example, a message sent 4 minutes ago gives timeElapsed 240000 and timerTime 360000
        // ms. If ten or more minutes have passed, timerTime is zero or negative, and the timer
        // finishes at once and closes the screen.
        long timerTime = requiredTimeInMillis - timeElapsed;
        countDownTimer = new CountDownTimer(timerTime, 1000L) {

            public void onTick(long millisUntilFinished) {
                // For example, 359000 ms left gives 5 minutes and 359 % 60 = 59 seconds, shown as
                // 05:59.
                tvCounter.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }
            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("profile_pic", picUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops pending ticks so they no longer update the views of the destroyed activity;
            // any exception from cancel is ignored.
            countDownTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        InappManager.getInstance().buyItem(this, "test_free_subs", "inapp", (responseCode, info, purchase) ->  {
            // A false result leaves the screen open and sets no result.
            if (!responseCode) return;
            setResult(RESULT_OK);
            finish();
        });
     }
}
