/*
 * Plays the address from EXTRA_URL full-screen in a VideoView created in code, with standard media
 * controls, starting as soon as the screen is created.
 */
package com.branelor.modules.scmicroblog;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branelor.BaseActivity;

/**
 * Plays a video article's media from its link.
 */
public class SCMicroBlogVideoActivity extends BaseActivity {

    public static final String EXTRA_URL = "EXTRA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        // EXTRA_URL must be present; it is parsed without a null check.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
        video.start();
    }
}
