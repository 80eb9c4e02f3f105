/*
 * Feeds a RecyclerView grid of user profiles, three per row, with ad cells mixed in and a loading
 * footer at the end. getItemViewType asks AdapterHelper for ad slots first; it exists only outside
 * the pro version. It then treats the last position as the footer while canLoadMore is set, and
 * every other position as a user whose index is shifted back past the ads. Binding near the end
 * fires OnLoadMoreListener once per item count, and callers then pass the new data through setList
 * or updateAfterLoadUsers. Ad cells show a supplied native ad if there is one, otherwise a banner
 * whose upgrade buttons open SelmevexPlusInfoFragment.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.NativeAd;
import com.selmevex.R;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.fragments.SelmevexPlusInfoFragment;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class UsersGridRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ClickListener mClickListener;
    public static final int TYPE_USER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_MOPUB_NATIVE = 3;
    /**
     * True while another page may exist; it adds one footer cell to getItemCount and makes the
     * last position the footer.
     */
    private boolean canLoadMore = true;

    /**
     * A list of at least this many users counts as a full page, so setList keeps the footer and
     * more may be requested.
     */
    public static final int PAGE_ITEMS_COUNT = 60;
    /**
     * Load-more fires once binding reaches any of this many last positions.
     */
    public static final int LOAD_MORE_IN_ADVANCE = 10;

    /**
     * Cell width is the display width divided by this.
     */
    public static final int USERS_IN_ROW = 3;

    private OnLoadMoreListener listener;

    private Context context;
    private LayoutInflater mInflater;

    private Drawable online;
    private Drawable offline;
    private Drawable idle;
    private String myId;
    private int itemWidth;
    /**
     * Replaced wholesale by setList and updateAfterLoadUsers rather than edited in place; user
     * holders read from whichever list is current.
     */
    ArrayList<ProfileModel> users = new ArrayList<>();
    private boolean unlocked;
    private AdapterHelper mAdapterHelper;
    /**
     * The same list passed to the constructor; setNativeAd appends to it, and its size decides
     * which ad layout a new ad holder gets.
     */
    private List<NativeAd> mNativeAds;

    public UsersGridRecyclerAdapter(Context context, List<NativeAd> nativeAd, ArrayList<ProfileModel> users) {
        mNativeAds = nativeAd;
        this.context = context;
        this.users = users;
        online = context.getResources().getDrawable(R.drawable.tj_ic_online_green);
        offline = context.getResources().getDrawable(R.drawable.tj_ic_offline_red);
        idle = context.getResources().getDrawable(R.drawable.tj_ic_idle_yellow);
        // Square cell side in pixels, e.g. a 1080 px wide display gives 360.
        itemWidth = Utils.getDisplayWidth(this.context) / USERS_IN_ROW;
        myId = Utils.getUserId();

        // With no AdapterHelper, the pro version has no ad slots, so positions map one to one onto
        // users plus the footer.
        if (!Utils.isProVersion()) {
            mAdapterHelper = new AdapterHelper(this.context, 9, 10);
        }

        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_USER:
                return new UserViewHolder(mInflater
                        .inflate(R.layout.activity_main_grid_view_item, null));
            case TYPE_FOOTER:
                return new FooterViewHolder(mInflater
                        .inflate(R.layout.activity_main_grid_view_footer_item, null));
            case TYPE_MOPUB_NATIVE:
                // Native ads already supplied get the native layout, filled later by handleNative;
                // otherwise a banner is built, given its listener and starts loading straight
                // away, once per created holder.
                if (mNativeAds.size()>0){
                return new MopubViewHolder(mInflater
                        .inflate(R.layout.native_ad_layout, null));}
                else
                   {MopubViewHolder m=new MopubViewHolder(mInflater
                            .inflate(R.layout.mopub_banner, null));
                    // The listener hides the banner, buttons and text now and shows them only
                    // after a banner loads.
                    MopubAdLoadListener l=  new MopubAdLoadListener(m.moPubView, m.btnUpgrade, m.btnUpgrade1, m.tvAdText);
                    m.moPubView.setBannerAdListener(l);
                    m.moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
                               m.moPubView.loadAd();
                    return m;}
            default:
                return null;


        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        int totalItemCount = getItemCount();
        // Fires when position lies in the last LOAD_MORE_IN_ADVANCE slots, e.g. with 61 items
        // positions 51 to 60. Storing the count in lastRequstedOffset stops repeat requests until
        // the count changes or setList resets it.
        if (listener != null && position > totalItemCount - LOAD_MORE_IN_ADVANCE - 1 && lastRequstedOffset != totalItemCount) {
            lastRequstedOffset = totalItemCount;
            listener.onLoadMore();
        }

        switch (getItemViewType(position)) {
            // Ad positions before this one are removed so the index points into users rather than
            // into the mixed adapter positions.
            case TYPE_USER:
                // Adjust the position for AdapterHelper empty "placeholder" views
                int adjPosition = mAdapterHelper != null && !mAdapterHelper.isAdPosition(
                        position) ? mAdapterHelper.shiftedPosition(position) : position;
                ((UserViewHolder) holder).setDataForUser(adjPosition, mClickListener);
                break;
            case TYPE_FOOTER:
                ((FooterViewHolder) holder).progressBar.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
                break;
            case TYPE_MOPUB_NATIVE:

                MopubViewHolder viewHolder=(MopubViewHolder)holder;
                // Native content is added only once per holder, and click wiring needs the
                // buttons, which handleNative may have just found.
                viewHolder.handleNative(position);
                viewHolder.handleClick();

                break;
            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        // Example without ads: 60 users plus a footer gives 61; AdapterHelper then grows that
        // count to make room for its ad slots.
        int itemsCount = users.size();
        itemsCount += canLoadMore ? 1: 0;

        // Include the ads in the total number of items

        if (mAdapterHelper != null) {
            itemsCount = mAdapterHelper.shiftedCount(itemsCount);
        }

        return itemsCount;
    }

    public int getUserListCount() {
        return users.size();
    }

    public interface ClickListener {
        void onClick(int pos, int fullScreenPosition, View aView, ProfileModel profileItem);

        void onLongClick(int pos, int fullScreenPosition, View aView, ProfileModel profileItem);
    }

    /**
     * Item count at the last load-more request; 0 after setList, so the next bind near the end can
     * ask again.
     */
    private int lastRequstedOffset;

    @Override
    public int getItemViewType(int position) {
        // Ad slots are checked before the footer, so if the helper marks the last position as an
        // ad, no footer cell is shown there.
        if (mAdapterHelper != null && mAdapterHelper.isAdPosition(position))
            return TYPE_MOPUB_NATIVE;

        if (position==getItemCount() - 1 && canLoadMore)
            return TYPE_FOOTER;
        else
            return TYPE_USER;
    }

    /**
     * Serves both ad layouts, so any view it looks up may be null in the layout it was built from.
     */
    class MopubViewHolder extends RecyclerView.ViewHolder {


        MoPubView moPubView;
        LinearLayout nativeLayout;


        Button btnUpgrade;
        Button btnUpgrade1;
        TextView tvAdText;


        public MopubViewHolder(View view) {
            super(view);
            moPubView = (MoPubView) view.findViewById(R.id.adview);
            btnUpgrade = (Button) view.findViewById(R.id.upgrade_button);
            btnUpgrade1 = (Button) view.findViewById(R.id.upgrade_button1);
            tvAdText = (TextView) view.findViewById(R.id.tv_ad_text);
            nativeLayout=(LinearLayout) view.findViewById(R.id.native_ad_layout);


        }
        public void handleClick()
        {
            // Either button may be missing from the inflated layout, and then no click handlers
            // are set.
            if (btnUpgrade==null)return;
            if (btnUpgrade1==null)return;
            final MopubViewHolder viewHolder=this;
            btnUpgrade.setOnClickListener(view -> viewHolder.btnClick());
            btnUpgrade1.setOnClickListener(view -> viewHolder.btnClick());
        }
        /**
         * Fills nativeLayout only when it exists and is still empty, so a recycled holder keeps
         * the ad it got first. The ad is picked by position modulo the list size, e.g. position 19
         * with 2 ads takes index 1; any exception leaves the cell as it is.
         */
        public void handleNative(int position)
        {
            try{
            if (nativeLayout!=null&&nativeLayout.getChildCount() == 0) {

                NativeAd nativeAd = mNativeAds.get(position%mNativeAds.size());

                View adView = mAdapterHelper.getAdView(null, (ViewGroup)nativeLayout.getParent(), nativeAd);

                nativeLayout.removeAllViews();

                nativeLayout.addView(adView);


                // The native ad view may carry its own upgrade button, so it is picked up here
                // when the layout had none.
                if (btnUpgrade==null)    {btnUpgrade=(Button) adView.findViewById(R.id.upgrade_button);
            }}}catch(Exception ex){

            }
        }


        /**
         * Needs context to be both an AppCompatActivity and a BaseActivity. The fragment is added
         * over the shared container and put on the back stack, so Back removes it with the reverse
         * slide animations.
         */
        private void btnClick(){

            ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right)
                    .add(((BaseActivity)context).getSharedFragmentId(), new SelmevexPlusInfoFragment(), SelmevexPlusInfoFragment.class.getSimpleName())
                    .addToBackStack(SelmevexPlusInfoFragment.class.getSimpleName())
                    .commit();
        }


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one profile cell; the image is sized square to itemWidth once, when the holder is
     * created.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        ImageView userFavoriteImage;
        ImageView userLikeImage;
        TextView userMessagesLabel;
        ImageView userOnlineImage;
        View padlock;

        public UserViewHolder(View itemView) {
            super(itemView);

            userImage = (ImageView) itemView.findViewById(R.id.tj_user_image);
            userFavoriteImage = (ImageView) itemView.findViewById(R.id.tj_user_fav_image);
            userLikeImage = (ImageView) itemView.findViewById(R.id.tj_like_image);
            userMessagesLabel = (TextView) itemView.findViewById(R.id.tj_user_message_count);
            userOnlineImage = (ImageView) itemView.findViewById(R.id.tj_user_online_image);
            padlock = itemView.findViewById(R.id.padlock);

            FrameLayout.LayoutParams userImageParams = new FrameLayout.LayoutParams(userImage.getLayoutParams());
            userImageParams.width = itemWidth;
            userImageParams.height = itemWidth;
            userImage.setLayoutParams(userImageParams);
        }

        /**
         * Both click callbacks receive the users index twice, as pos and fullScreenPosition.
         * Listeners are attached even for a null profile, which otherwise leaves the old images
         * and labels in place.
         */
        public void setDataForUser(final int position, final ClickListener listener) {

            final ProfileModel userDetails = users.get(position);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(position, position, v, userDetails);
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onLongClick(position, position, v, userDetails);
                }
                return true;
            });

            if (userDetails != null) {

                // Any status other than ONLINE or IDLE shows the offline icon.
                switch (userDetails.getOnline()) {
                    case Constants.ONLINE:
                        userOnlineImage.setImageDrawable(online);
                        break;
                    case Constants.IDLE:
                        userOnlineImage.setImageDrawable(idle);
                        break;
                    default:
                        userOnlineImage.setImageDrawable(offline);
                        break;
                }
                // The label stays INVISIBLE rather than GONE at zero, so it still takes up its
                // space.
                if (userDetails.getMsgcnt() > 0) {
                    userMessagesLabel.setVisibility(View.VISIBLE);
                    userMessagesLabel.setText(String.valueOf(userDetails.getMsgcnt()));
                } else {
                    userMessagesLabel.setVisibility(View.INVISIBLE);
                }

                if (Constants.FAVORITE_STATUS == userDetails.getFavstatus()) {
                    userFavoriteImage.setVisibility(View.VISIBLE);
                } else {
                    userFavoriteImage.setVisibility(View.GONE);
                }
                if (Constants.LIKE == userDetails.getLike()) {
                    userLikeImage.setVisibility(View.VISIBLE);
                } else {
                    userLikeImage.setVisibility(View.GONE);
                }
                // Your own cell hides the online and favorite icons, overriding the favorite check
                // above.
                if (userDetails.getUserid().equals(myId)) {
                    userOnlineImage.setVisibility(View.GONE);
                    userFavoriteImage.setVisibility(View.GONE);
                } else {
                    userOnlineImage.setVisibility(View.VISIBLE);
                }

                // The thumbnail is used when Utils accepts it; otherwise the full picture is
                // loaded.
                String photo = Utils.isValidPhoto(userDetails.getThumb()) ? userDetails.getThumb() : userDetails.getPic();

                // Blurring applies only to MATCHES and FAVORITED lists for users who are neither
                // pro nor unlocked through setUnlocked.
                boolean needToBlur = !Utils.isProVersion() && !unlocked &&
                        (GridUsersManager.getInstance().getUsersTypeCode() == GridUsersManager.ListType.MATCHES
                                || GridUsersManager.getInstance().getUsersTypeCode() == GridUsersManager.ListType.FAVORITED
                        );

                if (needToBlur) {
                    // Apart from the added BlurTransformation call, these Glide requests are the
                    // same as in the other branch.
                    Glide.with(context)
                            .load(photo)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.tj_default_profile_img)
                            .error(R.drawable.tj_default_profile_img)
                            .bitmapTransform(new BlurTransformation(context, 30))
                            .bitmapTransform(new RoundedCornersTransformation(context, 10, 6))
                            .crossFade()
                            .into(userImage);
                } else {
                    Glide.with(context)
                            .load(photo)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.tj_default_profile_img)
                            .error(R.drawable.tj_default_profile_img)
                            .bitmapTransform(new RoundedCornersTransformation(context, 10, 6))
                            .crossFade()
                            .into(userImage);
                }
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        View progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.avloadingIndicatorView);
            // The indicator is given the same height as a user cell, so the footer row lines up
            // with the grid.
            RelativeLayout.LayoutParams userImageParams = new RelativeLayout.LayoutParams(progressBar.getLayoutParams());
            userImageParams.height = itemWidth;
            progressBar.setLayoutParams(userImageParams);
        }
    }
    /**
     * Appends to the shared ad list; only holders created after this can get the native layout.
     */
    public void setNativeAd(com.mopub.nativeads.NativeAd nativeAd){
        mNativeAds.add(nativeAd);
    }

    public void setList(ArrayList<ProfileModel> list) {
        this.users = list;
        // A short list such as 45 users means there is no next page, so the footer goes away.
        canLoadMore = this.users.size() >= PAGE_ITEMS_COUNT;
        lastRequstedOffset = 0;
        notifyDataSetChanged();
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        // The removal is reported while the flag is still true, so getItemCount() - 1 is the
        // footer's position. An IllegalStateException from RecyclerView is caught and printed.
        if (this.canLoadMore && !canLoadMore) {

            try {
                notifyItemRemoved(getItemCount() - 1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        this.canLoadMore = canLoadMore;
    }

    public void updateAfterLoadUsers() {
        ArrayList<ProfileModel> list = GridUsersManager.getInstance().getUsersList();
        if (list.size() != users.size()) {
            // Growth: the old count marks the first new slot, e.g. 60 users and a footer give 61,
            // and 120 users give 121, so 60 slots are inserted from 61. A smaller list triggers a
            // full refresh.
            if (list.size() > users.size()) {
                canLoadMore = true;
                int firstInsertedIdx = getItemCount();
                users = list;
                notifyItemRangeInserted(firstInsertedIdx, getItemCount() - firstInsertedIdx);
            } else {
                users = list;
                notifyDataSetChanged();
            }
        } else {
            // Same size means the load brought nothing new. The flag is cleared first, so
            // getItemCount() now gives the old footer's position, e.g. 60, and that is reported as
            // removed.
            if (canLoadMore) {
                canLoadMore = false;
                notifyItemRemoved(getItemCount());
            }
        }

    }

    /**
     * Sets only the flag; rows already bound keep their blur until they are bound again.
     */
    public void setUnlocked(boolean value) {
        unlocked = value;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setOnClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Returns the position as given, without removing any ad slots.
     */
    public int getPosWithoutAd(int position) {
        return position;
    }

    /**
     * Shows the banner, the upgrade buttons and the ad text together only once a banner has
     * loaded, and hides them again if loading fails. Any null view makes the try block stop at
     * that point.
     */
    class MopubAdLoadListener implements MoPubView.BannerAdListener{



        Button btnUpgrade;
        Button btnUpgrade1;

        TextView tvAdText;
        public MopubAdLoadListener(MoPubView moView,Button btnU,Button btnU1,TextView ad){
            btnUpgrade=btnU;
            btnUpgrade1=btnU1;

            tvAdText=ad;
            try{moView.setVisibility(View.GONE);btnUpgrade.setVisibility(View.GONE);btnUpgrade1.setVisibility(View.GONE);tvAdText.setVisibility(View.GONE);}catch(Exception ex){
                //maybe some ref is null
            }

        }
        @Override
        public void onBannerLoaded(MoPubView moPubView) {

            try{moPubView.setVisibility(View.VISIBLE);btnUpgrade.setVisibility(View.VISIBLE);btnUpgrade1.setVisibility(View.VISIBLE);tvAdText.setVisibility(View.VISIBLE);}catch(Exception ex){
                //maybe some ref is null
            }
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

            try{moPubView.setVisibility(View.GONE);btnUpgrade.setVisibility(View.GONE);btnUpgrade1.setVisibility(View.GONE);tvAdText.setVisibility(View.GONE);}catch(Exception ex){
                //maybe some ref is null
            }
        }

        /**
         * Clicks, expanding and collapsing leave the cell unchanged.
         */
        @Override
        public void onBannerClicked(MoPubView moPubView) {

        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    }

}
