package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.os.Bundle;

import com.branelor.BaseActivity;
import com.dropbox.core.android.Auth;

/**
 * Dropbox sign-in: starts Dropbox's OAuth flow with the app key, and on return stores the access
 * token and finishes with RESULT_OK (RESULT_CANCELED when the user came back without one).
 */
public class SCMicroBlogLogin extends BaseActivity {

    private boolean authStarted;
    private boolean resumedBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authStarted = savedInstanceState != null && savedInstanceState.getBoolean("authStarted");
        if (!authStarted) {
            authStarted = true;
            Auth.startOAuth2Authentication(this, getIntent().getStringExtra("dropboxApiKey"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("authStarted", authStarted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String token = Auth.getOAuth2Token();
        if (token != null) {
            DropboxHelper.getInstance(this).setAccessToken(token);
            setResult(Activity.RESULT_OK);
            finish();
        } else if (resumedBefore) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        resumedBefore = true;
    }
}
