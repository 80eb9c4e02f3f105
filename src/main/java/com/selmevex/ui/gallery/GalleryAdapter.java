/*
 * Backs a three-column RecyclerView grid in which each cell is one album of a Gallery. A cell's
 * position is the album's index, and the cell shows the album's newest image, its title and its
 * image count. Clicking a cell reports the title to the AlbumClickListener. A thumbnail comes from
 * an LRU memory cache keyed by image id. On a miss, a serial AsyncTask scales the image's
 * in-memory bitmap. When there is no bitmap, Glide loads the file at the image's path. A failed
 * Glide load removes that image from the Gallery and then drops or rebinds the cell. Pending tasks
 * are tracked per ImageView, so rebinding a recycled view cancels its earlier load, and clear()
 * cancels them all.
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

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

    private ArrayList<GalleryImage> mImages;
    private Gallery mGallery;
    private Context mContext;
    /**
     * Scaled thumbnails keyed by GalleryImage id, weighed in kilobytes.
     */
    private LruCache<Long, Bitmap> mMemoryCache;
    /**
     * Cell side in pixels, a third of the display width, e.g. 1080 px wide gives 360 px cells.
     */
    private int itemWidth;
    /**
     * At most one pending thumbnail task per ImageView, keyed by the view's hashCode.
     */
    private HashMap<Integer, AsyncTask> query = new HashMap<>();
    private Drawable defaultImage;
    private GalleryAdapter.AlbumClickListener albumListener;

    public GalleryAdapter(Context context, Gallery images) {
        this.mContext = context;
        this.mGallery = images;
        this.itemWidth = Utils.getDisplayWidth(context)/3;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;

        // With a 256 MB heap: maxMemory is 262144 KB, so cacheSize is 16384 KB, about 16 MB of
        // thumbnails.
        mMemoryCache = new LruCache<Long, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Placeholder shown while a thumbnail loads and whenever a recycled cell is rebound.
        defaultImage = mContext.getResources().getDrawable(R.drawable.ic_image_gallery);
    }

    public void setAlbumListener(AlbumClickListener albumListener) {
        this.albumListener = albumListener;
    }

    /**
     * Called from the fragment's onStop. It drops every cached bitmap and cancels each tracked
     * task, and cancelled tasks never reach onPostExecute.
     */
    public void clear() {
        mMemoryCache.evictAll();
        if(query.size() > 0) {
            for(Map.Entry<Integer, AsyncTask> entry:query.entrySet()) {
                entry.getValue().cancel(true);
            }
        }
        query.clear();
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_gallery_item, null);
        GalleryAdapter.ViewHolder vh = new GalleryAdapter.ViewHolder(v);
        // Forces the cell to a square of itemWidth on each side.
        setViewParams(vh.container);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GalleryImage item = getItem(position);
        if (item != null) {
            // Recycled holders may still show another album's thumbnail, so the placeholder is set
            // before loading starts.
            holder.gridImage.setImageDrawable(defaultImage);
            loadImage(holder.gridImage, item, holder);
                holder.albumInfo.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.INVISIBLE);
                // The title is captured for the click listener, which is replaced on every bind so
                // it always reports this position's album.
                final String album = mGallery.getAlbumTitle(position);

                holder.albumTitle.setText(album);
                holder.albumCount.setText(mGallery.getAlbumCount(album)+"");
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GalleryAdapter.this.albumListener != null) {
                            GalleryAdapter.this.albumListener.albumSelected(album);
                        }
                    }
                });
        }
    }

    /**
     * A cell's item is the newest image of the album at that position.
     */
    public GalleryImage getItem(int position) {
        return mGallery.getAlbumImage(position);
    }

    @Override
    public int getItemCount() {
        return mGallery.getCount();
    }

    /**
     * Loads the thumbnail of the given image into the view, caching scaled bitmaps. An unreadable
     * image is removed at the holder's position when the load fails, as earlier removals shift it.
     */
    private void loadImage(final ImageView imageView, final GalleryImage image, final ViewHolder holder) {

        // A recycled ImageView may still have a load running for its previous album. Cancelling it
        // and clearing Glide's request stops an old result from landing on the new cell.
        if(query.containsKey(imageView.hashCode())) {
            query.get(imageView.hashCode()).cancel(true);
            Glide.clear(imageView);
        }
        if(mContext == null || image == null) return;
        // A cache hit is shown at once with no task.
        final Bitmap bitmap = mMemoryCache.get(image.getId());
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            AsyncTask<Void, Bitmap, Bitmap> task = new AsyncTask<Void, Bitmap, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    imageView.setImageDrawable(defaultImage);
                }

                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // Only images that carry a bitmap are scaled. Those built by
                    // Gallery.loadAllPhotos have none unless one is set later, so they take the
                    // Glide path.
                    return image.hasBitmap() ? Bitmap.createScaledBitmap(image.getBitmap(), itemWidth, itemWidth, false) : null;
                }

                protected void onPostExecute(final Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    if(bitmap == null && image != null) {
                        Uri newUri = Uri.fromFile(new File(image.getPath()));
                        if(newUri == null) { // no detected photo, remove it
                            removeInvalidPhoto(holder.getAdapterPosition(), image.getId());
                        } else {
                            Glide.with(mContext)
                                    .load(newUri)
                                    .listener(new RequestListener<Uri, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            removeInvalidPhoto(holder.getAdapterPosition(), image.getId());
                                            // Returning false leaves Glide's default failure
                                            // handling on the target in place.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            query.remove(imageView.hashCode());
                                            return false;
                                        }
                                    })
                                    .into(imageView);
                        }
                    } else {
                        // Only scaled bitmaps are cached. Glide-loaded thumbnails bypass
                        // mMemoryCache.
                        mMemoryCache.put(image.getId(), bitmap);
                        imageView.setImageBitmap(bitmap);
                        query.remove(imageView.hashCode());
                    }
                }
            };
            // SERIAL_EXECUTOR runs these tasks one at a time in submission order. Registering the
            // task right after execute is fine, because onPostExecute is posted to the main
            // thread, which is busy running this method.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            query.put(imageView.hashCode(), task);
        }
    }

    /**
     * When true, the album has vanished and its cell is removed, shifting later album positions
     * down by one. Otherwise the album still exists and the cell rebinds, showing its next newest
     * image.
     */
    private void removeInvalidPhoto(int position, long id) {
        if (mGallery.removeImage(id)) {
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    private void setViewParams(View v) {
        // Copies the current width and height into LinearLayout params before overwriting both, so
        // the container needs existing layout params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(v.getLayoutParams());
        layoutParams.height = layoutParams.width = itemWidth;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Looks up the cell's child views once so binding can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView albumTitle, albumCount;
        public CheckBox checkBox;
        public ImageView gridImage;
        public LinearLayout albumInfo;
        public View container;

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

    public interface AlbumClickListener {
        void albumSelected(String title);
    }
}
