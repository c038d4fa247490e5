package com.branelor.modules.scmicroblog;

/**
 * The end of a media upload: the link to the uploaded media, the article's blogUUID and the HTTP
 * status code. It may come off the main thread.
 */
public interface UploadCallback {
    void onComplete(String path, String response, int code);
}
