/*
 * Binds the profile-editing screen's views into an EditMyProfileActivity and sends clicks on
 * eighteen of them to one shared onClick method. The constructor finds each view by resource id
 * under the source root, stores it on the activity, and keeps a private reference to each view
 * that gets a listener. unbind clears all 21 activity fields, detaches the 18 listeners through
 * those private references, and then unbinds the parent. The parent is bound first and unbound
 * last, and unbind may run only once per instance.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;
import com.selmevex.ui.custom.ObservableScrollView;
import com.selmevex.ui.custom.SettingsProfileItemLayout;

public class EditMyProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set in the constructor and nulled in unbind. A null value means the bindings are already
   * cleared, and unbind then refuses to run again.
   */
  private EditMyProfileActivity target;

  /**
   * The eighteen View fields each hold one view that received a click listener, in the same order
   * the constructor wires them. They exist only so unbind can call setOnClickListener(null) on
   * each without going back through the activity's fields.
   */
  private View view2131296715;

  private View view2131296716;

  private View view2131297266;

  private View view2131297252;

  private View view2131296700;

  private View view2131296710;

  private View view2131296703;

  private View view2131296701;

  private View view2131296712;

  private View view2131296704;

  private View view2131296702;

  private View view2131296709;

  private View view2131296706;

  private View view2131296705;

  private View view2131296708;

  private View view2131296711;

  private View view2131297306;

  private View view2131297305;

  @UiThread
  public EditMyProfileActivity_ViewBinding(EditMyProfileActivity target) {
    // The decor view is the search root, so the activity's content view must already be set.
    // Otherwise every required lookup below throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditMyProfileActivity_ViewBinding(final EditMyProfileActivity target, View source) {
    // The parent binds first against the same source, so anything it sets on the activity is
    // available before these lookups run.
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws IllegalStateException when the id is missing under source or the
    // view is not a Toolbar. The quoted description names the field in that message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_profile, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.iv_profile_photo, "field 'ivProfilePhoto' and method 'onClick'");
    target.ivProfilePhoto = Utils.castView(view, R.id.iv_profile_photo, "field 'ivProfilePhoto'", ImageView.class);
    view2131296715 = view;
    // All eighteen listeners forward to the same target.onClick with the clicked view. A debounced
    // listener also drops a click arriving before the previous one's reset has run on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Because one method serves every clickable view, onClick must tell them apart by the view
        // it receives. A new clickable view needs a branch there as well as a binding here.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_profile_photo_add, "field 'ivProfilePhotoAdd' and method 'onClick'");
    target.ivProfilePhotoAdd = Utils.castView(view, R.id.iv_profile_photo_add, "field 'ivProfilePhotoAdd'", ImageView.class);
    view2131296716 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The nickname and headline labels are clickable too. Here castView checks for a TextView
    // rather than an image view.
    view = Utils.findRequiredView(source, R.id.tj_user_nickname_label, "field 'tvUserNickname' and method 'onClick'");
    target.tvUserNickname = Utils.castView(view, R.id.tj_user_nickname_label, "field 'tvUserNickname'", TextView.class);
    view2131297266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tj_user_headline_label, "field 'tvUserHeadline' and method 'onClick'");
    target.tvUserHeadline = Utils.castView(view, R.id.tj_user_headline_label, "field 'tvUserHeadline'", TextView.class);
    view2131297252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_about, "field 'mSettingsAbout' and method 'onClick'");
    // Each settings row must be a SettingsProfileItemLayout in the layout. castView throws if the
    // view at this id has any other type, which stops binding part-way.
    target.mSettingsAbout = Utils.castView(view, R.id.item_settings_about, "field 'mSettingsAbout'", SettingsProfileItemLayout.class);
    view2131296700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_seeking, "field 'mSettingsSeeking' and method 'onClick'");
    target.mSettingsSeeking = Utils.castView(view, R.id.item_settings_seeking, "field 'mSettingsSeeking'", SettingsProfileItemLayout.class);
    view2131296710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_gender, "field 'mSettingsGender' and method 'onClick'");
    target.mSettingsGender = Utils.castView(view, R.id.item_settings_gender, "field 'mSettingsGender'", SettingsProfileItemLayout.class);
    view2131296703 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each settings row repeats the same three steps: look up the view, store it on the activity,
    // and keep it here with a listener attached. Dropping the stored reference would leave unbind
    // unable to detach that listener.
    view = Utils.findRequiredView(source, R.id.item_settings_dob, "field 'mSettingsDob' and method 'onClick'");
    target.mSettingsDob = Utils.castView(view, R.id.item_settings_dob, "field 'mSettingsDob'", SettingsProfileItemLayout.class);
    view2131296701 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_weight, "field 'mSettingsWeight' and method 'onClick'");
    target.mSettingsWeight = Utils.castView(view, R.id.item_settings_weight, "field 'mSettingsWeight'", SettingsProfileItemLayout.class);
    view2131296712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_height, "field 'mSettingsHeight' and method 'onClick'");
    target.mSettingsHeight = Utils.castView(view, R.id.item_settings_height, "field 'mSettingsHeight'", SettingsProfileItemLayout.class);
    view2131296704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_ethnicity, "field 'mSettingsEthnicity' and method 'onClick'");
    target.mSettingsEthnicity = Utils.castView(view, R.id.item_settings_ethnicity, "field 'mSettingsEthnicity'", SettingsProfileItemLayout.class);
    view2131296702 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_relationship, "field 'mSettingsRelationship' and method 'onClick'");
    target.mSettingsRelationship = Utils.castView(view, R.id.item_settings_relationship, "field 'mSettingsRelationship'", SettingsProfileItemLayout.class);
    view2131296709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_looking, "field 'mSettingsLooking' and method 'onClick'");
    target.mSettingsLooking = Utils.castView(view, R.id.item_settings_looking, "field 'mSettingsLooking'", SettingsProfileItemLayout.class);
    view2131296706 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_languages, "field 'mSettingsLanguages' and method 'onClick'");
    target.mSettingsLanguages = Utils.castView(view, R.id.item_settings_languages, "field 'mSettingsLanguages'", SettingsProfileItemLayout.class);
    view2131296705 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_offspring, "field 'mSettingsOffspring' and method 'onClick'");
    target.mSettingsOffspring = Utils.castView(view, R.id.item_settings_offspring, "field 'mSettingsOffspring'", SettingsProfileItemLayout.class);
    view2131296708 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_settings_social, "field 'mSettingsSocial' and method 'onClick'");
    target.mSettingsSocial = Utils.castView(view, R.id.item_settings_social, "field 'mSettingsSocial'", SettingsProfileItemLayout.class);
    view2131296711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Delete and deactivate go through the same onClick, so debouncing also keeps a rapid double
    // tap from reaching onClick twice for these two.
    view = Utils.findRequiredView(source, R.id.tv_delete_profile, "field 'tvDeleteProfile' and method 'onClick'");
    target.tvDeleteProfile = Utils.castView(view, R.id.tv_delete_profile, "field 'tvDeleteProfile'", TextView.class);
    view2131297306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_deactivate_profile, "field 'tvDeactivateProfile' and method 'onClick'");
    target.tvDeactivateProfile = Utils.castView(view, R.id.tv_deactivate_profile, "field 'tvDeactivateProfile'", TextView.class);
    view2131297305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The scroll view and main info layout get no listener. They are stored only on the activity
    // and have no private View field, so unbind just nulls them.
    target.mScrolledView = Utils.findRequiredViewAsType(source, R.id.scrolled_view, "field 'mScrolledView'", ObservableScrollView.class);
    target.mMainInfoLayout = Utils.findRequiredViewAsType(source, R.id.main_info_layout, "field 'mMainInfoLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EditMyProfileActivity target = this.target;
    // A second call sees target already null and throws, so each binding can be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means that even if a later step throws, a repeated unbind is
    // still rejected.
    this.target = null;

    // Every field set in the constructor is nulled, including the two without listeners, so the
    // activity stops referring to views it no longer shows.
    target.mToolbar = null;
    target.ivProfilePhoto = null;
    target.ivProfilePhotoAdd = null;
    target.tvUserNickname = null;
    target.tvUserHeadline = null;
    target.mSettingsAbout = null;
    target.mSettingsSeeking = null;
    target.mSettingsGender = null;
    target.mSettingsDob = null;
    target.mSettingsWeight = null;
    target.mSettingsHeight = null;
    target.mSettingsEthnicity = null;
    target.mSettingsRelationship = null;
    target.mSettingsLooking = null;
    target.mSettingsLanguages = null;
    target.mSettingsOffspring = null;
    target.mSettingsSocial = null;
    target.tvDeleteProfile = null;
    target.tvDeactivateProfile = null;
    target.mScrolledView = null;
    target.mMainInfoLayout = null;

    // Each anonymous listener captured the final target, so removing it from the stored view drops
    // the activity reference held by that view. The private field is then nulled as well.
    view2131296715.setOnClickListener(null);
    view2131296715 = null;
    view2131296716.setOnClickListener(null);
    view2131296716 = null;
    view2131297266.setOnClickListener(null);
    view2131297266 = null;
    view2131297252.setOnClickListener(null);
    view2131297252 = null;
    view2131296700.setOnClickListener(null);
    view2131296700 = null;
    view2131296710.setOnClickListener(null);
    view2131296710 = null;
    view2131296703.setOnClickListener(null);
    view2131296703 = null;
    view2131296701.setOnClickListener(null);
    view2131296701 = null;
    view2131296712.setOnClickListener(null);
    view2131296712 = null;
    view2131296704.setOnClickListener(null);
    view2131296704 = null;
    view2131296702.setOnClickListener(null);
    view2131296702 = null;
    view2131296709.setOnClickListener(null);
    view2131296709 = null;
    view2131296706.setOnClickListener(null);
    view2131296706 = null;
    view2131296705.setOnClickListener(null);
    view2131296705 = null;
    view2131296708.setOnClickListener(null);
    view2131296708 = null;
    view2131296711.setOnClickListener(null);
    view2131296711 = null;
    // The delete and deactivate listeners are detached the same way as the others. Unbinding does
    // not depend on the order in which the listeners are removed.
    view2131297306.setOnClickListener(null);
    view2131297306 = null;
    view2131297305.setOnClickListener(null);
    view2131297305 = null;

    // The parent is unbound last, the reverse of the constructor, where super runs before anything
    // else.
    super.unbind();
  }
}
