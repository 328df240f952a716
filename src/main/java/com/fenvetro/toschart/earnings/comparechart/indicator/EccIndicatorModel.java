/*
 * Holds one earnings-compare indicator: the data type it shows and a fixed list of plot models,
 * registered with the core model as a Java indicator type. EccMixin reads the data type for the
 * side label and the plots for dots and bubbles.
 */
package com.fenvetro.toschart.earnings.comparechart.indicator;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EccIndicatorModel extends IndicatorModel {

    private final DataType dataType;
    private final List<EccPlotModel> plots;

    public EccIndicatorModel(DataType dataType, List<EccPlotModel> plots) {
        super(IndicatorType.JAVA);
        this.dataType = dataType;
        // The caller's list is copied before wrapping, so later edits to the argument never reach
        // this model; a null list throws NullPointerException from the ArrayList constructor.
        this.plots = Collections.unmodifiableList(new ArrayList<>(plots));
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<EccPlotModel> getPlots() {
        return plots;
    }
}
