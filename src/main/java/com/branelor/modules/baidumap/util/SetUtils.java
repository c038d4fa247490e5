/*
 * Builds a HashSet from varargs; duplicates collapse, and a null array gives an empty set.
 */
package com.branelor.modules.baidumap.util;

import java.util.HashSet;

public class SetUtils {

    public static <T> HashSet<T> newHashSet(T...values) {
        if (values == null) {
            return new HashSet<T>();
        }
        HashSet<T> set = new HashSet<T>(values.length);
        for (T value : values) {
            set.add(value);
        }
        return set;
    }
}
