/*
 * Supplies the default series colors, the area fill opacity and the customize icon for the
 * sentiment chart. Every color and the opacity are constants, so each call returns the same
 * values.
 */
package com.fenvetro.toschart.likefolio.laf;

import com.fenvetro.toschart.control.IconInfoUtil;

import java.awt.Color;

import javax.swing.Icon;

public class DefaultLikefolioLaf implements LikefolioLaf {

    /**
     * Fraction of full opacity. The painter multiplies it by 255 and truncates, so 0.4 becomes an
     * alpha of 102 out of 255.
     */
    private static final float AREA_OPACITY = 0.4f;

    private static final Color SENTIMENT_COLOR = new Color(0xF9E9A7);
    private static final Color NEUTRAL_COLOR = new Color(0x1383B8);
    private static final Color NEGATIVE_COLOR = new Color(0xFF5F5F);
    private static final Color POSITIVE_COLOR = new Color(0x00C531);
    private static final Color COUNT_LABEL_COLOR = new Color(0x979797);
    private static final Color TITLE_COLOR = new Color(0x979797);

    @Override
    public Color getNeutralColor() {
        return NEUTRAL_COLOR;
    }

    @Override
    public Color getPositiveColor() {
        return POSITIVE_COLOR;
    }

    @Override
    public Color getNegativeColor() {
        return NEGATIVE_COLOR;
    }

    @Override
    public Color getSentimentColor() {
        return SENTIMENT_COLOR;
    }

    @Override
    public Color getCountLabelColor() {
        return COUNT_LABEL_COLOR;
    }

    @Override
    public Color getTitleColor() {
        return TITLE_COLOR;
    }

    @Override
    public float getAreaOpacity() {
        return AREA_OPACITY;
    }

    @Override
    public Icon getCustomizeIcon() {
        // Unlike the colors, the icon is not held in a constant; it is looked up from the shared
        // icon util on each call.
        return IconInfoUtil.SETTINGS.getSizeDependentIcon();
    }
}
