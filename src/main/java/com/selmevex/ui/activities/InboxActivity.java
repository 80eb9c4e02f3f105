package com.selmevex.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.selmevex.R;
import com.selmevex.async.AsyncCursorLoading;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.DatabaseObserver;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.InboxListModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.ui.adapters.InboxAdapter;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.utils.Constants;

import java.util.ArrayList;

/**
 * The conversations list: one row per user with stored messages, newest first, filled with the
 * users' profiles from the server. The toggles filter it (all, unread, online, favorite); the
 * filter is the adapter's static list type, so it stays chosen the next time the inbox opens.
 * A row opens the chat for result. Started with ChatActivity.EXTRA_MESSAGE (forward), the chat
 * chosen next opens with that text in its editor.
 */
public class InboxActivity extends BaseActivity implements DatabaseObserver {

    ListView list;
    ToggleButton all;
    ToggleButton unread;
    ToggleButton online;
    ToggleButton favorite;
    View progressBar;

    InboxAdapter adapter;

    /**
     * Every conversation as last loaded; the adapter gets those the filter lets through.
     */
    private ArrayList<InboxListModel> conversations = new ArrayList<>();

    /**
     * The conversation whose chat was opened last; its user's row leaves the list if the user gets
     * blocked.
     */
    private InboxListModel opened;

    @Override protected int getLayoutId() {
        return R.layout.activity_inbox;
    }

    @Override protected boolean shouldShowAd() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar();
        adapter = new InboxAdapter(this, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openChat(adapter.getItem(position)));
        setFilter(adapter.getListType());
        ChatDataBaseHelper.getInstance().addListener(this);
        loadConversations();
    }

    @Override protected void onDestroy() {
        ChatDataBaseHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void setUpActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_inbox));
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_view, null);
        ButterKnife.<TextView>findById(view, R.id.actionbar_text).setText(R.string.inbox_title);
        ButterKnife.findById(view, R.id.actionbar_image).setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A message was stored or changed (from the chat's thread): the list is read again.
     */
    @Override public void onDBChanged(String userId) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                loadConversations();
            }
        });
    }

    /**
     * Reads the conversations off the main thread, then asks for their users' profiles. The
     * profiles may come twice (cached ones first, then all): each answer fills the rows it has.
     */
    private void loadConversations() {
        AsyncCursorLoading.load(progressBar, cursor -> {
            ArrayList<InboxListModel> loaded = new ArrayList<>();
            StringBuilder ids = new StringBuilder();
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String sender = cursor.getString(0);
                        InboxListModel model = new InboxListModel(sender);
                        if (Constants.TJ_ADMIN_ID.equals(sender)) {
                            ProfileModel team = new ProfileModel();
                            team.setUserid(sender);
                            team.setNickname(getString(R.string.team));
                            model.setUserData(team);
                        }
                        loaded.add(model.setLastMessage(cursor.getString(1))
                                .setLastTime(cursor.getLong(2))
                                .setLastMessageType(cursor.getInt(3))
                                .setLanguage(cursor.getString(4)));
                        ids.append(ids.length() > 0 ? "," : "").append(sender);
                    }
                } finally {
                    cursor.close();
                }
            }
            conversations = loaded;
            showList();
            if (loaded.isEmpty()) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            ServiceManager.get().getProfiles(ids.toString(), (success, profiles) -> {
                if (isDestroyed() || loaded != conversations) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (success && profiles != null) {
                    for (ProfileModel profile : profiles) {
                        // Cached profiles keep the count they had when loaded.
                        GridUsersManager.getInstance().setMsgcntForUser(profile);
                        for (InboxListModel model : loaded) {
                            if (TextUtils.equals(model.getUserId(), profile.getUserid())) {
                                model.setUserData(profile);
                            }
                        }
                    }
                }
                showList();
            });
        }).executeParallel(AsyncCursorLoading.CHAT_USERS);
    }

    /**
     * Gives the adapter the conversations that the chosen filter lets through.
     */
    private void showList() {
        ArrayList<InboxListModel> shown = new ArrayList<>();
        for (InboxListModel model : conversations) {
            switch (adapter.getListType()) {
                case Constants.UNREAD_INBOX:
                    if (model.getCount() > 0) {
                        shown.add(model);
                    }
                    break;
                case Constants.ONLINE_INBOX:
                    if (model.getStatus() == Constants.ONLINE) {
                        shown.add(model);
                    }
                    break;
                case Constants.FAVORITE_INBOX:
                    if (model.getFavoriteStatus() == Constants.FAVORITE_STATUS) {
                        shown.add(model);
                    }
                    break;
                default:
                    shown.add(model);
            }
        }
        adapter.setList(shown);
    }

    /**
     * The toggles act as one choice: the chosen one stays checked, even when tapped again.
     */
    private void setFilter(int type) {
        adapter.setListType(type);
        all.setChecked(type == Constants.ALL_INBOX);
        unread.setChecked(type == Constants.UNREAD_INBOX);
        online.setChecked(type == Constants.ONLINE_INBOX);
        favorite.setChecked(type == Constants.FAVORITE_INBOX);
        showList();
    }

    void onAllToggleClicked(View view) {
        setFilter(Constants.ALL_INBOX);
    }

    void onUnreadToggleClicked(View view) {
        setFilter(Constants.UNREAD_INBOX);
    }

    void onInboxToggleClicked(View view) {
        setFilter(Constants.ONLINE_INBOX);
    }

    void onFavoriteToggleClicked(View view) {
        setFilter(Constants.FAVORITE_INBOX);
    }

    /**
     * Opens the chat as a profile's chat button does. A forwarded text goes to this chat only.
     */
    private void openChat(InboxListModel model) {
        if (model == null) {
            return;
        }
        opened = model;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(ServiceManager.KEY_USER_ID, model.getUserId());
        intent.putExtra(ChatActivity.EXTRA_NICKNAME, model.getNick());
        intent.putExtra(Constants.KEY_USER_PIC, model.getUrl());
        String message = getIntent().getStringExtra(ChatActivity.EXTRA_MESSAGE);
        if (message != null) {
            intent.putExtra(ChatActivity.EXTRA_MESSAGE, message);
            getIntent().removeExtra(ChatActivity.EXTRA_MESSAGE);
        }
        startActivityForResult(intent, UsersProfileActivity.REQUEST_CODE);
    }

    /**
     * Back from a chat: a blocked user's row goes; otherwise its messages were read, so the list
     * is read again.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != UsersProfileActivity.REQUEST_CODE) {
            return;
        }
        if (resultCode == Constants.RESULT_BLOCKED && opened != null) {
            // by user id: a reload while the chat was open replaced the rows' models
            for (InboxListModel model : new ArrayList<>(conversations)) {
                if (TextUtils.equals(model.getUserId(), opened.getUserId())) {
                    conversations.remove(model);
                    adapter.remove(model, true);
                }
            }
        } else {
            loadConversations();
        }
    }
}
