/*
 * Shows a simple titled alert with one OK button that just closes it.
 */
package com.branelor.modules.scphotoprintingservice.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    public static void showAlert(Activity activity, String title, String message) {
        // A null activity, as when the screen has gone, shows nothing instead of throwing.
        if (activity != null) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
