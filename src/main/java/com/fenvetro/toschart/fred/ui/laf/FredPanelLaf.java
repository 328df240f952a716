/*
 * Declares the text, link and background colors, the icons and the doodle image that a panel reads
 * for its theme; DefaultFredPanelLaf fills it from Swing UIDefaults.
 */
package com.fenvetro.toschart.fred.ui.laf;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public interface FredPanelLaf {
    Color getHighlightTextColor();

    Color getTextColor();

    Color getQueryTextColor();

    Color getHoverTextColor();

    Color getMainBackgroundColor();

    Color getSecondLevelCategoriesBackground();

    Color getSecondLevelInstrumentsBackground();

    Color getSelectedLinkBackground();

    Color getMainTitleTextColor();

    Color getPageLinkColor();

    Color getDisclaimerColor();

    Color getRecessionHighlightingColor();

    Icon getSearchIcon();

    /**
     * May be null in DefaultFredPanelLaf when the image could not be loaded.
     */
    BufferedImage getDoodle();

    Icon getGoBackIcon();

    Icon getGoHomeIcon();

    Icon getSettingsIcon();

    Icon getShareIcon();
}
