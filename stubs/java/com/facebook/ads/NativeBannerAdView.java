/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100(100), HEIGHT_120(120);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        return AdService.view(context, nativeBannerAd.getText(), type.height);
    }
}
