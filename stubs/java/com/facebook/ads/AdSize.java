/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
