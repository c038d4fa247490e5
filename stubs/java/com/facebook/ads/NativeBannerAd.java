/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {

    private final String placementId;
    private NativeAdListener adListener;
    private String text;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        AdService.request(placementId, new AdService.Answer() {
            @Override
            public void loaded() {
                text = "Sponsored: " + placementId;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeBannerAd.this);
                }
            }

            @Override
            public void refused(AdError error) {
                if (adListener != null) {
                    adListener.onError(NativeBannerAd.this, error);
                }
            }
        });
    }

    String getText() {
        return text;
    }
}
