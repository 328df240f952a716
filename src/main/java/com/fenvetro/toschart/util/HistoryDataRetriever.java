package com.fenvetro.toschart.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.qtp.DistributorAdapter;
import com.fenvetro.qd.qtp.MessageConnector;
import com.fenvetro.qd.qtp.MessageConnectors;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartResponse;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;
import com.fenvetro.toschart.net.ProductDepthRequest;
import com.fenvetro.util.Timing;

import java.util.List;

public class HistoryDataRetriever {
    private static final Logging log = Logging.getLogging(HistoryDataRetriever.class);

    static {
        // Debug output for this class is switched off here whatever the logging configuration
        // says.
        log.configureDebugEnabled(false);
    }

    private final QDTicker ticker;

    /**
     * Constructs retriever that would connect
     * to specified address.
     *
     * @param address see
     *                {@link com.fenvetro.qd.qtp.MessageConnectors#createMessageConnectors(
     *com.fenvetro.qd.DistributorFactory, String, com.fenvetro.qd.stats.QDStats)} for doc on
     *                address format
     */
    public HistoryDataRetriever(String address) {
        // Builds its own ticker on the default scheme and feeds it from connectors to the given
        // address; any failure while creating or starting them surfaces as a RuntimeException.
        DataScheme scheme = QDFactory.getDefaultScheme();

        ticker = QDFactory.getDefaultFactory().tickerBuilder()
            .withScheme(scheme)
            .build();

        try {
            List<MessageConnector> connectors = MessageConnectors.createMessageConnectors(
                new DistributorAdapter.Factory(ticker), address, QDStats.VOID);
            MessageConnectors.startMessageConnectors(connectors);
        } catch (Exception e) {
            throw new RuntimeException("Cannot connect to address " + address, e);
        }
    }

    public HistoryDataRetriever(QDTicker ticker) {
        // Rejects null at construction so the failure is not deferred to the first request.
        if (ticker == null)
            throw new NullPointerException("Ticker cannot be null!");

        this.ticker = ticker;
    }

    public RecordBuffer retrieveData(HistoryDataRequest request) {
        return retrieveData(request, 0);
    }

    private RecordBuffer internalHistoryRequest(ChartRequest request, int timeout) {
        if (log.debugEnabled()) {
            log.debug("Post chart request: " + request);
        }

        // Blocks in synchRequest until a response arrives or the timeout runs out.
        ChartRequestProcessor processor = new ChartRequestProcessor(ticker, request, null, timeout);
        ChartResponse response = processor.synchRequest();

        if (response == null) {
            if (log.debugEnabled()) {
                log.debug("No response for request " + request);
            }
            return null;
        } else {
            // Every response is cast to HistoryDataResponse, including the one for a product depth
            // request.
            HistoryDataResponse historyResponse = (HistoryDataResponse) response;
            assert historyResponse.getResponseData() != null;
            // Checked again because the assert above does nothing when assertions are disabled.
            if (historyResponse.getResponseData() == null) {
                log.warn("Received null packet for request: " + request);
                return null;
            }
            if (log.debugEnabled()) {
                log.debug("Recievied response for history request. Request: " + request + "; Request: " + request);
            }

            // keep only candle records from the received packet
            RecordBuffer records = QDTool.parseBytePacket(historyResponse.getResponseData());
            // A packet with no candle records yields an empty buffer, not null.
            RecordBuffer historyRecords = RecordBuffer.getInstance();
            while (records.hasNext()) {
                RecordCursor cur = records.next();
                if (cur.getRecord() instanceof BaseCandleRecord) {
                    historyRecords.add(cur);
                }
            }
            // The parsed buffer is released only after its candles are added to the new buffer,
            // which the caller then owns.
            records.release();
            return historyRecords;
        }
    }

    /**
     * @param request request for certain symbol and time interval.
     * @param timeout timeout, ms.
     * @return null if no response or no data was received,
     * RecordCursor buffer containing retrieved data otherwise.
     */
    public RecordBuffer retrieveData(HistoryDataRequest request, int timeout) {
        return internalHistoryRequest(request, timeout);
    }

    /**
     * @param symbol - instrument symbol
     * @param dayId  - index of one day in the CST time zone
     * @param timeout timeout, ms.
     * @return null if no response or no data was received,
     * RecordCursor buffer containing retrieved data for certain day with certain symbol otherwise.
     */
    public RecordBuffer retrieveDay(String symbol, int dayId, int timeout) {
        // The request spans from the start of this CST day to the start of the next one.
        long sinceTime = Timing.CST.getById(dayId).day_start;
        long tillTime = Timing.CST.getById(dayId + 1).day_start;

        HistoryDataRequest request = new HistoryDataRequest(
            symbol,
            Constants.DAY_RECORD.getName(),
            sinceTime,
            tillTime,
            false
        );

        RecordBuffer buf = retrieveData(request, timeout);
        assert buf == null || buf.size() <= 1;
        return buf;
    }

    /**
     * @param root    - futures product root symbol
     * @param dayId   - index of one day in the CST time zone
     * @param timeout timeout, ms.
     * @return null if no response or no data was received,
     * RecordCursor buffer containing retrieved data for certain day with certain product root otherwise.
     */
    public RecordBuffer retrieveFuturesProductData(String root, int dayId, int timeout) {
        // The product request identifies the day by its CST year-month-day number, not by the day
        // index.
        ProductDepthRequest request = new ProductDepthRequest(root, Timing.CST.getById(dayId).year_month_day_number);
        return internalHistoryRequest(request, timeout);
    }
}
