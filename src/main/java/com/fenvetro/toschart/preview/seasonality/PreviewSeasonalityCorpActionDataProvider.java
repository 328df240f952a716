/*
 * Gives the seasonality preview two earnings events, at bar indexes 6 and 29, with no other double
 * series. For the first SYMBOL indicator, register binds the holder to the earnings key and
 * returns this provider, paired with the agent, as the loopbacks; otherwise it returns
 * NO_EXPANSION and binds nothing.
 */
package com.fenvetro.toschart.preview.seasonality;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;

import java.util.Collections;

public class PreviewSeasonalityCorpActionDataProvider extends PreviewDataProvider implements
    AdditionalDataProvider<SeasonalityIndicatorModel>,
    AdditionalDataProviderLoopbacks
{

    /**
     * Per-instance holder that the constructor fills once; register binds it and never changes it.
     */
    private final MutableObjectSeq<CorporateActionInfo> earningsHolder = new MapObjectSeq<>();

    public PreviewSeasonalityCorpActionDataProvider(BufferTrigger bufferTrigger) {
        // An empty map means the base class gets no double series from this provider.
        super(Collections.emptyMap(), bufferTrigger);

        // Each entry carries empty strings, a null and an empty map, so only its position gives it
        // meaning. Both indexes fall inside the 48 preview bars of the seasonality provider.
        earningsHolder.addTillEnd(6, new CorporateActionInfo[]{new CorporateActionInfo("", "", null, Collections.emptyMap())});
        earningsHolder.addTillEnd(29, new CorporateActionInfo[]{new CorporateActionInfo("", "", null, Collections.emptyMap())});
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<SeasonalityIndicatorModel> subgraphModel) {
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            // Returns on the first SYMBOL indicator, so a subgraph with several SYMBOL indicators
            // binds the earnings key only once.
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                agent.bind(CorporateActionsKey.EARNINGS.getKey(), earningsHolder);
                return new CloseableValue<AdditionalDataProviderLoopbacks>(this, agent);
            }
        }
        return new CloseableValue<AdditionalDataProviderLoopbacks>(FixedRightExpansionLoopbacks.NO_EXPANSION);
    }
}
