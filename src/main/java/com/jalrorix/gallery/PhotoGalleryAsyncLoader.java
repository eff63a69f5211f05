/*
 * Loads the paths of the device's images on a background thread. onStartLoading forces a load each
 * time the loader starts. loadInBackground queries MediaStore for the image data paths, sorted by
 * date taken, newest first.
 */
package com.jalrorix.gallery;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's images, newest first, read through MediaStore. */
public class PhotoGalleryAsyncLoader extends AsyncTaskLoader<List<PhotoItem>> {

    public PhotoGalleryAsyncLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start queries MediaStore again.
        forceLoad();
    }

    @Override
    public List<PhotoItem> loadInBackground() {
        List<PhotoItem> photos = new ArrayList<PhotoItem>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor yields an empty list rather than an error.
        if (cursor == null) {
            return photos;
        }
        try {
            int data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(data);
                if (path != null) {
                    // The same path serves as both the thumbnail and the full image. Rows whose
                    // path is null are skipped.
                    photos.add(new PhotoItem(path, path));
                }
            }
        } finally {
            cursor.close();
        }
        return photos;
    }
}
