package com.fenvetro.toschart.widgets;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * <code>HTMLEditorKit</code> that keeps its own style sheet instead of the shared default one.
 */
public class LocalHtmlEditorKit extends HTMLEditorKit {
    private static final long serialVersionUID = -1373322212888679051L;
    /**
     * setStyleSheet changes only this kit, not the default sheet shared by HTMLEditorKit.
     */
    private StyleSheet styles;

    public LocalHtmlEditorKit(StyleSheet styles) {
        this.styles = styles;
    }

    @Override
    public void setStyleSheet(StyleSheet styleSheet) {
        this.styles = styleSheet;
    }

    @Override
    public StyleSheet getStyleSheet() {
        return styles;
    }
}
