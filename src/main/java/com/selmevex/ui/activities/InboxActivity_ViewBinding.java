/*
 * Binds InboxActivity's views by looking up a chats list, four toggle buttons and a progress bar
 * in the given root view, storing them in the activity's fields, and sending each toggle's clicks
 * to a matching activity method. Every lookup is required, so the root must already contain all
 * six ids when the constructor runs. unbind reverses the work: it detaches the four click
 * listeners through the saved view fields and clears the activity's fields, then lets the base
 * binding clean up its own.
 */
package com.selmevex.ui.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmevex.R;
import com.selmevex.ui.common.BaseActivity_ViewBinding;

public class InboxActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set from construction until unbind, which sets it to null; that null is how a second unbind
     * call is detected.
     */
    private InboxActivity target;

    /**
     * The four view fields keep the toggle views so that unbind can remove the click listeners
     * installed on them.
     */
    private View view2131296659;

    private View view2131296662;

    private View view2131296661;

    private View view2131296660;

    @UiThread
    public InboxActivity_ViewBinding(InboxActivity target) {
        // Uses the window's decor view as the search root, so every id is looked up across the
        // whole activity window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InboxActivity_ViewBinding(final InboxActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.list = Utils.findRequiredViewAsType(source, R.id.chats_listView, "field 'list'", ListView.class);
        // findRequiredView throws with this description if inbox_all is absent, and castView then
        // checks that the view is a ToggleButton.
        view = Utils.findRequiredView(source, R.id.inbox_all, "field 'all' and method 'onAllToggleClicked'");
        target.all = Utils.castView(view, R.id.inbox_all, "field 'all'", ToggleButton.class);
        view2131296659 = view;
        // The anonymous listener captures target, which is why unbind has to remove it from the
        // view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAllToggleClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.inbox_unread, "field 'unread' and method 'onUnreadToggleClicked'");
        target.unread = Utils.castView(view, R.id.inbox_unread, "field 'unread'", ToggleButton.class);
        view2131296662 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUnreadToggleClicked(p0);
            }
        });
        // The inbox_online toggle forwards to onInboxToggleClicked, not to a method named after
        // online.
        view = Utils.findRequiredView(source, R.id.inbox_online, "field 'online' and method 'onInboxToggleClicked'");
        target.online = Utils.castView(view, R.id.inbox_online, "field 'online'", ToggleButton.class);
        view2131296661 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInboxToggleClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.inbox_fav, "field 'favorite' and method 'onFavoriteToggleClicked'");
        target.favorite = Utils.castView(view, R.id.inbox_fav, "field 'favorite'", ToggleButton.class);
        view2131296660 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFavoriteToggleClicked(p0);
            }
        });
        // progressBar is bound as a plain View with no type check, unlike the other fields.
        target.progressBar = Utils.findRequiredView(source, R.id.smooth_bar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        InboxActivity target = this.target;
        // A repeated unbind throws here instead of reaching the view fields, which are already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.all = null;
        target.unread = null;
        target.online = null;
        target.favorite = null;
        target.progressBar = null;

        // Clearing each listener drops the view's reference to the listener, which holds the
        // activity.
        view2131296659.setOnClickListener(null);
        view2131296659 = null;
        view2131296662.setOnClickListener(null);
        view2131296662 = null;
        view2131296661.setOnClickListener(null);
        view2131296661 = null;
        view2131296660.setOnClickListener(null);
        view2131296660 = null;

        // Base cleanup runs last, after this class's own fields and listeners are cleared.
        super.unbind();
    }
}
