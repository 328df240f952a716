/*
 * Assembles ThinkscriptPlotPaintingSettings step by step, starting from a firm simple black line
 * of weight 1, zero pixel offset, no defined colors and both auto-style flags off, a combination
 * that passes the settings constructor's assertion. from loads an existing instance so toBuilder
 * and migrate can change single fields. Object setters reject null at once with
 * NullPointerException, while numbers and flag combinations are only checked, if at all, when
 * build calls the constructor.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.Objects;

public class ThinkscriptPlotPaintingSettingsBuilder {
    private ChartColor defaultColor = new ChartColor(Color.BLACK);
    private PaintingStyle paintingStyle = PaintingStyle.SIMPLE_LINE;
    private ChartCurveStyle lineStyle = ChartCurveStyle.FIRM;
    private int lineWeight = 1;
    private int pixelOffset;
    private DefinedColors definedColors = DefinedColors.NO_DEFINED_COLORS;
    private boolean autoStyleSelected;
    private boolean autoStyleAllowed;

    public static ThinkscriptPlotPaintingSettingsBuilder from(ThinkscriptPlotPaintingSettings plotPaintingSettings) {
        ThinkscriptPlotPaintingSettingsBuilder builder = new ThinkscriptPlotPaintingSettingsBuilder();
        // getColor returns a PaletteBasedColor, so a settings object whose color is not a
        // ChartColor throws ClassCastException here.
        builder.withDefaultColor((ChartColor) plotPaintingSettings.getColor());
        builder.withPaintingStyle(plotPaintingSettings.getPaintingStyle());
        builder.withLineStyle(plotPaintingSettings.getLineStyle());
        builder.withLineWeight(plotPaintingSettings.getLineWeight());
        builder.withPixelOffset(plotPaintingSettings.getPixelOffset());
        // The defined colors object is shared with the source, not copied.
        builder.withDefinedColors(plotPaintingSettings.getDefinedColors());
        builder.withAutoStyleSelected(plotPaintingSettings.isAutoStyleSelected());
        builder.withAutoStyleAllowed(plotPaintingSettings.isAutoStyleAllowed());
        return builder;
    }

    public ThinkscriptPlotPaintingSettingsBuilder withDefaultColor(ChartColor defaultColor) {
        this.defaultColor = Objects.requireNonNull(defaultColor);
        return this;
    }

    public ThinkscriptPlotPaintingSettingsBuilder withPaintingStyle(PaintingStyle paintingStyle) {
        this.paintingStyle = Objects.requireNonNull(paintingStyle);
        return this;
    }

    public ThinkscriptPlotPaintingSettingsBuilder withLineStyle(ChartCurveStyle lineStyle) {
        this.lineStyle = Objects.requireNonNull(lineStyle);
        return this;
    }

    /**
     * No range check here; for FIRM lines a negative width is rejected only when getStroke builds
     * the BasicStroke.
     */
    public ThinkscriptPlotPaintingSettingsBuilder withLineWeight(int lineWeight) {
        this.lineWeight = lineWeight;
        return this;
    }

    public ThinkscriptPlotPaintingSettingsBuilder withPixelOffset(int pixelOffset) {
        this.pixelOffset = pixelOffset;
        return this;
    }

    public ThinkscriptPlotPaintingSettingsBuilder withDefinedColors(DefinedColors definedColors) {
        this.definedColors = Objects.requireNonNull(definedColors);
        return this;
    }

    /**
     * The two auto-style flags may be set in any order, since their consistency is asserted only
     * when build runs.
     */
    public ThinkscriptPlotPaintingSettingsBuilder withAutoStyleSelected(boolean autoStyleSelected) {
        this.autoStyleSelected = autoStyleSelected;
        return this;
    }

    public ThinkscriptPlotPaintingSettingsBuilder withAutoStyleAllowed(boolean autoStyleAllowed) {
        this.autoStyleAllowed = autoStyleAllowed;
        return this;
    }

    public ThinkscriptPlotPaintingSettings build() {
        return new ThinkscriptPlotPaintingSettings(lineStyle, lineWeight, paintingStyle, defaultColor,
                pixelOffset, definedColors, autoStyleSelected, autoStyleAllowed);
    }
}
