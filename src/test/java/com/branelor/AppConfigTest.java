/*
 * Robolectric tests of MainActivity's navigation: the first page and options menu it shows,
 * switching pages from the menu, and where App.settings.openUrl sends a page URL versus any other
 * URL.
 */
package com.branelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.branelor.modules.scalarm.ui.AlarmListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void mainActivityShowsTheFirstPageAndReachesEveryPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Map", activity.getTitle().toString());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // One menu item per configured page; item 1 is the "Alarms" page.
        assertEquals(App.settings.getPages().size(), menu.size());
        assertEquals("Alarms", menu.getItem(1).getTitle().toString());

        activity.onOptionsItemSelected(menu.getItem(1));
        // Applies the fragment change the menu selection committed, so the title and fragment
        // checks see it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Alarms", activity.getTitle().toString());
        assertEquals("alarms", activity.getIntent().getStringExtra(MainActivity.PAGE_ID));
        assertEquals(AlarmListFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
    }

    @Test
    public void pageUrlsOpenThePageAndOtherUrlsAViewer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the headless fragment at once, giving openUrl a fragment with an
        // activity to start from.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        App.settings.openUrl(App.settings.getPageUrl("map"), fragment);
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each URL is
        // checked against the intent it caused.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("map", page.getStringExtra(MainActivity.PAGE_ID));

        App.settings.openUrl("https://example.org/a", fragment);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/a", web.getDataString());
    }
}
