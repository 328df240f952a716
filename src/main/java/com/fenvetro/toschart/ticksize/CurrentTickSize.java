/*
 * Contract for supplying the tick size of whichever symbol is currently shown.
 */
package com.fenvetro.toschart.ticksize;

public interface CurrentTickSize {
    double getTickSize();
}
