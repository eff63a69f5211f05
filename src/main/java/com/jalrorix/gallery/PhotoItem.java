package com.jalrorix.gallery;

import android.net.Uri;

/** A picture of the device: plain file paths of its thumbnail and of the full image. */
public class PhotoItem {
    private final Uri thumbnailUri;
    private final Uri fullImageUri;

    public PhotoItem(String thumbnailPath, String fullImagePath) {
        this.thumbnailUri = Uri.parse(thumbnailPath);
        this.fullImageUri = Uri.parse(fullImagePath);
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public Uri getFullImageUri() {
        return fullImageUri;
    }
}
