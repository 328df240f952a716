/*
 * Marks a type that can hand out the drawings look-and-feel to its users.
 */
package com.fenvetro.toschart.drawings.laf;

public interface DrawingsLafOwner {
    DrawingsLookAndFeel getDrawingsLookAndFeel();
}
