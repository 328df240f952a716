/*
 * Fixed trade history colors: white text, green for buy and red for sell backgrounds and arrows,
 * and orange and magenta highlights. The arrow start and finish colors are the same on each side.
 */
package com.fenvetro.toschart.tradehistory.laf;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DefaultTradeHistoryLaf implements TradeHistoryLaf {

    /**
     * Both icons are ImageIcon instances created with no image and shared by every instance of
     * this class.
     */
    private static final Icon NOTE = new ImageIcon();
    private static final Icon ADD_NOTE_ICON = new ImageIcon();

    @Override
    public Color getFontColor() {
        return Color.WHITE;
    }

    @Override
    public Color getBuyBackgroundColor() {
        return Color.GREEN;
    }

    @Override
    public Color getSellBackgroundColor() {
        return Color.RED;
    }

    @Override
    public Color getBuyHighlightColor() {
        return Color.ORANGE;
    }

    @Override
    public Color getSellHighlightColor() {
        return Color.MAGENTA;
    }

    @Override
    public Color getBuyArrowStartColor() {
        return Color.GREEN;
    }

    @Override
    public Color getSellArrowStartColor() {
        return Color.RED;
    }

    @Override
    public Color getBuyArrowFinishColor() {
        return Color.GREEN;
    }

    @Override
    public Color getSellArrowFinishColor() {
        return Color.RED;
    }

    @Override
    public Icon getUserNoteIcon() {
        return NOTE;
    }

    @Override
    public Icon getAddUserNoteIcon() {
        return ADD_NOTE_ICON;
    }

}
