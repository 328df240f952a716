/*
 * Supplies a fixed fallback Describer style: one regular text colour, one colour shared by all
 * three link states, no button icon, no icon font and no hint icon.
 */
package com.fenvetro.toschart.describer.client.api;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public class DefaultDescriberLaf implements DescriberLaf {
    private static final Color REGULAR_TEXT_COLOR = new Color(0x979797);
    private static final Color LINK_COLOR = new Color(0xDEDEDE);

    @Override
    public Color getRegularTextColor() {
        return REGULAR_TEXT_COLOR;
    }

    @Override
    public Color getTlcLinkColor() {
        return LINK_COLOR;
    }

    @Override
    public Color getExtLinkColor() {
        return LINK_COLOR;
    }

    @Override
    public Color getExtLinkHoverColor() {
        return LINK_COLOR;
    }

    @Override
    public Icon getDescriberButtonIcon() {
        // Returns null, so whatever draws the describer button must cope with a missing icon.
        return null;
    }

    @Override
    public Font getIconFont() {
        return null;
    }

    @Override
    public String getHintIconText() {
        // An empty string means, per the interface contract, that there is no LAF-specific hint
        // icon.
        return "";
    }
}
