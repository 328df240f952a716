package com.fenvetro.util;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.StringJoiner;

import org.jetbrains.annotations.NonNls;
import org.junit.Assert;

/**
 * Helper methods for creating records in tests.
 */
@NonNls
@SuppressWarnings("unused")
public class QdRecordTestHelper {
    /**
     * Shared record instance used by the overloads that take no explicit record.
     */
    private static final TradeHistoryRecord TRADE_HISTORY_RECORD = TradeHistoryRecord.getInstance();

    private QdRecordTestHelper() {
    }

    /**
     * Asserts that expected and actual {@link RecordBuffer} are equal.
     *
     * @param expected the expected record buffer
     * @param actual the actual record buffer
     */
    public static void assertEqualBuffers(RecordBuffer expected, RecordBuffer actual) {
        // The message is built before the assertion, so both buffers are printed on every call,
        // even when they match.
        boolean equal = QDTool.isEqualsBuffers(expected, actual);
        Assert.assertTrue(formatErrorMessage(expected, actual), equal);
    }

    /* Produces readable message about non-matching record buffers. */
    private static String formatErrorMessage(RecordBuffer expected, RecordBuffer actual) {
        // Separates the parts with new lines: the expected buffer first, then the actual one.
        StringJoiner sj = new StringJoiner("\n");
        sj.add("Record buffers don't match. Expected:\n");
        sj.add(RecordBufferPrinter.printToString(expected));
        sj.add("but actual:");
        sj.add(RecordBufferPrinter.printToString(actual));
        return sj.toString();
    }

    /**
     * Creates a TradeHistoryRecord corresponding to the specified symbol, time, price and volume.
     *
     * @param symbol the symbol
     * @param time the time
     * @param price the price
     * @param impVolatility the implied volatility
     * @param size the size
     * @return the TradeHistoryRecord corresponding to the specified parameters
     */
    public static RecordCursor createTradeHistoryRecord(String symbol, long time, double price, double impVolatility,
        double size)
    {
        // Uses the shared TradeHistoryRecord instance as the record.
        return createTradeHistoryRecord(TRADE_HISTORY_RECORD, symbol, time, price, impVolatility, size);
    }

    /**
     * Creates a History QD record corresponding to the specified symbol, time, price and volume.
     *
     * @param symbol the symbol
     * @param time the time
     * @param price the price
     * @param impVolatility the implied volatility
     * @param size the size
     * @return the QD record corresponding to the specified parameters
     */
    public static RecordCursor createTradeHistoryRecord(TradeHistoryRecord record, String symbol, long time,
        double price, double impVolatility, double size)
    {
        // Allocate a new cursor corresponding to the symbol.
        RecordCursor cursor = QDTool.allocateCursor(record, symbol);
        // Time is written as given; the caller supplies it in the form the record expects.
        record.setTime(cursor, time);

        // The candle period comes from the symbol's attribute. Tick aggregation keeps the price in
        // the price field, every other period in the close field.
        CandlePeriod period = CandlePeriod.getAttributeForSymbol(symbol);
        if (AggregationUtils.isTickAggregation(record, period)) {
            record.setPrice(cursor, price);
        } else {
            record.setClose(cursor, price);
        }
        // Volatility and size are set whatever the aggregation type is.
        record.setImpVolatility(cursor, impVolatility);
        record.setSize(cursor, size);
        return cursor;
    }

    /**
     * Creates a TradeHistoryRecord corresponding to the specified symbol, time, sequence, price and volume.
     *
     * @param symbol the symbol
     * @param time the time
     * @param sequence the sequence
     * @param price the price
     * @param impVolatility the implied volatility
     * @param size the size
     * @return the TradeHistoryRecord corresponding to the specified parameters
     */
    public static RecordCursor createTradeHistoryRecord(String symbol, long time, int sequence, double price,
        double impVolatility, double size)
    {
        RecordCursor cursor = createTradeHistoryRecord(symbol, time, price, impVolatility, size);
        // The sequence is written after the base fill and replaces whatever the cursor held.
        TRADE_HISTORY_RECORD.setSequence(cursor, sequence);
        return cursor;
    }

    /**
     * Creates a TradeHistoryRecord corresponding to the specified symbol, time, sequence, price, bid, ask and volume.
     *
     * @param symbol the symbol
     * @param time the time
     * @param sequence the sequence
     * @param price the price
     * @param bid the bid
     * @param ask the ask
     * @param impVolatility the implied volatility
     * @param size the size
     * @return the TradeHistoryRecord corresponding to the specified parameters
     */
    public static RecordCursor createTradeHistoryRecord(String symbol, long time, int sequence, double price,
        double bid, double ask, double impVolatility, double size)
    {
        RecordCursor cursor = createTradeHistoryRecord(symbol, time, sequence, price, impVolatility, size);
        // Bid and ask are set on top of the cursor built with the sequence.
        TRADE_HISTORY_RECORD.setBid(cursor, bid);
        TRADE_HISTORY_RECORD.setAsk(cursor, ask);
        return cursor;
    }

    /**
     * Adds a TradeHistoryRecord with specified values to the specified record buffer.
     *
     * @param buf the record buffer
     * @param symbol the symbol cursor to add.
     * @param time the time
     * @param price the price
     * @param impVolatility the implied volatility
     * @param size the size
     * @return the record cursor which corresponds to the added TradeHistoryRecord
     * @throws NullPointerException if {@code buf} is null
     */
    public static RecordCursor addTradeHistoryRecord(RecordBuffer buf, String symbol, long time, double price,
        double impVolatility, double size)
    {
        RecordCursor cursor = createTradeHistoryRecord(symbol, time, price, impVolatility, size);
        // Returns the cursor from buf.add, not the standalone one created above.
        return buf.add(cursor);
    }

    /**
     * Creates a record corresponding to the specified symbol, time, high, low, open, close, volume and count.
     * Given {@code dstRec} is used to define concrete type of the created record.
     *
     * @param dstRec the destination record
     * @param symbol the symbol
     * @param time the time
     * @param high the high
     * @param low the low
     * @param open the open
     * @param close the close
     * @param volume the volume
     * @param vwap the volume weighted average price
     * @param impVolatility the implied volatility
     * @param count the candle's trades count
     * @return the record cursor which corresponds to the added record
     */
    public static RecordCursor createHlocRecord(BaseCandleRecord dstRec, String symbol, long time,
        double high, double low, double open, double close, double volume, double vwap, double impVolatility, int count)
    {
        RecordCursor cursor = QDTool.allocateCursor(dstRec, symbol);
        // The sequence is read back from the new cursor and passed to fillCursor, which writes it
        // unchanged.
        int seq = dstRec.getSequence(cursor);
        fillCursor(cursor, dstRec, time, seq, high, low, open, close, volume, vwap, impVolatility, count);
        return cursor;
    }

    /**
     * Creates a record corresponding to the specified symbol, time, sequence, high, low, open, close, volume and count.
     *
     * @param dstRec the destination record
     * @param symbol the symbol
     * @param time the time
     * @param sequence the sequence
     * @param high the high
     * @param low the low
     * @param open the open
     * @param close the close
     * @param volume the volume
     * @param vwap the volume weighted average price
     * @param impVolatility the implied volatility
     * @param count the candle's trades count
     * @return the record cursor corresponding to the specified parameters
     */
    public static RecordCursor createHlocRecord(BaseCandleRecord dstRec, String symbol, long time, int sequence,
        double high, double low, double open, double close, double volume, double vwap, double impVolatility, int count)
    {
        RecordCursor cursor = QDTool.allocateCursor(dstRec, symbol);
        // Unlike the overload above, the given sequence replaces the cursor's value.
        fillCursor(cursor, dstRec, time, sequence, high, low, open, close, volume, vwap, impVolatility, count);
        return cursor;
    }

    /**
     * Adds a record with the specified high, low, open, close, volume and count values to
     * the specified record buffer.
     *
     * Given {@code dstRec} is used to define concrete type of the added record.
     *
     * @param buf the record buffer
     * @param symbol the symbol cursor to add.
     * @param dstRec the destination record
     * @param high the high
     * @param low the low
     * @param open the open
     * @param close the close
     * @param volume the volume
     * @param vwap the volume weighted average price
     * @param impVolatility the implied volatility
     * @param count the candle's trades count
     * @return the record cursor which corresponds to the added record
     */
    public static RecordCursor addHlocRecord(RecordBuffer buf, BaseCandleRecord dstRec, String symbol, long time,
        double high, double low, double open, double close, double volume, double vwap, double impVolatility, int count)
    {
        // Uses the overload without a sequence, so the cursor keeps the sequence it was allocated
        // with.
        RecordCursor cursor = createHlocRecord(dstRec, symbol, time, high, low, open, close,
                volume, vwap, impVolatility, count);
        // The returned cursor is the one from buf.add, not the one built above.
        return buf.add(cursor);
    }

    /**
     * Fills a record cursor with the specified high, low, open, close, volume and count values.
     *
     * Given {@code dstRec} is used to define concrete type of the given record.
     *
     * @param cursor the record cursor
     * @param dstRec the destination record
     * @param time the time
     * @param high the high
     * @param low the low
     * @param open the open
     * @param close the close
     * @param volume the volume
     * @param vwap the volume weighted average price
     * @param impVolatility the implied volatility
     * @param count the candle's trades count
     */
    public static void fillCursor(RecordCursor cursor, BaseCandleRecord dstRec, long time, int sequence, double high,
        double low, double open, double close, double volume, double vwap, double impVolatility, int count)
    {
        dstRec.setTime(cursor, time);
        dstRec.setHigh(cursor, high);
        dstRec.setLow(cursor, low);
        dstRec.setOpen(cursor, open);
        dstRec.setClose(cursor, close);
        dstRec.setVolume(cursor, volume);
        // NaN means "not given": vwap and implied volatility are written only when they are
        // numbers, so otherwise the cursor keeps its current value.
        if (!Double.isNaN(vwap)) {
            dstRec.setVWAP(cursor, vwap);
        }
        if (!Double.isNaN(impVolatility)) {
            dstRec.setImpVolatility(cursor, impVolatility);
        }
        // Count and sequence are always written, with the sequence set last.
        dstRec.setCount(cursor, count);
        dstRec.setSequence(cursor, sequence);
    }

    /**
     * Adds cursor with only the time set to the specified record buffer.
     *
     * @param buf the record buffer
     * @param record the record
     * @param symbol the symbol
     * @param time the time
     */
    public static void addRecordWithoutData(RecordBuffer buf, BaseCandleRecord record, String symbol, long time) {
        // The symbol is encoded with the default codec and passed together with the symbol string
        // to buf.add.
        int cipher = QDTool.getDefaultCodec().encode(symbol);
        RecordCursor cursor = buf.add(record, cipher, symbol);
        // Only the time is written; no other field of the cursor is set here.
        record.setTime(cursor, time);
    }
}
