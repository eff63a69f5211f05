package com.jalrorix.utilities;

import android.graphics.Bitmap;

public class ImageUtilities {

    /** The largest centred square of the photo: a 320x300 photo gives 10:0:300:300. */
    public static ImageInfos getCenterCropBitmap(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        int x = (src.getWidth() - side) / 2;
        int y = (src.getHeight() - side) / 2;
        return new ImageInfos(Bitmap.createBitmap(src, x, y, side, side), x, y, side, side);
    }
}
