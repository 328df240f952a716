/*
 * Builds a fixed, seven-point data set that a single icon preview draws as a plot. The constructor
 * samples a sine wave scaled to the icon height and adds one time entry per sample. `init` then
 * binds those values under the caller's key and resizes the chart data to the same seven items, so
 * that painters can read them.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.charttime.MonthlyFakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;

public class IconMainDataProvider extends MainDataProvider<SimpleChartData, MonthlyFakeTimeCalculator> {
    private static final int ITEM_AMOUNT = 7;
    private final DoubleKey key;
    private final ArrayDoubleSeq seq;

    protected IconMainDataProvider(DoubleKey key, double iconHeight) {
        super(MonthlyFakeTimeCalculator.INSTANCE, BufferTrigger.NOTHING);
        this.key = key;
        double[] values = new double[ITEM_AMOUNT];
        for (int i = 0; i < ITEM_AMOUNT; i++) {
            // The wave is centred at half the height with an amplitude of one third of it, so
            // values stay between h/6 and 5h/6. With h = 15: i=0 gives 7.5, i=1 gives 7.5 +
            // 5·0.866 ≈ 11.83, i=3 gives 7.5 again, i=4 gives ≈ 3.17, and i=6 closes the cycle at
            // 7.5.
            double price = iconHeight / 2 + iconHeight / 3.0 * Math.sin(i * Math.PI / 3.0);
            values[i] = price;
            // This runs once per sample, with the sequence's current length as the position, so
            // the time entries stay in step with the values.
            timeSeq.addTillEnd(timeSeq.length(), i);
        }
        seq = new ArrayDoubleSeq(values);
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator, SimpleAllDataStorage allDataProvider) {
        return new SimpleChartData(ITEM_AMOUNT, allDataProvider, fakeTimeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        // Binding the key is what makes the values reachable by a painter that looks the key up.
        // The item count and visible data are then reset to cover the seven points. Nothing is
        // acquired here, so the returned closeable releases nothing.
        mainAgent.bind(key, seq);
        chartData.setItems(ITEM_AMOUNT);
        visibleData.reset();
        return CloseableValue.DO_NOTHING;
    }
}
