/*
 * Checks three rules of the photo printing module without driving a whole order: e-mail
 * validation, how long an order id lasts in ChargeStorage, and the alert for too many photos. Each
 * test works against the Robolectric application.
 */
package com.branelor.modules.scphotoprintingservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.branelor.MainActivity;
import com.branelor.modules.scphotoprintingservice.mosaic.ImgMetadata;
import com.branelor.modules.scphotoprintingservice.util.ChargeStorage;
import com.branelor.modules.scphotoprintingservice.util.ImageListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoPrintingRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emailsMustHaveAUserAndADomain() {
        SendEmailFragment form = new SendEmailFragment();
        // Plus tags, several domain parts and a bracketed IP literal pass; a domain without a dot,
        // a space in the local part or an empty local part fail.
        assertTrue(form.isValidEmail("ada.lovelace+prints@example.co.uk"));
        assertTrue(form.isValidEmail("ada@[192.168.0.1]"));
        assertFalse(form.isValidEmail("ada@example"));
        assertFalse(form.isValidEmail("ada example@example.org"));
        assertFalse(form.isValidEmail("@example.org"));
    }

    @Test
    public void anOrderKeepsItsIdUntilPaidAndSent() {
        // Marking the order complete alone keeps the id, and so does finishing it alone; only once
        // it has been finished and then marked complete does a new id appear.
        String first = ChargeStorage.getCurrentOrderId(app, "prints");
        ChargeStorage.setOrderComplete(app, true);
        assertEquals(first, ChargeStorage.getCurrentOrderId(app, "prints"));
        ChargeStorage.finishOrder(app, "prints");
        assertEquals(first, ChargeStorage.getCurrentOrderId(app, "prints"));
        ChargeStorage.setOrderComplete(app, true);
        assertNotEquals(first, ChargeStorage.getCurrentOrderId(app, "prints"));
        // Charge data under an unknown key comes back empty rather than failing.
        assertEquals(0, ChargeStorage.getChargeData(app, "none", "prints").length());
    }

    @Test
    public void sendingMorePhotosThanThePageTakesAlerts() throws Exception {
        String orderId = ChargeStorage.getCurrentOrderId(app, "prints");
        ArrayList<ImgMetadata> images = new ArrayList<>();
        // Six entries, one more than the limit of five named in the alert; only each entry's path
        // is set.
        for (int i = 0; i < 6; i++) {
            ImgMetadata image = new ImgMetadata();
            image.path = ImageListParser.createImagePath(orderId, false);
            images.add(image);
        }
        ImageListParser.saveImages(orderId, images);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_ID, "prints")).setup().get();
        // Sending with six photos stored for the current order raises the limit alert instead of
        // moving on.
        activity.findViewById(R.id.btnSendMessage).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Images maximum limit of 5 exceeded! You can remove your existing images and then add new ones!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
