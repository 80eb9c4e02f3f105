package com.selmevex.managers;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UsersResponse;
import com.selmevex.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the users of the current grid list, page after page, and the full profiles loaded for
 * single users. Unread counts come from the chat database.
 * <p>
 * The list is never changed once handed out: each change makes a new list, so a list from
 * getUsersList stays as it was (an adapter can compare it with a later one) and can be read on
 * any thread. Changes are synchronized, as profile loads call in from pool threads.
 */
public class GridUsersManager {

    /**
     * The lists the grid can show; rawValue is sent to getUsersListNew as "ltype".
     */
    public enum ListType {
        ALL("all"),
        MATCHES("matches"),
        FAVORITES("favorites"),
        FAVORITED("favorited"),
        RECENT("recent");

        public final String rawValue;

        ListType(String rawValue) {
            this.rawValue = rawValue;
        }
    }

    private static final GridUsersManager INSTANCE = new GridUsersManager();

    private volatile ArrayList<ProfileModel> usersList = new ArrayList<>();
    private volatile ListType usersTypeCode = ListType.ALL;
    /**
     * Full profiles by user id, as getUserProfile / getProfiles loaded them.
     */
    private final Map<String, ProfileModel> profiles = new ConcurrentHashMap<>();

    public static GridUsersManager getInstance() {
        return INSTANCE;
    }

    private GridUsersManager() {
    }

    public ListType getUsersTypeCode() {
        return usersTypeCode;
    }

    /**
     * Starts a new grid list of that type: the users shown so far are dropped, and the next
     * loadMoreUsers (offset 0) fills it.
     */
    public synchronized void setUsersTypeCode(@NonNull ListType type) {
        usersTypeCode = type;
        usersList = new ArrayList<>();
    }

    /**
     * The users loaded so far, in grid order. Do not change it; it is shared.
     */
    public ArrayList<ProfileModel> getUsersList() {
        return usersList;
    }

    /**
     * Adds the next page after the users already there. Returns false when the page was empty,
     * that is, when the list has no more users.
     */
    public synchronized boolean loadMoreUsers(@Nullable UsersResponse response) {
        if (response == null || response.getUsers() == null || response.getUsers().isEmpty()) {
            return false;
        }
        ArrayList<ProfileModel> list = new ArrayList<>(usersList);
        list.addAll(response.getUsers());
        usersList = list;
        return true;
    }

    /**
     * The full profile loaded for this user, or null. The signed-in member's own is ProfileManager's.
     */
    @Nullable
    public ProfileModel getUserProfile(String userId) {
        if (userId != null && userId.equalsIgnoreCase(ProfileManager.get().getUserId()) && ProfileManager.get().hasUserProfile()) {
            return ProfileManager.get().getProfile();
        }
        return userId != null ? profiles.get(userId) : null;
    }

    /**
     * The user's entry in the grid list (a preview, as the list sends it), or null.
     */
    @Nullable
    public ProfileModel getUserProfileFromGrid(String userId) {
        for (ProfileModel profile : usersList) {
            if (profile.getUserid() != null && profile.getUserid().equals(userId)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Sets the profile's unread count from the chat database.
     */
    public void setMsgcntForUser(@NonNull ProfileModel profile) {
        profile.setMsgcnt(countUnread(profile.getUserid()));
    }

    /**
     * Keeps a freshly loaded profile, and puts it in the grid list in place of the user's entry.
     * The signed-in member's own profile is ProfileManager's: a copy kept here would stay as it
     * was after the member edits it.
     */
    public synchronized void updateUser(@NonNull ProfileModel profile) {
        if (profile.getUserid() == null || profile.getUserid().equals(ProfileManager.get().getUserId())) {
            return;
        }
        profiles.put(profile.getUserid(), profile);
        ArrayList<ProfileModel> list = usersList;
        for (int i = 0; i < list.size(); i++) {
            if (profile.getUserid().equals(list.get(i).getUserid())) {
                ArrayList<ProfileModel> changed = new ArrayList<>(list);
                changed.set(i, profile);
                usersList = changed;
                return;
            }
        }
    }

    /**
     * All unread messages in the chat database, from every user.
     */
    public int getUnreadMessagesCount() {
        int count = 0;
        Cursor cursor = ChatDataBaseHelper.getInstance().getUnreadMessages();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    count += cursor.getInt(1);
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The chat with this user was read: its messages are marked read and the user's count is 0.
     */
    public void resetMessagesCountForUser(String userId) {
        ChatDataBaseHelper.getInstance().updateMessagesState(userId);
        forUser(userId, profile -> profile.setMsgcnt(0));
    }

    /**
     * A blocked user leaves the grid list and the loaded profiles.
     */
    public synchronized void removeBlockedUser(String userId) {
        profiles.remove(userId);
        ArrayList<ProfileModel> list = new ArrayList<>(usersList);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (userId != null && userId.equals(list.get(i).getUserid())) {
                list.remove(i);
            }
        }
        usersList = list;
    }

    /**
     * The chat with this user was deleted: no unread messages, and the loaded profile is dropped
     * so it is asked for again.
     */
    public void removeUserData(String userId) {
        forUser(userId, profile -> profile.setMsgcnt(0));
        if (userId != null) {
            profiles.remove(userId);
        }
    }

    public void like(String userId) {
        forUser(userId, profile -> profile.setLike(Constants.LIKE));
    }

    public void wink(String userId) {
        forUser(userId, profile -> profile.setWink(Constants.WINK));
    }

    public void addToFavorite(String userId) {
        forUser(userId, profile -> profile.setFavstatus(Constants.FAVORITE_STATUS));
    }

    public void removeFromFavorite(String userId) {
        forUser(userId, profile -> profile.setFavstatus(Constants.UNFAVOURITE_STATUS));
    }

    /**
     * A message from this user arrived late (it was kept for us while offline): the status held
     * for the user is old, so the next look-up asks the server.
     */
    public void updateUserStatus(String userId) {
        forUser(userId, profile -> profile.setShouldUpdate(true));
    }

    private int countUnread(String userId) {
        if (userId == null) {
            return 0;
        }
        Cursor cursor = ChatDataBaseHelper.getInstance().getUnreadMessagesForUser(userId);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Applies the change to both the loaded profile and the grid entry of the user.
     */
    private synchronized void forUser(String userId, ProfileChange change) {
        if (userId == null) {
            return;
        }
        List<ProfileModel> targets = new ArrayList<>(2);
        ProfileModel loaded = profiles.get(userId);
        if (loaded != null) {
            targets.add(loaded);
        }
        ProfileModel inGrid = getUserProfileFromGrid(userId);
        if (inGrid != null && inGrid != loaded) {
            targets.add(inGrid);
        }
        for (ProfileModel profile : targets) {
            change.apply(profile);
        }
    }

    private interface ProfileChange {
        void apply(ProfileModel profile);
    }
}
