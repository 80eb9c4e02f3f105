/*
 * Sticker market screen: a tabbed ViewPager with one StickerListFragment per list type. Each
 * fragment receives this activity as its OpenStickerPackListener, and open() starts
 * StickerDetailActivity with the pack id and purchased flag under the extra keys that activity
 * reads. onCreate must build the pager adapter before calling setupWithViewPager, so the tabs take
 * their titles from the pages.
 */
package com.selmevex.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selmevex.R;
import com.selmevex.managers.ApiHelper;
import com.selmevex.models.StickerListModel;
import com.selmevex.ui.adapters.StickersViewPagerAdapter;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.fragments.StickerListFragment;

public class StickerShopActivity extends BaseActivity implements StickerListFragment.OpenStickerPackListener {

    private StickersViewPagerAdapter mAdapter;
    @BindView(R.id.stickers_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.stickers_tabs)
    TabLayout mTabLayout;

    @Override
    protected boolean shouldShowAd() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sticker_shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setUpActionBar();
        setupViewPager();
        // Tabs mirror the adapter's pages and titles, so this must follow setupViewPager.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void open(StickerListModel item) {
        Intent intent = new Intent(this,StickerDetailActivity.class);
        intent.putExtra("StickerPackModelId",item.getId());
        intent.putExtra("StickerPackModelPurchased",item.isPurchased());
        startActivity(intent);
    }

    /**
     * Same custom title setup as the detail screen, with the sticker_market string as its title.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LayoutInflater mInflater = LayoutInflater.from(this);

        //override default view in action bar
        View mCustomView = mInflater.inflate(R.layout.action_bar_view, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.actionbar_text);
        mTitleTextView.setText(R.string.sticker_market);
        View mImageView= mCustomView.findViewById(R.id.actionbar_image);
        mImageView.setVisibility(View.INVISIBLE);

        // Show the custom action bar view together with the home button.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(mCustomView);

    }

    private void setupViewPager() {
        mAdapter = new StickersViewPagerAdapter(getSupportFragmentManager());
        // The order of these calls sets the tab order: All, Newest, Featured, MostPopular, Free,
        // MyCollection.
        mAdapter.addFrag(StickerListFragment.newInstance(ApiHelper.StickerListTypes.All,this), getPageTitle(ApiHelper.StickerListTypes.All));
        mAdapter.addFrag(StickerListFragment.newInstance(ApiHelper.StickerListTypes.Newest,this), getPageTitle(ApiHelper.StickerListTypes.Newest));
        mAdapter.addFrag(StickerListFragment.newInstance(ApiHelper.StickerListTypes.Featured,this), getPageTitle(ApiHelper.StickerListTypes.Featured));
        mAdapter.addFrag(StickerListFragment.newInstance(ApiHelper.StickerListTypes.MostPopular,this), getPageTitle(ApiHelper.StickerListTypes.MostPopular));
        mAdapter.addFrag(StickerListFragment.newInstance(ApiHelper.StickerListTypes.Free,this), getPageTitle(ApiHelper.StickerListTypes.Free));
        mAdapter.addFrag(StickerListFragment.newInstance(ApiHelper.StickerListTypes.MyCollection,this), getPageTitle(ApiHelper.StickerListTypes.MyCollection));
        mViewPager.setAdapter(mAdapter);
    }
    /**
     * Convenience launcher for callers holding any Context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, StickerShopActivity.class);
        context.startActivity(starter);
    }
    /**
     * Maps a list type to its string resource through StickerListTypes.getResId and resolves it to
     * the tab title.
     */
    private String getPageTitle(ApiHelper.StickerListTypes type) {
        return getResources().getString(ApiHelper.StickerListTypes.getResId(type));
    }
}
