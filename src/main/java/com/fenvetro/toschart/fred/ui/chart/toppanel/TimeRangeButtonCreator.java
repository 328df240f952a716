/*
 * Specialises the top-panel button for the subscription's time range. The button's value is the
 * range's short name, and its popup holds a TimeRangePanel. Each selection in that panel replaces
 * the model's key with one built from the chosen range. The calendar for custom intervals is
 * seeded from the time span of the source data.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.dataprovider.range.IntervalTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.util.Pair;

import javax.swing.JComponent;

class TimeRangeButtonCreator extends TopPanelButtonCreator {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String RANGE_BUTTON = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeRangeButtonCreator.RangeButton", "Range");

    public TimeRangeButtonCreator(FredLookAndFeel laf, FredSubscriptionMutableModel subscriptionModel,
                           FredSourceDataInfoProvider sourceDataInfoProvider) {
        super(RANGE_BUTTON, laf, subscriptionModel, sourceDataInfoProvider);
    }

    @Override
    protected String formatButtonValue(FredSubscriptionKey subscriptionKey) {
        return TimeRangePanel.getShortRangeName(subscriptionKey.getTimeRange());
    }

    @Override
    protected JComponent createPopupContent(FredLookAndFeel laf, FredSubscriptionMutableModel subscriptionModel) {
        // This key is captured when the popup content is built. Every selection derives its new
        // key from this snapshot, not from the key the model holds at that moment.
        FredSubscriptionKey subscriptionKey = subscriptionModel.getSubscriptionKey();
        TimeRange currentTimeRange = subscriptionKey.getTimeRange();
        return new TimeRangePanel(currentTimeRange, getInitialCustomInterval(currentTimeRange), laf,
            timeRange -> {
                FredSubscriptionKey newKey = FredSubscriptionKey.createKeyWithTimeRange(subscriptionKey, timeRange);
                subscriptionModel.setSubscriptionKey(newKey);
            });
    }
    
    private Pair<Long, Long> getInitialCustomInterval(TimeRange currentTimeRange) {
        Pair<Long, Long> dataTimeInterval = getSourceDataInfoProvider().getSourceDataTimeInterval();
        // When no data span is known, the calendar defaults to running from 0 to the current time.
        if (dataTimeInterval.equals(FredSourceDataInfoProvider.EMPTY_TIME_INTERVAL)) {
            return new Pair<>(0L, System.currentTimeMillis());
        }
        if (currentTimeRange instanceof IntervalTimeRange) {
            // An existing custom range supplies its own pair, given the data's end time. Every
            // other range type falls through to the full data span.
            return currentTimeRange.createInterval(dataTimeInterval.second);
        }
        return dataTimeInterval;
    }
}
