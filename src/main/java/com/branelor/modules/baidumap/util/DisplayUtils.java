/*
 * Counts a screen as a tablet when its screenLayout size class is large or extra-large.
 */
package com.branelor.modules.baidumap.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
