/*
 * Holds the immutable drawing options of one plot, with the default color kept by the superclass.
 * getStroke turns the curve style and weight into an AWT stroke, and migrate merges saved user
 * settings into freshly computed ones through the builder reached by toBuilder. The constructor
 * asserts that auto style is selected only when it is allowed.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.toschart.core.model.indicator.AbstractPlotPaintingSettings;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class ThinkscriptPlotPaintingSettings extends AbstractPlotPaintingSettings<PaletteBasedColor> implements MigratableModel<ThinkscriptPlotPaintingSettings> {
    private final PaintingStyle paintingStyle;
    private final ChartCurveStyle lineStyle;
    private final int lineWeight;
    /**
     * Transient, so Java serialization does not write it and a deserialized instance reads it back
     * as 0.
     */
    private final transient int pixelOffset;
    private final DefinedColors definedColors;
    private final boolean autoStyleSelected;
    private final boolean autoStyleAllowed;

    public ThinkscriptPlotPaintingSettings(ChartCurveStyle lineStyle, int lineWeight, PaintingStyle paintingStyle,
                                           PaletteBasedColor defaultColor, int pixelOffset, DefinedColors definedColors, boolean autoStyleSelected, boolean autoStyleAllowed) {
        super(defaultColor);
        // Checked only when assertions are enabled; with them off an inconsistent pair is stored
        // as given.
        assert !autoStyleSelected || autoStyleAllowed : "auto style is selected but is not allowed";
        this.paintingStyle = paintingStyle;
        this.lineStyle = lineStyle;
        this.lineWeight = lineWeight;
        this.pixelOffset = pixelOffset;
        this.definedColors = definedColors;
        this.autoStyleSelected = autoStyleSelected;
        this.autoStyleAllowed = autoStyleAllowed;
    }

    /**
     * True for exactly the five BOOLEAN_* styles; every other style, SIMPLE_LINE included, gives
     * false.
     */
    public boolean isBooleanPaintingStrategy() {
        PaintingStyle paintingStyle = getPaintingStyle();
        switch (paintingStyle) {
            case BOOLEAN_ARROWS_DOWN:
            case BOOLEAN_ARROWS_UP:
            case BOOLEAN_WEDGES_DOWN:
            case BOOLEAN_WEDGES_UP:
            case BOOLEAN_POINTS:
                return true;
            default:
                return false;
        }
    }

    public int getLineWeight() {
        return lineWeight;
    }

    @Override
    public Stroke getStroke(boolean foreground) {
        return getStroke(getLineStyle(), getLineWeight(), foreground);
    }

    /**
     * Only the defined colors are duplicated through their own copy; the color and enum values are
     * passed along as they are.
     */
    public ThinkscriptPlotPaintingSettings copy() {
        return new ThinkscriptPlotPaintingSettings(this.getLineStyle(), this.getLineWeight(), this.getPaintingStyle(),
                this.getColor(), this.getPixelOffset(), this.getDefinedColors().copy(), this.isAutoStyleSelected(), this.isAutoStyleAllowed());
    }

    /**
     * A highlighted stroke is one unit wider, so weight 2 gives width 3. FIRM uses butt caps and
     * round joins, the dashed and dotted styles come from CurveStyle factories, and any other
     * style throws IllegalArgumentException.
     */
    public static BasicStroke getStroke(ChartCurveStyle style, int width, boolean highlighted) {
        if (highlighted)
            width++;
        switch (style) {
            case FIRM:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
            case LONG_DASH:
                return CurveStyle.createLongStroke(width);
            case MEDIUM_DASH:
                return CurveStyle.createMediumStroke(width);
            case SHORT_DASH:
                return CurveStyle.createShortStroke(width);
            case POINTS:
                return CurveStyle.createPointsStroke(width);
            default:
                throw new IllegalArgumentException("Can't create stroke for an unknown style: " + style);
        }
    }

    public ChartCurveStyle getLineStyle() {
        return lineStyle;
    }

    public PaintingStyle getPaintingStyle() {
        return paintingStyle;
    }

    public int getPixelOffset() {
        return pixelOffset;
    }

    public DefinedColors getDefinedColors() {
        return definedColors;
    }

    public boolean isAutoStyleSelected() {
        return autoStyleSelected;
    }

    public boolean isAutoStyleAllowed() {
        return autoStyleAllowed;
    }

    /**
     * Treats this instance as the new settings: each property still equal to defaultSettings takes
     * the value from oldSettings, and a changed one is kept. With weight 1 here and in the
     * defaults and 3 in oldSettings the result has 3, while weight 2 here stays 2.
     */
    @Override
    public ThinkscriptPlotPaintingSettings migrate(ThinkscriptPlotPaintingSettings oldSettings,
                                                   ThinkscriptPlotPaintingSettings defaultSettings) {
        ThinkscriptPlotPaintingSettingsBuilder result = this.toBuilder();
        if (this.lineStyle == defaultSettings.getLineStyle())
            result.withLineStyle(oldSettings.getLineStyle());
        if (this.lineWeight == defaultSettings.getLineWeight())
            result.withLineWeight(oldSettings.getLineWeight());
        if (this.pixelOffset == defaultSettings.getPixelOffset())
            result.withPixelOffset(oldSettings.getPixelOffset());
        // The old color is cast to ChartColor, so a different color type throws
        // ClassCastException.
        if (this.getColor().equals(defaultSettings.getColor()))
            result.withDefaultColor((ChartColor) oldSettings.getColor());
        // Auto-style choices carry over only when the allowed flag matches the defaults, and the
        // flag itself always stays from this instance. If allowed, the old selection is taken,
        // plus the old painting style when the old settings did not select auto; otherwise the
        // painting style follows the equal-to-default rule.
        if (this.autoStyleAllowed == defaultSettings.isAutoStyleAllowed()) {
            if (autoStyleAllowed) {
                result.withAutoStyleSelected(oldSettings.isAutoStyleSelected());
                if (!oldSettings.isAutoStyleSelected())
                    result.withPaintingStyle(oldSettings.getPaintingStyle());
            } else if (this.paintingStyle == defaultSettings.getPaintingStyle())
                result.withPaintingStyle(oldSettings.getPaintingStyle());
        }
        // Defined colors always go through their own three-way migrate rather than the equality
        // test.
        result.withDefinedColors(this.definedColors.migrate(oldSettings.getDefinedColors(), defaultSettings.getDefinedColors()));
        return result.build();
    }

    public ThinkscriptPlotPaintingSettingsBuilder toBuilder() {
        return ThinkscriptPlotPaintingSettingsBuilder.from(this);
    }
}
