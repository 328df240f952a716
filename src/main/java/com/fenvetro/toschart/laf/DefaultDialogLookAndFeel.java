/*
 * Holds the two background colors that dialogs use, either passed in directly or both read from
 * one UIDefaults key.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultDialogLookAndFeel implements DialogLookAndFeel {
    private final Color contentBackgroundColor;
    private final Color footerBackgroundColor;

    public DefaultDialogLookAndFeel(UIDefaults defaults) {
        // Content and footer share the label background here. UIDefaults.getColor yields null when
        // the key is missing or its value is not a Color.
        this(defaults.getColor("Label.background"), defaults.getColor("Label.background"));
    }

    public DefaultDialogLookAndFeel(Color contentBackgroundColor, Color footerBackgroundColor) {
        this.contentBackgroundColor = contentBackgroundColor;
        this.footerBackgroundColor = footerBackgroundColor;
    }

    @Override
    public Color getFooterBackgroundColor() {
        return footerBackgroundColor;
    }

    @Override
    public Color getContentBackgroundColor() {
        return contentBackgroundColor;
    }
}
