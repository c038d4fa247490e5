package com.branelor.modules.scphotoprintingservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The current order of each photo-printing page, and the data stored for it. A page keeps its
 * order until the order, once paid, has been sent; the next order then gets a new id.
 */
public class ChargeStorage {

    private static final String PREFERENCES = "scphotoprintingservice_orders";
    private static final String ORDER = "order_";
    private static final String PAID = "paid_";
    private static final String PAYMENT_DONE = "paymentDone";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The id of the page's current order, which names its images and its stored data.
     */
    public static String getCurrentOrderId(Context context, String pageId) {
        SharedPreferences preferences = preferences(context);
        String orderId = preferences.getString(ORDER + pageId, null);
        if (orderId == null) {
            orderId = pageId + "_" + UUID.randomUUID();
            preferences.edit().putString(ORDER + pageId, orderId).apply();
        }
        return orderId;
    }

    /**
     * Marks the page's current order paid.
     */
    public static void finishOrder(Context context, String pageId) {
        preferences(context).edit().putBoolean(PAID + getCurrentOrderId(context, pageId), true).apply();
    }

    /**
     * An order sent: every paid order is done, and its page starts a new one.
     */
    public static void setOrderComplete(Context context, boolean complete) {
        if (!complete) {
            return;
        }
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            String orderId = key.startsWith(ORDER) ? preferences.getString(key, "") : "";
            if (preferences.getBoolean(PAID + orderId, false)) {
                editor.remove(key).remove(PAID + orderId);
            }
        }
        editor.apply();
    }

    public static void setPaymentDone(Context context, boolean done) {
        preferences(context).edit().putBoolean(PAYMENT_DONE, done).apply();
    }

    private static File file(Context context, String fileName) {
        File folder = new File(context.getFilesDir(), "scphotoprintingservice");
        folder.mkdirs();
        return new File(folder, fileName + ".json");
    }

    public static boolean saveJson(Context context, JSONObject json, String fileName, String pageId) {
        try (FileOutputStream out = new FileOutputStream(file(context, fileName))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The data stored under that name; an empty object when there is none.
     */
    public static JSONObject getChargeData(Context context, String fileName, String pageId) {
        File file = file(context, fileName);
        try {
            return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    : new JSONObject();
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }
}
