/*
 * Subclass of DefaultThinkScriptLaf, built over the UIManager defaults, that lets the installed
 * look-and-feel override four values. Each override reads a UIManager key and falls back to the
 * superclass value when that key gives null.
 */
package com.fenvetro.tos.thinkscript.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class ThinkScriptLafImpl extends DefaultThinkScriptLaf {

    public ThinkScriptLafImpl() {
        super(UIManager.getDefaults());
    }

    private static Color getColor(@NonNls Object key) {
        return UIManager.getColor(key);
    }

    private static Font getFont(String key) {
        return UIManager.getFont(key);
    }

    @Override
    public Color getVerticalLineColor() {
        Color color = getColor("ThinkScript.verticalLine");
        return color == null ? super.getVerticalLineColor() : color;
    }

    @Override
    public Color getHighlightLineColor() {
        Color color = getColor("ThinkScript.highlightLine");
        return color == null ? super.getHighlightLineColor() : color;
    }

    @Override
    public Color getThinkScriptColor(String name) {
        // For example, the name "keyword" reads the key "ThinkScript.keyword".
        Color color = getColor("ThinkScript." + name);
        return color != null ? color : super.getThinkScriptColor(name);
    }

    @Override
    public Font getTextNoteFont() {
        // This key has a TosChart prefix, unlike the ThinkScript keys above.
        Font font = getFont("TosChart.TextNoteFont");
        return font == null ? super.getTextNoteFont() : font;
    }
}
