/*
 * Colors and icons for drawing clickable list blocks, plus fonts and a component factory through
 * the two extended owner interfaces. ListComponentWithDnD takes its drop-position line color from
 * getBlockLineToInsertColor.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist.laf;

import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontLafOwner;

import java.awt.Color;

import javax.swing.Icon;

public interface ClickableListLaf extends FontLafOwner, ComponentFactoryOwner {

    Color getListBackground();

    Color getBlockCathegoryBackgroundInsertColor();

    Color getBlockSeparatorColor();

    Color getBlockEmptyItemColor();

    Color getBlockLineToInsertColor();

    Color getBlockItemVerticalDotsColor();

    Color getBlockItemFontMouseOverColor();

    Color getBlockItemMouseOverBackgroundColor();

    Color getBlockItemButtonMouseOverColor();

    Color getBlockItemFontColor();

    Icon getDeleteIcon();

    Icon getEditIcon();

    Icon getMoveDownIcon();

    Icon getMoveUpIcon();
}
