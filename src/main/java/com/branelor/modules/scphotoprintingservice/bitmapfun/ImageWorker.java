/*
 * Shows images in ImageViews: a memory hit is shown at once, otherwise an AsyncTask tries the disk
 * cache, then processBitmap, and stores the result in both layers. Each view is tagged with its
 * key so a late result only lands in a view still waiting for it. exitTasksEarly lets running
 * tasks stop and drop their results.
 */
package com.branelor.modules.scphotoprintingservice.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images into image views off the main thread, through a memory and disk cache. It
 * downloads http(s) images itself; subclasses decode other sources in processBitmap.
 */
public class ImageWorker {

    protected final Context context;
    /**
     * Target size for downsampling in processBitmap; both sides start at imageSize.
     */
    protected int imageWidth;
    protected int imageHeight;
    private ImageCache imageCache;
    private boolean fadeIn = true;
    /**
     * Volatile because it is set on the main thread and read inside background tasks.
     */
    private volatile boolean exitTasksEarly;

    public ImageWorker(Context context, int imageSize, boolean highQuality) {
        this.context = context;
        this.imageWidth = imageSize;
        this.imageHeight = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(params);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    /**
     * Shows the image of that key (a file path or URL) in the view, from the cache or once decoded.
     */
    public void loadImage(Object data, final ImageView imageView) {
        final String key = String.valueOf(data);
        // Tagging before any return lets a task for the view's previous key see it is stale.
        imageView.setTag(key);
        Bitmap cached = imageCache != null ? imageCache.getBitmapFromCache(key) : null;
        if (cached != null) {
            // A memory hit is shown synchronously, without the fade.
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), cached));
            return;
        }
        // Clears the old picture so a recycled view doesn't show another image while loading.
        imageView.setImageDrawable(null);
        final Object source = data;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Skips all work when tasks are told to exit, such as while the screen is paused.
                if (exitTasksEarly) {
                    return null;
                }
                // Disk first; only a disk miss reaches the download or decode in processBitmap.
                Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(key) : null;
                if (bitmap == null) {
                    bitmap = processBitmap(source);
                }
                if (bitmap != null && imageCache != null) {
                    // A disk hit is stored again to fill the memory cache; the existing file is
                    // not rewritten.
                    imageCache.addBitmapToCache(key, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Drops the result if tasks are exiting or the view has since been given another
                // key.
                if (!exitTasksEarly && key.equals(imageView.getTag())) {
                    setImageDrawable(imageView, bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null);
                }
            }
        }.execute();
    }

    /**
     * Downloads and decodes an http(s) image, no larger than needed.
     */
    protected Bitmap processBitmap(Object data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(String.valueOf(data)).openConnection();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads until end of stream into memory, since the bytes are decoded twice: once
                // for bounds, once for pixels.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            byte[] image = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, options);
            options.inSampleSize = 1;
            // Halves until one more halving would take the longest side below the target. For a
            // 4000×3000 image and a target of 500, the sample size goes 2, 4, 8 and stops at 8
            // (4000/16 = 250), giving about 500×375.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= Math.max(imageWidth, imageHeight)) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(image, 0, image.length, options);
        } catch (IOException e) {
            // Network and URL errors give null, and the view is left empty.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected void setImageDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (fadeIn && drawable != null) {
            imageView.setAlpha(0f);
            // Fades in over 200 ms, only for images that arrive asynchronously.
            imageView.animate().alpha(1f).setDuration(200);
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            // Clears both memory and the disk folder.
            imageCache.clearCache();
        }
    }

    /**
     * Images are written to disk as they are cached, so nothing waits to be flushed.
     */
    public void flushCache() {
    }

    public void closeCache() {
        if (imageCache != null) {
            imageCache.close();
            // After closing, loads skip caching entirely until addImageCache is called again.
            imageCache = null;
        }
    }
}
