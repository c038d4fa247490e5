/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads up to the asked number of native ads of one placement, and hands them out in turn.
 */
public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        AdService.request(placementId, new AdService.Answer() {
            @Override
            public void loaded() {
                ads.clear();
                for (int i = 1; i <= numAdsRequested; i++) {
                    ads.add(new NativeAd("Sponsored " + i + ": " + placementId));
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }

            @Override
            public void refused(AdError error) {
                if (listener != null) {
                    listener.onAdError(error);
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}
