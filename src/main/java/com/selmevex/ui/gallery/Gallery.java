/*
 * Lists the device's external images from MediaStore and groups them into albums named after each
 * image's parent folder, then hands the result to a listener as a Gallery. loadGallery does the
 * query and grouping on a background AsyncTask and builds the Gallery on the main thread. Albums
 * keep the order in which they first appear in the newest-first query. The position-based getters
 * walk that order. One static task field holds the current load, which stop() cancels. clear()
 * drops the map, after which hasGallery() is false and getCount() is 0.
 */
package com.selmevex.ui.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selmevex.TJApp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Gallery {

    /**
     * Shared by all loads; a newer loadGallery call overwrites it, so stop() cancels only the most
     * recent task.
     */
    private static AsyncTask<Void, ?, ?> task;
    /**
     * Album title to its images, newest first. Insertion order makes album 0 the one holding the
     * newest image overall.
     */
    private LinkedHashMap<String, ArrayList<GalleryImage>> images;

    public boolean hasGallery() {
        return images != null;
    }

    /**
     * Private, so instances come only from loadGallery's completed task.
     */
    private Gallery(LinkedHashMap<String, ArrayList<GalleryImage>> imgs) {
        this.images = imgs;
    }

    public void addAlbum(String title, ArrayList<GalleryImage> albumImages) {
        images.put(title, albumImages);
    }

    public ArrayList<GalleryImage> getAlbumImages(String title) {
        return images.get(title);
    }

    public int getCount() {
        return images != null ? images.size() : 0;
    }

    /**
     * Linear scan over every album; it needs a loaded map, because after clear() the null map
     * makes this throw.
     */
    public GalleryImage getImageById(long id) {
        for (String key: images.keySet()) {
            for (GalleryImage image: images.get(key)) {
                if(image.getId() == id) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first, and so newest, image of the album at that index, e.g. pos 2 gives element
     * 0 of the third key; null when pos is past the last album.
     */
    public GalleryImage getAlbumImage(int pos) {
        int i = 0;
        for (String title: images.keySet()) {
            if(pos == i)
                return images.get(title).get(0);
            i++;
        }
        return null;
    }

    public String getAlbumTitle(int pos) {
        int i = 0;
        for (String title: images.keySet()) {
            if(pos == i)
                return title;
            i++;
        }
        return "";
    }

    public int getAlbumCount(String title) {
        return images.get(title).size();
    }

    /**
     * Returns true only when the whole album was dropped because this was its last image. It
     * returns false when the image was removed from a larger album or was not found. Returning
     * right after each mutation ends the key-set and list iteration before it can hit a
     * ConcurrentModificationException.
     */
    public boolean removeImage(long id) {
        if(images == null) {
            return false;
        }
        for (String key: images.keySet()) {
            ArrayList<GalleryImage> albumImages = images.get(key);
            for (GalleryImage image: albumImages) {
                if(image.getId() == id) {
                    if(albumImages.size() == 1) {
                        images.remove(key);
                        return true;
                    } else {
                        albumImages.remove(image);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public void clear() {
        this.images = null;
    }

    public static synchronized void loadGallery(final GalleryLoaderListener callback) {
        Gallery.task = new AsyncTask<Void, Void, LinkedHashMap<String, ArrayList<GalleryImage>>>(){
            @Override
            protected LinkedHashMap<String, ArrayList<GalleryImage>> doInBackground(Void... voids) {
                ArrayList<GalleryImage> imgs = Gallery.loadAllPhotos();
                LinkedHashMap<String, ArrayList<GalleryImage>> images = new LinkedHashMap<>();
                String album;
                for(GalleryImage image:imgs) {
                    // The album is the parent folder's name, e.g. "/storage/DCIM/Camera/a.jpg"
                    // gives "Camera". A path with no parent uses its own name, and a missing path
                    // uses "". Same-named folders in different places merge into one album.
                    album = "";
                    if (image == null || TextUtils.isEmpty(image.getPath())) {
                        album = "";
                    } else {
                        File file = new File(image.getPath());
                        if (file.getParent() != null) {
                            file = file.getParentFile();
                        }
                        album = file.getName();
                    }
                    if (images.containsKey(album)) {
                        images.get(album).add(image);
                    } else {
                        ArrayList<GalleryImage> temp = new ArrayList<>();
                        temp.add(image);
                        images.put(album, temp);
                    }
                }
                return images;
            }

            @Override
            protected void onPostExecute(LinkedHashMap<String, ArrayList<GalleryImage>> images) {
                super.onPostExecute(images);
                Gallery gallery = new Gallery(images);
                // Runs on the main thread. A cancelled AsyncTask skips onPostExecute, so after
                // stop() the listener is not called.
                if(callback != null) {
                    callback.onGalleryLoaded(gallery);
                }
                // Clears the field only if no newer load has replaced it, so stop() can still
                // reach that newer task.
                if(Gallery.task == this) {
                    Gallery.task = null;
                }
            }
        };
        Gallery.task.execute();
    }

    /**
     * Reads each image's file path and id, newest id first, and builds its content URI as the
     * external images URI plus the id. Any exception is printed and whatever was collected so far
     * is returned. The cursor is closed in every case.
     */
    private static synchronized ArrayList<GalleryImage> loadAllPhotos() {
        ArrayList<GalleryImage> fetchedImages = new ArrayList<>();
        Cursor imagecursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            imagecursor = TJApp.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID + " desc");
            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    GalleryImage item = new GalleryImage(imagecursor.getLong(imagecursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    Uri baseUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId() + "");
                    item.setUri(baseUri);
                    item.setPath(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    fetchedImages.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imagecursor != null) {
                imagecursor.close();
            }
        }
        return fetchedImages;
    }

    public static void stop() {
        if(Gallery.task != null) {
            // Interrupts the background query if it is running; the grouped result is then
            // discarded.
            Gallery.task.cancel(true);
        }
    }

    public interface GalleryLoaderListener {
        void onGalleryLoaded(Gallery gallery);
    }
}
