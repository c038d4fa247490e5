/*
 * Maps a page of type "bmap" to a BaiduMapFragment and passes the page id, title, zoom and map
 * type as arguments; any other page type gives null.
 */
package com.branelor.modules.baidumap;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageInfo;

public class ModuleDelegate extends BaseModuleDelegate {

    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageInfo page) {
        if (page.getType().equals("bmap")) {
            Bundle data = new Bundle();
            data.putString("page_id", page.getId());
            // A missing attribute is stored as null, which the fragment treats as empty or as its
            // default.
            data.putString("page_title", (String) page.getAttributes().get("title"));
            data.putString("gmapzoom", (String) page.getAttributes().get("gmapzoom"));
            data.putString("mapType", (String) page.getAttributes().get("mapType"));
            return new FragmentInfo(BaiduMapFragment.class.getName(), data);
        }
        return null;
    }

}
