/*
 * Shows photo thumbnails in square grid cells whose size is fixed at construction, with an
 * optional selection highlight, delete buttons, private marks and blurring. An entry whose photo
 * id is ADD_PHOTO_MODEL_ID is drawn as an add-photo tile without any of these. Non-public photos
 * are blurred unless editMode, isUserPhoto or markPrivate is set, and in mark-private mode they
 * show the unlock view instead. setSelected and setImages only change state, so the caller must
 * notify the adapter to redraw, while setMarkPrivate notifies by itself.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.selmevex.R;
import com.selmevex.models.ImageModel;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ThumbsGridAdapter extends BaseAdapter {

    public static interface DeleteItemListener {
        void deleteItem(ImageModel imageModel);
    }

    public static final String ADD_PHOTO_MODEL_ID = "0";

    private Context context;

    private ArrayList<ImageModel> images;
    private DeleteItemListener deleteItemListener;

    private int selected = -1;

    private int imageSize;

    private boolean editMode = false;
    private boolean isUserPhoto;
    private boolean markPrivate;

    public ThumbsGridAdapter(Context context,
                             ArrayList<ImageModel> images, int imageSize) {
        // The editMode passed here is the field's initial false, because field initializers run
        // before the constructor body.
        init(context, images, imageSize, editMode, false);
    }

    public ThumbsGridAdapter(Context context,
                             ArrayList<ImageModel> images, int imageSize, boolean editMode) {

        init(context, images, imageSize, editMode, false);
    }

    public ThumbsGridAdapter(Context context,
                             ArrayList<ImageModel> images, boolean editMode, boolean fillGridWidth) {

        init(context, images, 0, editMode, fillGridWidth);
    }

    /**
     * Cell size in pixels is a quarter of the display width when fillGridWidth is set (1080 px
     * gives 270); otherwise it is ImageSize dp, and 0 means 70 dp.
     */
    private void init(Context context,
                      ArrayList<ImageModel> images, int ImageSize, boolean editMode, boolean fillGridWidth) {
        this.context = context;
        this.images = images;
        this.editMode = editMode;
        if (fillGridWidth) {
            this.imageSize = Utils.getDisplayWidth(context) / 4;
        } else if (ImageSize == 0) {
            this.imageSize = Utils.dpToPx(context, 70);
        } else {
            this.imageSize = Utils.dpToPx(context, ImageSize);
        }

    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public ImageModel getItem(int position) {
        return images == null ? null : images.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.fragment_user_profile_item, parent,
                    false);

            holder = new ViewHolder();
            holder.selected = view.findViewById(R.id.view_selected);
            holder.imageView = (ImageView) view.findViewById(R.id.thumb_img);

            holder.deleteImg = (ImageView) view.findViewById(R.id.delete_img);
            holder.unlocked = view.findViewById(R.id.unlock_img);

            // The size is applied only when a cell is first inflated, and recycled cells keep it;
            // this holds because imageSize never changes after init.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            view.setLayoutParams(params);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // When images is null, getItem returns null and the cell is returned without binding.
        final ImageModel imageModel = getItem(position);
        if (imageModel != null) {

            // The add-photo tile resets the selection, background, delete and unlock views,
            // because a recycled cell may still carry them from a photo.
            if (imageModel.getPhotoId().equalsIgnoreCase(ADD_PHOTO_MODEL_ID)) {
                Glide.with(context).load(R.drawable.ic_add_photo).into(holder.imageView);
                holder.selected.setVisibility(View.INVISIBLE);
                holder.imageView.setBackgroundDrawable(null);
                holder.deleteImg.setVisibility(View.GONE);
                holder.unlocked.setVisibility(View.GONE);
            } else {

                // A non-public photo is blurred with radius 30 only while editMode, isUserPhoto
                // and markPrivate are all false; any one of the three flags shows it sharp.
                boolean useBlur = !imageModel.isPublic() && !editMode && !isUserPhoto && !markPrivate;

                if (useBlur) {
                    Glide.with(context)
                            .load(imageModel.getThumb())
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.tj_default_profile_img)
                            .error(R.drawable.tj_default_profile_img)
                            .bitmapTransform(new BlurTransformation(context, 30))
                            .crossFade().into(holder.imageView);

                } else {
                    Glide.with(context)
                            .load(imageModel.getThumb())
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.tj_default_profile_img)
                            .error(R.drawable.tj_default_profile_img)
                            .crossFade().into(holder.imageView);

                }

                // selected is a position, so the highlight stays on that index if the list is
                // reordered or changed.
                if (position == selected) {
                    holder.selected.setVisibility(View.VISIBLE);

                } else {
                    holder.selected.setVisibility(View.INVISIBLE);

                }

                if (editMode) {
                    holder.deleteImg.setVisibility(View.VISIBLE);
                    // deleteItemListener is read at click time, so it may be set after cells are
                    // bound; when none is set, taps do nothing.
                    holder.deleteImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (deleteItemListener != null) {
                                deleteItemListener.deleteItem(imageModel);
                            }
                        }
                    });
                } else {
                    holder.deleteImg.setVisibility(View.GONE);
                }

                // The unlock view appears only in mark-private mode, and only on non-public
                // photos.
                if (markPrivate) {
                    if (!imageModel.isPublic()) {
                        holder.unlocked.setVisibility(View.VISIBLE);
                    } else {
                        holder.unlocked.setVisibility(View.GONE);
                    }
                } else {
                    holder.unlocked.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setSelected(ImageModel selected) {
        // Lookup uses equals, and a null or absent model leaves the current selection unchanged.
        if (selected != null && (images.contains(selected))) {
            this.selected = images.indexOf(selected);
        }
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Swaps the list reference without notifying and keeps the previous selection index.
     */
    public void setImages(ArrayList<ImageModel> images) {
        this.images = images;
    }

    static class ViewHolder {
        View selected, unlocked;
        ImageView imageView;
        ImageView deleteImg;
    }

    public void setUserPhoto(boolean isUserPhoto) {
        this.isUserPhoto = isUserPhoto;
    }

    public void setMarkPrivate(boolean markPrivate) {
        this.markPrivate = markPrivate;
        notifyDataSetChanged();
    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

}
