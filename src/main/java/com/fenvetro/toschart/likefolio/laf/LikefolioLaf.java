/*
 * Declares the default colors, area opacity and customize icon that the sentiment painters and the
 * settings accessor fall back on.
 */
package com.fenvetro.toschart.likefolio.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface LikefolioLaf {

    Color getNeutralColor();

    Color getPositiveColor();

    Color getNegativeColor();

    Color getSentimentColor();

    Color getCountLabelColor();

    Color getTitleColor();

    float getAreaOpacity();

    Icon getCustomizeIcon();

}
