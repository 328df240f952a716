/*
 * Configures candle generation for the HISTORY contract with full generated history. Ticker output
 * goes through a LiveGenTickerFactory to the same consumer that receives the history.
 */
package com.fenvetro.toschart.generation.subscription;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.ng.RecordConsumer;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.concurrent.Executor;

public class HistoryCandleGenSubsProcessor extends CandleGenSubsProcessor {

    public HistoryCandleGenSubsProcessor(Executor executor, RecordConsumer recordConsumer,
        LiveParametersSupplier liveParams, GeneratorsSupplier generatorsSupplier) {
        super(executor, recordConsumer, liveParams, generatorsSupplier, QDContract.HISTORY,
            new LiveGenTickerFactory(recordConsumer), false);
    }

    /**
     * ChartSymbolUtil derives the ticks symbol from the candle symbol and record. Subscriptions
     * that map to one ticks symbol share one tick generator.
     */
    @Override
    protected CandleSymbol getTicksSymbol(CandleSymbol candleSymbol, DataRecord record) {
        return ChartSymbolUtil.getRequiredCandleSymbol(candleSymbol, record);
    }
}
