/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of the manager's ads.
 */
public class NativeAdScrollView extends HorizontalScrollView {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
            row.addView(NativeAdView.render(context, manager.nextNativeAd(), type),
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        addView(row);
    }
}
