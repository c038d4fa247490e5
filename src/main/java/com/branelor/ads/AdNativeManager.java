package com.branelor.ads;

/**
 * Native ads in lists.
 */
public class AdNativeManager {

    /**
     * The view type of an ad row in a list.
     */
    public static final int AD_VIEW_TYPE = 1;
}
