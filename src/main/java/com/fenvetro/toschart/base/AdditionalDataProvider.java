/*
 * Hooks an extra data source into a subgraph: register receives the base data agent and subgraph
 * model and returns loopbacks inside a CloseableValue.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

public interface AdditionalDataProvider<I extends IndicatorModel> {

    CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent baseDataAgent, SubgraphModel<I> subgraphModel);

}
