/*
 * Drives the microblog page of MainActivity end to end under Robolectric, against a StandInServer
 * whose dropbox folder holds blogs.json and the article images. Every test begins with a fresh
 * DropboxHelper and with AsyncTasks run on the calling thread, so loads and saves have finished
 * once the main looper is idled. The single test is one ordered story: sign-in, the empty state,
 * sorted listing, writing, opening, sharing and deleting. Each step relies on the rows the earlier
 * steps left. The helpers rebuild the page, lay out its RecyclerView so view holders exist, and
 * read the stored file back as text.
 */
package com.branelor.modules.scmicroblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branelor.MainActivity;
import com.branelor.StandIn;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroBlogPageTest {

    /**
     * Started before and stopped after each test; its folder() holds the dropbox directory the
     * page reads and writes.
     */
    private StandInServer server;
    /**
     * Not created in setUp, so a page opened before the test writes files finds no blogs.json at
     * all.
     */
    private File dropbox;

    /**
     * A new app per test: the Dropbox helper of an earlier one is dropped.
     */
    static void forgetDropbox() throws Exception {
        // The field is private and static, so reflection is the way to null it; getInstance then
        // builds a helper without the token a previous test stored.
        java.lang.reflect.Field instance = DropboxHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Runnable::run makes every AsyncTask execute inline on the caller, so its result is
        // already posted when the test idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Before
    public void setUp() throws Exception {
        forgetDropbox();
        server = StandIn.start();
        dropbox = new File(server.folder(), "dropbox");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a new MainActivity on the blog page, so it reloads whatever is stored at
     * that moment; idling after setup delivers the posted load results before the caller looks at
     * the views.
     */
    private ActivityController<MainActivity> openPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_ID, "blog")).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Plays the user's Dropbox sign-in: the login screen starts Dropbox's web flow, and the browser
     * redirects back with a token.
     */
    private void signIn(Intent login) {
        ActivityController<SCMicroBlogLogin> loginController = Robolectric.buildActivity(SCMicroBlogLogin.class, login).setup();
        // The login screen starts Dropbox's AuthActivity straight away; the test replays that
        // intent itself because Robolectric only records started activities and does not launch
        // them.
        Intent auth = shadowOf(loginController.get()).getNextStartedActivity();
        ActivityController<AuthActivity> authController = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // AuthActivity in turn opens the browser, and its URI carries the state value that the
        // redirect below has to send back for the flow to accept it.
        Uri browser = shadowOf(authController.get()).getNextStartedActivity().getData();
        // newIntent hands the redirect to the waiting AuthActivity as if the browser had come back
        // to the app.
        authController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-branelorsample://1/connect?oauth_token=oauth2:"
                + "&oauth_token_secret=token-1&uid=7&state=" + browser.getQueryParameter("state"))));
        // Pausing and resuming lets the login screen pick up the finished authentication on resume
        // and finish with RESULT_OK.
        loginController.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(loginController.get()).getResultCode());
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, and
     * findViewHolderForAdapterPosition would return null; the fixed 480 by 2000 size must fit
     * every position the test asks for, up to three rows.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scmicroblog_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String title(Activity activity, int position) {
        View row = list(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.scmicroblog_Title)).getText().toString();
    }

    /**
     * Tests only look for substrings in the stored JSON, so the text is read raw rather than
     * parsed.
     */
    private String blogsFile() throws Exception {
        return new String(Files.readAllBytes(new File(dropbox, "blogs.json").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void signedInUsersReadWriteShareAndDeleteArticles() throws Exception {
        MainActivity activity = openPage().get();
        // Without a stored token the page starts the login screen, and the null check proves
        // nothing else was launched.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(SCMicroBlogLogin.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        signIn(login);

        // After sign-in no blogs.json exists yet, so a newly opened page shows its empty view.
        assertEquals(View.VISIBLE, openPage().get().findViewById(R.id.scmicroblog_empty).getVisibility());

        dropbox.mkdirs();
        // The older article comes first in the file, so the listing below proves rows are sorted
        // newest first rather than kept in file order; the image article names p.png, which is
        // placed under image/ and its blogUUID.
        Files.write(new File(dropbox, "blogs.json").toPath(), ("[{\"blogUUID\":\"a1\",\"title\":\"Older\",\"description\":\"First\","
                + "\"type\":\"text\",\"date\":\"2026-01-01\",\"time\":\"09:00:00\"},"
                + "{\"blogUUID\":\"b2\",\"title\":\"Newer\",\"description\":\"Photo\",\"type\":\"image\",\"fileName\":\"p.png\","
                + "\"date\":\"2026-02-01\",\"time\":\"08:00:00\"}]").getBytes(StandardCharsets.UTF_8));
        new File(dropbox, "image/b2").mkdirs();
        // A real PNG from the app's resources, so the image file can be read as a picture.
        Files.copy(new File("src/main/res/drawable/scmicroblog_camera.png").toPath(), new File(dropbox, "image/b2/p.png").toPath());
        ActivityController<MainActivity> controller = openPage();
        activity = controller.get();
        assertEquals("Newer", title(activity, 0));
        assertEquals("Older", title(activity, 1));

        activity.findViewById(R.id.scmicrblog_newArticle).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        SCMicroBlogEditActivity editor = Robolectric.buildActivity(SCMicroBlogEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.scmicroblog_edit_title)).setText("Today");
        ((EditText) editor.findViewById(R.id.scmicroblog_edit_description)).setText("Hello");
        editor.findViewById(R.id.scmicroblog_edit_save).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric does not pass results between separately built activities, so the editor's
        // result is fed back to the page by hand.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The new article goes to the top, the list grows from two rows to three, and the file on
        // disk is rewritten to include it.
        assertEquals("Today", title(activity, 0));
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertTrue(blogsFile().contains("\"title\":\"Today\""));

        // Position 1 now holds Newer, since Today took position 0.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        SCMicroBlogShowActivity article = Robolectric.buildActivity(SCMicroBlogShowActivity.class, show).setup().get();
        assertEquals("Newer", ((TextView) article.findViewById(R.id.scmicroblog_show_title)).getText().toString());

        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scmicroblog_Share).performClick();
        ShadowLooper.idleMainLooper();
        // The started activity is a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the description followed by a link to the image served by the
        // StandInServer under content/ with the same image/b2/p.png path as on disk.
        assertTrue(text, text.startsWith("Photo \n https://localhost:" + server.port() + "/content/image/b2/p.png"));
        // Sharing the same row again must give identical text, so the link stays the same across
        // shares.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scmicroblog_Share).performClick();
        ShadowLooper.idleMainLooper();
        Intent sharedAgain = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, sharedAgain.getStringExtra(Intent.EXTRA_TEXT));

        // Rows are now Today, Newer, Older; removing position 1 drops Newer and leaves Today in
        // the file.
        deleteRow(activity, 1);
        assertTrue(blogsFile().contains("\"title\":\"Today\""));
        // Today now sits at 0 and Older at 1; deleting position 0 removes Today and keeps a1.
        deleteRow(activity, 0);
        assertTrue(blogsFile().contains("\"a1\""));
        assertFalse(blogsFile().contains("\"title\":\"Today\""));
        // The last row, Older, goes too; the file keeps neither article, and the image of b2 has
        // left the disk along with its article.
        deleteRow(activity, 0);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertFalse(blogsFile().contains("\"b2\""));
        assertFalse(blogsFile().contains("\"a1\""));
        assertFalse(new File(dropbox, "image/b2/p.png").exists());
    }

    private static void deleteRow(MainActivity activity, int position) {
        // A long click opens the delete confirmation as a DialogFragment; executing pending
        // transactions attaches it so findFragmentByTag can see it.
        list(activity).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The dialog is looked up under SCMicroBlogVideoActivity's simple name, the tag the page
        // gives it.
        AlertDialog dialog = (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SCMicroBlogVideoActivity.class.getSimpleName())).getDialog();
        // The positive button confirms, and idling then delivers the deletion's save before the
        // caller checks the file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
