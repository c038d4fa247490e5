/*
 * Extends ImageWorker so that it decodes local file paths itself, leaves http and https URLs to
 * the base class, and reports each load outcome to an optional listener. A load can be reported
 * from three places: after decoding in processBitmap, after a drawable is set, and right after
 * loadImage when the key is already cached. A listener may therefore hear about one image more
 * than once. The listener is held weakly, so the loader does not keep it alive.
 */
package com.branelor.modules.scphotoprintingservice.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.branelor.modules.scphotoprintingservice.bitmapfun.ImageCache;
import com.branelor.modules.scphotoprintingservice.bitmapfun.ImageWorker;
import com.branelor.modules.scphotoprintingservice.util.BitmapDecoder;

import java.lang.ref.WeakReference;

public class MosaicLoader extends ImageWorker {

    public interface LoadListener {
        void onLoaded(boolean status);
    }

    private WeakReference<LoadListener> loadListener;

    public MosaicLoader(Context context, int imageSize, boolean highQuality) {
        super(context, imageSize, highQuality);
    }

    /**
     * Builds the key with String.valueOf, as processBitmap does, and returns false when no cache
     * has been added.
     */
    private boolean hasCachedBitmap(Object data) {
        ImageCache cache = getImageCache();
        if (cache == null) {
            return false;
        }

        return (getImageCache().getBitmapFromCache(String.valueOf(data)) != null);
    }

    @Override
    protected Bitmap processBitmap(Object data) {

        Bitmap bitmap = null;

        String imageKey = String.valueOf(data);

        if (!imageKey.startsWith("http://") && !imageKey.startsWith("https://")) {
            bitmap = BitmapDecoder.decodeSampledBitmap(imageKey, Math.max(imageWidth, imageHeight));
            if (bitmap == null) {
                bitmap = BitmapDecoder.decodeScaledBitmap(imageKey, Math.max(imageWidth, imageHeight));
            }
        } else {
            bitmap = super.processBitmap(data);
        }

        LoadListener loadListener = getLoadListener();
        if (loadListener != null) {
            loadListener.onLoaded(bitmap != null);
        }

        return bitmap;
    }

    @Override
    protected void setImageDrawable(final ImageView imageView, Drawable drawable) {
        super.setImageDrawable(imageView, drawable);

        LoadListener loadListener = getLoadListener();
        if (loadListener != null) {
            loadListener.onLoaded(drawable != null);
        }
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = new WeakReference<LoadListener>(listener);
    }

    @Override
    public void loadImage(Object data, ImageView imageView) {
        super.loadImage(data, imageView);

        LoadListener loadListener = getLoadListener();
        if (loadListener == null) {
            return;
        }

        // When the key is already cached, success is reported here at once, whatever the base load
        // goes on to do.
        if (hasCachedBitmap(data)) {
            loadListener.onLoaded(true);
        }
    }

    /**
     * Returns null when no listener was set or the listener has been garbage-collected.
     */
    public LoadListener getLoadListener() {
        if (loadListener == null) {
            return null;
        }

        return loadListener.get();
    }
}
