/*
 * Registers the data sequences that a thinkscript-driven indicator writes into, and hands
 * calculation itself to the injected calculation through the superclass. For each indicator in a
 * subgraph, the register method binds both of its offset keys to double arrays, and its profile
 * keys and entire-profile key to map-backed object sequences that return the last existing value.
 * It also binds one shared Boolean flag holder. Registration requests no right expansion, and
 * every model is described as invalid.
 */
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptBasedDataProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

public class MonkeyBarsDataProvider
        extends ThinkscriptBasedDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>
{

    public MonkeyBarsDataProvider(ThinkscriptCalculation<ThinkscriptCalculationAgent<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>> calculation,
        BufferTrigger bufferTrigger)
    {
        // The calculation and buffer trigger are passed through unchanged; the superclass takes
        // them in the opposite order.
        super(bufferTrigger, calculation);
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> thinkscriptRegister(DataStorageAgent agent,
        SubgraphModel<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> subgraphModel, CalculationData calculationData)
    {
        // Runs once per indicator, so a subgraph with no indicators binds nothing and still
        // returns the no-expansion value.
        for (MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> indicatorModel : subgraphModel.getIndicators()) {
            ProfileModel<RealMonkeyBarsValue> monkeyProfileModel = indicatorModel.getProfileModel();
            ProfileModel<SimpleChartProfileValue> volumeProfileModel = indicatorModel.getVolumeProfileModel();

            calculationData.bind(agent, monkeyProfileModel.getOffsetKey(), new ArrayDoubleSeq());
            // The last-existing-value strategy means a read at an index with no stored profile
            // yields the most recent earlier one.
            calculationData.bind(agent, monkeyProfileModel.getProfileKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
            calculationData.bind(agent, volumeProfileModel.getOffsetKey(), new ArrayDoubleSeq());
            calculationData.bind(agent, volumeProfileModel.getProfileKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
            calculationData.bind(agent, indicatorModel.getEntireMonkeyProfileKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));

            // The key is a single static constant, not derived from the indicator, so every
            // iteration binds the same key.
            calculationData.bind(agent, MonkeyBarsKeys.NO_VOLUME_DATA, new SimpleObjectHolder());
        }
        // Registration always asks for no extra space to the right of the last bar.
        return new CloseableValue<>(FixedRightExpansionLoopbacks.NO_EXPANSION);
    }

    @Override
    protected ThinkscriptDescription getDescription(MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> thinkscriptModel) {
        // Ignores the model: every indicator gets the invalid description.
        return ThinkscriptDescription.DESCRIPTION_FOR_INVALID;
    }
}
