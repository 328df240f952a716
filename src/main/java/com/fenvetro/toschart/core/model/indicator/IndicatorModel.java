/*
 * Base indicator model that holds the fixed IndicatorType given at construction.
 */
package com.fenvetro.toschart.core.model.indicator;

public abstract class IndicatorModel {

    private final IndicatorType type;

    protected IndicatorModel(IndicatorType type) {
        this.type = type;
    }

    public IndicatorType getType() {
        return type;
    }

}
