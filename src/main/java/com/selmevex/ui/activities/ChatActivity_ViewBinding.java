/*
 * Binds a chat screen's views into the fields of a ChatActivity and sends clicks on seven of them
 * to its handler methods, then undoes all of it in unbind. The one-argument constructor delegates
 * to the two-argument one with the window's decor view as the search root. That constructor finds
 * each view by resource id, stores most of them on the activity, and keeps its own reference to
 * every clicked view so unbind can detach the listeners. The parent binding is set up first and
 * torn down last, and unbind may run only once per instance.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvitix.EmojiconEditText;
import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;
import com.selmevex.ui.custom.ScrollSpeedRecycleView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ChatActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept only so unbind can clear the activity's fields. It is null after unbind, which is how a
   * second call is detected.
   */
  private ChatActivity target;

  /**
   * Each of the seven View fields holds one view that got a click listener. This includes the
   * block and report views, which have no field on the activity, so unbind can still reach every
   * listener.
   */
  private View view2131296443;

  private View view2131296373;

  private View view2131296537;

  private View view2131296720;

  private View view2131296888;

  private View view2131296301;

  private View view2131296315;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    // The decor view is the search root, so the activity's content view must already be set or
    // every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    // The parent binds its own views against the same source before this class touches anything,
    // so parent fields exist throughout.
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws IllegalStateException, with the quoted description in the message,
    // when the id is missing under source or the view has the wrong type. A bad layout therefore
    // fails at bind time instead of leaving a null field.
    target.editMessage = Utils.findRequiredViewAsType(source, R.id.messageEdit, "field 'editMessage'", EmojiconEditText.class);
    view = Utils.findRequiredView(source, R.id.chatSendButton, "field 'btnSend' and method 'onSendButtonClicked'");
    target.btnSend = Utils.castView(view, R.id.chatSendButton, "field 'btnSend'", ImageButton.class);
    view2131296443 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run on the main thread. A quick double tap on send therefore reaches onSendButtonClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attach_button, "field 'btnAttach' and method 'onAttachButtonClicked'");
    target.btnAttach = Utils.castView(view, R.id.attach_button, "field 'btnAttach'", ImageButton.class);
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.emoji_button, "field 'btnEmoji' and method 'onEmojiButtonClicked'");
    target.btnEmoji = Utils.castView(view, R.id.emoji_button, "field 'btnEmoji'", ImageButton.class);
    view2131296537 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmojiButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_button, "field 'btnKeyboard' and method 'onKeyboardButtonClicked'");
    target.btnKeyboard = Utils.castView(view, R.id.keyboard_button, "field 'btnKeyboard'", ImageButton.class);
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyboardButtonClicked(p0);
      }
    });
    target.textReconnect = Utils.findRequiredViewAsType(source, R.id.chat_reconnect_indicator, "field 'textReconnect'", TextView.class);
    target.textMessageError = Utils.findRequiredViewAsType(source, R.id.textview_message_error, "field 'textMessageError'", TextView.class);
    target.reportContainer = Utils.findRequiredViewAsType(source, R.id.report_layout, "field 'reportContainer'", ViewGroup.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.messagesContainer, "field 'recycleView'", ScrollSpeedRecycleView.class);
    target.sendLayout = Utils.findRequiredViewAsType(source, R.id.messagesLayout, "field 'sendLayout'", LinearLayout.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.received_image_container, "field 'imageContainer'", RelativeLayout.class);
    target.messagesLayout = Utils.findRequiredViewAsType(source, R.id.messages_lt, "field 'messagesLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.smooth_bar, "field 'progressBar'", SmoothProgressBar.class);
    view = Utils.findRequiredView(source, R.id.received_image, "field 'imagePicFull' and method 'onPicImageClicked'");
    target.imagePicFull = Utils.castView(view, R.id.received_image, "field 'imagePicFull'", ImageView.class);
    view2131296888 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPicImageClicked(p0);
      }
    });
    target.chatContainer = Utils.findRequiredViewAsType(source, R.id.chatContainer, "field 'chatContainer'", LinearLayout.class);
    // Block and report are wired for clicks only; nothing is stored on the activity, so the
    // handlers reach these views only through their argument.
    view = Utils.findRequiredView(source, R.id.action_block, "method 'onBlockButtonClicked'");
    view2131296301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_report, "method 'onReportButtonClicked'");
    view2131296315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to views it no longer shows.
    target.editMessage = null;
    target.btnSend = null;
    target.btnAttach = null;
    target.btnEmoji = null;
    target.btnKeyboard = null;
    target.textReconnect = null;
    target.textMessageError = null;
    target.reportContainer = null;
    target.recycleView = null;
    target.sendLayout = null;
    target.imageContainer = null;
    target.messagesLayout = null;
    target.progressBar = null;
    target.imagePicFull = null;
    target.chatContainer = null;

    // Each anonymous listener captured the activity, so removing it from the stored view drops
    // that reference. This has to use this class's View fields, because block and report have no
    // activity field to go through.
    view2131296443.setOnClickListener(null);
    view2131296443 = null;
    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296537.setOnClickListener(null);
    view2131296537 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
    view2131296888.setOnClickListener(null);
    view2131296888 = null;
    view2131296301.setOnClickListener(null);
    view2131296301 = null;
    view2131296315.setOnClickListener(null);
    view2131296315 = null;

    // The parent is unbound last, the reverse of the constructor, where super runs first.
    super.unbind();
  }
}
