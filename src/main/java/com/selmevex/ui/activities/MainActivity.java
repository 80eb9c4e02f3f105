package com.selmevex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.selmevex.R;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.ZendeskHelper;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UsersResponse;
import com.selmevex.services.fcm.MyFirebaseMessagingService;
import com.selmevex.ui.activities.filters.FiltersActivity;
import com.selmevex.ui.activities.settings.SettingsActivity;
import com.selmevex.ui.adapters.UsersGridRecyclerAdapter;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.custom.MainTopBarView;
import com.selmevex.ui.custom.TJNavigationView;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.fragments.BuyTokensFragment;
import com.selmevex.ui.fragments.SelmevexPlusInfoFragment;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Utils;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;

/**
 * The users grid with its drawer, sort tabs and filter button. The grid shows GridUsersManager's
 * list of the chosen type (all users by the filters, or one of the drawer's lists), page after
 * page from getUsersListNew.
 */
public class MainActivity extends BaseActivity implements
        UsersGridRecyclerAdapter.ClickListener,
        UsersGridRecyclerAdapter.OnLoadMoreListener,
        MainTopBarView.UpdateSortListener,
        MainTopBarView.FilterButtonListener,
        TJNavigationView.OnMenuItemClickListener {

    DrawerLayout drawerLayout;
    TJNavigationView navigationView;
    RecyclerView tjMainGridView;
    RippleBackground tjMainBlockView;
    MainTopBarView mMainTopBarView;
    SwipeRefreshLayout pullToRefreshLayout;
    Toolbar toolbar;
    TextView tapToUpdateTV;
    FrameLayout mContentFrame;
    Button filtersButton;
    CardView emptyListHint;

    private UsersGridRecyclerAdapter mAdapter;
    private MoPubNative moPubNative;
    /**
     * Counts the list requests; a reply that is not of the latest one is dropped, so a reply of a
     * list the user has left never lands in the grid.
     */
    private int loadGeneration;
    private boolean isLoadingMore;

    @Override protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override protected boolean shouldShowAd() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                navigationView.updateUserProfile();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setOnMenuItemClickListener(this);
        navigationView.updateUserProfile();

        mMainTopBarView.setFilterButtonListener(this);
        filtersButton.setOnClickListener(v -> onFilterClick());
        tapToUpdateTV.setOnClickListener(v -> loadUsers());
        pullToRefreshLayout.setOnRefreshListener(this::loadUsers);

        mAdapter = new UsersGridRecyclerAdapter(this, new ArrayList<NativeAd>(), new ArrayList<>());
        if (!Utils.isProVersion()) {
            // The grid's ad slots show a native ad, drawn as the profile pages draw theirs.
            moPubNative = new MoPubNative(this, "YOUR_MOPUB_NATIVE_AD_UNIT_ID", new MoPubNative.MoPubNativeNetworkListener() {
                @Override public void onNativeLoad(NativeAd nativeAd) {
                    mAdapter.setNativeAd(nativeAd);
                }

                @Override public void onNativeFail(NativeErrorCode errorCode) {
                }
            });
            moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.view_native_ad_middle)
                    .iconImageId(R.id.ad_icon).titleId(R.id.ad_title).privacyInformationIconImageId(R.id.ad_privacy_image)
                    .callToActionId(R.id.ad_button).textId(R.id.ad_text).build()));
            moPubNative.makeRequest(new RequestParameters.Builder().build());
        }
        mAdapter.setOnClickListener(this);
        mAdapter.setOnLoadMoreListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, UsersGridRecyclerAdapter.USERS_IN_ROW);
        // The load-more footer and the ad slots take a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == UsersGridRecyclerAdapter.TYPE_USER
                        ? 1 : UsersGridRecyclerAdapter.USERS_IN_ROW;
            }
        });
        tjMainGridView.setLayoutManager(layoutManager);
        tjMainGridView.setAdapter(mAdapter);

        loadFilters();
        showList(GridUsersManager.ListType.ALL);
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (moPubNative != null) {
            moPubNative.destroy();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override protected void onResume() {
        super.onResume();
        // The profile pager loads more users into the same list and removes blocked users from it.
        if (mAdapter.getUserListCount() != GridUsersManager.getInstance().getUsersList().size()) {
            mAdapter.updateAfterLoadUsers();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FiltersActivity.FILTERS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The filters select the users of the whole list.
            showList(GridUsersManager.ListType.ALL);
        }
    }

    @Override public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && GridUsersManager.getInstance().getUsersTypeCode() != GridUsersManager.ListType.ALL) {
            showList(GridUsersManager.ListType.ALL);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * What a push notification or another screen asks for: "msg" is shown; after a push, the
     * senders' conversations open (several senders: the inbox), or the own profile for a photo
     * approval from the team.
     */
    private void handleIntent(Intent intent) {
        String msg = intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            Utils.showTextCrouton(this, msg);
        }
        if (!intent.getBooleanExtra(Constants.AFTER_PUSH_CODE, false)) {
            return;
        }
        String[] users = intent.getStringArrayExtra(ServiceManager.KEY_USERS);
        String userId = intent.getStringExtra(ServiceManager.KEY_USER_ID);
        if (users != null && users.length > 1) {
            startActivity(new Intent(this, InboxActivity.class));
        } else if ("1".equals(userId)
                && intent.getIntExtra("type", 0) == MyFirebaseMessagingService.TYPE_PHOTO_APPROVAL) {
            openOwnProfile();
        } else if (userId != null) {
            Intent chat = new Intent(this, ChatActivity.class);
            chat.putExtra(ServiceManager.KEY_USER_ID, userId);
            startActivityForResult(chat, UsersProfileActivity.REQUEST_CODE);
        }
    }

    /**
     * The stored filters, so that the sort tab of the stored sort is the active one. The sort
     * listener is set afterwards: selecting the stored tab changes nothing on the server.
     */
    private void loadFilters() {
        FiltersManager.getInstance().getUserFilters(this, (success, response) -> {
            if (isDestroyed()) {
                return;
            }
            if (success) {
                FiltersManager.getInstance().setResponse(response);
                mMainTopBarView.setCurrentActiveTab();
            }
            mMainTopBarView.setOnUpdateSortListeener(this);
        });
    }

    private void showList(GridUsersManager.ListType type) {
        GridUsersManager.getInstance().setUsersTypeCode(type);
        mAdapter.setList(GridUsersManager.getInstance().getUsersList());
        toolbar.setTitle(getListTitle(type));
        loadUsers();
    }

    private int getListTitle(GridUsersManager.ListType type) {
        switch (type) {
            case MATCHES:
                return R.string.matches_title;
            case FAVORITES:
                return R.string.favorites;
            case FAVORITED:
                return R.string.admirers;
            case RECENT:
                return R.string.recent_visitors;
            default:
                return R.string.app_name;
        }
    }

    /**
     * The first page of the current list, in place of the users shown.
     */
    private void loadUsers() {
        final int generation = ++loadGeneration;
        isLoadingMore = true;
        final GridUsersManager manager = GridUsersManager.getInstance();
        tapToUpdateTV.setVisibility(View.GONE);
        emptyListHint.setVisibility(View.GONE);
        if (mAdapter.getUserListCount() == 0 && !pullToRefreshLayout.isRefreshing()) {
            tjMainBlockView.setVisibility(View.VISIBLE);
            tjMainBlockView.startRippleAnimation();
        }
        ServiceManager.get().getUsersList(manager.getUsersTypeCode(), "0", (success, response) -> {
            if (generation != loadGeneration || isDestroyed()) {
                return;
            }
            isLoadingMore = false;
            pullToRefreshLayout.setRefreshing(false);
            tjMainBlockView.stopRippleAnimation();
            tjMainBlockView.setVisibility(View.GONE);
            if (!success) {
                tapToUpdateTV.setVisibility(mAdapter.getUserListCount() == 0 ? View.VISIBLE : View.GONE);
                Utils.showTextCrouton(this, getString(R.string.connection_problem));
                return;
            }
            onUsersLoaded(manager, response);
            // A new list of the same type: the first page replaces the users shown.
            manager.setUsersTypeCode(manager.getUsersTypeCode());
            manager.loadMoreUsers(response);
            mAdapter.setList(manager.getUsersList());
            emptyListHint.setVisibility(manager.getUsersList().isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The next page of the current list, asked by the grid near its end. Past the users a profile
     * may see (the app settings' profile limit), the offer to see more opens instead.
     */
    @Override public void onLoadMore() {
        if (!mAdapter.isCanLoadMore() || isLoadingMore) {
            return;
        }
        final GridUsersManager manager = GridUsersManager.getInstance();
        final int count = manager.getUsersList().size();
        int profileLimit = ProfileManager.get().getAppSettings() != null
                ? ProfileManager.get().getAppSettings().getProfileLimit() : 0;
        if (profileLimit != 0 && count >= profileLimit) {
            // Asked while the grid binds a row, when the grid may not be told of changes.
            tjMainGridView.post(() -> {
                mAdapter.setCanLoadMore(false);
                SharedDialogs.showLoadMore(this);
            });
            return;
        }
        final int generation = loadGeneration;
        isLoadingMore = true;
        ServiceManager.get().getUsersList(manager.getUsersTypeCode(), String.valueOf(count), (success, response) -> {
            if (generation != loadGeneration || isDestroyed()) {
                return;
            }
            isLoadingMore = false;
            if (success) {
                onUsersLoaded(manager, response);
                manager.loadMoreUsers(response);
                mAdapter.updateAfterLoadUsers();
            } else {
                Utils.showTextCrouton(this, getString(R.string.connection_problem));
            }
        });
    }

    private void onUsersLoaded(GridUsersManager manager, UsersResponse response) {
        // The count of the whole list is the count of users the filters let through.
        if (manager.getUsersTypeCode() == GridUsersManager.ListType.ALL) {
            FiltersManager.getInstance().setNumUsers(response.getNumUsers());
        }
    }

    @Override public void onClick(int pos, int fullScreenPosition, View aView, ProfileModel profileItem) {
        Intent intent = new Intent(this, UsersProfileActivity.class);
        intent.putExtra(UsersProfileActivity.EXTRA_USER_POSITION, pos);
        if (ProfileManager.get().getAppSettings() != null) {
            intent.putExtra("limit", ProfileManager.get().getAppSettings().getProfileLimit());
        }
        startActivityForResult(intent, UsersProfileActivity.REQUEST_CODE);
    }

    @Override public void onLongClick(int pos, int fullScreenPosition, View aView, ProfileModel profileItem) {
    }

    @Override public void onSortChanged() {
        pullToRefreshLayout.setRefreshing(true);
    }

    @Override public void onSortValueUpdate() {
        loadUsers();
    }

    @Override public void onFilterClick() {
        startActivityForResult(new Intent(this, FiltersActivity.class), FiltersActivity.FILTERS_ACTIVITY_REQUEST_CODE);
    }

    @Override public void onMenuItemClicked(int id) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (id) {
            case R.id.my_profile:
                openOwnProfile();
                break;
            case R.id.tj_sett_matches:
                showList(GridUsersManager.ListType.MATCHES);
                break;
            case R.id.tj_sett_favorites:
                showList(GridUsersManager.ListType.FAVORITES);
                break;
            case R.id.tj_sett_admirers:
                showList(GridUsersManager.ListType.FAVORITED);
                break;
            case R.id.tj_sett_recent:
                showList(GridUsersManager.ListType.RECENT);
                break;
            case R.id.tj_sett_stickers:
                StickerShopActivity.start(this);
                break;
            case R.id.tj_sett_btn_getmore:
            case R.id.tj_sett_tokens:
                BuyTokensFragment.show(this);
                break;
            case R.id.tj_sett:
                SettingsActivity.start(this);
                break;
            case R.id.tj_sett_contact:
                new ZendeskHelper(this, false).showZendesk();
                break;
            case R.id.tj_sett_get_pro:
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                                R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                        .add(getSharedFragmentId(), new SelmevexPlusInfoFragment(),
                                SelmevexPlusInfoFragment.class.getSimpleName())
                        .addToBackStack(SelmevexPlusInfoFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    private void openOwnProfile() {
        Intent intent = new Intent(this, UsersProfileActivity.class);
        intent.putExtra("user_key", ProfileManager.get().getProfile());
        startActivity(intent);
    }
}
