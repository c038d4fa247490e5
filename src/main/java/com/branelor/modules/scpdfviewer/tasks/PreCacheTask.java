/*
 * Renders pages 1 to the given count to PNG files in the cache folder with one PDFDraw at a fixed
 * size. A page is skipped when both its preferences flag and its file exist. It publishes each
 * finished page number and ends with onComplete(false), or on cancel with onCancelled then
 * onComplete(true). ThumbnailAdapter reads the files through the shared thumbnail() naming.
 */
package com.branelor.modules.scpdfviewer.tasks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.branelor.modules.scpdfviewer.PdfDocHolder;
import com.pdftron.pdf.PDFDraw;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders each page's thumbnail into the cache folder (page number + ".png"), once: a page done
 * is remembered in the preferences. Reports the pages done so far.
 */
public class PreCacheTask extends AsyncTask<Integer, Integer, Void> {

    public interface PreCacheListener {
        void onStart();

        /**
         * cancelled is true only when the task was cancelled before finishing.
         */
        void onComplete(boolean cancelled);

        /**
         * Each value is a page number from 1 that has just been handled.
         */
        void onProgress(Integer... values);

        void onCancelled();
    }

    private final PdfDocHolder docHolder;
    private final String cacheDir;
    private final String pdfFile;
    private final SharedPreferences preferences;
    private final int width;
    private final int height;
    /**
     * Required before execute; every callback uses it without a null check.
     */
    private PreCacheListener listener;

    public PreCacheTask(PdfDocHolder docHolder, String cacheDir, String pdfFile, SharedPreferences preferences,
                        int width, int height) {
        this.docHolder = docHolder;
        this.cacheDir = cacheDir;
        this.pdfFile = pdfFile;
        this.preferences = preferences;
        this.width = width;
        this.height = height;
    }

    public void setListener(PreCacheListener listener) {
        this.listener = listener;
    }

    /**
     * Shared file naming, so page 3 is "3.png" in the cache folder.
     */
    public static File thumbnail(String cacheDir, int pageNumber) {
        return new File(cacheDir, pageNumber + ".png");
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Integer... pageCount) {
        // Creates the folder if needed; its result is not checked.
        new File(cacheDir).mkdirs();
        PDFDraw draw = new PDFDraw();
        draw.setImageSize(width, height, true);
        // pageCount[0] is the number of pages; cancellation is checked between pages, so the page
        // in progress still finishes.
        for (int page = 1; page <= pageCount[0] && !isCancelled(); page++) {
            // The flag key joins the PDF name and the page, for example "guide.pdf.3", so
            // documents sharing the preferences don't mix.
            String key = pdfFile + "." + page;
            File file = thumbnail(cacheDir, page);
            // Both are checked: a page is redrawn if it was never flagged or if its file has since
            // been deleted while the flag remains.
            if (!preferences.getBoolean(key, false) || !file.exists()) {
                Bitmap bitmap = draw.getBitmap(docHolder.getDoc().getPage(page));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // The flag is written only after the PNG was written without an exception, so
                    // a failed page is retried on the next run.
                    preferences.edit().putBoolean(key, true).apply();
                } catch (IOException e) {
                    Log.e("SCPDFViewer", "Thumbnail not cached: " + file, e);
                }
            }
            // Published for skipped and failed pages too, so progress always reaches the page
            // count unless cancelled.
            publishProgress(page);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onComplete(false);
    }

    @Override
    protected void onCancelled(Void result) {
        // Called before onComplete(true), so the listener sees the cancel before the end.
        listener.onCancelled();
        listener.onComplete(true);
    }
}
