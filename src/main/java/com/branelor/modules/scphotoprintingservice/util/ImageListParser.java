/*
 * Stores an order's photo files and their list. Each order has a folder "pps/<orderId>" either
 * under the storage directory or, for cached photos, under the data directory's "cache".
 * createImagePath hands out fresh file names in that folder; saveImages writes the list as a JSON
 * array to "images.json" in the storage folder, and loadImages reads it back into ImgMetadata
 * objects.
 */
package com.branelor.modules.scphotoprintingservice.util;

import com.branelor.AppConfig;
import com.branelor.modules.scphotoprintingservice.mosaic.ImgMetadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The photos of an order: their files, and their list kept as JSON beside them.
 */
public class ImageListParser {

    private static File orderFolder(String orderId, boolean cache) {
        // Both roots come from AppConfig; the folder is created on each call so callers can write
        // into it at once.
        File folder = new File(cache ? AppConfig.getInstance().getDataDirectory() + "/cache"
                : AppConfig.getInstance().getStorageDir(), "pps/" + orderId);
        folder.mkdirs();
        return folder;
    }

    /**
     * A new file path for a photo of the order, in the storage folder or, for a cached one, the
     * app's own data folder.
     */
    public static String createImagePath(String orderId, boolean cache) {
        File folder = orderFolder(orderId, cache);
        File file;
        int n = 0;
        // The counter breaks ties when two paths are made in the same millisecond:
        // img_<millis>_0.jpg, then img_<millis>_1.jpg if that exists. Only the path is returned;
        // no file is created.
        do {
            file = new File(folder, "img_" + System.currentTimeMillis() + "_" + n++ + ".jpg");
        } while (file.exists());
        return file.getAbsolutePath();
    }

    /**
     * The order's photos; null when none were saved.
     */
    public static ArrayList<ImgMetadata> loadImages(String orderId) throws JSONException {
        File list = new File(orderFolder(orderId, false), "images.json");
        // Reads only the storage folder, never the cache one.
        if (!list.exists()) {
            return null;
        }
        JSONArray array;
        try {
            array = new JSONArray(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        ArrayList<ImgMetadata> images = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ImgMetadata metadata = new ImgMetadata();
            metadata.path = item.getString("path");
            // Unlike "path", which throws a JSONException when absent, a missing caption or name
            // loads as "". A null caption passed to saveImages is dropped by put, so it comes back
            // as "" too.
            metadata.caption = item.optString("caption");
            metadata.name = item.optString("name");
            images.add(metadata);
        }
        return images;
    }

    /**
     * Replaces the whole images.json; returns false and leaves the old file in place if a value
     * can't go into JSON, and false on a write error.
     */
    public static boolean saveImages(String orderId, ArrayList<ImgMetadata> images) {
        JSONArray array = new JSONArray();
        try {
            for (ImgMetadata metadata : images) {
                array.put(new JSONObject().put("path", metadata.path).put("caption", metadata.caption)
                        .put("name", metadata.name));
            }
        } catch (JSONException e) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(orderFolder(orderId, false), "images.json"))) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
