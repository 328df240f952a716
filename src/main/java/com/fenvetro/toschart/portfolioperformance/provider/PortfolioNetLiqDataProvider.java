/*
 * Builds a per-bar net liquidation series for a portfolio and binds it as percent change from the
 * first meaningful value. Each rebuild looks up account data by exact bar time, blanks leading
 * zero values to NaN, and records the first non-zero, non-NaN bar index in the shared holder.
 * Rebuilds run on a bar-count change and on every account data callback. After each rebuild the
 * buffer trigger is asked to refresh.
 */
package com.fenvetro.toschart.portfolioperformance.provider;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.portfolio.agent.QdAccountDataAgent;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;

import java.util.NavigableMap;
import java.util.function.Supplier;

public class PortfolioNetLiqDataProvider implements AdditionalDataProvider<SinglePlotIndicatorModel>
    , AdditionalDataProviderLoopbacks {

  /**
   * Fallback for bar times without an exact entry in the account data; its NaN net liquidation
   * leaves that bar empty.
   */
  private static final PortfolioDataRecord DEFAULT = new PortfolioDataRecord(0,
      Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);

  private final DoubleKey dataKey;
  private final QdAccountDataAgent accountAgent;
  private final Supplier<RegularSubscriptionKey> subscriptionProvider;
  private final Supplier<PortfolioKey> portfolioKeyProvider;
  private final BufferTrigger trigger;
  /**
   * Written by updateData and read by the percent-change wrapper on every access, so the baseline
   * follows the latest rebuild.
   */
  private final MutableObjectHolder<Integer> initialIndexHolder;

  private final ArrayDoubleSeq netLiqSeq = new ArrayDoubleSeq();

  private LongSeq timeSeq;
  private int count;

  public PortfolioNetLiqDataProvider(DoubleKey dataKey,
      QdAccountDataAgent accountAgent, Supplier<RegularSubscriptionKey> subscriptionProvider,
      Supplier<PortfolioKey> portfolioKeyProvider, BufferTrigger trigger,
      MutableObjectHolder<Integer> initialIndexHolder) {
    this.dataKey = dataKey;
    this.accountAgent = accountAgent;
    this.subscriptionProvider = subscriptionProvider;
    this.portfolioKeyProvider = portfolioKeyProvider;
    this.trigger = trigger;
    this.initialIndexHolder = initialIndexHolder;

    // Account data changes rebuild the whole series with the current count and time sequence.
    accountAgent.setDataChangeCallback(this::updateData);
  }

  @Override
  public void baseDataChanged(int count, LongSeq timeSeq) {
    if (this.count == count) {
      return;
    }

    this.count = count;
    this.timeSeq = timeSeq;
    updateData();
  }

  private void updateData() {
    NavigableMap<Long, PortfolioDataRecord> data = accountAgent
        .getPortfolioDataAndSubscribe(portfolioKeyProvider.get(), getBeginDate());
    // The series is emptied and then refilled whole by addToStart, so stale values are not kept.
    netLiqSeq.clear();

    double[] netLiqValues = new double[count];
    boolean initialIndexFound = false;

    for (int i = 0; i < count; i++) {
      long time = timeSeq.getValue(i);
      double netLiq = data.getOrDefault(time, DEFAULT).getNetLiq();

      // Before the baseline is found, zeros become NaN. NaN values reach the else branch but do
      // not set the baseline. Example: 0, NaN, 0, 500, 0 becomes NaN, NaN, NaN, 500, 0, with the
      // baseline at index 3.
      if (!initialIndexFound && TosMath.isZero(netLiq)) {
        // in the beginning the value is zero but it isn't initial yet
        netLiqValues[i] = Double.NaN;
      } else {
        if (!initialIndexFound && !Double.isNaN(netLiq)) {
          initialIndexFound = true;
          // If no bar qualifies, the holder keeps whatever index it held before this rebuild.
          initialIndexHolder.putValue(i);
        }
        netLiqValues[i] = netLiq;
      }
    }

    netLiqSeq.addToStart(netLiqValues);
    trigger.needBufferUpdate();
  }

  @Override
  public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent,
      SubgraphModel<SinglePlotIndicatorModel> subgraphModel) {
    // Example: a baseline net liquidation of 500 and a later 550 plot as 10.0.
    PercentChangeDoubleSeq wrapper = new PercentChangeDoubleSeq(netLiqSeq,
        initialIndexHolder);
    agent.bind(dataKey, wrapper);

    // Closing the returned value closes the agent only; the account callback set in the
    // constructor is not cleared here.
    return new CloseableValue<>(this, agent);
  }

  private long getBeginDate() {
    RegularSubscriptionKey key = subscriptionProvider.get();
    return key.getRange().getBeginDate(System.currentTimeMillis(), key.getSymbol());
  }

}
