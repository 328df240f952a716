package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.core.model.RuntimeSubgraphBasedModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;

/**
 * Holds one base axis model plus one model per indicator.
 */
public interface YAxisSubgraphModel extends RuntimeSubgraphBasedModel {

    /**
     * Intended to return axis runtime model with appropriate colors.
     * Probably to be used as a source model while copying for every indicator
     *
     * @return non-null YAxisRuntimeModel
     */
    YAxisRuntimeModel getBaseRuntimeModel();

    /**
     * To get model already adjusted for specific indicator
     */
    YAxisRuntimeModel getRuntimeModel(IndicatorModel indicatorModel);

}
