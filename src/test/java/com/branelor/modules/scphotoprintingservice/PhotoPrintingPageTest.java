/*
 * Walks one photo order through the printing page, from an empty order to a paid and sent one,
 * against a StandInServer that keeps sent orders in its folder. setUp runs AsyncTasks inline and
 * opens the prints page. The test stops and restarts the server to force failures, recreates the
 * activity in mid-flow to check the page survives it, and corrupts the saved image list once. The
 * order id from ChargeStorage ties the photo list, the stored charge response and the sent order
 * together, and the test expects it to change only after the order is done.
 */
package com.branelor.modules.scphotoprintingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.branelor.AppConfig;
import com.branelor.MainActivity;
import com.branelor.StandIn;
import com.branelor.modules.scphotoprintingservice.util.ChargeStorage;
import com.branelor.modules.scphotoprintingservice.util.ImageListParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoPrintingPageTest {

    private StandInServer server;
    /**
     * Kept so the test can recreate the activity; the activity field has to be fetched again after
     * each recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StandIn.start();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.PAGE_ID, "prints")).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles first so a dialog posted by the last action is showing; ShadowAlertDialog returns the
     * most recent one shown, so a step that opens none would yield an earlier dialog.
     */
    private AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * A real PNG from the app's resources, copied for every photo the test adds.
     */
    private static final File PHOTO = new File("src/main/res/drawable/scphotoprintingservice_cover_placeholder.png");

    /**
     * Files.copy refuses an existing target, so each call within a test needs a different name.
     */
    private void addFromGallery(String name) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        Files.copy(PHOTO.toPath(), photo.toPath());
        pick(Uri.fromFile(photo));
    }

    private void pick(Uri picked) {
        shadowOf(activity).clickMenuItem(R.id.scphotoprintingservice_add);
        // The add menu shows a chooser in which item 1 is the gallery, while item 0, used further
        // down, is the camera.
        shadowOf(dialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery result is handed back with the picked URI as its data, as a gallery app
        // would return it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
    }

    private void send() {
        activity.findViewById(R.id.scphotoprintingservice_btn_send_request).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void photosArePaidForAndOrdered() throws Exception {
        activity.findViewById(R.id.btnSendMessage).performClick();
        // Sending with no photos is refused with the minimum-count alert.
        assertEquals("You can't send less than 1 photo(s)", dialogMessage());

        addFromGallery("beach.png");
        addFromGallery("harbour.png");
        Uri unreadable = Uri.parse("content://media/external/images/media/7");
        // This stream yields 2000 bytes of value 1 and throws on the 2001st read, so the picture
        // fails part way through reading.
        shadowOf(activity.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            private int read;

            @Override
            public int read() throws IOException {
                if (read++ < 2000) {
                    return 1;
                }
                throw new IOException("Unreadable");
            }
        });
        pick(unreadable);
        // The photo list of the current order is stored under this id; the unreadable pick added
        // nothing, which leaves the two gallery photos.
        String orderId = ChargeStorage.getCurrentOrderId(activity, "prints");
        assertEquals(2, ImageListParser.loadImages(orderId).size());

        // With the permission granted, the camera item starts the capture straight away and not a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).clickMenuItem(R.id.scphotoprintingservice_add);
        shadowOf(dialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is recreated while the camera is out, so the page has to find the pending
        // photo again in the new instance.
        controller.recreate();
        activity = controller.get();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path begins with /photos/, and the rest names the file under the
        // external files directory, where the test writes the photo the camera would have taken.
        Files.copy(PHOTO.toPath(), new File(activity.getExternalFilesDir(null), output.getPath().substring("/photos/".length())).toPath());
        // The result carries no data, so the page must rely on the location it gave in
        // EXTRA_OUTPUT.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The grid and the stored list both hold three photos, and the stored path at index 1
        // points at a file that exists.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, ImageListParser.loadImages(orderId).size());
        assertTrue(new File(ImageListParser.loadImages(orderId).get(1).path).exists());

        // Clicking the second cell opens the pager at item 1; back then closes the pager but not
        // the activity.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.scphotoprintingservice_pager)).getCurrentItem());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(activity.findViewById(R.id.scphotoprintingservice_pager));

        activity.findViewById(R.id.btnSendMessage).performClick();
        ShadowLooper.idleMainLooper();
        // The payment form validates first; with every field empty, the alert includes the missing
        // card number among its messages.
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        assertTrue(dialogMessage().contains("Enter the card number."));

        // Card fields are filled in, and the spinner selections below pick month index 3 and year
        // index 2.
        type(R.id.scphotoprintingservice_payment_txt_card_nr, "4111111111111111");
        type(R.id.scphotoprintingservice_payment_txt_card_code, "123");
        ((Spinner) activity.findViewById(R.id.scphotoprintingservice_payment_txt_card_month)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.scphotoprintingservice_payment_txt_card_year)).setSelection(2);
        type(R.id.scphotoprintingservice_payment_txt_card_fname, "Ada");
        type(R.id.scphotoprintingservice_payment_txt_card_lname, "Lovelace");
        // With the server down the payment fails with the generic error; once restarted, the
        // server declines payments until setPaying is turned on.
        server.stop();
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        assertEquals("Unexpected Error", dialogMessage());
        server = StandIn.start();
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        assertEquals("The card was declined: this billing server takes no payments", dialogMessage());

        server.setPaying(true);
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        // The positive button of the payment dialog confirms; the charge response is saved under
        // the order id plus _chargeResponse and keeps the first name typed on the card.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ada", ChargeStorage.getChargeData(activity, orderId + "_chargeResponse", "prints").getString("user_first_name"));

        type(R.id.scphotoprintingservice_txt_name, "Ada Lovelace");
        type(R.id.scphotoprintingservice_txt_email, "ada@example");
        type(R.id.scphotoprintingservice_txt_number, "555 0100");
        type(R.id.scphotoprintingservice_txt_to_address, "12 St James's Square, London");
        type(R.id.scphotoprintingservice_txt_letter_message, "Glossy, please");
        activity.findViewById(R.id.scphotoprintingservice_btn_send_request).performClick();
        // An address with no dot in its domain is refused, and each error line in the message ends
        // with a newline.
        assertEquals("The e-mail is not valid.\n", dialogMessage());

        type(R.id.scphotoprintingservice_txt_email, "ada@example.org");
        server.stop();
        // The send task is captured rather than run, so it finishes only after recreate has
        // replaced the activity that started it. Running it then must leave the new activity
        // working, and its own send fails while the server is down.
        List<Runnable> sending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        send();
        controller.recreate();
        activity = controller.get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sending.get(0).run();
        ShadowLooper.idleMainLooper();
        send();
        assertEquals("Unexpected Error", dialogMessage());

        server = StandIn.start();
        File imageList = new File(AppConfig.getInstance().getStorageDir(), "pps/" + orderId + "/images.json");
        byte[] images = Files.readAllBytes(imageList.toPath());
        // The image list is cut down to an unfinished JSON array, so the send fails while reading
        // it; the saved bytes are written back afterwards.
        Files.write(imageList.toPath(), "[{".getBytes(StandardCharsets.UTF_8));
        send();
        assertEquals("Unexpected Error", dialogMessage());
        Files.write(imageList.toPath(), images);

        send();
        assertEquals("Thank you! Your order is on its way.", dialogMessage());
        // The server keeps the first order in orders/1, where fields.txt holds the form fields and
        // the stored charge response; the test expects four entries in that folder.
        File order = new File(server.folder(), "orders/1");
        String fields = new String(Files.readAllBytes(new File(order, "fields.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(fields.contains("email: ada@example.org"));
        assertTrue(fields, fields.contains("\"user_last_name\":\"Lovelace\""));
        assertEquals(4, order.list().length);

        // Confirming success empties the grid, starts a new order id and shows the send button
        // again; with no pager open, back now finishes the activity.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(!orderId.equals(ChargeStorage.getCurrentOrderId(activity, "prints")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSendMessage).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
