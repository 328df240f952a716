/*
 * Marks where each month starts along the chart timeline so that months can be given backgrounds.
 * For the symbol indicator it binds a sequence under SEASONALITY_MONTHS_KEY. On each base-data
 * change with a new item count it walks the times and writes the month number only at indices
 * where the month changes. The sequence is built with the GET_LAST_EXISTED_VALUE strategy.
 */
package com.fenvetro.toschart.seasonality.provider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;

import java.util.Calendar;

public class SeasonalityMonthBackgroundProvider implements AdditionalDataProvider<SeasonalityIndicatorModel>,
        AdditionalDataProviderLoopbacks {

    private final MutableObjectSeq<Integer> backgroundIndexSeq = new MapObjectSeq<>(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE);
    public static final ItemObjectKey<Integer> SEASONALITY_MONTHS_KEY = new ItemObjectKey<>(Integer.class);

    /**
     * Item count of the last recalculation, used to skip repeated calls.
     */
    private int count;

    /**
     * With no symbol indicator nothing is bound, and NO_EXPANSION is returned instead of this
     * provider.
     */
    @Override public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<SeasonalityIndicatorModel> subgraphModel) {
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                agent.bind(SEASONALITY_MONTHS_KEY, backgroundIndexSeq);
                return new CloseableValue<>(this, agent::close);
            }
        }
        return new CloseableValue<>(FixedRightExpansionLoopbacks.NO_EXPANSION);
    }

    @Override public void baseDataChanged(int count, LongSeq timeSeq) {
        // Calls with an unchanged count are skipped, even if the times themselves changed.
        if (this.count == count)
            return;

        this.count = count;
        recalculateIntervals(count, timeSeq);
    }

    private void recalculateIntervals(int count, LongSeq timeSeq) {

        // Uses the default time zone, and Calendar.MONTH is zero-based, with January as 0.
        Calendar cal = Calendar.getInstance();
        // Starting at -1 ensures index 0 always gets an entry.
        int month = -1;

        for (int i = 0; i < count; i++) {
            long time = timeSeq.getValue(i);
            cal.setTimeInMillis(time);
            int currentMonth = cal.get(Calendar.MONTH);
            if (month != currentMonth) {
                // Example: times on Jan 30, Jan 31 and Feb 1 write 0 at index 0 and 1 at index 2,
                // with nothing at index 1.
                backgroundIndexSeq.addTillEnd(i, new Integer[]{currentMonth});
                month = currentMonth;
            }
        }
    }

}
