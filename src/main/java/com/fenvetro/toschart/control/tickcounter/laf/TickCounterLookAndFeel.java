/*
 * Colors a tick counter view asks for, each in a regular and a hover variant; views pick one by
 * their highlight flag on every paint.
 */
package com.fenvetro.toschart.control.tickcounter.laf;

import java.awt.Color;

public interface TickCounterLookAndFeel {
    Color getTickCounterRegularBackground();

    Color getTickCounterHoverBackground();

    Color getTickCounterRegularBorderColor();

    Color getTickCounterHoverBorderColor();

    Color getTickCounterRegularDigitColor();

    Color getTickCounterHoverDigitColor();

    Color getTickCounterRegularTextColor();

    Color getTickCounterHoverTextColor();
}
