package com.branelor.modules.scmicroblog;

/**
 * The answer to a Dropbox request: its body and HTTP status code. It may come off the main thread.
 */
public interface ResponseCallback {
    void onResponse(String response, int code);
}
