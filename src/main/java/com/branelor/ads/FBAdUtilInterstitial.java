/*
 * Keeps one process-wide Facebook interstitial ad in a static field.
 * createAndLoadFacebookInterstitial builds and loads it on the first call only, and
 * showAdFacebookInterstitial displays it once it has loaded. The shared listener reloads it after
 * each dismissal, so a fresh ad is ready for the next show.
 */
package com.branelor.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FBAdUtilInterstitial {

	private static InterstitialAd interstitialAd;

	private static InterstitialAdListener listener = new InterstitialAdListener() {
		@Override
		public void onError(Ad ad, AdError adError) {
			Log.w("FBAdUtilInterstitial", "Error loading Facebook Interstitial ad: "
					+ adError.getErrorMessage());

		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {

		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			interstitialAd.loadAd();
		}

		@Override
		public void onLoggingImpression(Ad ad) {

		}
	};

	public static void createAndLoadFacebookInterstitial(Context context, String placementId) {
		if (interstitialAd == null){
			interstitialAd = new InterstitialAd(context, placementId);
			interstitialAd.setAdListener(listener);
			interstitialAd.loadAd();
		}
	}

	public static void showAdFacebookInterstitial() {
		// Calls made before creation, or before loading finishes, do nothing instead of showing.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}
}
