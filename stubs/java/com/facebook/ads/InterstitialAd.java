/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shown as a full-screen dialog; closing it dismisses the ad.
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        AdService.request(placementId, new AdService.Answer() {
            @Override
            public void loaded() {
                adLoaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }

            @Override
            public void refused(AdError error) {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * An ad is shown once: it must load again before the next show.
     */
    public boolean show() {
        if (!adLoaded) {
            return false;
        }
        adLoaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(AdService.view(context, "Interstitial ad: " + placementId, 200));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
