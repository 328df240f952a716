/*
 * Colors for the high/low bubble fill and its text.
 */
package com.fenvetro.toschart.bubbles.laf;

import java.awt.Color;

public interface BubbleLaf {
    Color getHighLowBubbleBackground();
    Color getHighLowBubbleForeground();
}
