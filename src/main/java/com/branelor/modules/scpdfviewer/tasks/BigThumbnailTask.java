/*
 * Renders a single page to a bitmap on a background thread. It reports onStart before rendering
 * and onReady with the bitmap after, both on the main thread.
 */
package com.branelor.modules.scpdfviewer.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.branelor.modules.scpdfviewer.PdfDocHolder;
import com.pdftron.pdf.PDFDraw;

/**
 * Renders one page for the big preview: execute(page) at its default size, or
 * execute(page, width, height). Pages are counted from 0 here, as in the thumbnail strip.
 */
public class BigThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {

    /**
     * Used for a side when no size is given or the given size is 0 or less.
     */
    private static final int DEFAULT_SIZE = 800;

    public interface BigThumbnailListener {
        void onStart();

        void onReady(Bitmap bitmap);
    }

    private final PdfDocHolder docHolder;
    /**
     * Must be set before execute, since onPreExecute and onPostExecute call it without a null
     * check.
     */
    private BigThumbnailListener listener;

    public BigThumbnailTask(PdfDocHolder docHolder) {
        this.docHolder = docHolder;
    }

    public void setListener(BigThumbnailListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // A size is read only when all three parameters are given; execute(3, 600) uses 800 for
        // both sides, and execute(3, 0, 600) gives 800 by 600.
        int width = params.length > 2 && params[1] > 0 ? params[1] : DEFAULT_SIZE;
        int height = params.length > 2 && params[2] > 0 ? params[2] : DEFAULT_SIZE;
        PDFDraw draw = new PDFDraw();
        draw.setImageSize(width, height, true);
        // The +1 maps the 0-based index to the document's numbering, so execute(0) renders page 1.
        return draw.getBitmap(docHolder.getDoc().getPage(params[0] + 1));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onReady(bitmap);
    }
}
