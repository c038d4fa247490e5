/*
 * Keeps decoded bitmaps in an LruCache sized in kilobytes and as PNG files named by the MD5 of
 * their key. Memory reads go through getBitmapFromCache and disk reads through
 * getBitmapFromDiskCache. addBitmapToCache writes to both, and ImageCacheParams switches each
 * layer on or off.
 */
package com.branelor.modules.scphotoprintingservice.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Decoded images kept in memory (least recently used first out) and on disk, by key.
 */
public class ImageCache {

    public static class ImageCacheParams {
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        /**
         * Default memory budget of 5 MB, counted in KB to match sizeOf.
         */
        int memCacheSizeKb = 5 * 1024;
        final File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * The memory cache's share of the app's memory, from 0.01 to 0.8.
         */
        public void setMemCacheSizePercent(float percent) {
            // The share is clamped first, so 0.9 becomes 0.8. For example, 0.25 of a 256 MB heap
            // gives 0.25 × 268435456 / 1024 = 65536 KB.
            memCacheSizeKb = Math.round(Math.max(0.01f, Math.min(0.8f, percent)) * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final ImageCacheParams params;
    private LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        if (params.memoryCacheEnabled) {
            // Capacity and sizeOf are both in KB, so the budget holds for any mix of bitmap sizes.
            memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // At least 1 so small bitmaps still count; a 100×100 ARGB_8888 bitmap is 40000
                    // bytes, or 39 KB.
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
        }
    }

    public Bitmap getBitmapFromCache(String key) {
        // Memory only; a miss here says nothing about the disk.
        return memoryCache != null ? memoryCache.get(key) : null;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        File file = diskFile(key);
        // Decodes on the calling thread, so it is called from a background task; null when disk
        // caching is off or the file is absent.
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
        File file = diskFile(key);
        // An existing file is never overwritten, so the first image stored under a key stays on
        // disk.
        if (file != null && !file.exists()) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write removes the partial file so it is not decoded later.
                file.delete();
            }
        }
    }

    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        // Deletes only the files directly in the cache folder.
        File[] files = params.diskCacheEnabled ? params.diskCacheDir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void close() {
        // Frees memory only; disk files stay for the next session.
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    private File diskFile(String key) {
        if (!params.diskCacheEnabled) {
            return null;
        }
        try {
            // A 32-digit zero-padded hex MD5 gives a fixed-length, path-safe file name for any
            // key, URL or path.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(params.diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Fallback name from hashCode, which can be negative, such as "-123", and can collide
            // between keys.
            return new File(params.diskCacheDir, String.valueOf(key.hashCode()));
        }
    }
}
