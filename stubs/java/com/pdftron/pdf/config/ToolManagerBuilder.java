/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf.config;

import android.content.Context;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.ToolManager;

public class ToolManagerBuilder {

    public static ToolManagerBuilder from() {
        return new ToolManagerBuilder();
    }

    public ToolManager build(Context context, PDFViewCtrl viewCtrl) {
        return new ToolManager(viewCtrl);
    }
}
