/*
 * Supplies fixed fallback colours, fonts and icons for the script editor and reads a few values
 * from the given UIDefaults. Most colours are built as new constants on each call. Custom colours
 * are resolved once per index and cached in customColors, and any property change empties that
 * cache so the next lookup reads the defaults again.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.gui.widgets.ArrowIcon;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.util.IntHashMap;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class DefaultThinkScriptLaf implements ThinkScriptLaf, PropertyChangeListener {
    /**
     * Read once at construction and returned by all three font getters.
     */
    private final Font font = UIManager.getFont("Label.font");
    private final IntHashMap<Color> customColors = new IntHashMap<>();
    private final UIDefaults defaults;

    public DefaultThinkScriptLaf(UIDefaults defaults) {
        this.defaults = defaults;
    }

    private Color getColor(Object key) {
        return defaults.getColor(key);
    }

    @Override
    public Color getBorderColor() {
        return new Color(0, 68, 125);
    }

    @Override
    public Color getVerticalLineColor() {
        return new Color(6193838);
    }

    @Override
    public Color getHighlightLineColor() {
        return new Color(2829126);
    }

    @Override
    public Color getSeparatorLineColor() {
        Color c = getColor("TosChart.AddedStudies.subgraphSeparatorColor");
        // Falls back to a fixed colour when the defaults have no entry for the key.
        return c == null ? new Color(2039583) : c;
    }

    @Override
    public Color getThinkScriptColor(@NonNls String colorType) {
        // Several types share one colour; an unknown type throws instead of returning a default.
        switch (colorType) {
            case "default":
                return new Color(11776947);
            case "comment":
                return new Color(12365123);
            case "constant":
                return new Color(11776947);
            case "command":
            case "errorForeground":
                return new Color(16777215);
            case "price":
                return new Color(1300307);
            case "variable":
            case "plot":
                return new Color(14639839);
            case "number":
                return new Color(5998079);
            case "highlighted":
                return new Color(4210752);
            case "errorBackground":
                return new Color(13238272);
            default:
                throw new IllegalArgumentException("No such color type: " + colorType);
        }
    }

    @Override
    public Font getControlsFont() {
        return font;
    }

    @Override
    public Color getCustomColor(int index) {
        // Lookup order is cache, then a UIDefaults key, then the CustomColor table; the result is
        // cached whichever source supplied it.
        Color c = customColors.get(index);
        if (c != null)
            return c;
        // Monkey indices wrap over the monkey palette: index n reads TosChart.MonkeyBarColor
        // followed by n modulo the palette length. Any other index reads TosChart.CustomColor
        // followed by the index, for example TosChart.CustomColor5 for index 5.
        if (CustomColor.isMonkeyColorIndex(index))
            c = getColor("TosChart.MonkeyBarColor" + (index % CustomColor.MONKEY_CUSTOM_COLORS.length));
        else
            c = getColor("TosChart.CustomColor" + index);
        if (c == null)
            c = CustomColor.getColor(index).getColor();
        customColors.put(index, c);
        return c;
    }

    @Override
    public Font getTextNoteFont() {
        return font;
    }

    @Override
    public Color getColor(Color color, int index) {
        // Returns the given colour unchanged and ignores the index.
        return color;
    }

    @Override
    public Font getWritingsOnChartFont() {
        return font;
    }

    @Override
    public Icon getDropDownIcon() {
        return new ArrowIcon(ArrowIcon.Direction.DOWN);
    }

    @Override
    public Color getSelectionBackground() {
        // Both selection getters return null rather than a colour.
        return null;
    }

    @Override
    public Color getSelectionForeground() {
        return null;
    }

    @Override
    public Color getChangesHistoryPanelColor() {
        return getColor("Label.background");
    }

    @Override
    public Color getChangesHistoryDropdownHoverColor() {
        return new Color(153, 102, 0);
    }

    @Override
    public Color getChangesHistoryNotificationColor() {
        return new Color(16378279);
    }

    @Override
    public Color getChangesHistoryRevisionsNumColor() {
        return new Color(9934743);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change drops every cached custom colour, whichever property changed.
        customColors.clear();
    }

    @Override
    public Color getEditorBackgroundColor() {
        return Color.BLACK;
    }
}
