/*
 * Gives access to the font look-and-feel settings.
 */
package com.fenvetro.toschart.laf;

public interface FontLafOwner {
    FontLookAndFeel getFontLookAndFeel();
}
