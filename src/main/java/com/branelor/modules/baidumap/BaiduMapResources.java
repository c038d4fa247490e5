/*
 * Re-exports resource ids from R under nested classes grouped by kind (view ids, strings, layouts
 * and drawables), so module code can refer to them through these constants. Each field holds the
 * same value as its R entry.
 */
package com.branelor.modules.baidumap;

/**
 * The module's resources, by kind.
 */
public class BaiduMapResources {

    /**
     * View ids from the module's layouts, such as the map wrapper, the coordinate fields and the
     * button container.
     */
    public static class IdResources {
        public static final int address = R.id.address;
        public static final int baidu_button_container = R.id.baidu_button_container;
        public static final int baidu_cancel_button = R.id.baidu_cancel_button;
        public static final int baidu_done_button = R.id.baidu_done_button;
        public static final int baidu_touchable_map_wrapper = R.id.baidu_touchable_map_wrapper;
        public static final int bmapViewDetector = R.id.bmapViewDetector;
        public static final int latitude = R.id.latitude;
        public static final int longitude = R.id.longitude;
        public static final int request = R.id.request;
        public static final int text = R.id.text;
    }

    public static class StringResources {
        public static final int common_search = R.string.common_search;
        public static final int location_detector_search_hint = R.string.location_detector_search_hint;
    }

    public static class LayoutResources {
        public static final int baidumap_fragment_geofence_message = R.layout.baidumap_fragment_geofence_message;
        public static final int baidumap_fragment_location_detector = R.layout.baidumap_fragment_location_detector;
    }

    public static class DrawableResources {
        public static final int baidumap_ic_search_24dp = R.drawable.baidumap_ic_search_24dp;
    }
}
