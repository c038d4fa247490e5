package com.branelor.modules.scpdfviewer.tasks;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pdftron.pdf.Page;

/**
 * Draws a page as a plain white bitmap of its proportions, fitted into the given size.
 */
class PageRenderer {

    static Bitmap render(Page page, int maxWidth, int maxHeight) {
        double scale = Math.min(maxWidth / page.getPageWidth(), maxHeight / page.getPageHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.round(page.getPageWidth() * scale)),
                Math.max(1, (int) Math.round(page.getPageHeight() * scale)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
