/*
 * Assembles a ThinkscriptSwamiModel from a target input name, plot index, two extreme points and
 * an input-value range; from loads every value of an existing model. With nothing set, the result
 * matches NO_SWAMI: empty name, index 0, range 0 to 0 and both extreme points undefined.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;

public class ThinkscriptSwamiModelBuilder {
    /**
     * One shared instance with a NaN value serves as the default for both extreme points.
     */
    private static final ExtremePointModel UNDEFINED_EXTREME_POINT =
            new ExtremePointModel(Double.NaN, false, new DoubleKey("undefined"), new ChartColor(Color.RED));
    private String targetInputName = "";
    private int targetPlotIndex;
    private ExtremePointModel minExtremePoint = UNDEFINED_EXTREME_POINT;
    private ExtremePointModel maxExtremePoint = UNDEFINED_EXTREME_POINT;
    private int minInputValue;
    private int maxInputValue;

    /**
     * Extreme points are taken by reference; only ThinkscriptSwamiModel.copy duplicates them.
     */
    public static ThinkscriptSwamiModelBuilder from(ThinkscriptSwamiModel swami) {
        ThinkscriptSwamiModelBuilder builder = new ThinkscriptSwamiModelBuilder();
        builder.withTargetInputName(swami.getTargetInputName());
        builder.withTargetPlotIndex(swami.getTargetPlotIndex());
        builder.withMinExtremePoint(swami.getMinExtremePoint());
        builder.withMaxExtremePoint(swami.getMaxExtremePoint());
        builder.withMinInputValue(swami.getMinInputValue());
        builder.withMaxInputValue(swami.getMaxInputValue());
        return builder;
    }

    public ThinkscriptSwamiModelBuilder withTargetInputName(String targetInputName) {
        this.targetInputName = targetInputName;
        return this;
    }

    public ThinkscriptSwamiModelBuilder withTargetPlotIndex(int targetPlotIndex) {
        this.targetPlotIndex = targetPlotIndex;
        return this;
    }

    public ThinkscriptSwamiModelBuilder withMinExtremePoint(ExtremePointModel minExtremePoint) {
        this.minExtremePoint = minExtremePoint;
        return this;
    }

    public ThinkscriptSwamiModelBuilder withMaxExtremePoint(ExtremePointModel maxExtremePoint) {
        this.maxExtremePoint = maxExtremePoint;
        return this;
    }

    public ThinkscriptSwamiModelBuilder withMinInputValue(int minInputValue) {
        this.minInputValue = minInputValue;
        return this;
    }

    public ThinkscriptSwamiModelBuilder withMaxInputValue(int maxInputValue) {
        this.maxInputValue = maxInputValue;
        return this;
    }

    /**
     * The model creates one plot key per integer from min to max input, so 2 to 5 gives four keys
     * named plot #2 to plot #5 and the default 0 to 0 gives one; min equal to max plus one gives
     * none, and a larger gap makes the list capacity negative and throws IllegalArgumentException.
     */
    public ThinkscriptSwamiModel build() {
        return new ThinkscriptSwamiModel(targetInputName, targetPlotIndex, minExtremePoint, maxExtremePoint,
                minInputValue, maxInputValue);
    }
}
