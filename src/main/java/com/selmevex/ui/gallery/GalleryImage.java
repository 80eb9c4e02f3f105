/*
 * Parcelable record of one MediaStore image: its id, content URI, file path, optional replacement
 * URI and optional in-memory bitmap. getUri returns the replacement URI when one is set and the
 * original otherwise. writeToParcel and the Parcel constructor use the same field order, and both
 * must change together.
 */
package com.selmevex.ui.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GalleryImage implements Parcelable {

    private long id;
    /**
     * URIs are kept as strings so they parcel as plain strings.
     */
    private String path, uri, newUri;
    private Bitmap mBitmap;

    public GalleryImage(long id) {
        this.id = id;
    }

    protected GalleryImage(Parcel in) {
        id = in.readLong();
        uri = in.readString();
        path = in.readString();
        newUri = in.readString();
        mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };

    /**
     * Takes a non-null Uri, as toString is called on it directly.
     */
    public void setUri(Uri uri) {
        this.uri = uri.toString();
    }

    public long getId() {
        return id;
    }

    /**
     * Fails to parse if neither setNewUri nor setUri has been called.
     */
    public Uri getUri() {
        if(newUri != null) {
            return Uri.parse(newUri);
        } else {
            return Uri.parse(uri);
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setNewUri(Uri newUri) {
        this.newUri = newUri.toString();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public boolean hasBitmap() {
        return mBitmap != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uri);
        dest.writeString(path);
        dest.writeString(newUri);
        // Writes the bitmap through the parcel as well; a null bitmap reads back as null.
        dest.writeParcelable(mBitmap, flags);
    }
}
