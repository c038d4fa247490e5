/*
 * Robolectric tests of the Facebook ad helpers: banner placement, the shared interstitial's load,
 * show and reload cycle, native banner and scroll ads, the ad-free switch, and ad slots mixed into
 * a list. Each test starts from a plain Activity whose content is a hidden LinearLayout; ad loads
 * finish only when the main looper is idled, which lets the tests check state before and after
 * loading.
 */
package com.branelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Activity activity;
    private LinearLayout layout;

    @Before
    public void setUp() throws Exception {
        // The layout starts GONE so the tests can see helpers reveal it when an ad arrives.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        layout.setVisibility(View.GONE);
        activity.setContentView(layout);
        // The interstitial is held in a static field that outlives a test; clearing it lets each
        // test create its own.
        Field interstitial = FBAdUtilInterstitial.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        interstitial.set(null, null);
    }

    @After
    public void tearDown() {
        // Ad-free is a shared singleton flag, reset so one test's setting can't hide ads in the
        // next.
        AdFreeManager.getInstance().setAdFree(false);
    }

    @Test
    public void bannerGoesFirstOrLastAndHidesWhenRefused() {
        View content = new View(activity);
        layout.addView(content);

        // With no extras the banner is inserted before the content; with "ad_position" 1 it is
        // appended after it.
        FBAdUtilBanner.showFBAdBanner(activity, null, layout);
        Bundle extras = new Bundle();
        extras.putString("fb_unit_id", "banner_placement");
        extras.putInt("ad_position", 1);
        FBAdUtilBanner.showFBAdBanner(activity, extras, layout);
        // Runs the posted ad callbacks: the first banner is refused, the second loads.
        ShadowLooper.idleMainLooper();

        // Expected children: refused banner at 0, the original content at 1, the loaded banner at
        // 2.
        View refused = layout.getChildAt(0);
        View loaded = layout.getChildAt(2);
        assertSame(content, layout.getChildAt(1));
        assertEquals(View.GONE, refused.getVisibility());
        assertEquals(View.VISIBLE, loaded.getVisibility());
        assertEquals("Ad: banner_placement", ((TextView) loaded).getText().toString());
    }

    @Test
    public void interstitialIsCreatedOnceShownWhenLoadedAndReloadedAfterDismissal() throws Exception {
        // The second call with another placement must keep the first instance: one interstitial is
        // shared.
        FBAdUtilInterstitial.createAndLoadFacebookInterstitial(activity, "interstitial_placement");
        InterstitialAd ad = interstitial();
        FBAdUtilInterstitial.createAndLoadFacebookInterstitial(activity, "other_placement");
        assertSame(ad, interstitial());

        // Nothing has loaded before the looper runs, so showing does nothing and no dialog
        // appears.
        FBAdUtilInterstitial.showAdFacebookInterstitial();
        assertNull(ShadowDialog.getLatestDialog());

        ShadowLooper.idleMainLooper();
        FBAdUtilInterstitial.showAdFacebookInterstitial();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A shown interstitial no longer counts as loaded until it is loaded again.
        assertFalse(ad.isAdLoaded());

        shown.dismiss();
        // Dismissing triggers a new load, finished by idling the looper, so the next show has an
        // ad ready.
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isAdLoaded());
    }

    /**
     * Reads the private static interstitial the helper keeps.
     */
    private static InterstitialAd interstitial() throws Exception {
        Field field = FBAdUtilInterstitial.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(null);
    }

    @Test
    public void nativeAdsTakeTheBannerOrScrollFormAfterTheirDelay() {
        LinearLayout bannerLayout = new LinearLayout(activity);
        layout.addView(bannerLayout);
        // A height of 120 picks the banner form and 300 the scroll form for these calls.
        assertTrue(FBAdUtilNative.createNativeAds(activity, bannerLayout, 120) instanceof FBAdUtilNative.NativeBannerAds);
        assertTrue(FBAdUtilNative.createNativeAds(activity, layout, 300) instanceof FBAdUtilNative.NativeScrollAds);

        // After the first idle only bannerLayout is in layout; the scroll ads appear only after
        // 333 more milliseconds.
        ShadowLooper.idleMainLooper();
        assertEquals(1, layout.getChildCount());
        ShadowLooper.idleMainLooper(333, TimeUnit.MILLISECONDS);

        // The scroll form reveals the hidden layout and appends a NativeAdScrollView holding a row
        // of 10 ads; the banner form fills bannerLayout with its own text view.
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getChildAt(1) instanceof NativeAdScrollView);
        ViewGroup scrollRow = (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        assertEquals(10, scrollRow.getChildCount());
        assertEquals("Sponsored: native_banner_placement", ((TextView) bannerLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void nativeAdsDoNothingWhenAdFree() {
        // While ad-free, neither form adds a view or shows the layout, even after a full second.
        AdFreeManager.getInstance().setAdFree(true);
        FBAdUtilNative.createNativeAds(activity, layout, 100);
        FBAdUtilNative.createNativeAds(activity, layout, 400);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void listAddsAdSlotsOnceItsAdsLoad() {
        // A list of 10 items whose views are never built; only its item count matters to the ad
        // list.
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        };
        // Height 300 gives ad slots with interval 4; height 100 gives a list whose ads do not load
        // here.
        FBAdUtilNativeListView list = FBAdUtilNative.createNativeAds(activity, adapter, 300, 4);
        FBAdUtilNativeListView bannerList = FBAdUtilNative.createNativeAds(activity, adapter, 100, 4);
        // Before the ads load the list maps straight through: 10 items stay 10 and position 5 is
        // item 5.
        assertEquals(10, list.getCount(10));
        assertEquals(5, list.getIndex(5));
        assertNull(list.getView(3, AdNativeManager.AD_VIEW_TYPE));

        ShadowLooper.idleMainLooper();
        assertTrue(list.isNativeAdsLoad());
        // Once loaded, 3 ad slots join the 10 items for 13, and position 5 maps back to item 4
        // because the ad slot at position 3 comes before it.
        assertEquals(13, list.getCount(10));
        assertEquals(4, list.getIndex(5));
        // An ad view comes only for an ad slot asked for with the ad view type: position 0 is an
        // item, and view type 0 at slot 3 gets nothing.
        assertNull(list.getView(0, AdNativeManager.AD_VIEW_TYPE));
        assertNull(list.getView(3, 0));
        assertNotNull(list.getView(3, AdNativeManager.AD_VIEW_TYPE));
        assertFalse(bannerList.isNativeAdsLoad());
        assertEquals(10, bannerList.getCount(10));
    }
}
