// Stand-in for the string helpers of the maker's utility library.
package com.fenvetro.util;

/**
 * String helpers.
 */
public class TosStringUtil {
    private TosStringUtil() {}

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
