/*
 * Colors and icons the trade history painters draw with: font color, the per-side background,
 * highlight and arrow start and finish colors, and the user note icons.
 */
package com.fenvetro.toschart.tradehistory.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface TradeHistoryLaf {

    Color getFontColor();

    Color getBuyBackgroundColor();

    Color getSellBackgroundColor();

    Color getBuyHighlightColor();

    Color getSellHighlightColor();

    Color getBuyArrowStartColor();

    Color getSellArrowStartColor();

    Color getBuyArrowFinishColor();

    Color getSellArrowFinishColor();

    Icon getUserNoteIcon();

    Icon getAddUserNoteIcon();

}
