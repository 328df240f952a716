/*
 * Symbol-type indicator that carries one FredHlocModel, which the plot painter reads for each
 * indicator in a subgraph to draw its series.
 */
package com.fenvetro.toschart.fred.chart.model;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;

public class FredIndicatorModel extends IndicatorModel {
    private final FredHlocModel hlocModel;

    public FredIndicatorModel(FredHlocModel hlocModel) {
        super(IndicatorType.SYMBOL);

        this.hlocModel = hlocModel;
    }


    public FredHlocModel getHlocModel() {
        return hlocModel;
    }
}
