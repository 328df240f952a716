/*
 * Holds the color, integer stroke style and width used to draw a curve, converting between
 * CustomColor and ChartColor as needed. The copy and ChartColor constructors delegate to the
 * CustomColor one, which rejects a null color. getStroke turns style and width into a BasicStroke
 * through CurveStyle, and equals and hashCode use all three fields.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Data object for color, stroke style and width of curves
 */
public class Curve {

    /**
     * Uses DRAWING_COLOR with style 1 and width 1.
     */
    public static final Curve DEFAULT_CURVE = new Curve();

    protected int width;
    /**
     * Integer style code, read by CurveStyle.createStroke together with width.
     */
    protected int style;
    @NotNull
    protected CustomColor color;

    public Curve() {
        this(CustomColor.DRAWING_COLOR, 1, 1);
    }

    public Curve(Curve curve) {
        // Reuses the source curve's color object rather than copying it.
        this(curve.color, curve.style, curve.width);
    }

    public Curve(ChartColor color, int style, int width) {
        // A ChartColor that converts to null fails the null check in the delegated constructor.
        this(ThinkscriptUiIntegrationUtil.convertToCustomColor(color), style, width);
    }

    public Curve(@NotNull CustomColor color, int style, int width) {
        if (color == null) {
            throw new IllegalArgumentException("color is null");
        }

        this.color = color;
        this.style = style;
        this.width = width;
    }

    @NotNull
    public CustomColor getColor() {
        return color;
    }

    public void setColor(@NotNull CustomColor color) {
        this.color = color;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public BasicStroke getStroke() {
        return getStroke(false);
    }

    public BasicStroke getStroke(boolean highlighted) {
        // The highlighted flag is passed on so CurveStyle can build a different stroke for a
        // highlighted curve.
        return CurveStyle.createStroke(highlighted, width, style);
    }

    public static Curve getDefaultCurve() {
        // returns a copy so the shared default is never modified
        return new Curve(DEFAULT_CURVE);
    }

    public Color getColor(ChartContext context) {
        // Resolved through the chart's palette look and feel, so the same curve can give different
        // screen colors under different palettes.
        final PaletteLookAndFeel laf = context.getLookAndFeel().getPaletteLookAndFeel();
        return getChartColor().getColor(laf);
    }

    public ChartColor getChartColor() {
        return ThinkscriptUiIntegrationUtil.convertToChartColor(color);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any Curve subclass passes the instanceof test, and only width, style and color are
        // compared, so fields a subclass adds have no effect on the result.
        if (!(o instanceof Curve)) return false;

        Curve curve = (Curve) o;

        if (style != curve.style) return false;
        if (width != curve.width) return false;
        if (!color.equals(curve.color)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal curves hash alike.
        int result = width;
        result = 31 * result + style;
        result = 31 * result + color.hashCode();
        return result;
    }
}
