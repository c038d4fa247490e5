package com.branelor.modules.baidumap.util;

import android.location.Location;

/**
 * Formats coordinates in the format given by ARG_COORDINATE_FORMAT: Location.FORMAT_DEGREES,
 * FORMAT_MINUTES or FORMAT_SECONDS.
 */
public class CoordinateFormatter {

    public static String format(double coordinate, int format) {
        return Location.convert(coordinate, format);
    }

    public static String format(double latitude, double longitude, int format) {
        return format(latitude, format) + ", " + format(longitude, format);
    }
}
