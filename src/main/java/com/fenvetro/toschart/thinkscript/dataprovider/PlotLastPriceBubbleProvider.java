/*
 * Maintains a last-value bubble for every thinkscript plot. register binds a fresh holder to each
 * plot's last-price-bubble key through the given agent and records the pair. baseDataChanged
 * rescans the chart data for each recorded plot and puts the latest non-NaN value and its color
 * into the holder. Entries from several register calls share one list, and each call's entries are
 * removed together when its returned handle is closed.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PlotLastPriceBubbleProvider
        implements AdditionalDataProvider<ThinkscriptIndicatorModel>, AdditionalDataProviderLoopbacks {

    private final ChartData chartData;

    private final List<RegistrationEntry> registrations;

    public PlotLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
        this.registrations = new ArrayList<>();
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent,
        SubgraphModel<ThinkscriptIndicatorModel> subgraphModel)
    {
        // Entries are collected per call so that closing this registration removes exactly its own
        // entries from the shared list.
        List<RegistrationEntry> currRegistrations = new ArrayList<>();

        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            for (ThinkscriptPlotModel plotModel : indicatorModel.getUiSettings()
                    .getPlots()) {

                MutableObjectHolder<LastPriceBubbleModel> bubbleHolder = new SimpleObjectHolder<>();
                agent.bind(plotModel.getLastPriceBubbleKey(), bubbleHolder);

                RegistrationEntry entry = new RegistrationEntry(plotModel, bubbleHolder);
                currRegistrations.add(entry);
            }
        }
        registrations.addAll(currRegistrations);

        return new CloseableValue<>(this,
            () -> {
                // Closing the handle also closes the agent that was passed to register.
                agent.close();
                registrations.removeAll(currRegistrations);
            });
    }

    @Override
    public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) {
        // This provider asks for no extra bars to the right of the last bar.
        return 0;
    }

    @Override
    public void baseDataChanged(int from, LongSeq xSeq) {
        // The from index and xSeq are not used; every registered plot is recomputed from the whole
        // chart data.
        for (RegistrationEntry registration : registrations) {

            ThinkscriptPlotModel plotModel = registration.getFirst();
            MutableObjectHolder<LastPriceBubbleModel> bubbleHolder = registration.getSecond();

            DoubleKey valuesKey = plotModel.getValuesKey();

            double lastClose = Double.NaN;
            int i;
            // Walks back from the last item to the first with a value. For values [1.5, NaN, NaN]
            // it stops at i = 0 with 1.5. Empty data or all-NaN data leaves lastClose as NaN.
            for (i = chartData.size() - 1; i >= 0; i--) {
                lastClose = chartData.getItem(i).getValue(valuesKey);
                if (!Double.isNaN(lastClose)) {
                    break;
                }
            }

            if (Double.isNaN(lastClose)) {
                // A plot with no value anywhere gets its bubble cleared.
                bubbleHolder.putValue(null);
            } else {
                ItemObjectKey<PaletteBasedColor> colorKey = plotModel.getColorKey();
                // The color is read from the same item that supplied the value. The plot's
                // painting color is used when that item has none.
                PaletteBasedColor color = chartData.getItem(i).getValue(colorKey);
                if (color == null) {
                    color = plotModel.getPaintingSettings().getColor();
                }
                bubbleHolder.putValue(new LastPriceBubbleModel(color, lastClose));
            }
        }
    }

    private static class RegistrationEntry
            extends Pair<ThinkscriptPlotModel, MutableObjectHolder<LastPriceBubbleModel>>
    {
        public RegistrationEntry(ThinkscriptPlotModel first, MutableObjectHolder<LastPriceBubbleModel> second) {
            super(first, second);
        }
    }
}
