package com.branelor.modules.scpdfviewer;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageInfo;

public class ModuleDelegate extends BaseModuleDelegate {

    /**
     * A PDF page shows its pdffile from the app's assets; nextpage, if set, is the page that Next
     * opens.
     */
    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageInfo page) {
        if (page.getType().equals("pdf")) {
            Bundle data = new Bundle();
            data.putString("pdffile", (String) page.getAttributes().get("pdffile"));
            String licenseKey = (String) page.getAttributes().get("pdftronLicenseKey");
            data.putString("pdftronLicenseKey", licenseKey != null ? licenseKey : "");
            data.putString("nextpage", (String) page.getAttributes().get("nextpage"));
            return new FragmentInfo(PdfViewerFragment.class.getName(), data);
        }
        return null;
    }
}
