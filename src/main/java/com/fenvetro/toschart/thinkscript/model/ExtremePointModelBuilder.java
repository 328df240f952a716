/*
 * Builder for ExtremePointModel: from loads all four fields from an existing model, each with
 * method replaces one field and returns the builder, and build creates the model.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.ChartColor;

public class ExtremePointModelBuilder {

    /**
     * Without from, the fields start as 0.0, false, a null key and a null color, and build passes
     * them on unchecked.
     */
    private double userValue;
    private boolean useAutoValue;
    private DoubleKey autoValueKey;
    private ChartColor color;

    public static ExtremePointModelBuilder from(ExtremePointModel model) {
        // Unlike ExtremePointModel.copy, this keeps the same DoubleKey instance, so a built model
        // shares its key with the source unless withAutoValueKey replaces it.
        return new ExtremePointModelBuilder()
            .withUserValue(model.getUserValue())
            .withUseAutoValue(model.isUseAutoValue())
            .withAutoValueKey(model.getAutoValueKey())
            .withColor(model.getColor());
    }

    public ExtremePointModelBuilder withUserValue(double userValue) {
        this.userValue = userValue;
        return this;
    }

    public ExtremePointModelBuilder withUseAutoValue(boolean useAutoValue) {
        this.useAutoValue = useAutoValue;
        return this;
    }

    public ExtremePointModelBuilder withAutoValueKey(DoubleKey autoValueKey) {
        this.autoValueKey = autoValueKey;
        return this;
    }

    public ExtremePointModelBuilder withColor(ChartColor color) {
        this.color = color;
        return this;
    }

    public ExtremePointModel build() {
        return new ExtremePointModel(userValue, useAutoValue, autoValueKey, color);
    }
}
