package com.branelor.ads;

/**
 * Tells whether the user has the ad-free purchase. The app has no purchase flow, so it answers
 * not ad-free.
 */
public class AdFreeManager {

    private static final AdFreeManager instance = new AdFreeManager();

    private boolean adFree;

    public static AdFreeManager getInstance() {
        return instance;
    }

    public boolean isAdFree() {
        return adFree;
    }

    /**
     * For tests only: plays a completed purchase.
     */
    void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }
}
