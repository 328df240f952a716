/*
 * Lets a component expose the RangeBarsLookAndFeel supplying its range-bar icons.
 */
package com.fenvetro.toschart.control.laf;

public interface RangeBarsLafOwner {
    RangeBarsLookAndFeel getRangeBarsLookAndFeel();
}
