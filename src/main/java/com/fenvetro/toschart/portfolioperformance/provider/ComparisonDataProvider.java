/*
 * Candle-backed provider that publishes its values as percent change from the value at the index
 * in the shared holder, instead of the raw values.
 */
package com.fenvetro.toschart.portfolioperformance.provider;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.ObjectHolder;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;

import java.util.function.ToDoubleBiFunction;

public class ComparisonDataProvider extends QdSimpleDataProvider {

  /**
   * Read on every value access, so updating it rebases values that are already bound.
   */
  private final ObjectHolder<Integer> indexHolder;

  public ComparisonDataProvider(BufferTrigger trigger,
      QdAgentProvider agentProvider,
      ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor,
      DoubleKey key,
      ObjectHolder<Integer> indexHolder) {
    super(trigger, agentProvider, valueExtractor, key);
    this.indexHolder = indexHolder;
  }

  @Override
  protected void bindBaseData(DataStorageAgent mainAgent) {
    // Wraps the inherited values so the bound key yields percent change rather than candle values.
    mainAgent.bind(getValueKey(), new PercentChangeDoubleSeq(values, indexHolder));
  }

}
