package com.fenvetro.toschart.laf;

/**
 * Provides access to {@link FractionalPipsLookAndFeel}.
 */
public interface FractionalPipsLafOwner {

    /**
     * Returns the look and feel that holds the fractional pip font size.
     */
    FractionalPipsLookAndFeel getFractionalPipsLookAndFeel();
}
