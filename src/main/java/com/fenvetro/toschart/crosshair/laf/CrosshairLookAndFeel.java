/*
 * Supplies the crosshair line color and one icon for each CrossType mode.
 */
package com.fenvetro.toschart.crosshair.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface CrosshairLookAndFeel {

    Color getCrossColor();

    Icon getCrossBothIcon();

    Icon getCrossVerticalIcon();

    Icon getCrossHorizontalIcon();

    Icon getCrossOffIcon();
}
