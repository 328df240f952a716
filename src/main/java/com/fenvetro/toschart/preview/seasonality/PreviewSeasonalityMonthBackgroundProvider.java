/*
 * Assigns each of 48 preview bars to a month index from 0 to 11, four consecutive bars per month,
 * in a static holder shared by all instances. For the first SYMBOL indicator, register binds that
 * holder to the seasonality months key and returns this provider with the agent as loopbacks;
 * otherwise it binds nothing and returns NO_EXPANSION.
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
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.provider.SeasonalityMonthBackgroundProvider;

import java.util.Collections;

public class PreviewSeasonalityMonthBackgroundProvider extends PreviewDataProvider 
    implements AdditionalDataProvider<SeasonalityIndicatorModel>, AdditionalDataProviderLoopbacks
{

    private static final int NUMBER_OF_MONTHS = 12;
    private static final int BARS_PER_MONTH = 4;

    /**
     * Comes to 48, the same length as the curves in PreviewSeasonalityDataProvider; it is
     * package-visible so other code in this package can use it.
     */
    static final int NUMBER_OF_BARS = NUMBER_OF_MONTHS * BARS_PER_MONTH;

    /**
     * Static and filled once, so every provider instance and every binding sees the same sequence.
     */
    private static final MutableObjectSeq<Integer> INTERVALS_HOLDER;

    static {
        INTERVALS_HOLDER = new MapObjectSeq<>();
        for (int index = 0; index < NUMBER_OF_BARS; index++) {
            // Integer division groups bars by four: index 5 gives month 1 and index 47 gives month
            // 11.
            int month = index / BARS_PER_MONTH;
            INTERVALS_HOLDER.addTillEnd(index, new Integer[]{ month });
        }
    }

    public PreviewSeasonalityMonthBackgroundProvider(BufferTrigger bufferTrigger) {
        // Passes no double series; this provider adds data only through the binding in register.
        super(Collections.emptyMap(), bufferTrigger);
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<SeasonalityIndicatorModel> subgraphModel) {
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            // Stops at the first SYMBOL indicator, so the key is bound at most once per
            // registration.
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                agent.bind(SeasonalityMonthBackgroundProvider.SEASONALITY_MONTHS_KEY, INTERVALS_HOLDER);
                return new CloseableValue<AdditionalDataProviderLoopbacks>(this, agent);
            }
        }
        return new CloseableValue<AdditionalDataProviderLoopbacks>(FixedRightExpansionLoopbacks.NO_EXPANSION);
    }
}
