/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf.tools;

import com.pdftron.pdf.PDFViewCtrl;

/**
 * The viewer's tools (annotation, selection); none are rebuilt.
 */
public class ToolManager {

    public ToolManager(PDFViewCtrl viewCtrl) {
    }
}
