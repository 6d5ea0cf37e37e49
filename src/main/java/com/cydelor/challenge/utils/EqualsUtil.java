/*
 * Null-tolerant equality helpers for strings, string lists and numbers, where null and empty
 * strings count as equal.
 */
package com.cydelor.challenge.utils;

import android.text.TextUtils;

import java.util.List;

public class EqualsUtil {
    public static boolean equals(String s1, String s2) {
        return (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
            || (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2) && s1.equals(s2));
    }

    /**
     * Compares by position over the longer list, padding the shorter one with null: ["a", ""]
     * equals ["a"], but a null list never equals an empty one.
     */
    public static boolean equals(List<String> s1, List<String> s2) {
        if (s1 == null && s2 == null) {
            return true;
        }

        if (s1 == null || s2 == null) {
            return false;
        }

        int count = s1.size() < s2.size() ? s2.size() : s1.size();
        for (int i = 0; i < count; i++) {
            String s1i = s1.size() > i ? s1.get(i) : null;
            String s2i = s2.size() > i ? s2.get(i) : null;

            if (!equals(s1i, s2i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(int s1, int s2) {
        return s1 == s2;
    }

    public static boolean equals(long s1, long s2) {
        return s1 == s2;
    }
}
