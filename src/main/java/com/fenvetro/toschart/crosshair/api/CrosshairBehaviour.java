/*
 * Reports which crosshair lines are visible and resolves their color from a supplied default.
 */
package com.fenvetro.toschart.crosshair.api;

import java.awt.Color;

public interface CrosshairBehaviour {

    boolean isVerticalVisible();

    boolean isHorizontalVisible();

    Color getColor(Color defaultColor);
}
