package com.fenvetro.toschart.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.qdext.records.ChartRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Processes a chart requests and responses with a chart response to the data source.
 * <p/>
 * Provides functionality to support asynch/synch subscription to remote source.
 * <p/>
 * To start subscription synchronously or asynchronously the {@link #asynchRequest()} or
 * {@link #synchRequest()} method must be invoked.
 * <p/>
 * After subscription is done, do not try to reuse the existed processor, just need to create
 * a new one.
 */

public class ChartRequestProcessor {
    private static final Logging log = Logging.getLogging(ChartRequestProcessor.class);

    /** Record that's used to transmit chart response data. */
    private static final ChartRecord CHART_RECORD = ChartRecord.getInstance();

    /** A symbol codec that's used to transmit chart response data. */
    private static final SymbolCodec CODEC = CHART_RECORD.getScheme().getCodec();


    /** Agent that communicates with the ticker to obtain chart data from data source. */
    private final QDAgent agent;

    /** Latch object that's used in subscription processing. A latch opens when agent receives a complete response. */
    private final CountDownLatch countDownLatch;

    /** An associated chart request with the current processor. */
    private final ChartRequest chartRequest;

    /** Value of the chart response. */
    private volatile ChartResponse chartResponse;

    /** If it is true means chart request is already being processed. */
    private volatile boolean inProcess;

    /** If it is true means chart request is already completed. */
    private volatile boolean done;

    /** A listener that's used to listen for a chart response. */
    private ChartResponseListener responseListener;

    /** A listener that's used to listen for a state of chart request. */
    private ChartRequestStateListener stateListener;

    /**
     * Timeout in seconds for synch subscription. {@code 0} means no timeout needed.
     */
    private final int timeoutInSecs;

    /**
     * Creates ChartRequestProcessor using the specified ticker as data source and no timeout for
     * synchronous request processing.
     *
     * @param ticker       data source
     * @param request      chart request
     * @param responseListener a listener to respond on the chart request. Can be <code>null</code>
     */
    public ChartRequestProcessor(QDTicker ticker, ChartRequest request, ChartResponseListener responseListener) {
        this(ticker, request, responseListener, 0);
    }

    /**
     * Creates ChartRequestProcessor using the specified ticker as data source.
     *
     * @param ticker           data source
     * @param request          chart request
     * @param responseListener a listener to respond on the chart request. Can be <code>null</code>
     * @param timeoutInSeconds timeout for synchronous request processing.
     *                         If <code>0</code> is passed then no timeout is used.
     */
    public ChartRequestProcessor(QDTicker ticker, ChartRequest request, ChartResponseListener responseListener,
        int timeoutInSeconds)
    {
        // Each processor builds its own agent, so closing it ends only this request's
        // subscription.
        agent = ticker.agentBuilder().build();
        // Count of one: the first closeSubscription releases every thread waiting in synchRequest.
        countDownLatch = new CountDownLatch(1);
        timeoutInSecs = timeoutInSeconds;
        chartRequest = request;
        this.responseListener = responseListener;
    }

    public ChartRequest getChartRequest() {
        return chartRequest;
    }

    public ChartResponse getChartResponse() {
        return chartResponse;
    }

    public void setStateListener(ChartRequestStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Makes chart request synchronously and returns the response.
     * <p/>
     * If subscription is already completed then cached result is returned.
     * If no request is active, then the request begins; the result is returned after
     * the request will be done.
     * <p/>
     * If a timeout is used, the method will return null after request is expired.
     * <p/>
     * NOTICE! this method must not be invoked on a swing event dispatching thread
     * cause it can block EDT.
     *
     * @return chart response.
     */
    public ChartResponse synchRequest() {
        // A finished processor returns its cached result and never subscribes again.
        if (done) {
            return chartResponse;
        }
        if (!inProcess) {
            asynchRequest();
        }

        try {
            //waits a result of subscription
            if (timeoutInSecs > 0) {
                // On timeout the subscription keeps running and the current response is returned,
                // null if nothing has arrived yet.
                countDownLatch.await(timeoutInSecs, TimeUnit.SECONDS);
            } else {
                countDownLatch.await();
            }
        } catch (InterruptedException e) {
            // After an interrupt the method still returns whatever response is present, possibly
            // null.
            log.error("", e);
            Thread.currentThread().interrupt();
        }
        return chartResponse;
    }

    /** Makes chart request asynchronous. */
    public void asynchRequest() {
        if (done || inProcess) {
            return;
        }
        // Set before subscribing, so a repeated call returns early.
        inProcess = true;

        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        //builds subscription to chart record
        String encodedString = chartRequest.encodeToString();
        // The whole encoded request is the subscription symbol. The server publishes its response
        // under the same string (see ChartRequestUtils.packResponseToBuffer).
        subscription.add(CHART_RECORD, CODEC.encode(encodedString), encodedString);
        agent.setSubscription(subscription);

        //sets ticker listener
        agent.setRecordListener(new ChartRequestDataListener());
    }

    /** Indicates whether this chart request is already done. */
    public boolean isDone() {
        return done;
    }

    public boolean isInProcess() {
        return inProcess;
    }

    /** Closes current subscription. Does nothing if the subscription was already closed. */
    public void closeSubscription() {
        // Later calls return here, so the agent is closed and the latch counted down only once per
        // processor.
        if (done) {
            return;
        }
        agent.close();
        // Flags change before the latch opens, so a thread leaving await already sees done as
        // true.
        done = true;
        inProcess = false;
        //opens the latch object
        countDownLatch.countDown();
    }

    //****************************************************************************************************************
    //                                   ChartRequestDataListener
    //****************************************************************************************************************

    /** Ticker observable that's used to fetch data from data source. */
    private class ChartRequestDataListener implements RecordListener {
        /**
         * The first batch of records completes the request. It is processed, the subscription is
         * closed, and then the state listener is told.
         */
        public void recordsAvailable(RecordProvider provider) {
            // Drops batches that arrive after the request has been closed.
            if (done) {
                log.warn("Unexpected response for request, which is already completed. Request: " + chartRequest);
                return;
            }
            RecordBuffer buf = RecordBuffer.getInstance();
            provider.retrieve(buf);

            //visits available records
            (new ChartRecordVisitor()).process(buf);
            // The buffer from getInstance goes back to its pool once the records are processed.
            buf.release();

            //request is done
            closeSubscription();

            //informs a listener about completion of a request
            if (stateListener != null) {
                // Runs after the latch has opened, so threads in synchRequest may already have
                // returned.
                stateListener.requestCompleted(ChartRequestProcessor.this);
            }
        }
    }

    /** A record visitor object that's used to process results of ticker's subscription. */
    private class ChartRecordVisitor extends RecordVisitor {
        /**
         * Each chart record replaces chartResponse. With several records in one batch the last one
         * wins, and the response listener is called once per record.
         */
        public void visitChartRecord(ChartRecord rec, RecordCursor cur) {
            //a data arrived from server
            chartResponse = ChartRequestUtils.unpackResponse(rec, cur);

            //notifies listener
            if (responseListener != null) {
                responseListener.responseAvailable(chartResponse);
            }
        }
    }
}
