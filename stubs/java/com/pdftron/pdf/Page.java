/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf;

/**
 * A page's size in points.
 */
public class Page {

    private final double width;
    private final double height;

    Page(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getPageWidth() {
        return width;
    }

    public double getPageHeight() {
        return height;
    }
}
