/*
 * Moves chart responses in and out of chart records. A response is stored in one record whose
 * symbol is the encoded request string. That string is either the text the request was decoded
 * from or a fresh encoding of it. The resulting buffer is handed to a distributor, and on the
 * receiving side the record payload is cast back to ChartResponse.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ChartRecord;

public  class ChartRequestUtils {
    /** Record that's used to transmit chart response data. */
    private static final ChartRecord CHART_RECORD = ChartRecord.getInstance();

    /** A symbol codec that's used to transmit chart response data. */
    private static final SymbolCodec CODEC = CHART_RECORD.getScheme().getCodec();

    private ChartRequestUtils() {}

    /**
     * The buffer is released right after the distributor has processed it, so it must not be kept
     * or reused once this call returns.
     */
    public static void sendResponse(QDDistributor tickerDistributor, ChartRequest request, ChartResponse response) {
        RecordBuffer buffer = packResponseToBuffer(request, response);
        tickerDistributor.process(buffer);
        buffer.release();
    }

    public static RecordBuffer packResponseToBuffer(ChartRequest request, ChartResponse response) {
        // Reusing the decoded text keeps the response symbol identical to the subscribed string,
        // even where a fresh encoding would lay the attributes out differently.
        String encodedRequest = request.getDecodedFrom() != null
                ? request.getDecodedFrom() : request.encodeToString();
        return packResponseToBuffer(response, encodedRequest, CODEC);
    }

    /**
     * The caller owns the returned buffer and must release it. When the response is null, the
     * record is added with only its symbol and no payload.
     */
    public static RecordBuffer packResponseToBuffer(Object response, String symbol, SymbolCodec codec) {
        RecordBuffer buffer = RecordBuffer.getInstance();
        RecordCursor cursor = buffer.add(CHART_RECORD, codec.encode(symbol), symbol);
        if (response != null) {
            CHART_RECORD.setResponse(cursor, response);
        }

        return buffer;
    }

    public static ChartResponse unpackResponse(ChartRecord record, RecordCursor cursor) {
        // Throws ClassCastException if the record carries an object that is not a ChartResponse.
        return (ChartResponse) record.getResponse(cursor);
    }
}
