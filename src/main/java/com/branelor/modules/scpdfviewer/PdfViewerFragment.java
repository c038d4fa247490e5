/*
 * Shows a PDF in a full-screen viewer with a horizontal strip of page thumbnails, a larger page
 * preview shown while a thumbnail is being touched, in-document text search, and a menu item that
 * opens a next page. onCreateView finds the views and calls loadDocument, which checks the native
 * library, reads the arguments, initializes the PDF library and opens the file into the shared
 * PdfDocHolder. Once the fragment becomes active, onActiveChanged runs a background pre-cache of
 * thumbnails, and the thumbnail adapter is attached to the strip only after that pre-cache
 * completes or is cancelled, unless saved state shows it already finished. Thumbnail callbacks use
 * two volatile flags to decide whether a page change moves the viewer and whether touches load the
 * preview.
 */
package com.branelor.modules.scpdfviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.controls.FindTextOverlay;
import com.pdftron.pdf.utils.am;
import com.branelor.AppConfig;
import com.branelor.BaseFragment;
import com.branelor.modules.scpdfviewer.tasks.BigThumbnailTask;
import com.branelor.modules.scpdfviewer.tasks.PreCacheTask;

public class PdfViewerFragment extends BaseFragment implements ThumbnailAdapter.ThumbnailListener {

    /**
     * Set once, when the class loads, by the static block below; loadDocument, onActiveChanged and
     * onCreateOptionsMenu all stop early while it is false.
     */
    private static boolean nativeLoaded;

    static {
        // Starts as true so that only a failed load below can clear it.
        nativeLoaded = true;
        try {
            System.loadLibrary("PDFNetC");
        } catch (UnsatisfiedLinkError e) {
            Log.w("SCPDFViewer", "Could not load native library: lib");
            nativeLoaded = false;
        }
    }

    private PdfDocHolder docHolder;
    private PDFViewCtrl pdfViewCtrl = null;
    private ImageView bigThumbnailImage = null;
    private ProgressBar bigThumbnailProgress = null;
    private ThumbnailAdapter pageAdapter = null;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PreCacheTask preCacheTask = null;
    private BigThumbnailTask bigThumbnailTask = null;
    private FrameLayout rootLayout;
    private FindTextOverlay findTextOverlay;
    private FrameLayout errorLayout;
    private View loadingView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView progressTotalText;
    /**
     * Thumbnail folder for this document, built in loadDocument from the app data directory and
     * the pdffile argument.
     */
    private String cacheDir = "";
    private String pdfFile = "";
    /**
     * Target of the Next menu item; when it is null or empty, onCreateOptionsMenu removes that
     * item.
     */
    private String nextPage = null;
    /**
     * Page currently shown in the big preview, or -1 when no preview is showing; resetBigThumbnail
     * sets it back to -1, so the next touch on any page loads again.
     */
    private int currentPage = -1;
    /**
     * Given in dp here and turned into pixels in loadDocument before the adapter and the pre-cache
     * task use it.
     */
    private int thumbWidth = 70;
    private int thumbHeight = 90;
    /**
     * Written from listener callbacks and read elsewhere, hence volatile; while true,
     * onThumbnailTouch keeps loading previews.
     */
    private volatile boolean userTouching = false;
    /**
     * Set by onPreCacheStart so that exactly the next onPageChanged call is swallowed instead of
     * moving the viewer.
     */
    private volatile boolean pageChangeIgnored = false;
    /**
     * Cleared only by a pre-cache that completes without being cancelled, and carried across
     * recreation through saved state.
     */
    private boolean needsPreCache = true;
    private boolean portrait = false;
    private SearchView searchView;
    private boolean fileMissing;

    private void loadBigThumbnail(int pageNumber) {

        // Repeated touch events on the same thumbnail do not restart the render.
        if (currentPage == pageNumber) {
            return;
        }

        // Only one preview render runs at a time; the older one is cancelled so its bitmap cannot
        // overwrite the newer page.
        if (bigThumbnailTask != null) {
            bigThumbnailTask.cancel(true);
            bigThumbnailTask = null;
        }

        currentPage = pageNumber;
        // Clears the old page's bitmap so it is not shown while the new page renders.
        bigThumbnailImage.setImageBitmap(null);
        bigThumbnailImage.setVisibility(View.VISIBLE);
        bigThumbnailTask = new BigThumbnailTask(docHolder);
        bigThumbnailTask.setListener(new BigThumbnailTask.BigThumbnailListener() {

            @Override
            public void onStart() {
                bigThumbnailProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReady(Bitmap bitmap) {
                bigThumbnailImage.setImageBitmap(bitmap);
                bigThumbnailProgress.setVisibility(View.GONE);
            }
        });

        // In portrait the preview is rendered at the size of the image view
        if (!portrait) {
            // With only the page number, the task picks the render size itself; in portrait the
            // view's width and height are passed as well.
            bigThumbnailTask.execute(pageNumber);
        } else {
            bigThumbnailTask.execute(pageNumber, bigThumbnailImage.getWidth(), bigThumbnailImage.getHeight());
        }
    }

    /**
     * Each failure path shows an error and returns before the viewer is created, which leaves
     * pdfViewCtrl null; the lifecycle methods below check for that.
     */
    private void loadDocument(Bundle savedInstanceState) {
        if (!nativeLoaded) {
            showError(getString(R.string.scpdfviewer_no_native_libs));
            return;
        }

        if (fileMissing) {
            showError(getString(R.string.scpdfviewer_no_pdf_file));
            return;
        }

        String license = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            pdfFile = arguments.getString("pdffile", "");
            license = arguments.getString("pdftronLicenseKey", "");
            nextPage = arguments.getString("nextpage");
        }
        // A missing or empty pdffile argument is recorded in fileMissing so that the menu and
        // onActiveChanged also stay inactive.
        if (pdfFile.isEmpty()) {
            fileMissing = true;
            showError(getString(R.string.scpdfviewer_no_pdf_file));
            return;
        }

        // If initialization fails, this returns without showing an error message.
        if (!initPdfNet(license)) {
            return;
        }

        // For example, a pdfFile of "docs/a.pdf" gives a folder ending in
        // "/SCPDFViewer/pdfviewer/Thumbnails/docs/a.pdf/", so slashes in the name become
        // subfolders.
        cacheDir = AppConfig.getInstance().getDataDirectory() + "/SCPDFViewer/pdfviewer/Thumbnails/" + pdfFile + "/";

        if (getActivity() != null) {
            thumbWidth = DisplayUtils.dpToPx(getActivity(), thumbWidth);
            thumbHeight = DisplayUtils.dpToPx(getActivity(), thumbHeight);
        }

        bigThumbnailImage = (ImageView) rootLayout.findViewById(R.id.scpdfviewer_big_thumbnail_image_view);
        bigThumbnailProgress = (ProgressBar) rootLayout.findViewById(R.id.scpdfviewer_big_thumbnail_progress);
        pdfViewCtrl = new PDFViewCtrl(getActivity(), null);
        // Added at index 0 so the viewer sits beneath the preview, strip, overlay and error
        // layouts in the frame.
        rootLayout.addView(pdfViewCtrl, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findTextOverlay.setPdfViewCtrl(pdfViewCtrl);
        pdfViewCtrl.setToolManager(ToolManagerBuilder.from().build(getActivity(), pdfViewCtrl));
        pdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
        try {
            pdfViewCtrl.setHighlightFields(true);
            // Zoom is kept between 1x and 4x of the relative base zoom.
            pdfViewCtrl.setZoomLimits(PDFViewCtrl.ZoomLimitMode.RELATIVE, 1, 4);
            // A failure in any of these three calls is only logged; the document still opens with
            // whatever settings were applied.
            pdfViewCtrl.setupThumbnails(true, true, true, 400, 20 * 1024 * 1024, 0.5);
        } catch (PDFNetException e) {
            Log.e("SCPDFViewer", "ERROR: " + e.getLocalizedMessage(), e);
        }
        // A tap on the page closes the thumbnail strip if it is open, but never opens it.
        pdfViewCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getVisibility() != View.GONE) {
                    toggleRecyclerView();
                }
            }
        });

        try {
            if (docHolder.openDocument(pdfFile)) {
                pdfViewCtrl.setDoc(docHolder.getDoc());
            } else {
                showError(getString(R.string.scpdfviewer_no_pdf_file));
            }
        } catch (Exception e1) {
            // A throwing open leaves the holder with no document and shows why. The adapter is
            // then never created, and onActiveChanged skips pre-caching.
            Log.e("SCPDFViewer", "ERROR: " + e1.getLocalizedMessage(), e1);
            docHolder.setDoc(null);
            showError(getString(R.string.scpdfviewer_unreadable_pdf_file));
        }

        if (docHolder.getDoc() != null) {
            pageAdapter = new ThumbnailAdapter(this, docHolder.getPageData(),
                    cacheDir, Glide.with(this), thumbWidth, thumbHeight, docHolder);

            // After recreation, the saved page is restored (page 1 if it is absent). The strip
            // gets its adapter at once only when the earlier pre-cache had finished. Otherwise it
            // waits for onComplete in onActiveChanged.
            if (savedInstanceState != null) {
                needsPreCache = savedInstanceState.getBoolean("STATE_NEEDS_PRE_CACHE", true);
                int currentPage = savedInstanceState.getInt("STATE_CURRENT_PAGE", 1);
                pdfViewCtrl.setCurrentPage(currentPage);

                if (!needsPreCache) {
                    recyclerView.setAdapter(pageAdapter);
                }
            }
        }
    }

    /**
     * Hides the loading view so it cannot cover the error, then refreshes the options menu.
     */
    private void showError(String errorMessage) {
        errorLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        TextView errorTextView = (TextView) errorLayout.findViewById(R.id.scpdfviewer_error_text_view);
        errorTextView.setText(errorMessage);
        invalidateOptionsMenu();
    }

    /**
     * Returns true when the library initialized, either with the given key or with an empty key as
     * a fallback. Returns false when there is no activity or when both attempts throw.
     */
    private boolean initPdfNet(String license) {
        if (getActivity() == null) {
            return false;
        }

        // Falls back to initializing without a license key
        try {
            PDFNet.initialize(getActivity(), R.raw.pdfnet, license);
            return true;
        } catch (NoSuchMethodError e) {
            try {
                PDFNet.initialize(getActivity(), R.raw.pdfnet, "");
                return true;
            } catch (Exception exception) {
                Log.e("SCPDFViewer", "Exception", exception);
            }
        } catch (Exception e) {
            try {
                PDFNet.initialize(getActivity(), R.raw.pdfnet, "");
                return true;
            } catch (Exception exception) {
                Log.e("SCPDFViewer", "Exception", exception);
            }
        }
        return false;
    }

    /**
     * Called on page changes, menu selections, search clicks and finger-up. It hides the preview
     * but leaves any running render task in place; loadBigThumbnail cancels that task on the next
     * touch.
     */
    private void resetBigThumbnail() {
        currentPage = -1;
        bigThumbnailProgress.setVisibility(View.GONE);
        bigThumbnailImage.setVisibility(View.GONE);
    }

    private void toggleRecyclerView() {
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Also marks the user as touching, so touches that follow load previews until a page change or
     * finger-up clears the flag.
     */
    @Override
    public void onPreCacheStart() {
        userTouching = true;
        pageChangeIgnored = true;
    }

    @Override
    public void onPageChanged(int pageNumber, int pageCount) {
        if (!pageChangeIgnored) {
            pdfViewCtrl.setCurrentPage(pageNumber + 1);

            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

            // The scroll margin is 2 when the last fully visible position is 4 or less. Otherwise
            // it is half the visible span: with positions 3 to 9 visible it is (9-3)/2 = 3.
            int fixRadius = 2;
            if (lastCompletelyVisibleItemPosition > 4) {
                fixRadius = (lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition) / 2;
            }

            // Scroll the thumbnail strip when the selected page is near either edge
            if (pageNumber == lastCompletelyVisibleItemPosition || pageNumber == lastCompletelyVisibleItemPosition - 1) {
                lastCompletelyVisibleItemPosition = pageNumber + fixRadius;
                if (lastCompletelyVisibleItemPosition > pageCount) {
                    lastCompletelyVisibleItemPosition = pageCount;
                }
                layoutManager.scrollToPosition(lastCompletelyVisibleItemPosition);
            } else if (pageNumber == firstCompletelyVisibleItemPosition || pageNumber == firstCompletelyVisibleItemPosition + 1) {
                firstCompletelyVisibleItemPosition = pageNumber - fixRadius;
                if (firstCompletelyVisibleItemPosition < 0) {
                    firstCompletelyVisibleItemPosition = 0;
                }
                layoutManager.scrollToPosition(firstCompletelyVisibleItemPosition);
            }

            userTouching = false;
            resetBigThumbnail();
        } else {
            pageChangeIgnored = false;
        }
    }

    @Override
    public void onThumbnailTouch(View view, MotionEvent event, int pageNumber) {
        // Finger-up ends the preview first, so the check below does not load a page on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            userTouching = false;
            resetBigThumbnail();
        }

        if (userTouching) {
            loadBigThumbnail(pageNumber);
        }
    }

    /**
     * Returns null when there is no activity or no support action bar; onCreateOptionsMenu then
     * leaves the search item without this view. The listeners below keep the search overlay, the
     * strip and the preview from showing at once.
     */
    public View createSearchView() {
        if (getActivity() == null) {
            return null;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return null;
        }
        searchView = new SearchView(actionBar.getThemedContext());
        searchView.setQueryHint(getString(R.string.scpdfviewer_controls_search));
        searchView.setQuery("", false);

        // Keeps the search field from taking focus by itself when the menu is built.
        searchView.setFocusable(false);

        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Clears the query, hides the overlay and collapses the view in one step, which the
        // default close button does not do on its own.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                findTextOverlay.setVisibility(View.GONE);
                findTextOverlay.g();
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                findTextOverlay.setVisibility(View.GONE);
                // Returning false lets SearchView carry out its default close handling after the
                // overlay is hidden.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search hides the preview and the thumbnail strip so the overlay is the
                // only panel showing.
                resetBigThumbnail();
                if (recyclerView.getVisibility() != View.GONE) {
                    toggleRecyclerView();
                }
                findTextOverlay.setVisibility(View.VISIBLE);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus lost with a blank or whitespace-only query collapses the search back to
                // its icon; a typed query keeps it open.
                if (!hasFocus && searchView.getQuery().toString().trim().length() == 0) {
                    searchView.setIconified(true);
                    findTextOverlay.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchView != null) {
					am.b(getContext(), searchView);
                }
                findTextOverlay.b(query);
                // Returning true marks the submit as handled, so SearchView does not run its
                // default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                findTextOverlay.setSearchQuery(query);
                // Every keystroke updates the overlay's query, and returning false leaves
                // SearchView's own handling in place.
                return false;
            }
        });

        return searchView;
    }

    @Override
    public void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        if (!nativeLoaded || fileMissing) {
            return;
        }

        if (!active) {
            if (preCacheTask != null) {
                preCacheTask.cancel(true);
                preCacheTask = null;
            }

            return;
        }

        if (needsPreCache && docHolder.getDoc() != null && getActivity() != null) {
            String className = PdfViewerFragment.class.getName();
            // Each document gets its own preferences file. For example, "docs/a.pdf" becomes the
            // class name followed by ".docs_a.pdf", since slashes cannot appear in that name.
            String prefsFileName = className + "." + pdfFile.replace('/', '_');
            SharedPreferences preferences = getActivity().getSharedPreferences(prefsFileName, Activity.MODE_PRIVATE);
            preCacheTask = new PreCacheTask(docHolder, cacheDir, pdfFile, preferences, thumbWidth, thumbHeight);
            preCacheTask.setListener(new PreCacheTask.PreCacheListener() {

                @Override
                public void onStart() {
                    if (pdfViewCtrl != null) {
                        // INVISIBLE rather than GONE keeps the viewer's layout size while the
                        // loading view covers it.
                        pdfViewCtrl.setVisibility(View.INVISIBLE);
                    }
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(boolean cancelled) {
                    // A cancelled run leaves needsPreCache true, so the next activation starts
                    // pre-caching again.
                    if (!cancelled) {
                        needsPreCache = false;
                    }

                    if (pdfViewCtrl != null) {
                        pdfViewCtrl.setVisibility(View.VISIBLE);
                    }
                    loadingView.setVisibility(View.GONE);
                    // The strip gets its adapter whether or not the run was cancelled.
                    recyclerView.setAdapter(pageAdapter);
                }

                @Override
                public void onProgress(Integer... values) {
                    // values[0] is the number of pages done so far; the maximum is read again on
                    // each update from the holder's page count.
                    int progress = values[0];
                    int max = docHolder.getPageCount();
                    progressBar.setMax(max);
                    progressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress));
                    progressTotalText.setText(String.valueOf(max));
                }

                @Override
                public void onCancelled() {
                    loadingView.setVisibility(View.GONE);
                }
            });

            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not wait behind other AsyncTasks such as the preview render. The page count is its
            // only argument.
            preCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docHolder.getPageCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the missing-file flag before onCreateView runs, so a recreated fragment
            // shows the error without reading the arguments again.
            fileMissing = savedInstanceState.getBoolean("STATE_FILE_IS_MISSING");
        }
        docHolder = new PdfDocHolder();
        // The search, contents and Next items live in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // No menu is inflated while the library or the file is missing, so none of the item
        // handlers below run in that state.
        if (!nativeLoaded || fileMissing) {
            return;
        }

        inflater.inflate(R.menu.scpdfviewer_menu, menu);

        if (nextPage == null || nextPage.length() == 0) {
            menu.removeItem(R.id.scpdfviewer_menu_next);
        }

        MenuItem searchItem = menu.findItem(R.id.scpdfviewer_menu_search);
        // This local variable hides the searchView field; createSearchView assigns the field
        // itself.
        View searchView = createSearchView();
        if (searchView != null) {
            searchItem.setActionView(searchView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scpdfviewer_fragment, container, false);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.scpdfviewer_framelayout);
        errorLayout = (FrameLayout) rootLayout.findViewById(R.id.scpdfviewer_error_layout);
        findTextOverlay = (FindTextOverlay) rootView.findViewById(R.id.find_text_view);
        loadingView = rootLayout.findViewById(R.id.scpdfviewer_loading_view);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.scpdfviewer_progress_bar);
        progressText = (TextView) rootLayout.findViewById(R.id.scpdfviewer_progress_text);
        progressTotalText = (TextView) rootLayout.findViewById(R.id.scpdfviewer_progress_total_text);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.scpdfviewer_recycler_view);
        // Fixed size lets RecyclerView skip re-laying out the strip when adapter contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Read once when the view is created; loadBigThumbnail uses it to decide how to size the
        // preview render.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        loadDocument(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stopping the background tasks keeps their callbacks from touching views after teardown.
        super.onDestroy();

        if (pdfViewCtrl != null) {
            pdfViewCtrl.destroy();
        }

        if (preCacheTask != null) {
            preCacheTask.cancel(true);
        }

        if (bigThumbnailTask != null) {
            bigThumbnailTask.cancel(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.purgeMemory();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();

        // Any menu action first hides the big preview.
        resetBigThumbnail();

        if (menuItemId == R.id.scpdfviewer_menu_contents) {
            // Clears and collapses search before the strip opens, so the overlay and the strip do
            // not show together.
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            toggleRecyclerView();
            return true;
        }

        if (menuItemId == R.id.scpdfviewer_menu_next) {
            AppConfig.getInstance().openPage(nextPage, this);
            return true;
        }

        if (menuItemId == R.id.action_match_case) {
            // Inverts the item's current checked state, applies it to the overlay, and then stores
            // the new state on the item.
            boolean checked = item.isChecked();
            findTextOverlay.setSearchMatchCase(!checked);
            findTextOverlay.d();
            item.setChecked(!checked);
            return true;
        }

        if (menuItemId == R.id.action_whole_word) {
            boolean checked = item.isChecked();
            findTextOverlay.setSearchWholeWord(!checked);
            findTextOverlay.d();
            item.setChecked(!checked);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pdfViewCtrl != null) {
            pdfViewCtrl.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written only when the viewer was created, so error states that return before
        // creating it save none of these keys.
        if (pdfViewCtrl != null) {
            outState.putInt("STATE_CURRENT_PAGE", pdfViewCtrl.getCurrentPage());
            outState.putBoolean("STATE_NEEDS_PRE_CACHE", needsPreCache);
            outState.putBoolean("STATE_FILE_IS_MISSING", fileMissing);
        }
        super.onSaveInstanceState(outState);
    }

}
