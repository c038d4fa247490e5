/*
 * Maps a "photoprinting" page to PhotoPrintingFragment, packing the page id and the page's
 * settings attributes into the fragment's argument bundle.
 */
package com.branelor.modules.scphotoprintingservice;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageInfo;

public class ModuleDelegate extends BaseModuleDelegate {

    /**
     * A photo-printing page passes its price, description, confirmation message and image limits
     * on to its fragment.
     */
    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageInfo page) {
        if (page.getType().equals("photoprinting")) {
            Bundle data = new Bundle();
            data.putString("PAGE_ID", page.getId());
            // Each attribute is cast to String and stored as is, so a missing one is stored as
            // null, which PhotoPrintingFragment reads as an empty string; a non-string value
            // throws ClassCastException.
            for (String name : new String[]{"price", "description", "confirmationMessage", "minImages", "maxImages"}) {
                data.putString(name, (String) page.getAttributes().get(name));
            }
            return new FragmentInfo(PhotoPrintingFragment.class.getName(), data);
        }
        // Any other page type gets null.
        return null;
    }
}
