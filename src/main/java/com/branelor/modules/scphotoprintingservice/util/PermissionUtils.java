/*
 * Helpers for Android runtime permissions, plus a dialog that explains a denied permission and can
 * close its screen.
 */
package com.branelor.modules.scphotoprintingservice.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Runtime permissions.
 */
public class PermissionUtils {

    public static boolean needsRuntimePermissions() {
        // API level 23 is where permissions started being granted at run time.
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Asks for the permission; when the user denied it before, first explains why with the
     * rationale (messages[0]), then toasts that it is required (messages[1]).
     */
    public static void requestPermission(Fragment fragment, int requestCode, String permission, int[] messages) {
        // True only when the user denied the permission before without opting out of being asked;
        // then both message resources are toasted, after which the system request follows. The
        // result arrives in the fragment's onRequestPermissionsResult with this requestCode.
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            Toast.makeText(fragment.getActivity(), messages[0], Toast.LENGTH_LONG).show();
            Toast.makeText(fragment.getActivity(), messages[1], Toast.LENGTH_LONG).show();
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public static boolean isGranted(String[] permissions, int[] grantResults, String permission) {
        // Walks the parallel arrays up to the shorter length and answers for the first entry
        // naming the permission. An absent permission, or empty arrays as from a cancelled
        // request, gives false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission)) {
                return grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Tells the user what a denied permission stops; it can close the screen.
     */
    public static class PermissionDialog extends DialogFragment {

        private static final String FINISH_ACTIVITY = "finish";
        private static final String MESSAGE = "message";

        public static PermissionDialog newInstance(boolean finishActivity, int message) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(FINISH_ACTIVITY, finishActivity);
            arguments.putInt(MESSAGE, message);
            PermissionDialog dialog = new PermissionDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message is a string resource id kept in the arguments, so the dialog can be
            // rebuilt the same after recreation.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getInt(MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            super.onDismiss(dialog);
            // Runs on any dismissal, OK or back, and only while still attached to an activity.
            if (getArguments().getBoolean(FINISH_ACTIVITY) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
