package co.mobiwise.materialintro.view;

// Stand-in for MaterialIntroView's co.mobiwise.materialintro.view.MaterialIntroView: a one-time
// tip. It dims the screen and shows the info text, once per usage id; a touch closes it (and
// clicks the target, if asked). No spotlight is drawn around the target.

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFS = "material_intro_view";

    private View target;
    private boolean dismissOnTouch;
    private boolean performClick;

    private MaterialIntroView(Context context) {
        super(context);
        setBackgroundColor(0xB3000000);
        setClickable(true);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (performClick && target != null) {
            target.performClick();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;
        private final TextView info;
        private String usageId;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
            info = new TextView(activity);
            info.setTextColor(Color.WHITE);
            info.setGravity(Gravity.CENTER);
            view.addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder setTargetPadding(int padding) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setInfoText(String text) {
            info.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        /** Shows the tip over the activity unless the tip of this usage id was shown before. */
        public MaterialIntroView show() {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (usageId != null && prefs.getBoolean(usageId, false)) {
                return view;
            }
            if (usageId != null) {
                prefs.edit().putBoolean(usageId, true).apply();
            }
            view.setOnClickListener(v -> {
                if (view.dismissOnTouch) {
                    view.dismiss();
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
