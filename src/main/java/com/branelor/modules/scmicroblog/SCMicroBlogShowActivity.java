/*
 * Fills the article screen from the model passed in EXTRA_MODEL: title, date and description
 * always, the image for any type but "text", and for "video" a play button. The play button opens
 * SCMicroBlogVideoActivity with the article's image link as the video address. The same model is
 * set as the OK result as soon as the screen is created.
 */
package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelor.BaseActivity;
import com.bumptech.glide.Glide;

/**
 * Shows one article, and returns it as EXTRA_RESULT_MODEL. A video article's media plays in
 * SCMicroBlogVideoActivity.
 */
public class SCMicroBlogShowActivity extends BaseActivity {

    public static final String EXTRA_MODEL = "EXTRA_MODEL";
    public static final String EXTRA_RESULT_MODEL = "EXTRA_RESULT_MODEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scmicroblog_show);
        // EXTRA_MODEL must be set by the caller, since the next line reads the title without a
        // null check.
        final SCMicroBlogModel model = getIntent().getParcelableExtra(EXTRA_MODEL);
        setTitle(model.getTitle());
        ((TextView) findViewById(R.id.scmicroblog_show_title)).setText(model.getTitle());
        ((TextView) findViewById(R.id.scmicroblog_show_date)).setText(model.getDateText());
        ((TextView) findViewById(R.id.scmicroblog_show_description)).setText(model.getDescription());
        ImageView image = (ImageView) findViewById(R.id.scmicroblog_show_image);
        View play = findViewById(R.id.scmicroblog_show_play);
        // A "video" article also passes this test, so it shows its picture under the play button
        // as well.
        if (!model.getType().equals("text")) {
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(model.getImageUrl()).into(image);
        }
        if (model.getType().equals("video")) {
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image link doubles as the video address; there is no separate video
                    // field in this model.
                    startActivity(new Intent(SCMicroBlogShowActivity.this, SCMicroBlogVideoActivity.class)
                            .putExtra(SCMicroBlogVideoActivity.EXTRA_URL, model.getImageUrl()));
                }
            });
        }
        // Set during onCreate, so the model comes back with RESULT_OK however the screen is left,
        // including by Back.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT_MODEL, model));
    }
}
