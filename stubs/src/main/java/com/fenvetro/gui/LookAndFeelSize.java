// Stand-in for the platform's look-and-feel size setting.
package com.fenvetro.gui;

/**
 * Size of the platform's fonts and icons, from the smallest to the largest.
 */
public enum LookAndFeelSize {
    SMALL,
    MEDIUM,
    LARGE,
    XL,
    XXL
}
