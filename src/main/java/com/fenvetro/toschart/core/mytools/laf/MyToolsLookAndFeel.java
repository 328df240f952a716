/*
 * Colors and icons for MyTools views: icons for customize mode and the all, grid and single
 * broadcast modes, plus regular, edit, drop-line and border colors.
 */
package com.fenvetro.toschart.core.mytools.laf;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Provides L&F settings for MyTools dialog
 */
public interface MyToolsLookAndFeel {
    Icon getCustomizeModeIcon();

    Icon getMyToolsAllModeIcon();

    Icon getMyToolsGridModeIcon();

    Icon getMyToolsSingleModeIcon();

    Color getMyToolsRegularBackground();

    Color getMyToolsEditBackground();

    Color getDropLineColor();
    
    Color getBorderColor();

}
