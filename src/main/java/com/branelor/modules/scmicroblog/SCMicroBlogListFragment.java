/*
 * Shows a list of microblog articles stored as one JSON array file through DropboxHelper, and lets
 * the user add, open, share and delete them. onStart downloads that file, and populateList parses
 * and sorts it, then feeds MicroBlogAdapter on the main thread; the raw array stays in blogsJson
 * so later edits can rewrite it. Results from the editor (request 2) and the show screen (request
 * 4) update the adapter. A long press opens DeleteArticleDialog, which rewrites and uploads the
 * array and removes the row. Network callbacks post their view changes through a main-looper
 * Handler, and the loginStarted and wasVisible flags, saved across recreation, limit how often the
 * login screen is launched on its own.
 */
package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCMicroBlogListFragment extends BaseFragment {

    /**
     * Also used as the fragment tag when the delete dialog is shown.
     */
    private static final String logTag = SCMicroBlogVideoActivity.class.getSimpleName();
    private View rootView = null;
    private RecyclerView recyclerView = null;
    private ProgressBar progressBar;
    private FrameLayout emptyView = null;
    private MicroBlogAdapter adapter = null;
    /**
     * Taken from the "PAGE_ID" argument in onCreate and forwarded to the editor and show
     * activities when not null.
     */
    private String pageId;
    /**
     * Raw copy of the stored article array; a new article is appended to it, and the delete dialog
     * searches it by "blogUUID", then replaces it with the filtered copy it uploads.
     */
    private JSONArray blogsJson;
    /**
     * Adapter position chosen by a long press and read by DeleteArticleDialog; -1 means no row is
     * selected and makes the dialog's OK do nothing.
     */
    private int selectedPosition = -1;
    /**
     * Set only by startLogin and kept in the saved state, so a recreated fragment does not launch
     * the login screen a second time.
     */
    private boolean loginStarted = false;
    /**
     * Set by every setMenuVisibility call, visible or not; once true, onStart no longer starts
     * login by itself.
     */
    private boolean wasVisible = false;
    /**
     * Derived from a string resource in onCreateView and handed to the login activity as the
     * "dropboxApiKey" extra.
     */
    private String dropboxApiKey;

    /**
     * Can be called from callback threads because all of its work is posted to the main looper; it
     * also hides the progress bar, so every error path that uses it ends the loading state.
     */
    private void showMessage(final String message) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    ToastUtil.show(getActivity().getApplicationContext(), message);
                hideProgress();
            }
        });
    }

    /**
     * Runs on the download callback's thread, so it only parses and sorts there and posts all
     * adapter and view changes to the main looper.
     */
    private void populateList(JSONArray jsonArray) {
        // for later use
        blogsJson = jsonArray;

        List<SCMicroBlogModel> models = new ArrayList<SCMicroBlogModel>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SCMicroBlogModel model = new SCMicroBlogModel(jsonObject);
                models.add(model);
            }
            // Only reached when every element parsed; the failure path hides the progress bar
            // through showMessage instead.
            hideProgress();
        } catch (JSONException ex) {
            Log.e(logTag, "Error processing JSON: ", ex);
            showMessage(getString(R.string.scmicroblog_server_error));
        }

        // Orders by time, newest first, with a tie on time broken by date, newest first.
        Collections.sort(models, new Comparator<SCMicroBlogModel>() {
            @Override
            public int compare(SCMicroBlogModel lhs, SCMicroBlogModel rhs) {

                int compareTime = rhs.getTime().compareTo(lhs.getTime());
                if (compareTime != 0)
                    return compareTime;
                else
                    return rhs.getDate().compareTo(lhs.getDate());

            }
        });

        // Collections.sort is stable, so this date-descending pass keeps the earlier time order
        // among articles with equal dates; for example, two articles on the same date end up with
        // the later time first.
        Collections.sort(models, new Comparator<SCMicroBlogModel>() {
            @Override
            public int compare(SCMicroBlogModel lhs, SCMicroBlogModel rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });

        // Final copy for the posted Runnable to read.
        final List<SCMicroBlogModel> sorted = new ArrayList<SCMicroBlogModel>(models);

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // addOrUpdate appends unknown ids at the end and replaces known ones in place, so
                // the sorted order reaches the screen only for articles not already in the
                // adapter.
                for (SCMicroBlogModel model : sorted) {
                    adapter.addOrUpdate(model);
                }

                // The empty view and the list swap visibility so that exactly one of them shows.
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * A logged-in user goes straight to the editor with request code 2; its result is inserted at
     * the top in onActivityResult.
     */
    private void openNewArticle() {
        if (getActivity() == null || DropboxHelper.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
            Intent intent = new Intent(getActivity(), SCMicroBlogEditActivity.class);
            if (pageId != null)
                intent.putExtra("PAGE_ID", pageId);
            startActivityForResult(intent, 2);
        } else {
            showLoginPrompt();
        }
    }

    /**
     * Unlike startLogin, this leaves loginStarted unchanged. The positive button checks the login
     * state again when pressed and opens the login screen only if the user is still not logged in.
     */
    private void showLoginPrompt() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.scmicroblog_go_to_login);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.scmicroblog_login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (!DropboxHelper.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), SCMicroBlogLogin.class);
                    Bundle extras = new Bundle();
                    extras.putString("dropboxApiKey", dropboxApiKey);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 3);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();

    }

    /**
     * The flag is set before the launch so that onStart and setMenuVisibility, which both check
     * it, do not launch the login screen again.
     */
    private void startLogin() {
        Intent intent = new Intent(getActivity(), SCMicroBlogLogin.class);
        loginStarted = true;
        Bundle extras = new Bundle();
        extras.putString("dropboxApiKey", dropboxApiKey);
        intent.putExtras(extras);
        startActivityForResult(intent, 3);
    }

    /**
     * Posted to the main looper so callers on network threads can use it; the null check covers
     * calls made before the views exist.
     */
    private void hideProgress() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    public Drawable loadDrawable(Context context, int name) {
        System.gc();
        return (android.os.Build.VERSION.SDK_INT < 23)
                ? android.support.graphics.drawable.VectorDrawableCompat.create(context.getResources(), name, context.getTheme())
                : context.getResources().getDrawable(name, context.getTheme());
    }

    /**
     * Needs rootView to be inflated first. The three background drawables load on their own
     * threads and are applied on the UI thread only if the fragment is still attached when loading
     * ends.
     */
    protected void setupViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.scmicroblog_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.scmicroblog_ProgressBar);
        emptyView = (FrameLayout) rootView.findViewById(R.id.scmicroblog_empty);
        if (getActivity() != null) {
            // Taken now: the threads may run after the fragment is detached.
            final Context context = getActivity();
            // The empty-view background and the list background are loaded only on API 23 and
            // above; the centre image is loaded on all levels.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                new Thread(new Runnable() {
                    public void run() {
                        final Drawable drawable = loadDrawable(context, R.drawable.scmicroblog_background_empty);
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyView.setBackground(drawable);
                                }
                            });
                    }
                }).start();
            }

            new Thread(new Runnable() {
                public void run() {
                    final Drawable drawable = loadDrawable(context, R.drawable.scmicroblog_notebook);
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setBackground is only called on API levels above 15.
                                if (android.os.Build.VERSION.SDK_INT > 15) {
                                    rootView.findViewById(R.id.scmicroblog_image_center).setBackground(drawable);
                                }
                            }
                        });
                }
            }).start();

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                new Thread(new Runnable() {
                    public void run() {
                        final Drawable drawable = loadDrawable(context, R.drawable.scmicroblog_background);
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setBackground(drawable);
                                }
                            });
                    }
                }).start();
            }
        }

        recyclerView.invalidate();
        recyclerView.setFocusableInTouchMode(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created once and kept when the view is rebuilt, so its rows survive view
        // recreation.
        if (adapter == null) {
            adapter = new MicroBlogAdapter();
        }

        recyclerView.setAdapter(adapter);

        // The floating button opens the editor, or asks for login first.
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.scmicrblog_newArticle);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewArticle();
            }
        });

    }

    /**
     * Posted to the main looper because the link lookups call it from their callbacks. The chooser
     * gets a null title.
     */
    void shareArticle(final SCMicroBlogModel model, final String webLink) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
                // With a link, description "Hi" and link "L" give "Hi \n L"; without one, only the
                // description is sent.
                String shareMessage = (webLink != null) ? String.format("%1$s \n %2$s", model.getDescription(), webLink) : model.getDescription();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, null));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK && data.hasExtra("MICRO_BLOG_MODEL")) {
                    SCMicroBlogModel model = data.getParcelableExtra("MICRO_BLOG_MODEL");
                    // The new article goes to position 0, so it shows first even though it is
                    // appended at the end of blogsJson.
                    adapter.setItem(model, 0);
                    // The editor stored the article in the blogs file; the stored list follows it.
                    try {
                        // blogsJson is null when no list was downloaded yet.
                        if (blogsJson == null) blogsJson = new JSONArray();
                        blogsJson.put(model.toJson());
                    } catch (JSONException ex) {
                        Log.e(logTag, "Error processing JSON: ", ex);
                    }
                }
                break;
            // Replaces the row with the same blogUUID, or appends it when none matches.
            case 4:
                if (resultCode == Activity.RESULT_OK && data.hasExtra(SCMicroBlogShowActivity.EXTRA_RESULT_MODEL)) {
                    SCMicroBlogModel model = data.getParcelableExtra(SCMicroBlogShowActivity.EXTRA_RESULT_MODEL);
                    adapter.addOrUpdate(model);
                }
                break;
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();

        if (extras != null)
            pageId = extras.getString("PAGE_ID");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scmicroblog_list_view, container, false);

        // Every "db-" in the resource is removed; for example, a value "db-abc" gives "abc". An
        // empty result is reported to the user.
        dropboxApiKey = getResources().getString(R.string.db_login_protocol_scheme).replaceAll("db-", "");
        if (dropboxApiKey.length() <= 0)
            showMessage(getString(R.string.scmicroblog_dropbox_key_error));

        if (getActivity() != null)
            getActivity().setTitle("");
        setupViews();

        return rootView;
    }

    /**
     * Both login flags are saved under the keys that onViewStateRestored reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isCallLogin", loginStarted);
        outState.putBoolean("isWasVisible", wasVisible);

        super.onSaveInstanceState(outState);
    }

    /**
     * When logged in, it shows the progress bar and downloads the blogs file. Otherwise it shows
     * the empty view and may launch the login screen.
     */
    public void onStart() {
        super.onStart();

        if (getActivity() != null && DropboxHelper.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
            progressBar.setVisibility(View.VISIBLE);
            DropboxHelper.getInstance(getActivity().getApplicationContext()).downloadFile(DropboxHelper.blogsFilePath, new ResponseCallback() {
                @Override
                public void onResponse(String response, int code) {
                    // A body that is not a JSON array is reported as a server error, as is any
                    // status other than 200 and 409.
                    if (code == 200) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            populateList(jsonArray);
                        } catch (JSONException ex) {
                            Log.e(logTag, "Error processing JSON: ", ex);
                            showMessage(getString(R.string.scmicroblog_server_error));
                        }
                    } else if (code == 409) {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                recyclerView.setVisibility(View.INVISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        showMessage(getString(R.string.scmicroblog_server_error));
                    }

                }
            });

        } else {

            // Login starts by itself only once and only before setMenuVisibility has ever run;
            // after that, setMenuVisibility decides.
            if (getActivity() != null && !DropboxHelper.getInstance(getActivity().getApplicationContext()).isLoggedIn() && !loginStarted && !wasVisible) {
                startLogin();
            }

            hideProgress();
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the flags saved in onSaveInstanceState; with no saved state they keep their
     * defaults.
     */
    public void onViewStateRestored(Bundle saveInstanceState) {
        super.onViewStateRestored(saveInstanceState);

        if (saveInstanceState != null) {
            loginStarted = saveInstanceState.getBoolean("isCallLogin");
            wasVisible = saveInstanceState.getBoolean("isWasVisible");
        }
    }

    /**
     * Starts login when the fragment becomes visible to a user who is not logged in and for whom
     * startLogin has not run yet.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        wasVisible = true;

        if (visible && getActivity() != null && !DropboxHelper.getInstance(getActivity().getApplicationContext()).isLoggedIn() && !loginStarted) {
            startLogin();
        }
    }

    /**
     * Holds the displayed articles in its own list, whose index equals the adapter position. Text
     * articles use a small row; all other types use a larger row with a thumbnail.
     */
    private class MicroBlogAdapter extends RecyclerView.Adapter {

        List<SCMicroBlogModel> models = new ArrayList<>();

        class MicroBlogViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView descriptionView;
            private TextView dateView;
            private ImageView thumbnailView;
            private ImageButton shareButton;
            private ImageView typeIcon;

            MicroBlogViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.scmicroblog_Title);
                shareButton = (ImageButton) itemView.findViewById(R.id.scmicroblog_Share);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder asks for its current position at click time, because
                        // positions shift after inserts and removals.
                        int position = MicroBlogViewHolder.this.getAdapterPosition();
                        final SCMicroBlogModel model = adapter.getItem(position);
                        if (getActivity() != null) {
                            final String path = DropboxHelper.getInstance(getActivity().getApplicationContext()).getFilePath(model.getBlogUUID(), model.getType(), model.getFileName());
                            // reuse an existing shared link, otherwise create a new one
                            DropboxHelper.getInstance(getActivity().getApplicationContext()).listSharedLinks(path, new ResponseCallback() {
                                @Override
                                public void onResponse(String response, int code) {
                                    // A 200 reply reuses the first listed link; an empty list or a
                                    // 409 leads to creating a new link.
                                    if (code == 200) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONArray jsonArray = jsonObject.getJSONArray("links");
                                            if (jsonArray.length() > 0) {
                                                JSONObject object = jsonArray.getJSONObject(0);
                                                String sharedUrl = object.getString("url");
                                                shareArticle(model, sharedUrl);
                                            } else {
                                                shareWithLink(model, path);
                                            }
                                        } catch (JSONException ex) {
                                            Log.e(logTag, "Error processing JSON:", ex);
                                            showMessage(getString(R.string.scmicroblog_server_error));
                                        }
                                    } else if (code == 409) {
                                        shareWithLink(model, path);
                                    } else {
                                        // For other codes, the raw response text is shown as the
                                        // message.
                                        showMessage(response);
                                    }
                                }
                            });
                        }
                    }
                });
                thumbnailView = (ImageView) itemView.findViewById(R.id.scmicroblog_Image);
                typeIcon = (ImageView) itemView.findViewById(R.id.scmicroblog_imageview_type);
                dateView = (TextView) itemView.findViewById(R.id.scmicroblog_Date);
                descriptionView = (TextView) itemView.findViewById(R.id.scmicroblog_Description);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The show screen gets the model and page id and is started with request
                        // code 4, so its result updates this row.
                        int pos = MicroBlogViewHolder.this.getAdapterPosition();
                        SCMicroBlogModel model = adapter.getItem(pos);
                        Intent intent = new Intent(getActivity(), SCMicroBlogShowActivity.class);
                        bundle.putParcelable(SCMicroBlogShowActivity.EXTRA_MODEL, model);
                        if (pageId != null)
                            bundle.putString("PAGE_ID", pageId);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 4);
                    }

                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Records the row for DeleteArticleDialog, which uses this fragment as its
                        // target. Returning true consumes the long press so no normal click
                        // follows.
                        selectedPosition = MicroBlogViewHolder.this.getAdapterPosition();
                        DeleteArticleDialog deleteDialog = new DeleteArticleDialog();
                        deleteDialog.setTargetFragment(SCMicroBlogListFragment.this, 0);
                        if (getFragmentManager() != null)
                            deleteDialog.show(getFragmentManager(), logTag);

                        return true;
                    }
                });

            }
        }

        /**
         * Matches on blogUUID with a linear scan, replaces the first match or appends, and uploads
         * the media of every non-text model passed in, including ones loaded by populateList.
         */
        private void addOrUpdate(SCMicroBlogModel model) {
            int i = 0, position = 0;
            boolean exists = false;
            for (SCMicroBlogModel entry : models) {
                if (entry.getBlogUUID().contentEquals(model.getBlogUUID())) {
                    exists = true;
                    position = i;
                    break;
                }
                i++;
            }
            if (!exists) {
                models.add(model);
            } else {
                models.set(position, model);
            }

            if (!model.getType().contentEquals("text")) {
                uploadModel(model);
            }

            notifyDataSetChanged();
        }

        /**
         * Inserts without checking for an existing blogUUID, shifting later rows down by one.
         */
        private void setItem(SCMicroBlogModel model, int position) {
            if (!model.getType().contentEquals("text"))
                uploadModel(model);

            models.add(position, model);
            notifyDataSetChanged();
        }


        /**
         * Only non-text articles get a created link; text articles, or calls made while detached,
         * share the description alone.
         */
        private void shareWithLink(final SCMicroBlogModel model, final String path) {
            if (getActivity() != null && !model.getType().equalsIgnoreCase("text")) {
                DropboxHelper.getInstance(getActivity().getApplicationContext()).createSharedLink(path, new ResponseCallback() {
                    @Override
                    public void onResponse(String response, int code) {
                        if (code == 200) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String sharedUrl = object.getString("url");
                                shareArticle(model, sharedUrl);
                            } catch (JSONException ex) {
                                Log.e(logTag, "Error processing JSON: ", ex);
                                showMessage(getString(R.string.scmicroblog_server_error));
                            }
                        } else {
                            showMessage(getString(R.string.scmicroblog_error_creating_shareable_link));
                        }
                    }
                });
            } else {
                shareArticle(model, null);
            }
        }

        /**
         * Uploads the media at the article's file path; on success the matching model gets a new
         * image URL and the whole list is redrawn on the main thread.
         */
        private void uploadModel(SCMicroBlogModel model) {
            if (getActivity() != null) {
                String path = DropboxHelper.getInstance(getActivity().getApplicationContext()).getFilePath(model.getBlogUUID(), model.getType(), model.getFileName());
                DropboxHelper.getInstance(getActivity().getApplicationContext()).uploadMedia(path, new UploadCallback() {
                    @Override
                    public void onComplete(String path, String response, int code) {

                        // Any status up to 299 counts as success.
                        if (code <= 299 && path != null) {
                            // The response text is passed as the blog id to match, and the
                            // returned path becomes that article's image URL.
                            updateItemLink(response, path);
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * notifyItemRemoved animates the removal, and the range change then rebinds the rows from
         * the removed position on, so their bound positions match the shifted list.
         */
        private void removeItem(int position) {
            models.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, models.size());
        }

        private SCMicroBlogModel getItem(int position) {
            return models.get(position);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * View type 0 from getItemViewType selects the small layout, and any other type selects
         * the full layout.
         */
        public MicroBlogViewHolder createItemViewHolder(ViewGroup parent, int type) {
            int layout;
            if (type == 0)
                layout = R.layout.scmicroblog_list_item_small;
            else
                layout = R.layout.scmicroblog_list_item;

            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            MicroBlogViewHolder viewHolder = new MicroBlogViewHolder(view);
            return viewHolder;
        }

        /**
         * Text rows set only title, description and date. They never get an image holder, because
         * their view type keeps them out of the pool of image rows.
         */
        public void bindViewHolder(MicroBlogViewHolder holder, int position) {
            SCMicroBlogModel item = models.get(position);

            holder.titleView.setText(item.getTitle());
            holder.descriptionView.setText(item.getDescription());
            holder.dateView.setText(item.getDateText());
            holder.shareButton.setTag(String.valueOf(position));

            if ((getActivity() != null) &&
                    !item.getType().contentEquals("text")) {

                // "image" articles get the photo icon, and every other non-text type gets the
                // camera icon.
                int imageResId = (item.getType().contentEquals("image")) ? R.drawable.scmicroblog_photo_item : R.drawable.scmicroblog_camera_items;
                Glide.
                        with(SCMicroBlogListFragment.this).
                        load(imageResId).
                        into(holder.typeIcon);

                holder.thumbnailView.setVisibility(View.VISIBLE);

                // The thumbnail shows the camera placeholder until Glide loads the image URL.
                RequestOptions options = new RequestOptions();
                Glide.
                        with(SCMicroBlogListFragment.this).
                        load(item.getImageUrl()).
                        apply(options.placeholder(R.drawable.scmicroblog_camera)).
                        into(holder.thumbnailView);
            }

        }

        /**
         * Sets the image URL of the first model whose blogUUID equals the given id, ignoring case;
         * no match changes nothing.
         */
        void updateItemLink(String blogUUID, String path) {
            for (SCMicroBlogModel model : models) {
                if (model.getBlogUUID().equalsIgnoreCase(blogUUID)) {
                    model.setImageUrl(path);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            SCMicroBlogModel item = models.get(position);
            if (item.getType().equalsIgnoreCase("text"))
                return 0;
            else
                return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createItemViewHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((MicroBlogViewHolder) holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    // Static, as the fragment manager asks of a fragment; the list it deletes from is its target.
    public static class DeleteArticleDialog extends DialogFragment {

        private Context context;
        private SCMicroBlogListFragment list;

        /**
         * OK deletes the selected article from the stored array, the remote copy and the list;
         * Cancel only closes the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.scmicroblog_delete_the_article).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (list.selectedPosition != -1) {

                        SCMicroBlogModel model = list.adapter.getItem(list.selectedPosition);
                        final String fullPath = DropboxHelper.getInstance(context.getApplicationContext()).getFilePath(model.getBlogUUID(), model.getType(), model.getFileName());
                        boolean hasFile = !model.getType().equalsIgnoreCase("text");
                        try {
                            // index of the article in the stored list, -1 when not found
                            int deleteItem = -1;
                            // Searches the stored array for the first element whose "blogUUID"
                            // equals the model's id; deleteItem stays -1 when none matches.
                            for (int i = 0; i < list.blogsJson.length(); i++) {
                                JSONObject object = list.blogsJson.getJSONObject(i);
                                String uuid = object.getString("blogUUID");
                                if (uuid.contentEquals(model.getBlogUUID())) {
                                    deleteItem = i;
                                    break;
                                }
                            }
                            // Copies every element except the match; with deleteItem at -1, the
                            // copy holds the whole array.
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < list.blogsJson.length(); i++) {
                                if (i != deleteItem) {
                                    JSONObject jsonObject = list.blogsJson.getJSONObject(i);
                                    jsonArray.put(jsonObject);
                                }
                            }
                            // The filtered array is uploaded before it replaces list.blogsJson,
                            // and a non-text article also has its media file deleted.
                            uploadArticles(jsonArray);
                            list.blogsJson = jsonArray;
                            if (hasFile) {
                                deleteArticle(fullPath);
                            }
                        } catch (JSONException ex) {
                            Log.e(logTag, "JSONException: ", ex);
                        }
                        // Runs even when the JSON steps failed, so the row leaves the screen while
                        // the stored file may still hold it.
                        list.adapter.removeItem(list.selectedPosition);

                        if (list.adapter.getItemCount() == 0) {
                            list.recyclerView.setVisibility(View.INVISIBLE);
                            list.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            list.recyclerView.setVisibility(View.VISIBLE);
                            list.emptyView.setVisibility(View.INVISIBLE);
                        }
                        // Cleared so that a later OK without a new long press does nothing.
                        list.selectedPosition = -1;

                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.create();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
            this.list = (SCMicroBlogListFragment) getTargetFragment();
        }

        /**
         * Deletes the remote media file; any status other than 200 is reported through the list
         * fragment.
         */
        private void deleteArticle(String fullPath) {
            DropboxHelper.getInstance(context.getApplicationContext()).deleteFile(fullPath, new ResponseCallback() {
                @Override
                public void onResponse(String response, int code) {
                    if (code != 200) {
                        list.showMessage(getString(R.string.scmicroblog_delete_error));
                    }
                }
            });
        }

        /**
         * SCMicroBlogModel.saveToFile writes the array under the app files directory, and the path
         * it returns is uploaded over the blogs file; any status other than 200 is reported.
         */
        private void uploadArticles(JSONArray data) {
            final String pathFolder = SCMicroBlogModel.saveToFile(data, context.getApplicationContext().getFilesDir().getPath());
            DropboxHelper.getInstance(context.getApplicationContext()).uploadFile(pathFolder, DropboxHelper.blogsFilePath, new ResponseCallback() {
                @Override
                public void onResponse(String response, int code) {
                    if (code != 200) {
                        list.showMessage(getString(R.string.scmicroblog_upload_error));
                    }
                }
            });
        }
    }
}
