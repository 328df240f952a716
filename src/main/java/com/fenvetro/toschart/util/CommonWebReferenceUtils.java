package com.fenvetro.toschart.util;

import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

/**
 * Utility methods and common constants for building web reference addresses.
 * Consist of constants, and convert methods.
 */
public class CommonWebReferenceUtils {
    /**
     * Java generic look-and-feel dark
     */
    @NonNls
    private static final String DARK = "DARK";
    /**
     * Java generic look-and-feel bright
     */
    @NonNls
    private static final String BRIGHT = "BRIGHT";
    /**
     * Java generic look-and-feel metal
     */
    @NonNls
    private static final String METAL = "METAL";

    private CommonWebReferenceUtils() {
    }

    /**
     * Loading Look and Feel code (dark, bright or metal) for lowercase.
     * Code for using in webReference.
     *
     * @return LAF (Look and Feel) code from java LAF name.
     */
    public static String getLAFCode() {
        // With no look-and-feel installed the code falls back to "metal", as for any unrecognised
        // name.
        if (UIManager.getLookAndFeel() == null) {
            return METAL.toLowerCase();
        }
        String name = UIManager.getLookAndFeel().getName();
        String laf;
        // The match ignores case and checks DARK before BRIGHT, so a name containing both words
        // yields "dark".
        if (name.toUpperCase().contains(DARK)) {
            laf = DARK.toLowerCase();
        } else if (name.toUpperCase().contains(BRIGHT)) {
            laf = BRIGHT.toLowerCase();
        } else {
            laf = METAL.toLowerCase();
        }
        return laf;
    }

    /**
     * Adds a Look and Feel suffix to the url.
     *
     * @param root base address.
     * @return address with the Look and Feel suffix.
     * Suffixes looks like: url .../root/dark/
     */
    public static String addLafSuffix(String root) {
        // A null root gives null rather than an address with only a suffix.
        if (root == null) {
            return null;
        }
        // Adds the separator only when it is missing, so "root" and "root/" both become
        // "root/dark/" and never "root//dark/".
        if (!root.endsWith("/")) {
            root += "/";
        }
        return root + getLAFCode() + "/";
    }

    /**
     * Converting all symbols except English letters, numbers, forward slash / and backslash \
     * to minus -. Required for excluding URL errors.
     *
     * @param text any string contains non-english letters, any symbols and etc.
     * @return the string with all other symbols replaced by minus.
     */
    public static String escapeSymbols(String text) {
        // Each disallowed character becomes one "-", including non-English letters and spaces;
        // e.g. "a b.c" becomes "a-b-c". The text must not be null.
        return text.replaceAll("[^a-zA-Z0-9\\\\/]", "-");
    }
}
