/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Gives a page as a plain white bitmap of the image size, of the page's proportions when the
 * aspect ratio is kept: the page's content is not rendered.
 */
public class PDFDraw {

    private int width;
    private int height;
    private boolean preserveAspectRatio;

    public void setImageSize(int width, int height, boolean preserveAspectRatio) {
        this.width = width;
        this.height = height;
        this.preserveAspectRatio = preserveAspectRatio;
    }

    public Bitmap getBitmap(Page page) {
        double scaleX = width / page.getPageWidth();
        double scaleY = height / page.getPageHeight();
        if (preserveAspectRatio) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.round(page.getPageWidth() * scaleX)),
                Math.max(1, (int) Math.round(page.getPageHeight() * scaleY)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
