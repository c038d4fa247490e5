/*
 * Adds a Facebook Audience Network 50-dp banner to a caller-supplied LinearLayout and starts
 * loading it. showFBAdBanner reads the placement id and position from the extras bundle and passes
 * them to addBannerAd. addBannerAd builds the view, attaches a listener that hides it if loading
 * fails, places it in the layout, and then requests the ad.
 */
package com.branelor.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FBAdUtilBanner {

	private static void addBannerAd(final Activity activity, LinearLayout layout, String placementId, int adPosition){
		final AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
		AdListener adListener = new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.w("SkiAdUtil", "Error facebook loading banner ad: " + adError.getErrorMessage());

				// The view is added to the layout before loading, so GONE is what frees its slot
				// when no ad arrives.
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.w("SkiAdUtil", "On load facebok ads ");

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}

		};

		// Set the adListener
		adView.setAdListener(adListener);

		// Add the ad view to your activity layout
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Position 0 inserts the banner as the first child. Any other value appends it after the
		// existing children.
		switch(adPosition){
			case 0:
				layout.addView(adView, 0, params);
				break;

			default:
				layout.addView(adView, params);
				break;
		}


		// Request an ad
		adView.loadAd();
	}

	public static void showFBAdBanner(final Activity activity, Bundle extras, LinearLayout layout) {

		String fbUnitID="";
		// Without extras the position stays 0, so the banner goes on top.
		int adPosition = 0;
		if (extras != null) {
			fbUnitID=extras.getString("fb_unit_id");
			adPosition=extras.getInt("ad_position");
		}

		addBannerAd(activity, layout, fbUnitID, adPosition);
	}

}
