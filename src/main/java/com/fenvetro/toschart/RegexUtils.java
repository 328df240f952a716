/*
 * Strips every match of each given pattern, in order.
 */
package com.fenvetro.toschart;

import java.util.regex.Pattern;

public class RegexUtils {
    private RegexUtils() {
    }

    /**
     * Each pattern runs on the previous result; \d on "a1b2" gives "ab".
     */
    public static String removeAllMatching(String s, Pattern... patterns) {
        String result = s;
        for (Pattern pattern : patterns) {
            result = pattern.matcher(result).replaceAll("");
        }
        return result;
    }
}
