/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot run here: an ad
 * service is not rebuilt. A load answers on the main looper: loaded for a non-empty placement id,
 * an AdError for an empty one, as the ad service would refuse it.
 */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
