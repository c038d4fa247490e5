/*
 * Loads Facebook native ads and adds the rendered view to a LinearLayout, or, through the list
 * subclass, serves it to an adapter. The factory picks a subclass by height: 120 or less gives
 * NativeBannerAds, and anything taller gives NativeScrollAds. The base constructor uses the same
 * threshold to load either a single native banner or a NativeAdsManager, and loads nothing when
 * the user is ad-free. Each subclass attaches its listener only if its field was set. On load, the
 * listener renders the view and adds it to the layout after a short delay with a fade-in.
 */
package com.branelor.ads;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.branelor.App;

import java.lang.ref.WeakReference;

/**
 * Native Ad Units subroutines.
 **/
public class FBAdUtilNative {

  /**
   * Held weakly; the load callbacks check the layout reference for null before adding views.
   */
  protected WeakReference<Activity> activityRef;
  NativeAdsManager adsManager;
  WeakReference<LinearLayout> layoutRef;
  NativeBannerAd bannerAd;

  FBAdUtilNative(Activity activity, LinearLayout layout, int height) {
    this(activity, height);
    this.layoutRef = new WeakReference<>(layout);
  }

  /**
   * In ad-free mode this returns before any field is set, so activityRef, bannerAd and adsManager
   * stay null and every user must null-check them.
   */
  FBAdUtilNative(Activity activity, int height) {

    //if Ad-Free Permission is on then just return
    if (AdFreeManager.getInstance().isAdFree()) return;

    activityRef = new WeakReference<>(activity);
    if (height <= 120) {
      bannerAd = new NativeBannerAd(activityRef.get(), App.settings.getFacebookNativeBannerId());
      bannerAd.loadAd();
    } else {
      // Asks the manager for 10 ads at once, for the scroll view or the list to page through.
      adsManager = new NativeAdsManager(activityRef.get(), App.settings.getFacebookNativeAdsId(), 10);
      adsManager.loadAds();
    }
  }

  public static FBAdUtilNative createNativeAds(Activity activity, LinearLayout layout, int height) {
    if (height <= 120) {
      return new NativeBannerAds(activity, layout, height);
    } else {
      return new NativeScrollAds(activity, layout, height);
    }
  }

  public static FBAdUtilNativeListView createNativeAds(Activity activity, RecyclerView.Adapter adapter, int height, int interval) {
    return new FBAdUtilNativeListView(activity, adapter, height, interval);
  }

  /**
   * Only 400 maps to HEIGHT_400; every other height falls back to HEIGHT_300, so 350 gives
   * HEIGHT_300.
   */
  NativeAdView.Type getAdType(int height) {
    NativeAdView.Type adType;

    switch (height) {
      case 300:
        adType = NativeAdView.Type.HEIGHT_300;
        break;
      case 400:
        adType = NativeAdView.Type.HEIGHT_400;
        break;
      default:
        adType = NativeAdView.Type.HEIGHT_300;
    }
    return adType;
  }

  public static class NativeBannerAds extends FBAdUtilNative {
    private NativeBannerAdView.Type adType;

    NativeBannerAds(Activity activity, LinearLayout layout, int height) {
      super(activity, layout, height);
      adType = getBannerType(height);
      // bannerListener is an instance field initializer, which runs after super() returns but
      // before this line, so it is already non-null here.
      if (bannerAd != null) bannerAd.setAdListener(bannerListener);
    }

    /**
     * Only 120 maps to HEIGHT_120; 100 and any other value yield HEIGHT_100.
     */
    private NativeBannerAdView.Type getBannerType(int height) {
      NativeBannerAdView.Type height_type;

      switch (height) {
        case 100:
          height_type = NativeBannerAdView.Type.HEIGHT_100;
          break;
        case 120:
          height_type = NativeBannerAdView.Type.HEIGHT_120;
          break;
        default:
          height_type = NativeBannerAdView.Type.HEIGHT_100;
      }
      return height_type;
    }

    private NativeAdListener bannerListener = new NativeAdListener() {
      @Override
      public void onMediaDownloaded(Ad ad) {

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Log.e("FBAdUtilNative", "Facebook Native Banner Ads  " + adError.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Renders as soon as the SDK calls back, then waits 333 ms before attaching the view and
        // fades it in over one second.
        final View bannerView = NativeBannerAdView.render(activityRef.get(), bannerAd, adType);
        if (layoutRef.get() == null) return;
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            layoutRef.get().setVisibility(View.VISIBLE);
            bannerView.setAnimation(anim);
            //show load native ad
            layoutRef.get().addView(bannerView);
          }
        }, 333);
      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    };
  }

  public static class NativeScrollAds extends FBAdUtilNative {
    NativeAdView.Type adType;

    NativeScrollAds(final Activity activity, LinearLayout layout, int height) {
      super(activity, layout, height);

      adType = getAdType(height);
      // The same field-initializer ordering makes scrollListener ready here. A null adsManager
      // means ad-free mode, so no listener is attached.
      if (adsManager != null) adsManager.setListener(scrollListener);

    }

    private NativeAdsManager.Listener scrollListener = new NativeAdsManager.Listener() {
      @Override
      public void onAdsLoaded() {

        // Returns early if the activity has been collected, because the scroll view needs a live
        // context.
        if (activityRef.get() == null) return;
        final NativeAdScrollView scrollView = new NativeAdScrollView(activityRef.get(), adsManager, adType);
        if (layoutRef.get() == null) return;
        //Add delay for smooth native ad appearing
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            // Here the whole layout fades in over five seconds, not just the ad view, and it is
            // made visible only after the scroll view is added.
            anim.setDuration(5000);
            layoutRef.get().setAnimation(anim);
            layoutRef.get().addView(scrollView);
            layoutRef.get().setVisibility(View.VISIBLE);
          }
        }, 333);


      }

      @Override
      public void onAdError(AdError adError) {
        Log.e("FBAdUtilNative", "Facebook Native Ads ScrollView " + adError.getErrorMessage());

      }
    };
  }
}
