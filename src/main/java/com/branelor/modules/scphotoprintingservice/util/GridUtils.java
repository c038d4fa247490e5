package com.branelor.modules.scphotoprintingservice.util;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;

/**
 * Applies a page's style to its photo grid: "backgroundColor" (a colour such as "#FFFFFF").
 */
public class GridUtils {

    public static void applyStyle(GridView gridView, Bundle style) {
        if (style != null && style.getString("backgroundColor") != null) {
            gridView.setBackgroundColor(Color.parseColor(style.getString("backgroundColor")));
        }
    }
}
