/*
 * Font size categories: regular, small and big.
 */
package com.fenvetro.toschart.laf;

public enum FontScale {
    REGULAR, SMALL, BIG
}
