package com.branelor.modules.scphotoprintingservice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files no larger than needed.
 */
public class BitmapDecoder {

    /**
     * Decodes with the largest power-of-two sampling that keeps the longer side at maxSide or more.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (maxSide > 0 && longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes whole and scales so that the longer side is at most maxSide.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxSide) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || maxSide <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
