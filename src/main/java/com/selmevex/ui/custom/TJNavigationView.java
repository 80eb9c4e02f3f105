/*
 * Navigation drawer panel that inflates its menu layout into itself and forwards menu clicks, as
 * view ids, to one registered listener. updateUserProfile must be called separately to show the
 * signed-in user's picture, nickname, an age/gender/location line and a token count. The token
 * count comes from an asynchronous service request, and its handle is kept so that detaching the
 * view can cancel it. The count shows "0" until the reply arrives, and every constructor runs the
 * same inflation and binding.
 */
package com.selmevex.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestHandle;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class TJNavigationView extends LinearLayout {

    @BindView(R.id.tj_user_cash)
    TextView tvUserCash;
    @BindView(R.id.tj_user_image)
    ImageView ivUserImage;
    @BindView(R.id.tj_user_nickname)
    TextView tvUserNickname;
    @BindView(R.id.tj_user_description)
    TextView tvUserDescription;
    @BindView(R.id.tj_sett_get_pro)
    LinearLayout llProVersion;

    private OnMenuItemClickListener menuItemClickListener;

    /**
     * Handle of the pending token request. It is null when no request is running, or once the
     * reply or a detach has cleared it.
     */
    private RequestHandle mRequestHandle;

    public TJNavigationView(Context context) {
        super(context);
        initComponent();
    }

    public TJNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    @SuppressLint("NewApi")
    public TJNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The field is cleared before cancelling so the same handle is not cancelled again. The
        // cancel runs on a new thread rather than the one calling onDetachedFromWindow.
        if (mRequestHandle != null) {
            try {
                final RequestHandle handle = mRequestHandle;
                mRequestHandle = null;
                Thread worker = new Thread(() -> {
                    handle.cancel(true);
                });

                worker.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDetachedFromWindow();
    }

    private void initComponent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the returned view is this layout itself.
        View view = inflater.inflate(R.layout.drawer_settings, this, true);

        ButterKnife.bind(this, view);

        // Pro builds hide the upgrade entry.
        if (Utils.isProVersion()) {
            llProVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Update user info
     */
    public void updateUserProfile() {
        try {
            // Nothing changes when no profile is stored. Any exception thrown during the update is
            // printed and swallowed by the outer catch.
            if (ProfileManager.get().hasUserProfile()) {
                ProfileModel profile = ProfileManager.get().getProfile();

                // Image load failures raised as IllegalArgumentException are logged as a warning
                // and do not stop the text fields from being filled.
                if (profile.getPic() != null) {
                    try {
                        Glide.with(getContext())
                                .load(profile.getPic())
                                .thumbnail(0.2f)
                                .crossFade()
                                .bitmapTransform(new CropCircleTransformation(getContext()))
                                .into(ivUserImage);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        TJTracker.logMessage(TJTracker.Priority.WARNING,
                                "updateUserProfile, context == null", e.getLocalizedMessage());
                    }
                }

                if (!TextUtils.isEmpty(profile.getNickname())) {
                    tvUserNickname.setText(profile.getNickname());
                }

                // City wins over country, and with both empty the location part is dropped. For
                // example, age 25, gender "F" and country "Spain" give "25 - F - Spain", while no
                // city or country gives "25 - F".
                String location = !TextUtils.isEmpty(profile.getCity()) ? profile.getCity() : profile.getCountry();

                String description = TextUtils.isEmpty(location)
                        ? String.format("%1$s - %2$s", String.valueOf(profile.getAge()), profile.getGender())
                        : String.format("%1$s - %2$s - %3$s", String.valueOf(profile.getAge()), profile.getGender(), location);

                tvUserDescription.setText(description);

                tvUserCash.setText("0");

                // The callback clears the stored handle first. On success it reads "tokens" from
                // the JSON reply, defaulting to 0 when the key is absent. A failed request or an
                // unparsable reply leaves the "0" set above.
                mRequestHandle = ServiceManager.get().getUserTokens((success, response) -> {
                    mRequestHandle = null;
                    if (success) {
                        try {
                            JSONObject root = new JSONObject(response);

                            int tokens = root.has("tokens") ? root.getInt("tokens") : 0;
                            tvUserCash.setText(String.valueOf(tokens));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.my_profile, R.id.tj_sett_btn_getmore, R.id.tj_sett_matches,
            R.id.tj_sett_favorites, R.id.tj_sett_admirers, R.id.tj_sett_recent,
            R.id.tj_sett_stickers, R.id.tj_sett_tokens, R.id.tj_sett,
            R.id.tj_sett_contact, R.id.tj_sett_get_pro})
    protected void onMenuItemClicked(@NonNull View view) {
        // Clicks are dropped while no listener is registered. The listener gets the clicked view's
        // id, so one handler can tell every menu entry apart.
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClicked(view.getId());
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClicked(@IdRes int id);
    }
}
