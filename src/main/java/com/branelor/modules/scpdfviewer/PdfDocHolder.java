package com.branelor.modules.scpdfviewer;

import com.branelor.AppConfig;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's document, opened from the app's assets.
 */
public class PdfDocHolder {

    private PDFDoc doc;

    /**
     * Opens the PDF of that asset path; false when the app has no such file.
     */
    public boolean openDocument(String path) throws PDFNetException, IOException {
        InputStream stream = AppConfig.getInstance().openResource(path);
        if (stream == null) {
            return false;
        }
        try {
            doc = new PDFDoc(stream);
        } finally {
            stream.close();
        }
        return true;
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
    }

    public int getPageCount() {
        return doc != null ? doc.getPageCount() : 0;
    }

    /**
     * The page numbers, from 1.
     */
    public List<Integer> getPageData() {
        List<Integer> pages = new ArrayList<>();
        for (int page = 1; page <= getPageCount(); page++) {
            pages.add(page);
        }
        return pages;
    }
}
