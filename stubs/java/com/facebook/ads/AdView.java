/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        AdService.style(this, adSize.getHeight());
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        AdService.request(placementId, new AdService.Answer() {
            @Override
            public void loaded() {
                setText("Ad: " + placementId);
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }

            @Override
            public void refused(AdError error) {
                if (adListener != null) {
                    adListener.onError(AdView.this, error);
                }
            }
        });
    }
}
