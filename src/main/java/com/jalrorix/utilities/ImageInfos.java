/*
 * Holds a bitmap together with the x, y offset, width and height given to the constructor. The
 * values are set once and only read through getters. ImageUtilities.getCenterCropBitmap fills it
 * with the square's offset and side.
 */
package com.jalrorix.utilities;

import android.graphics.Bitmap;

/** A cropped bitmap and where it lies in its source. */
public class ImageInfos {
    private final Bitmap bmp;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ImageInfos(Bitmap bmp, int x, int y, int width, int height) {
        this.bmp = bmp;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
