/*
 * Supplies chart colors, a font and an icon by looking up named keys in the look-and-feel tables
 * through getColor, getFont and getIcon. Most getters fall back to the superclass value when the
 * lookup returns null, while the order pill, position flag and grouping getters return the lookup
 * result directly. While BaseUtils.useFakeMarketCentral is set, the order pill color getters
 * return fixed AWT colors instead. Per-direction and per-grouping keys are built by appending the
 * enum's lowercased name or its getKey value to a fixed prefix.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafImpl;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ChartLookAndFeelImpl extends ChartLookAndFeel {

    /**
     * Package-private, so instances are created only from this package; it installs a
     * ThinkScriptLafImpl in the inherited thinkScriptLaf field.
     */
    ChartLookAndFeelImpl() {
        thinkScriptLaf = new ThinkScriptLafImpl();
    }

    @Override
    public java.awt.Color getInsideAxisLabelColor() {
        // A null lookup means the key has no entry, so the superclass color is used instead.
        java.awt.Color c = getColor("TosChart.InsideAxisLabelColor");
        return c == null ? super.getInsideAxisLabelColor() : c;
    }

    @Override
    public java.awt.Color getExclamationIconBackground() {
        java.awt.Color c = getColor("TosChart.ExclamationIconBackground");
        return c == null ? super.getExclamationIconBackground() : c;
    }

    @Override
    public java.awt.Color getExclamationIconBoundsColor() {
        java.awt.Color c = getColor("TosChart.ExclamationIconBoundsColor");
        return c == null ? super.getExclamationIconBoundsColor() : c;
    }

    @Override
    public java.awt.Color getExplanationForeground() {
        java.awt.Color c = getColor("TosChart.ExplanationForeground");
        return c == null ? super.getExplanationForeground() : c;
    }


    /**
     * @return color for symbol name.
     */
    @Override
    public java.awt.Color getSymbolColor() {
        java.awt.Color c = getColor("TosChart.SymbolColor");
        return c == null ? super.getSymbolColor() : c;
    }

    @Override
    public java.awt.Color getSplitterColor() {
        java.awt.Color c = getColor("TosChart.SplitterColor");
        return c == null ? super.getSplitterColor() : c;
    }

    @Override
    public java.awt.Color getSymbolUpColor() {
        // The symbol up, down and neutral colors come from FullQuote keys rather than TosChart
        // ones.
        java.awt.Color c = getColor("FullQuote.UpForeground");
        return c == null ? super.getSymbolUpColor() : c;
    }

    @Override
    public java.awt.Color getSymbolDownColor() {
        java.awt.Color c = getColor("FullQuote.DownForeground");
        return c == null ? super.getSymbolDownColor() : c;
    }

    @Override
    public java.awt.Color getSymbolNeutralColor() {
        java.awt.Color c = getColor("FullQuote.SnapshotForeground");
        return c == null ? super.getSymbolNeutralColor() : c;
    }

    @Override
    public java.awt.Color getAlertColor() {
        java.awt.Color c = getColor("TosChart.AlertColor");
        return c == null ? super.getAlertColor() : c;
    }

    /**
     * Axis foreground color.
     */
    @Override
    public java.awt.Color getAxisForecolor() {
        java.awt.Color c = getColor("TosChart.AxisForeground");
        return c == null ? super.getAxisForecolor() : c;
    }

    @Override
    public java.awt.Color getVolumeColor() {
        java.awt.Color c = getColor("TosChart.VolumeColor");
        return c == null ? super.getVolumeColor() : c;
    }

    @Override
    public java.awt.Color getStatusStrFstPartColor() {
        java.awt.Color c = getColor("TosChart.FstStatusStringForeground");
        return c == null ? super.getStatusStrFstPartColor() : c;
    }

    @Override
    public java.awt.Color getStatusStringBackground() {
        java.awt.Color c = getColor("TosChart.StatusStringBackground");
        return c == null ? super.getStatusStringBackground() : c;
    }

    @Override
    public java.awt.Color getAxisLabelForeground() {
        // Reads the same key as getAxisForecolor but falls back to a different superclass getter,
        // so the two can differ only when that key is missing.
        java.awt.Color c = getColor("TosChart.AxisForeground");
        return c == null ? super.getAxisLabelForeground() : c;
    }

    @Override
    public java.awt.Color getBubblesForeground() {
        java.awt.Color c = getColor("TosChart.BubblesForeground");
        return c == null ? super.getBubblesForeground() : c;
    }

    @Override
    public java.awt.Color getBubblesBackground() {
        java.awt.Color c = getColor("TosChart.BubblesBackground");
        return c == null ? super.getBubblesBackground() : c;
    }

    @Override
    public java.awt.Font getToschartFont() {
        java.awt.Font font = getFont("TosChart.font");
        return font == null ? super.getToschartFont() : font;
    }

    @Override
    public java.awt.Color getOrderPillBorderColor(ActiveTraderRendererDirection direction) {
        // In the fake branch, SELL and any direction without its own case get red.
        if (BaseUtils.useFakeMarketCentral) {
            switch (direction) {
                case BUY :
                    return java.awt.Color.green;
                case HIGH_BUY :
                    return java.awt.Color.lightGray;
                case HIGH_SELL :
                    return java.awt.Color.orange;
                case SELL :
                default:
                    return java.awt.Color.red;
            }
        }
        // The key comes from the lowercased enum name: BUY gives "ActTrader.buy_order_border" and
        // HIGH_SELL gives "ActTrader.high_sell_order_border"; there is no superclass fallback.
        return getColor("ActTrader." + direction.name().toLowerCase() + "_order_border");
    }

    @Override
    public java.awt.Color getOrderPillBackgroundColor(ActiveTraderRendererDirection direction) {
        if (BaseUtils.useFakeMarketCentral) {
            return java.awt.Color.yellow;
        } else {
            return getColor("ActTrader." + direction.name().toLowerCase() + "_order_background");
        }
    }

    @Override
    public java.awt.Color getOrderPillTextColor(ActiveTraderRendererDirection direction) {
        if (BaseUtils.useFakeMarketCentral) {
            // The two HIGH_ directions get orange text, and every other direction gets magenta.
            return direction == ActiveTraderRendererDirection.HIGH_BUY ||
                direction == ActiveTraderRendererDirection.HIGH_SELL ?
                    java.awt.Color.orange :
                        java.awt.Color.magenta;
        } else {
            return getColor("ActTrader." + direction.name().toLowerCase() + "_order_font");
        }
    }

    @Override
    public Icon getOrderPillCancelIcon() {
        return getIcon("smallDeleteIcon");
    }


    @Override
    public Color getPosFlagBackgroundColor(GroupingColor color) {
        // The key is the fixed prefix plus the grouping color's getKey value, with no superclass
        // fallback.
        return getColor("TosChart.PosFlagBack." + color.getKey());
    }

    @Override
    public Color getPosFlagBorderColor(GroupingColor color) {
        return getColor("TosChart.PosFlagBorder." + color.getKey());
    }

    @Override
    public Color getPosFlagFontColor(GroupingColor color) {
        return getColor("TosChart.PosFlagFont." + color.getKey());
    }

    @NonNls
    private static String getColorKey(@NonNls String string, boolean highlighted) {
        // For example, ("TosChart.AlertArrowBorder", true) gives
        // "TosChart.AlertArrowBorderHighlighted", and false leaves the key unchanged.
        return highlighted ? string + "Highlighted" : string;
    }

    @Override
    public Color getAlertArrowBackgroundColor(boolean highlighted) {
        final java.awt.Color c = getColor(getColorKey("TosChart.AlertArrowBackground", highlighted));
        return c != null ? c : super.getAlertArrowBackgroundColor(highlighted);
    }

    @Override
    public Color getAlertArrowFontColor(boolean highlighted) {
        final java.awt.Color c = getColor(getColorKey("TosChart.AlertArrowForeground", highlighted));
        return c != null ? c : super.getAlertArrowFontColor(highlighted);
    }

    @Override
    public Color getAlertArrowBorderColor(boolean highlighted) {
        final java.awt.Color c = getColor(getColorKey("TosChart.AlertArrowBorder", highlighted));
        return c != null ? c : super.getAlertArrowBorderColor(highlighted);
    }

    @Override
    public Color getGroupingColor(GroupingColor groupingColor) {
        return getColor("TosChart.GropingView." + groupingColor.getKey());
    }

    @Override
    public Color getHighlightGroupingColor(GroupingColor groupingColor) {
        // Same as getGroupingColor but with "Highlight." inserted between the prefix and the
        // grouping key.
        return getColor("TosChart.GropingView.Highlight." + groupingColor.getKey());
    }

}
