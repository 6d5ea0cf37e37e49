/*
 * Emptiness checks for collections, maps and arrays that count a null reference as empty, so
 * callers can skip a separate null test.
 */
package com.cydelor.common.utils;

import java.util.Collection;
import java.util.Map;

public class ArrayUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
