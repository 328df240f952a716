/*
 * Places cash moments from the service onto chart bars and publishes them as an object sequence
 * under the given key. Both a change in bar count (via baseDataChanged) and any service event (via
 * the listener added in the constructor) lead to updateData. updateData fetches moments from the
 * subscription's begin date, sorts them by time, maps each to a bar, then requests a buffer
 * update. register binds the sequence and returns a closeable that releases the agent and the
 * service listener together.
 */
package com.fenvetro.toschart.portfolioperformance.provider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

public class CashMomentsDataProvider implements AdditionalDataProvider<SinglePlotIndicatorModel>,
    AdditionalDataProviderLoopbacks {

  private final MutableObjectSeq<CashMoment> cashMomentsSeq = new MapObjectSeq<>();
  private final ItemObjectKey<CashMoment> key;
  private final Supplier<RegularSubscriptionKey> subscriptionKeyProvider;
  private final CashMomentsService service;
  /**
   * Handle of the service listener; closed together with the agent by the multiplexor built in
   * register.
   */
  private final Closeable cashMomentsCloser;
  private final BufferTrigger trigger;
  private int count;
  private LongSeq timeSeq;

  public CashMomentsDataProvider(ItemObjectKey<CashMoment> key,
      Supplier<RegularSubscriptionKey> subscriptionKeyProvider, CashMomentsService service,
      BufferTrigger trigger) {
    this.key = key;
    this.subscriptionKeyProvider = subscriptionKeyProvider;
    this.service = service;

    cashMomentsCloser = service.addListener(event -> updateData());
    this.trigger = trigger;
  }

  @Override
  public void baseDataChanged(int count, LongSeq timeSeq) {
    // Only a change in bar count triggers a rebuild, so a new time sequence with the same count is
    // ignored.
    if (this.count == count) {
      return;
    }

    this.count = count;
    this.timeSeq = timeSeq;
    updateData();
  }

  private void updateData() {
    long beginDate = getBeginDate();
    List<CashMoment> cashMoments = new ArrayList<>(service.getCashMoments(beginDate));
    // Sorting lets lastIndex only move forward, so each bar scan resumes where the previous moment
    // matched.
    cashMoments.sort(Comparator.comparingLong(CashMoment::getTime));

    cashMomentsSeq.clear();
    int lastIndex = 0;
    // With count 0 (for example, a service event before baseDataChanged) the inner loop never
    // runs, so timeSeq is not read.
    for (CashMoment moment : cashMoments) {
      long momentTime = moment.getTime();
      // The last bar never matches because a bar needs a next time. Example: times 100, 200, 300.
      // Moment 250 fails at i=0 and matches at i=1 because 200 <= 250 < 300. Moment 300 runs out
      // at i=2 and is dropped. Moment 50 breaks at i=0 and is dropped.
      for (int i = lastIndex; i < count - 1; i++) {
        long currentTime = timeSeq.getValue(i);

        if (momentTime < currentTime) {
          break;
        }

        long nextTime = timeSeq.getValue(i + 1);
        if (currentTime <= momentTime && momentTime < nextTime) {
          lastIndex = i;
          cashMomentsSeq.addTillEnd(i, new CashMoment[]{moment});
          break;
        }
      }
    }

    trigger.needBufferUpdate();
  }

  @Override
  public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent,
      SubgraphModel<SinglePlotIndicatorModel> subgraphModel) {
    // Exposes the sequence under key; updateData refills this same instance, so the binding stays
    // valid.
    agent.bind(key, cashMomentsSeq);
    return new CloseableValue<>(this,
        new CloseableMultiplexor(Arrays.asList(new Closeable[]{agent, cashMomentsCloser})));
  }

  private long getBeginDate() {
    RegularSubscriptionKey key = subscriptionKeyProvider.get();
    // The begin date comes from the current range relative to the current wall-clock time.
    return key.getRange().getBeginDate(System.currentTimeMillis(), key.getSymbol());
  }

}
