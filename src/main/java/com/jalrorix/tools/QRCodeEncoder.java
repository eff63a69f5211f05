/*
 * Turns a string into a square bitmap in the given ZXing barcode format at the requested size.
 * Both public methods share draw and differ only in the colours for set and unset modules. One
 * gives black on white for on-screen display; the other gives white on transparent for laying over
 * a photo.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a QR code with ZXing: black on white for a screen, white on transparent for the
 * overlay on a printed photo.
 */
public class QRCodeEncoder {
    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.contents = data;
        // The format name must match a BarcodeFormat constant exactly, for example "QR_CODE"; any
        // other name makes valueOf throw IllegalArgumentException.
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    private Bitmap draw(int on, int off) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of ZXing's wider default, so more of the bitmap is
        // code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        // The bitmap size comes from the matrix ZXing returns, not from dimension directly.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout, as setPixels expects when the stride equals the width: module
                // (x, y) lands at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? on : off;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        return draw(Color.BLACK, Color.WHITE);
    }

    public Bitmap encodeAsBitmapForPhoto(Activity activity) throws WriterException {
        return draw(Color.WHITE, Color.TRANSPARENT);
    }
}
