/*
 * Interleaves Facebook native ads into a RecyclerView adapter's rows. When the manager reports
 * that ads are loaded, the listener sets adsLoaded and refreshes the adapter. From then on,
 * getCount raises the row total, getIndex maps a row position back to a data index, and getView
 * renders an ad for rows the adapter tags with the ad view type.
 */
package com.branelor.ads;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

import java.lang.ref.WeakReference;

public class FBAdUtilNativeListView extends FBAdUtilNative {

    private boolean adsLoaded = false;
    private NativeAdView.Type adType;
    private WeakReference<RecyclerView.Adapter> adapterRef;


    private int adDisplayFrequency;


    FBAdUtilNativeListView(Activity activity, RecyclerView.Adapter adapter, int height, int frequency) {
        super(activity, height);

        adType = getAdType(height);

        // adsManager is null in ad-free mode, and also when height is 120 or less because the base
        // then loads a banner instead. Without a listener adsLoaded stays false and counts are
        // unchanged.
        if(adsManager != null) {
            adsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    if (adapterRef.get() != null){
                        adsLoaded = true;
                        adapterRef.get().notifyDataSetChanged();
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    Log.e("FBAdUtilNative", "Facebook Native Ads ListView " + adError.getErrorMessage());

                }
            });
        }
        adapterRef = new WeakReference<>(adapter);
        adDisplayFrequency = frequency;
    }


    public int getAdDisplayFrequency() {
        return adDisplayFrequency;
    }

    public int getCount(int count) {
        int adjCount = count;
        // Adds one ad slot per (frequency - 1) data rows; for example, count 8 with frequency 5
        // gives 8 + 8/4 = 10.
        if (adsLoaded && (adDisplayFrequency > 1)) {
            adjCount += count / (adDisplayFrequency - 1);
        }
        return adjCount;
    }

    public int getIndex(int index){

        if (adsLoaded) { // Deduct ad view from position index
            // Subtracts the number of ad slots up to this row; with frequency 5, row 4 maps to 4 -
            // 5/5 = 3 and row 9 maps to 9 - 10/5 = 7.
            return (index - (index + 1) / adDisplayFrequency);
        }
        return index;
    }


    public View getView(int position, int adAdapterIndex){

        // There is no ad view available if the activityRef was not created
        if (activityRef == null) {
            return null;
        }
        // Header skip
        if (position == 0) {
            return null;
        }
// Show ad view banner
        if (adsLoaded) {
            if (adAdapterIndex == AdNativeManager.AD_VIEW_TYPE) {
                // Each call takes the manager's next ad, so rebinding a row can show a different
                // ad.
                NativeAd nextAd=  adsManager.nextNativeAd();
                View adView = NativeAdView.render(activityRef.get(), nextAd, adType);
                // On API 18 and below the ad gets match-parent list params.
                if(Build.VERSION.SDK_INT <= 18) adView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                return adView;
            }
        }
        return null;
    }

    public boolean isNativeAdsLoad(){
        return adsLoaded;
    }
}
