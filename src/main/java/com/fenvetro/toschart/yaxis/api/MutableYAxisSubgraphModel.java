/*
 * Holds one base y-axis runtime model built from look-and-feel colours, plus per-indicator runtime
 * models created on first request.
 */
package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;

import java.util.HashMap;
import java.util.Map;

public class MutableYAxisSubgraphModel implements YAxisSubgraphModel {

    private final Map<IndicatorModel, MutableYAxisRuntimeModel> specificModels
            = new HashMap<IndicatorModel, MutableYAxisRuntimeModel>();
    private final MutableYAxisRuntimeModel baseModel ;


    public MutableYAxisSubgraphModel(YAxisLookAndFeel laf) {
        baseModel = new MutableYAxisRuntimeModel(laf.getAxisForeground(), laf.getScaleLinesColor());
    }

    public MutableYAxisSubgraphModel(MutableYAxisRuntimeModel baseModel) {
        this.baseModel = baseModel;
    }

    @Override
    public MutableYAxisRuntimeModel getBaseRuntimeModel() {
        return baseModel;
    }

    @Override
    public MutableYAxisRuntimeModel getRuntimeModel(IndicatorModel indicatorModel) {
        // Each indicator gets one instance, reused on later calls. New ones come from the no-arg
        // constructor, so they lack the look-and-feel colours the base model has.
        return specificModels.computeIfAbsent(indicatorModel, model -> new MutableYAxisRuntimeModel());
    }
}
