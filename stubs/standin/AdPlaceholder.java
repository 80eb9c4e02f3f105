package standin;

// Shared by the ad SDK stand-ins (MoPub, TapIt, StartApp, AdColony, Bravotra, AdMob): the plain
// "Ad" placeholder they show instead of an ad, and the main-thread handler they call listeners on.

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdPlaceholder {

    /** Listeners are called on the main thread, after the call that asked for the ad returned. */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {}

    /** A banner-sized light grey box that reads "Ad". */
    public static TextView banner(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFE0E0E0);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /**
     * Shows a full-screen "Ad" over the activity; a tap or Back closes it, then onClosed runs.
     * Returns the dialog, or null when the context is no live activity that could host it.
     */
    public static Dialog showFullScreen(Context context, final Runnable onClosed) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = banner(context);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return dialog;
    }
}
