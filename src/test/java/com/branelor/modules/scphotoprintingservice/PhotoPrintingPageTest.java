package com.branelor.modules.scphotoprintingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoPrintingPageTest {

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.PAGE_ID, "prints")).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void addFromGallery(String name) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        Files.copy(new File("src/main/res/drawable/scphotoprintingservice_cover_placeholder.png").toPath(), photo.toPath());
        shadowOf(activity).clickMenuItem(R.id.scphotoprintingservice_add);
        shadowOf(dialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void photosArePaidForAndOrdered() throws Exception {
        activity.findViewById(R.id.btnSendMessage).performClick();
        assertEquals("You can't send less than 1 photo(s)", dialogMessage());

        addFromGallery("beach.png");
        addFromGallery("harbour.png");
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        String orderId = ChargeStorage.getCurrentOrderId(activity, "prints");
        assertEquals(2, ImageListParser.loadImages(orderId).size());
        assertTrue(new File(ImageListParser.loadImages(orderId).get(1).path).exists());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.scphotoprintingservice_pager)).getCurrentItem());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(activity.findViewById(R.id.scphotoprintingservice_pager));

        activity.findViewById(R.id.btnSendMessage).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        assertTrue(dialogMessage().contains("Enter the card number."));

        type(R.id.scphotoprintingservice_payment_txt_card_nr, "4111111111111111");
        type(R.id.scphotoprintingservice_payment_txt_card_code, "123");
        ((Spinner) activity.findViewById(R.id.scphotoprintingservice_payment_txt_card_month)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.scphotoprintingservice_payment_txt_card_year)).setSelection(2);
        type(R.id.scphotoprintingservice_payment_txt_card_fname, "Ada");
        type(R.id.scphotoprintingservice_payment_txt_card_lname, "Lovelace");
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        assertEquals("The card was declined: this billing server takes no payments", dialogMessage());

        server.setPaying(true);
        activity.findViewById(R.id.scphotoprintingservice_btn_pay).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ada", ChargeStorage.getChargeData(activity, orderId + "_chargeResponse", "prints").getString("user_first_name"));

        type(R.id.scphotoprintingservice_txt_name, "Ada Lovelace");
        type(R.id.scphotoprintingservice_txt_email, "ada@example");
        type(R.id.scphotoprintingservice_txt_number, "555 0100");
        type(R.id.scphotoprintingservice_txt_to_address, "12 St James's Square, London");
        type(R.id.scphotoprintingservice_txt_letter_message, "Glossy, please");
        activity.findViewById(R.id.scphotoprintingservice_btn_send_request).performClick();
        assertEquals("The e-mail is not valid.\n", dialogMessage());

        type(R.id.scphotoprintingservice_txt_email, "ada@example.org");
        activity.findViewById(R.id.scphotoprintingservice_btn_send_request).performClick();
        assertEquals("Thank you! Your order is on its way.", dialogMessage());
        File order = new File(server.folder(), "orders/1");
        String fields = new String(Files.readAllBytes(new File(order, "fields.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(fields.contains("email: ada@example.org"));
        assertTrue(fields, fields.contains("\"user_last_name\":\"Lovelace\""));
        assertEquals(3, order.list().length);

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(!orderId.equals(ChargeStorage.getCurrentOrderId(activity, "prints")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSendMessage).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
