/*
 * Feeds preview charts from fixed arrays of values keyed by DoubleKey. The constructor schedules
 * one task on the Swing event thread that sizes the chart data to the longest array, fills times
 * 1..length, and notifies the loopbacks registered by then. init binds each array and the shared
 * boolean commons to the main agent. A loopback added after that task has run gets no notification
 * from it.
 */
package com.fenvetro.toschart.preview;

import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.LongStream;

import javax.swing.SwingUtilities;

public class PreviewDataProvider extends OldApiDataProvider {

  /**
   * Static, so every instance binds the same ZERO_VOLUME holder, which starts as false.
   */
  private static final Map<CommonObjectKey<Boolean>, MutableObjectHolder<Boolean>> BOOL_COMMONS;

  private final Map<DoubleKey, double[]> values;
  /**
   * A copy-on-write list lets the Swing task iterate over a snapshot while loopbacks are added or
   * removed elsewhere.
   */
  private final List<AdditionalDataProviderLoopbacks> additionalLoopbacks = new CopyOnWriteArrayList<>();

  static {
    Map<CommonObjectKey<Boolean>, MutableObjectHolder<Boolean>> map = new HashMap<>();
    map.put(SymbolUtil.ZERO_VOLUME, new SimpleObjectHolder<>(false));
    BOOL_COMMONS = Collections.unmodifiableMap(map);
  }

  public PreviewDataProvider(Map<DoubleKey, double[]> values, BufferTrigger trigger) {
    super(trigger);
    this.values = values;
    // Deferred to the event thread so that loopbacks added after construction, but before the task
    // runs, are still notified.
    SwingUtilities.invokeLater(() -> {
      int length = 0;
      for (double[] seq : values.values()) {
        // Example: arrays of lengths 3 and 5 give 5 items.
        length = Math.max(length, seq.length);
      }
      chartData.setItems(length);
      // Times are synthetic consecutive values: a length of 3 yields 1, 2, 3 starting at index 0.
      timeSeq.addTillEnd(0, LongStream.rangeClosed(1, length).toArray());

      for (AdditionalDataProviderLoopbacks additionalLoopback : additionalLoopbacks) {
        additionalLoopback.baseDataChanged(length, timeSeq);
      }
    });
  }

  @Override
  protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator,
      SimpleAllDataStorage allDataProvider) {
    return new SimpleChartData(20, allDataProvider, fakeTimeCalculator);
  }

  @Override
  public Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
    additionalLoopbacks.addAll(loopbacks);
    // The returned closeable removes exactly the loopbacks added by this call, including any equal
    // duplicates.
    return () -> additionalLoopbacks.removeAll(loopbacks);
  }

  @Override
  protected Closeable init(DataStorageAgent mainAgent) {

    for (Map.Entry<DoubleKey, double[]> entry : values.entrySet()) {
      // Each array is bound under its key as a double sequence.
      mainAgent.bind(entry.getKey(), new ArrayDoubleSeq(entry.getValue()));
    }

    for (Map.Entry<CommonObjectKey<Boolean>, MutableObjectHolder<Boolean>> entry : BOOL_COMMONS
        .entrySet()) {
      mainAgent.bind(entry.getKey(), entry.getValue());
    }

    // Nothing bound here needs releasing, so a no-op closeable is returned.
    return CloseableValue.DO_NOTHING;
  }

}
