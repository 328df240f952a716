package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.toschart.central.PlaybackDataProvider;
import com.fenvetro.toschart.central.QDMarketCentral;
import com.fenvetro.toschart.generation.subscription.ConstantLiveParametersSupplier;
import com.fenvetro.toschart.generation.subscription.LiveParameters;
import com.fenvetro.toschart.generation.subscription.LiveParametersSupplier;
import com.fenvetro.toschart.generation.subscription.StreamCandleGenSubsProcessor;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartResponseListener;
import com.fenvetro.toschart.net.HistoryDataRequest;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The host's playback: a QD stream whose subscriptions the generator answers with ticks stamped with the playback
 * clock, and the clock itself. Turning playback on starts the clock {@value #BACK_MILLIS} ms in the past; it then
 * runs {@value #SPEED} times faster than real time, so the chart replays the symbol's bars one after another.
 * History up to the clock comes from the chart-request server on the ticker.
 */
public class ExamplePlayback implements PlaybackDataProvider {
    private static final Logging log = Logging.getLogging(ExamplePlayback.class);

    static final long BACK_MILLIS = 24 * 3600_000L;
    static final int SPEED = 60;
    private static final long TICK_MILLIS = 250;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final QDMarketCentral central;
    private final QDTicker ticker;
    private boolean playing;
    private long startedAt;

    private ExamplePlayback(QDMarketCentral central, QDTicker ticker) {
        this.central = central;
        this.ticker = ticker;
    }

    /**
     * Configures the central's playback mode with a generated stream and this clock.
     */
    public static void configure(QDMarketCentral central, QDTicker ticker) {
        ExamplePlayback playback = new ExamplePlayback(central, ticker);
        QDStream stream = QDFactory.getDefaultFactory().streamBuilder()
                .withScheme(ThinkorswimDataScheme.getInstance()).build();
        QDDistributor distributor = stream.distributorBuilder().build();
        LiveParametersSupplier live = new ConstantLiveParametersSupplier(new LiveParameters(
                LiveParametersSupplier.TickerState.USUAL_TICKS, TICK_MILLIS, 1000, 1, 60_000));
        new StreamCandleGenSubsProcessor(EXECUTOR, source -> distributor.process(playback.stamp(source)), live,
                ChartExample.GENERATORS, stream, Collections.emptyList()).startProcessing(distributor);
        central.configurePlaybackMode(stream, playback);
    }

    /**
     * The records of the source at the playback time.
     */
    private RecordBuffer stamp(RecordSource source) {
        RecordBuffer stamped = new RecordBuffer(source.getMode());
        long time = getPlaybackTime();
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            RecordCursor copy = stamped.add(cursor);
            ((DataRecordImpl) copy.getRecord()).setTime(copy, time);
        }
        return stamped;
    }

    /**
     * The playback clock: while playback is on, from {@value #BACK_MILLIS} ms before the moment it was turned on,
     * {@value #SPEED} times faster than real time, up to the current time.
     */
    @Override
    public synchronized long getPlaybackTime() {
        long now = System.currentTimeMillis();
        boolean on = central.isPlaybackMode();
        if (on && !playing) {
            startedAt = now;
            log.info("Playback clock starts at " + new Date(now - BACK_MILLIS));
        }
        playing = on;
        return on ? Math.min(now, startedAt - BACK_MILLIS + (now - startedAt) * SPEED) : now;
    }

    @Override
    public void requestHistoryData(HistoryDataRequest request, ChartResponseListener listener) {
        new ChartRequestProcessor(ticker, request, listener).asynchRequest();
    }
}
