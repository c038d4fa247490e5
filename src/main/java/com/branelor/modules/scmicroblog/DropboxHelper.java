/*
 * A single shared instance calls Dropbox HTTP endpoints whose base URLs come from AppConfig. Each
 * public call wraps the path in a JSON argument and passes it to request(), which posts on an
 * AsyncTask with the stored token as a bearer header. Download and upload use the content URL: the
 * argument goes in a header and the file bytes form the body. The other calls go through api(),
 * which sends the argument as a JSON body. setAccessToken writes the token, and each request reads
 * it again.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.branelor.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The user's Dropbox, through the Dropbox HTTP API with the access token the login stored. Each
 * call answers on a background thread with the response body and HTTP status code: 200 on
 * success, 409 for a missing path, -1 when the server can't be reached.
 */
public class DropboxHelper {

    public static final String blogsFilePath = "/" + SCMicroBlogModel.BLOGS_FILE_NAME;
    private static final String PREFERENCES = "scmicroblog_dropbox";
    private static final String ACCESS_TOKEN = "accessToken";

    private static DropboxHelper instance;

    private final SharedPreferences preferences;

    private DropboxHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized DropboxHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static instance
            // holds no activity.
            instance = new DropboxHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return preferences.getString(ACCESS_TOKEN, null) != null;
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * Where an article's media lives in the Dropbox: /type/blogUUID/fileName.
     */
    public String getFilePath(String blogUUID, String type, String fileName) {
        // For example, blogUUID "abc", type "image" and fileName "p.jpg" give "/image/abc/p.jpg".
        // uploadMedia relies on this layout.
        return "/" + type + "/" + blogUUID + "/" + fileName;
    }

    public void downloadFile(String path, ResponseCallback callback) {
        request(AppConfig.getInstance().getDropboxContentUrl() + "/2/files/download", argument(path), null, callback);
    }

    public void uploadFile(String localPath, String remotePath, ResponseCallback callback) {
        try {
            // The whole file is read into memory on the calling thread before the request starts.
            // If the read fails, the callback gets -1 at once, on that same thread.
            byte[] content = Files.readAllBytes(new File(localPath).toPath());
            request(AppConfig.getInstance().getDropboxContentUrl() + "/2/files/upload",
                    argument(remotePath).put("mode", "overwrite"), content, callback);
        } catch (IOException | JSONException e) {
            callback.onResponse(String.valueOf(e.getMessage()), -1);
        }
    }

    /**
     * Makes an article's uploaded media viewable: answers with a temporary link to it, and the
     * article's blogUUID taken from the path.
     */
    public void uploadMedia(final String path, final UploadCallback callback) {
        // split("/") on "/image/abc/p.jpg" gives ["", "image", "abc", "p.jpg"], so index 2 is the
        // UUID. A path with fewer than two slashes throws ArrayIndexOutOfBoundsException here,
        // before any request is made.
        final String blogUUID = path.split("/")[2];
        api("/2/files/get_temporary_link", path, new ResponseCallback() {
            @Override
            public void onResponse(String response, int code) {
                String link = null;
                if (code == 200) {
                    try {
                        link = new JSONObject(response).getString("link");
                    } catch (JSONException e) {
                        // A 200 body with no "link" field is reported as code -1 with a null link.
                        code = -1;
                    }
                }
                callback.onComplete(link, blogUUID, code);
            }
        });
    }

    public void deleteFile(String path, ResponseCallback callback) {
        api("/2/files/delete_v2", path, callback);
    }

    public void createSharedLink(String path, ResponseCallback callback) {
        api("/2/sharing/create_shared_link_with_settings", path, callback);
    }

    public void listSharedLinks(String path, ResponseCallback callback) {
        api("/2/sharing/list_shared_links", path, callback);
    }

    private static JSONObject argument(String path) {
        try {
            // The checked JSONException is turned into an unchecked one, so callers need no try
            // block.
            return new JSONObject().put("path", path);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void api(String endpoint, String path, ResponseCallback callback) {
        // No argument is passed for a header, so request() sends Content-Type application/json
        // with the argument as the body.
        request(AppConfig.getInstance().getDropboxApiUrl() + endpoint, null,
                argument(path).toString().getBytes(StandardCharsets.UTF_8), callback);
    }

    /**
     * A content request carries its argument in the Dropbox-API-Arg header, an API request its
     * JSON body.
     */
    private void request(final String url, final JSONObject argument, final byte[] body, final ResponseCallback callback) {
        // The token is read on the calling thread before the task starts. When no token is stored,
        // the header carries an empty bearer value.
        final String token = preferences.getString(ACCESS_TOKEN, "");
        // doInBackground runs on a worker thread, so every callback below runs there too. Callers
        // must switch to the main looper before touching views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    if (argument != null) {
                        connection.setRequestProperty("Dropbox-API-Arg", argument.toString());
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                    } else {
                        connection.setRequestProperty("Content-Type", "application/json");
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    int code = connection.getResponseCode();
                    // For codes of 400 and above the body is in the error stream. That stream can
                    // be null, and then the response is an empty string.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    callback.onResponse(in != null ? read(in) : "", code);
                } catch (IOException e) {
                    // Connection, write or read failures are reported as code -1 with the
                    // exception message, which is "null" when the exception has none.
                    callback.onResponse(String.valueOf(e.getMessage()), -1);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed in finally, so it is closed even when a read throws.
            in.close();
        }
    }
}
