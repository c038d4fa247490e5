/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
