/*
 * Picking media copies the chosen content into the cache folder and records its kind in type.
 * Saving chains up to three Dropbox calls. It downloads the blogs file, appends the article and
 * uploads the whole list. If media was picked, it then uploads it under /type/blogUUID/fileName.
 * Each step starts only after the previous one returned 200. The callbacks run off the main
 * thread, so done and fail post back to the main looper.
 */
package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branelor.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a new article: a title, a description and an optional picture or video picked from the
 * device. Saving adds it to the blogs file on Dropbox and uploads its media, then returns it as
 * MICRO_BLOG_MODEL with RESULT_OK.
 */
public class SCMicroBlogEditActivity extends BaseActivity {

    private static final int PICK_IMAGE = 1;
    private static final int PICK_VIDEO = 2;

    private EditText titleView;
    private EditText descriptionView;
    private TextView mediaView;
    /**
     * type stays "text" until a pick succeeds. A later pick of the other kind replaces both type
     * and media.
     */
    private String type = "text";
    private File media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scmicroblog_edit);
        titleView = (EditText) findViewById(R.id.scmicroblog_edit_title);
        descriptionView = (EditText) findViewById(R.id.scmicroblog_edit_description);
        mediaView = (TextView) findViewById(R.id.scmicroblog_edit_media);
        findViewById(R.id.scmicroblog_edit_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("image/*", PICK_IMAGE);
            }
        });
        findViewById(R.id.scmicroblog_edit_add_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("video/*", PICK_VIDEO);
            }
        });
        findViewById(R.id.scmicroblog_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void pick(String mimeType, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // getName() keeps only the text after the last slash of the segment. Picks with the same
        // name overwrite the earlier copy in the cache.
        String name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "media";
        File copy = new File(getCacheDir(), name);
        // openInputStream can return null. The read then throws NullPointerException, which the
        // catch below reports as an upload error.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // media and type are assigned only after the copy has finished.
            media = copy;
            type = requestCode == PICK_IMAGE ? "image" : "video";
            mediaView.setText(name);
        } catch (IOException | NullPointerException e) {
            ToastUtil.show(this, getString(R.string.scmicroblog_upload_error));
        }
    }

    private void save() {
        // Only the title is required. An empty description is saved as it is.
        if (titleView.getText().toString().trim().isEmpty()) {
            titleView.setError(getString(R.string.scmicroblog_title_required));
            return;
        }
        // Each call to save builds a fresh model with a new UUID and timestamp, so tapping save
        // again after a failure creates a different article.
        final SCMicroBlogModel model = new SCMicroBlogModel(titleView.getText().toString(),
                descriptionView.getText().toString(), type, media != null ? media.getName() : "");
        final DropboxHelper dropbox = DropboxHelper.getInstance(this);
        dropbox.downloadFile(DropboxHelper.blogsFilePath, new ResponseCallback() {
            @Override
            public void onResponse(String response, int code) {
                try {
                    // Code 409 means the blogs file does not exist yet, so the list starts empty.
                    // Any other code besides 200 goes to fail().
                    if (code != 200 && code != 409) {
                        throw new IOException(response);
                    }
                    JSONArray blogs = code == 200 ? new JSONArray(response) : new JSONArray();
                    blogs.put(model.toJson());
                    // The full list, old articles plus the new one, is written locally and then
                    // uploaded in overwrite mode, replacing the remote blogs file.
                    String blogsFile = SCMicroBlogModel.saveToFile(blogs, getFilesDir().getPath());
                    dropbox.uploadFile(blogsFile, DropboxHelper.blogsFilePath, new ResponseCallback() {
                        @Override
                        public void onResponse(String response, int code) {
                            if (code != 200) {
                                fail();
                            } else if (media == null) {
                                done(model);
                            } else {
                                // The path takes the form "/image/<uuid>/photo.jpg", which
                                // uploadMedia later splits to recover the UUID.
                                dropbox.uploadFile(media.getPath(), dropbox.getFilePath(model.getBlogUUID(),
                                        model.getType(), model.getFileName()), new ResponseCallback() {
                                    @Override
                                    public void onResponse(String response, int code) {
                                        if (code == 200) {
                                            done(model);
                                        } else {
                                            fail();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail();
                }
            }
        });
    }

    private void done(final SCMicroBlogModel model) {
        // This is posted to the main looper because the Dropbox callbacks run on the AsyncTask
        // thread, and setResult and finish belong on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK, new Intent().putExtra("MICRO_BLOG_MODEL", model));
                finish();
            }
        });
    }

    private void fail() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The activity stays open, so the user can tap save again.
                ToastUtil.show(SCMicroBlogEditActivity.this, getString(R.string.scmicroblog_upload_error));
            }
        });
    }
}
