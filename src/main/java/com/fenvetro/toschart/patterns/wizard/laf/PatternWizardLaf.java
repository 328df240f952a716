/*
 * Central look-and-feel contract for the pattern wizard. It hands out nested style sets for each
 * interaction state (regular, hover, pressed, and dragged variants for items), along with the
 * fonts, colors, icons and cursors used across the wizard. Model enums such as CandleType,
 * BooleanPaintingType and ExtremumCondition.Type call into it, or into the item sets it returns,
 * to pick their colors and icons.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.Icon;

public interface PatternWizardLaf {
    PatternItemLaf getRegularPatternItemLaf();

    PatternItemLaf getDraggedPatternItemLaf();

    PatternItemLaf getCurrentDraggedPatternItemLaf();

    PatternItemLaf getHoverPatternItemLaf();

    CandlePointLaf getRegularCandlePointLaf();

    CandlePointLaf getHoverCandlePointLaf();

    CandlePointLaf getPressedCandlePointLaf();

    PatternItemButtonLaf getRegularButtonLaf();

    PatternItemButtonLaf getHoverButtonLaf();

    PatternItemButtonLaf getPressedButtonLaf();

    ComparisonLaf getRegularComparisonLaf();

    ComparisonLaf getHoverComparisonLaf();

    ComparisonLaf getPressedComparisonLaf();

    Font getComparisonLabelFont();

    Font getMixedCandlesFont();

    Font getCandlePointsFont();

    Font getPatternItemIndexFont();

    Font getDropHereFont();

    Color getDropHereTextColor();

    Color getComparisonAdderHighlightColor();

    Color getMainBackgroundColor();

    Color getGridColor();

    Color getDragNDropMarkerColor();

    Color getDropTargetFillColor();

    Color getDropTargetBorderColor();

    Color getSeparatorColor();

    PatternWizardItemAdderLaf getRegularItemAdderLaf();

    PatternWizardItemAdderLaf getHoverItemAdderLaf();

    PatternWizardItemAdderLaf getPressedItemAdderLaf();

    Icon getHighestIcon();

    Icon getLowestIcon();

    Icon getDeleteIcon();

    Icon getAdderIconForText();

    Icon getArrowUpIcon();

    Icon getArrowDownIcon();

    /**
     * The arrow and wedge icons, together with getPointsIcon, are the icons BooleanPaintingType
     * returns for its five constants.
     */
    Icon getWedgeUpIcon();

    Icon getWedgeDownIcon();

    Icon getPointsIcon();

    Cursor getDraggableCursor();

    Cursor getDragInProgressCursor();
}
