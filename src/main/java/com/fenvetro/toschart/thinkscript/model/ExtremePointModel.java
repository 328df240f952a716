/*
 * Immutable settings for an extreme point: a user-entered value, a flag to use an automatic value
 * instead, the DoubleKey under which that automatic value is found, and a color.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.ChartColor;

public class ExtremePointModel {

    private final double userValue;
    private final boolean useAutoValue;
    private final DoubleKey autoValueKey;
    private final ChartColor color;

    public ExtremePointModel(double userValue, boolean useAutoValue, DoubleKey autoValueKey, ChartColor color) {
        this.userValue = userValue;
        this.useAutoValue = useAutoValue;
        this.autoValueKey = autoValueKey;
        this.color = color;
    }

    public double getUserValue() {
        return userValue;
    }

    public boolean isUseAutoValue() {
        return useAutoValue;
    }

    public DoubleKey getAutoValueKey() {
        return autoValueKey;
    }

    public ChartColor getColor() {
        return color;
    }

    public ExtremePointModel copy() {
        // The key goes through DoubleKey's copy constructor, so the copy holds its own key object
        // while sharing the color object.
        return new ExtremePointModel(getUserValue(), isUseAutoValue(), new DoubleKey(getAutoValueKey()), getColor());
    }
}
