/*
 * Gives access to a crosshair look-and-feel through its owner.
 */
package com.fenvetro.toschart.crosshair.laf;

public interface CrosshairLafOwner {

    CrosshairLookAndFeel getCrosshairLookAndFeel();
}
