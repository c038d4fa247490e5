/*
 * Checks two rules of the microblog page: articles are listed by date and then by time, newest
 * first, and a failed load is reported in a toast. openPage resets DropboxHelper and hands it a
 * token directly, so the page loads articles without going through the login screen.
 */
package com.branelor.modules.scmicroblog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelor.MainActivity;
import com.branelor.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroBlogRulesTest {

    /**
     * Builds one text article as JSON; the uuid doubles as the title, so each row can be told
     * apart by its title.
     */
    private static String article(String uuid, String date, String time) {
        return "{\"blogUUID\":\"" + uuid + "\",\"title\":\"" + uuid + "\",\"type\":\"text\",\"date\":\"" + date
                + "\",\"time\":\"" + time + "\"}";
    }

    private MainActivity openPage() throws Exception {
        MicroBlogPageTest.forgetDropbox();
        DropboxHelper.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("token-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_ID, "blog")).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void articlesListNewestDateFirstThenNewestTime() throws Exception {
        StandInServer server = StandIn.start();
        File dropbox = new File(server.folder(), "dropbox");
        dropbox.mkdirs();
        // File order is morning, older, evening. Sorting by date first puts the two articles on
        // the later date ahead of older, even though older has the latest clock time. Within that
        // date evening beats morning, giving evening, morning, older.
        Files.write(new File(dropbox, "blogs.json").toPath(), ("[" + article("morning", "2026-01-01", "09:00:00") + ","
                + article("older", "2025-12-31", "23:00:00") + "," + article("evening", "2026-01-01", "18:00:00") + "]")
                .getBytes(StandardCharsets.UTF_8));
        RecyclerView list = (RecyclerView) openPage().findViewById(R.id.scmicroblog_list);
        // Measured and laid out so that view holders exist for positions 0 to 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        String[] expected = {"evening", "morning", "older"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.scmicroblog_Title)).getText().toString());
        }
        server.stop();
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        // A server started and stopped at once leaves nothing answering, so the page's load fails
        // and it shows the toast.
        StandIn.start().stop();
        openPage();
        assertEquals("The server could not be reached", ShadowToast.getTextOfLatestToast());
    }
}
