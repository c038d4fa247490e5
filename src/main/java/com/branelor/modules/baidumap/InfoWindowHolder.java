package com.branelor.modules.baidumap;

import android.widget.TextView;

/**
 * Holder for the info window views
 */
public class InfoWindowHolder {
    /**
     * BaiduMapFragment stores this in the info window view's tag, so findViewById runs only once
     * per view.
     */
    public TextView title, description;
}
