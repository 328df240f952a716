/*
 * Computes the time ranges of chart bars that lie outside a symbol's regular session and publishes
 * them to a data storage agent for highlighting. register binds the shared intervalsHolder under
 * EXTENDED_INTERVALS_KEY only when the subgraph contains a SYMBOL indicator. The agent then calls
 * baseDataChanged with the bar count and bar start times. That method rebuilds the map through
 * getHighlightedIntervals only when the count or the subscription key has changed, and replaces
 * the holder's value with an unmodifiable view.
 */
package com.fenvetro.toschart.highlighting.provider;

import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class ExtendedSessionProvider
implements AdditionalDataProvider<ThinkscriptIndicatorModel>,
        AdditionalDataProviderLoopbacks
{
    /**
     * The key's type token is the runtime class of Collections.emptyMap(); consumers look up the
     * interval map under this key.
     */
    public static final CommonObjectKey<Map<Long, Long>> EXTENDED_INTERVALS_KEY =
            new CommonObjectKey<>(Collections.<Long, Long>emptyMap().getClass());
    /**
     * Starts empty, so a bound agent sees no intervals before the first recomputation; afterwards
     * the whole value is replaced, never edited in place.
     */
    private final MutableObjectHolder<Map<Long, Long>> intervalsHolder =
            new SimpleObjectHolder<>(Collections.<Long, Long>emptyMap());



    private final RegularSubscriptionProvider subscriptionProvider;
    /**
     * Bar count and subscription key from the last recomputation; together they decide whether
     * baseDataChanged must rebuild the map.
     */
    private int count;
    private RegularSubscriptionKey subscriptionKey;

    public ExtendedSessionProvider(RegularSubscriptionProvider subscriptionProvider) {
        this.subscriptionProvider = subscriptionProvider;
    }

    /**
     * The holder is bound and this provider returned with the agent as soon as one SYMBOL
     * indicator is found; otherwise nothing is bound and an empty loopbacks instance with no agent
     * is returned.
     */
    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks>
    register(DataStorageAgent agent, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel)
    {
        for (ThinkscriptIndicatorModel indicator : subgraphModel.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                agent.bind(EXTENDED_INTERVALS_KEY, intervalsHolder);
                return new CloseableValue<AdditionalDataProviderLoopbacks>(this, agent);
            }
        }
        return new CloseableValue<AdditionalDataProviderLoopbacks>(new AdditionalDataProviderLoopbacks() {});
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        // A new bar count or a different subscription triggers a rebuild; the same count and key
        // skip it even if the timeSeq values differ. The cached fields are updated before
        // computing, so the next call compares against this state.
        if (this.count != count
                || !subscriptionProvider.getSubscriptionKey().equals(subscriptionKey))
        {
            this.count = count;
            subscriptionKey = subscriptionProvider.getSubscriptionKey();
            CandlePeriod aggPeriod = subscriptionKey.getCandlePeriod();
            String baseSymbol = subscriptionKey.getSymbol().getBaseSymbol();
            Map<Long, Long> intervals = getHighlightedIntervals(aggPeriod, baseSymbol, count, timeSeq);
            intervalsHolder.putValue(Collections.unmodifiableMap(intervals));
        }
    }

    /**
     * Returns start-to-end pairs, sorted by start in a TreeMap, for the parts of each bar that
     * fall outside that day's RTH window. Daily periods, crypto symbols and symbols that trade in
     * a non-default time zone yield an empty map.
     */
    static Map<Long, Long> getHighlightedIntervals(CandlePeriod aggPeriod, String baseSymbol, int count, LongSeq timeSeq) {
        if (CandlePeriodUtil.isDaily(aggPeriod)) {
            return Collections.emptyMap();
        }
        if (SymbolUtil.isCryptoSymbol(baseSymbol)
            || SymbolTimes.isNonDefaultTimeZoneTradingSymbol(baseSymbol))
        {
            return Collections.emptyMap();
        }

        Map<Long, Long> intervals = new TreeMap<>();
        for (int i = 0; i < count; i++) {
            long startTime = timeSeq.getValue(i);
            long endTime = startTime + aggPeriod.getPeriodIntervalMillis();
            // The session window is looked up for the day containing the bar's start, as given by
            // Timing.CST.
            int curDayId = Timing.CST.getByTime(startTime).day_id;
            long startTrading = SymbolTimes.getRTHStartTime(curDayId, baseSymbol) + 1;
            long endTrading = SymbolTimes.getRTHEndTime(curDayId, baseSymbol) + 1;
            // Example with a 09:30–16:00 window, ignoring the +1 shift on both bounds: a
            // 10:00–11:00 bar lies inside and is skipped; a 12-hour 06:00–18:00 bar covers the
            // whole window and adds 06:00→09:30 plus 16:00→next bar start.
            if (startTime >= startTrading && endTime <= endTrading) {
                continue;
            } else if (startTime < startTrading && endTime > endTrading) {
                intervals.put(startTime, startTrading);
                intervals.put(endTrading, timeSeq.getValue(i + 1));
                continue;
            }
            // A 09:00–10:00 bar is clipped to 09:00→09:30. A 15:30–16:30 bar becomes 16:00→next
            // bar start. A bar wholly outside the window runs from its own start to the next bar's
            // start, which also covers any gap between bars.
            if (startTime < startTrading && endTime > startTrading) {
                endTime = startTrading;
            } else if (startTime >= startTrading && startTime < endTrading) {
                startTime = endTrading;
                endTime = timeSeq.getValue(i + 1);
            } else {
                endTime = timeSeq.getValue(i + 1);
            }
            // A later bar with the same start key overwrites the earlier entry.
            intervals.put(startTime, endTime);
        }
        return intervals;
    }
}
