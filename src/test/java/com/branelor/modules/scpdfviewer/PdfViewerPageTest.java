/*
 * Exercises the PDF viewer page under Robolectric with AsyncTasks run inline. The main test opens
 * the guide page and follows thumbnail caching, the page strip, search with its match-case and
 * whole-word options, and the next-page menu item, all on one activity. The other tests build a
 * page from hand-made attributes through ModuleDelegate to reach the error screen and the
 * licence-key fallback.
 */
package com.branelor.modules.scpdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branelor.AppConfig;
import com.branelor.MainActivity;
import com.branelor.PageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerPageTest {

    /**
     * Set by each test, either by opening a configured page or through showPdfPage; page() and the
     * assertions read from it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The frame layout's first child is the view of the page being shown; the tests read its text
     * to learn which page that is.
     */
    private View page() {
        return ((FrameLayout) activity.findViewById(R.id.scpdfviewer_framelayout)).getChildAt(0);
    }

    /**
     * Submitting the query runs the search at once, and the returned text tells which page the
     * search moved to.
     */
    private String search(Menu menu, String query) {
        ((SearchView) menu.findItem(R.id.scpdfviewer_menu_search).getActionView()).setQuery(query, true);
        return text(page());
    }

    @Test
    public void theGuideOpensCachesThumbnailsChangesPagesAndSearches() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.PAGE_ID, "guide")).setup().get();
        ShadowLooper.idleMainLooper();

        // Progress and total both read 3 once all three thumbnails are made, and the last one is
        // cached as 3.png in a thumbnail folder named after the file.
        assertEquals("3", text(activity.findViewById(R.id.scpdfviewer_progress_text)));
        assertEquals("3", text(activity.findViewById(R.id.scpdfviewer_progress_total_text)));
        assertTrue(new File(AppConfig.getInstance().getDataDirectory() + "/SCPDFViewer/pdfviewer/Thumbnails/guide.pdf/3.png").exists());
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.scpdfviewer_recycler_view);
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("Page 1 of 3", text(page()));

        // Laid out so view holders exist; clicking the third thumbnail, position 2, jumps from
        // page 1 to page 3.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 200);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Page 3 of 3", text(page()));

        Menu menu = shadowOf(activity).getOptionsMenu();
        // From page 3, the first search for harbour lands on page 2 and repeating it moves on to
        // page 3, so a repeated query steps to the next match.
        assertEquals("Page 2 of 3", search(menu, "harbour"));
        assertEquals("Page 3 of 3", search(menu, "harbour"));
        // Turning match case on reruns the search, which shows page 2, and searching again stays
        // there instead of moving on to page 3.
        shadowOf(activity).clickMenuItem(R.id.action_match_case);
        assertEquals("Page 2 of 3", text(page()));
        assertEquals("Page 2 of 3", search(menu, "harbour"));
        // Match case goes off and whole word goes on; harb is only the start of a word, so nothing
        // matches and the find bar reports it.
        shadowOf(activity).clickMenuItem(R.id.action_match_case);
        shadowOf(activity).clickMenuItem(R.id.action_whole_word);
        search(menu, "harb");
        assertEquals("No matches for \"harb\"", text(activity.findViewById(R.id.find_text_view)));

        // The next menu item starts MainActivity again, with alarms as the page id.
        shadowOf(activity).clickMenuItem(R.id.scpdfviewer_menu_next);
        assertEquals("alarms", shadowOf(activity).getNextStartedActivity().getStringExtra(MainActivity.PAGE_ID));
    }

    private void showPdfPage(String pdfFile, String licenseKey) {
        // A plain MainActivity is built, then the PDF fragment is made by ModuleDelegate from
        // these attributes and committed with commitNow, so it is in place before the looper is
        // idled.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("id", "other");
        attributes.put("type", "pdf");
        attributes.put("pdffile", pdfFile);
        attributes.put("pdftronLicenseKey", licenseKey);
        com.branelor.FragmentInfo info = new ModuleDelegate().getPageFragmentInfo(activity, new PageInfo(attributes));
        activity.getSupportFragmentManager().beginTransaction().replace(com.branelor.R.id.main_content,
                android.support.v4.app.Fragment.instantiate(activity, info.getClassName(), info.getArguments())).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aMissingOrUnreadableFileShowsTheErrorScreen() {
        // A file name that does not exist gives the missing message, while app.xml exists but is
        // not a PDF and gives the unreadable one.
        showPdfPage("missing.pdf", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scpdfviewer_error_layout).getVisibility());
        assertEquals("The PDF file of this page is missing", text(activity.findViewById(R.id.scpdfviewer_error_text_view)));

        showPdfPage("app.xml", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scpdfviewer_error_layout).getVisibility());
        assertEquals("The PDF file of this page can't be read", text(activity.findViewById(R.id.scpdfviewer_error_text_view)));
    }

    @Test
    public void aRefusedLicenceKeyFallsBackToNoKey() {
        // With a key that is refused, the page still renders its first page and the error layout
        // stays hidden.
        showPdfPage("guide.pdf", "some-key");
        assertEquals("Page 1 of 3", text(page()));
        assertEquals(View.GONE, activity.findViewById(R.id.scpdfviewer_error_layout).getVisibility());
    }
}
