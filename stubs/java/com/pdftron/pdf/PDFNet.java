/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf;

import android.content.Context;

import com.pdftron.common.PDFNetException;

/**
 * The SDK's start and its licence check. Without a key it runs in demo mode, as the SDK does; no
 * key can be checked here, so any key is refused.
 */
public class PDFNet {

    public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
        if (licenseKey != null && !licenseKey.isEmpty()) {
            throw new PDFNetException("The license key is not valid");
        }
    }
}
