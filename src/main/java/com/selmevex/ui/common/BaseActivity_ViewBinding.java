/*
 * Fills the BaseActivity view and animation fields from a root view and clears the view fields
 * again on unbind. Each lookup is optional, so a missing view leaves its field null rather than
 * failing.
 */
package com.selmevex.ui.common;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmevex.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // Without a source view, lookups run against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.sharedFragment = Utils.findOptionalViewAsType(source, R.id.base_main_container, "field 'sharedFragment'", FrameLayout.class);
    target.notificationImage = Utils.findOptionalViewAsType(source, R.id.local_notification_image, "field 'notificationImage'", ImageView.class);
    target.notificationText = Utils.findOptionalViewAsType(source, R.id.local_notification_text, "field 'notificationText'", TextView.class);
    // Assigned without a type check, because the field is declared as a plain View.
    target.notificationLayout = source.findViewById(R.id.local_notification_layout);
    Context context = source.getContext();
    // The animations come straight from resources on each binding; unbind leaves them set.
    target.slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
    target.slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sharedFragment = null;
    target.notificationImage = null;
    target.notificationText = null;
    target.notificationLayout = null;
  }
}
