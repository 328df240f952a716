/*
 * Keeps an adjustable clock for chart queries and writes chart-query responses. currentTime is
 * system time minus an offset, which setInitialCurrentTime chooses so that the clock reads a given
 * time from that moment on. getInitialTime and the initial delay are computed from this clock. A
 * response is a ChartQueryRecord entry keyed by the query's unparsed symbol and carrying a
 * subscription begin date and an available bar count. It is either added to a caller's buffer or
 * sent through a distributor in a buffer of its own.
 */
package com.fenvetro.tos.thinkscript.qd.chartquery;

import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;
import com.fenvetro.util.Timing;

import java.util.Calendar;
import java.util.Date;

public class ChartQueryUtils {

    private static final ChartQueryRecord CHART_QUERY_RECORD = ChartQueryRecord.getInstance();

    /**
     * Computed once at class load with a zero offset. It is not recomputed when the offset changes
     * until setInitialDelay is called.
     */
    private static long initialDelay = getInitialTime().getTime() - currentTime();
    private static long timeOffset = 0L;

    private ChartQueryUtils() {}

    public static long currentTime() {
        return System.currentTimeMillis() - timeOffset;
    }
    public static long getInitialDelay() {
        return initialDelay;
    }

    public static void setInitialDelay() {
        initialDelay = getInitialTime().getTime() - currentTime();
    }

    public static void setInitialCurrentTime(long initialCurrentTime) {
        // For example, with system time 10,000 and initialCurrentTime 4,000, the offset becomes
        // 6,000, and currentTime then returns system time minus 6,000.
        timeOffset = System.currentTimeMillis() - initialCurrentTime;
    }

    /**
     * Returns the next day at 00:00:01.000 in the Timing.CST zone. For example, a clock reading
     * 15:30 gives tomorrow at 00:00:01. Calendar rolls the day add over month and year ends.
     */
    public static Date getInitialTime() {
        Calendar cal = Calendar.getInstance(Timing.CST.getTimeZone());
        cal.setTimeInMillis(currentTime());
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

    public static void sendNoDataTickerResponse(QDDistributor tickerDistributor, ChartQueryData data) {
        // The no-data response uses the NoDataBeginDate value as its begin date and reports zero
        // available bars.
        sendTickerResponse(tickerDistributor, data, NoDataBeginDate.INSTANCE.getValue());
    }

    public static void sendTickerResponse(QDDistributor tickerDistributor, ChartQueryData data, long beginDate) {
        sendTickerResponse(tickerDistributor, data, beginDate, 0);
    }

    public static void sendTickerResponse(QDDistributor tickerDistributor, ChartQueryData data, long beginDate, int availableBarsQuantity) {
        RecordBuffer buf = RecordBuffer.getInstance();
        addResponseToBuffer(buf, data, beginDate, availableBarsQuantity);
        // The buffer is obtained and released within this call, so it lives only for the duration
        // of process.
        tickerDistributor.process(buf);
        buf.release();
    }

    public static void addResponseToBuffer(RecordBuffer buf, ChartQueryData data, long beginDate) {
        addResponseToBuffer(buf, data, beginDate, 0);
    }

    public static void addResponseToBuffer(RecordBuffer buf, ChartQueryData data, long beginDate, int availableBarsQuantity) {
        // The unparsed symbol is passed both encoded by the scheme's codec and as plain text. The
        // cursor returned for the new entry then receives the begin date and the bar count.
        RecordCursor cur = buf.add(CHART_QUERY_RECORD, CHART_QUERY_RECORD.getScheme().getCodec().encode(data.getUnparsedSymbol()), data.getUnparsedSymbol());
        CHART_QUERY_RECORD.setSubscriptionBeginDate(cur, beginDate);
        CHART_QUERY_RECORD.setAvailableBarsQuantity(cur, availableBarsQuantity);
    }

}
