/*
 * String helpers: an emptiness check that treats null as empty, and reading the first integer
 * written in a text.
 */
package com.cydelor.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern FIRST_INT = Pattern.compile("\\d+");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** The first run of digits in str as a number, or 0 when there is none. */
    public static int getFirstIntFromString(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        Matcher m = FIRST_INT.matcher(str);
        if (!m.find()) {
            return 0;
        }
        try {
            // A digit run beyond int range, such as "99999999999", fails to parse and gives 0;
            // "ab12cd34" gives 12.
            return Integer.parseInt(m.group());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
