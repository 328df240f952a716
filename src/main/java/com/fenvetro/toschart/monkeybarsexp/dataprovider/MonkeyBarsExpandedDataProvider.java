/*
 * A thinkScript data provider that binds storage for the expanded monkey bars before the usual
 * registration. For every SYMBOL indicator in the subgraph it binds an ArrayDoubleSeq under the
 * model's offset key and two MapObjectSeq instances under its profile and item keys. These are the
 * three keys MonkeyBarsExpandedDataConverter reads. Registration then passes to
 * ThinkscriptDataProvider with the same agent, subgraph and data.
 */
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedItem;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedValue;

public class MonkeyBarsExpandedDataProvider extends ThinkscriptDataProvider {

  public MonkeyBarsExpandedDataProvider(ThinkscriptCalculation<ThinkscriptCalculationAgent<ThinkscriptIndicatorModel>> calculation,
                                        ThinkscriptDescriptionStorage descriptionStorage,
                                        BufferTrigger trigger,
                                        StudiesAutoExpansionSetting expansionSetting) {
    super(calculation, descriptionStorage, trigger, expansionSetting);
  }

  @Override
  public CloseableValue<AdditionalDataProviderLoopbacks> thinkscriptRegister(DataStorageAgent agent, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                                                                             CalculationData data) {
    // Each SYMBOL indicator gets its own fresh set of sequences; indicators of other types bind
    // nothing here.
    for (ThinkscriptIndicatorModel model : subgraphModel.getIndicators()) {
      IndicatorType type = model.getType();
      if (type == IndicatorType.SYMBOL) {
        MonkeyBarsExpandedProfileModel profileModel = model.getUiSettings().getMonkeyBarsExp();

        data.bind(agent, profileModel.getOffsetKey(), new ArrayDoubleSeq());
        // The profile and item sequences both use the GET_LAST_EXISTED_VALUE strategy, while
        // offsets use a plain ArrayDoubleSeq.
        data.bind(agent, profileModel.getProfileKey(), new MapObjectSeq<MonkeyBarsExpandedValue>(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
        data.bind(agent, profileModel.getItemKey(), new MapObjectSeq<MonkeyBarsExpandedItem>(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
      }
    }
    // The superclass runs only after binding, so the sequences already exist under their keys when
    // it registers.
    return super.thinkscriptRegister(agent, subgraphModel, data);
  }

}
