/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.tools.ToolManager;

/**
 * The page view: a plain view that shows which page of the document is current.
 */
public class PDFViewCtrl extends TextView {

    public enum PagePresentationMode {
        SINGLE
    }

    public enum ZoomLimitMode {
        RELATIVE
    }

    private PDFDoc doc;
    private int currentPage = 1;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.DKGRAY);
    }

    public void setToolManager(ToolManager toolManager) {
    }

    public void setPagePresentationMode(PagePresentationMode mode) {
    }

    public void setHighlightFields(boolean highlight) throws PDFNetException {
    }

    public void setZoomLimits(ZoomLimitMode mode, double minimum, double maximum) throws PDFNetException {
    }

    public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean useDiskCache,
                                int maxSideSize, long maxAbsoluteCacheSize, double maxPercentageCacheSize)
            throws PDFNetException {
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        this.doc = doc;
        setCurrentPage(1);
    }

    public PDFDoc getDoc() {
        return doc;
    }

    /**
     * Shows the page with this number, from 1; false when there is none.
     */
    public boolean setCurrentPage(int pageNumber) {
        if (doc == null || pageNumber < 1 || pageNumber > doc.getPageCount()) {
            return false;
        }
        currentPage = pageNumber;
        setText("Page " + pageNumber + " of " + doc.getPageCount());
        return true;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        doc = null;
    }

    public void purgeMemory() {
    }
}
