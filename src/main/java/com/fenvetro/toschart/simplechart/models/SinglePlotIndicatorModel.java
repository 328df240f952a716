/*
 * Indicator model that carries exactly one SimplePlotModel and passes its indicator type to the
 * base IndicatorModel; the one-argument constructor uses IndicatorType.JAVA.
 */
package com.fenvetro.toschart.simplechart.models;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;

/**
 * Model of the indicator that has only one plot.
 */
public class SinglePlotIndicatorModel extends IndicatorModel {

    private final SimplePlotModel plot;

    public SinglePlotIndicatorModel(SimplePlotModel plot) {
        this(plot, IndicatorType.JAVA);
    }

    public SinglePlotIndicatorModel(SimplePlotModel plot, IndicatorType indicatorType) {
        super(indicatorType);
        this.plot = plot;
    }

    public SimplePlotModel getPlot() {
        return plot;
    }
}
