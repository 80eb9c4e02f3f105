/*
 * Backs a three-column grid of gallery images: each cell is a square one third of the display wide
 * and first shows a placeholder. The picture then comes from a memory cache, from the image's own
 * bitmap scaled in the background, or from the image's file loaded by Glide. Pending background
 * tasks are kept per image view, so a recycled cell cancels its older load. Clicks go to a
 * ClickListener and drop the clicked image from the cache so its next bind reloads it. clear()
 * stops pending tasks and frees the cache.
 */
package com.selmevex.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selmevex.R;
import com.selmevex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryPhotosAdapter extends RecyclerView.Adapter<GalleryPhotosAdapter.ViewHolder> {
    private Context mContext;
    private ClickListener mClickListener;
    /**
     * Keyed by image id and sized in kilobytes; it holds only bitmaps made by the background
     * scaling, not Glide results.
     */
    private LruCache<Long, Bitmap> mMemoryCache;
    /**
     * Side of each square cell in pixels, display width / 3; for example 1080 / 3 = 360.
     */
    private int itemWidth;
    private boolean isShowCheckBox;
    /**
     * Held by reference from the caller; removeInvalidPhoto removes entries from it directly.
     */
    private ArrayList<GalleryImage> mImages;
    /**
     * Read on every bind to set the checkbox, so changes the caller makes to this list show after
     * the next rebind.
     */
    private ArrayList<GalleryImage> selectedImages = new ArrayList<>();
    private Drawable defaultImage;
    /**
     * Pending load task per ImageView, keyed by the view's hashCode, so a new bind of the same
     * view can cancel the earlier task.
     */
    private HashMap<Integer, AsyncTask> query = new HashMap<>();

    class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView gridImage;
        public CheckBox checkBox;
        public TextView albumTitle;
        public TextView albumCount;
        public LinearLayout albumInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            albumTitle = (TextView) itemView.findViewById(R.id.album_title);
            albumCount = (TextView) itemView.findViewById(R.id.album_count);
            gridImage = (ImageView) itemView.findViewById(R.id.image);
            albumInfo = (LinearLayout) itemView.findViewById(R.id.album_info_lt);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            container = itemView.findViewById(R.id.container);
        }
    }

    public GalleryPhotosAdapter(Context mContext, ArrayList<GalleryImage> photos, ArrayList<GalleryImage> selectedImages, boolean isShowCheckBox) {
        this.mContext = mContext;
        this.mImages = photos;
        this.isShowCheckBox = isShowCheckBox;
        this.selectedImages = selectedImages;
        itemWidth = Utils.getDisplayWidth(mContext) / 3;
        // The cache budget is one sixteenth of the heap limit in kilobytes; for example a 256 MB
        // limit gives 262144 KB and a 16384 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;
        mMemoryCache = new LruCache<Long, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Long id, Bitmap bitmap) {
                // Uses the same unit as the capacity (KB); a different unit would make eviction
                // happen at the wrong size.
                return bitmap.getByteCount() / 1024;
            }
        };
        defaultImage = this.mContext.getResources().getDrawable(R.drawable.ic_image_gallery);

    }

    /**
     * Evicts every cached bitmap and cancels every pending task; Glide requests already started
     * from a task are not cancelled here.
     */
    public void clear() {
        mMemoryCache.evictAll();
        if (query.size() > 0) {
            for (Map.Entry<Integer, AsyncTask> item : query.entrySet()) {
                item.getValue().cancel(true);
            }
        }
        query.clear();
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.fragment_gallery_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // Sizes the container once per holder, since every cell has the same width.
        setViewParams(viewHolder.container);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GalleryImage image = getItem(position);
        if (image == null) return;
        // The placeholder goes first so a recycled cell never shows its previous image while
        // loading.
        holder.gridImage.setImageDrawable(defaultImage);
        loadImage(holder.gridImage, image);
        holder.albumInfo.setVisibility(View.INVISIBLE);

        holder.checkBox.setVisibility(isShowCheckBox ? View.VISIBLE : View.INVISIBLE);
        // Membership uses GalleryImage equality, so the checkbox follows the shared selection
        // list.
        holder.checkBox.setChecked(selectedImages.contains(image));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time because the bound position can be stale after removals such
                // as removeInvalidPhoto.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) return;
                mClickListener.imageSelected(image, currentPosition);
                // Dropped after the listener runs because the listener may change the image's
                // bitmap and rebind the cell; without this the next bind would hit the old cached
                // bitmap.
                mMemoryCache.remove(image.getId());
            }
        });
    }

    public GalleryImage getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public interface ClickListener {
        void imageSelected(GalleryImage image, int position);
    }

    /**
     * Resolves the picture in order: cache hit, then the image's in-memory bitmap scaled to the
     * cell, then its file through Glide.
     */
    private void loadImage(final ImageView imageView, final GalleryImage image) {
        // The same view is being rebound: cancel its older task and Glide request so a late result
        // can't overwrite this image.
        if (query.containsKey(imageView.hashCode())) {
            query.get(imageView.hashCode()).cancel(true);
            Glide.clear(imageView);
        }
        if (mContext == null || image == null) return;
        final Bitmap bmp = mMemoryCache.get(image.getId());
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            return;
        }
        AsyncTask<Void, Bitmap, Bitmap> task = new AsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                imageView.setImageDrawable(defaultImage);
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                // Only images that carry their own bitmap are scaled here; the result is itemWidth
                // on both sides, without keeping the aspect ratio.
                if (image.hasBitmap()) {
                    bitmap = Bitmap.createScaledBitmap(image.getBitmap(), itemWidth, itemWidth, false);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // No in-memory bitmap: fall back to loading the image's path with Glide straight
                // into the view.
                if (bitmap == null) {
                    Uri uri = Uri.fromFile(new File(image.getPath()));
                    if (uri == null) {
                        removeInvalidPhoto(image);
                        return;
                    }
                    Glide.with(mContext).load(uri)
                            .listener(new RequestListener<Uri, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception exception, Uri model, Target<GlideDrawable> target, boolean b) {
                                    // A failed load removes the image from the list and the grid;
                                    // returning false lets Glide handle the failure as usual.
                                    removeInvalidPhoto(image);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean b, boolean b2) {
                                    // Success only clears the task entry; Glide results are not
                                    // added to mMemoryCache.
                                    query.remove(imageView.hashCode());
                                    return false;
                                }
                            })
                            .into(imageView);
                } else {
                    // Only scaled bitmaps are cached, so a later bind of the same id stops at the
                    // cache step.
                    mMemoryCache.put(image.getId(), bitmap);
                    imageView.setImageBitmap(bitmap);
                    query.remove(imageView.hashCode());
                }
            }
        };
        // Registered before execution so a rebind can cancel it; the serial executor runs loads
        // one at a time in submission order.
        query.put(imageView.hashCode(), task);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void removeInvalidPhoto(GalleryImage image) {
        if (mImages.contains(image)) {
            // The index is taken before removal so notifyItemRemoved gets the position the item
            // had.
            int pos = mImages.indexOf(image);
            mImages.remove(image);
            notifyItemRemoved(pos);
        }
    }

    private void setViewParams(View view) {
        // Copies the inflated params and forces width and height to itemWidth, making the cell
        // square.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getLayoutParams());
        layoutParams.width = layoutParams.height = itemWidth;
        view.setLayoutParams(layoutParams);
    }
}
