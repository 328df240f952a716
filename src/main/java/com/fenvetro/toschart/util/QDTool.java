package com.fenvetro.toschart.util;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.qd.DataField;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.HistorySubscriptionFilter;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.qtp.BinaryQTPComposer;
import com.fenvetro.qd.qtp.BinaryQTPParser;
import com.fenvetro.qd.qtp.MessageType;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.chartdata.datetime.aggregate.AggregateInterval;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.BytePacket;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.common.filters.TradingTimeFilter;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for work with QD.
 */
public class QDTool {

    /**
     * Index order must match the array built by fillPriceVals: open, high, low, close, volume,
     * open interest, implied volatility, VWAP. Volume and open interest are stored as wide
     * decimals, so the double is composed first. The open interest setter casts to
     * TradeHistoryRecord, so these setters suit only trade history records.
     */
    private static final List<BiConsumer<RecordCursor, Double>> FIELD_SETTERS = Arrays.asList(
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setOpen(cursor, value),
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setHigh(cursor, value),
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setLow(cursor, value),
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setClose(cursor, value),
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setRawVolume(cursor, WideDecimal.composeWide(value)), // wide
            (cursor, value) -> ((TradeHistoryRecord) cursor.getRecord()).setRawOpenInterest(cursor, WideDecimal.composeWide(value)),  // wide
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setImpVolatility(cursor, value),
            (cursor, value) -> ((BaseCandleRecord) cursor.getRecord()).setVWAP(cursor, value)
    );
    // When set, VWAP fields are compared even for non-tick aggregations
    public static boolean notSkipVwap = false;

    private QDTool() {
    }

    public static String decode(int cipher, String symbol) {
        return getDefaultCodec().decode(cipher, symbol);
    }

    /**
     * Decodes the symbol of the cursor with the default codec.
     * @param cur cursor to get symbol from.
     */
    public static String getSymbol(RecordCursor cur) {
        return decode(cur.getCipher(), cur.getSymbol());
    }

    /**
     * Reverses the order of elements in the specified list.
     * Return new instance of RecordBuffer.
     * <br>
     * @param input the list whose elements are to be reversed.
     * @return reversed buffer.
     */
    @NotNull
    public static RecordBuffer reverse(@NotNull RecordBuffer input) {
        RecordBuffer reversed = new RecordBuffer(input.getMode());
        retrieveReversed(input, reversed, 0, input.size());
        assert input.size() == reversed.size();
        return reversed;
    }

    /**
     * Reverses the order of elements in the specified buffer and retrieve records to sink.
     * <br>
     * @param input list which elements are to be reversed.
     * @param target list to retrieve records.
     * @param fromIndex index of record in input from which elements will be reversed (inclusive).
     * @param toIndex index of record in input up to which elements will be reversed (exclusive).
     */
    public static void retrieveReversed(@NotNull RecordBuffer input, @NotNull RecordSink target, int fromIndex,
                                        int toIndex) {
        if (fromIndex > toIndex || fromIndex < 0 || toIndex > input.size()) {
            throw new IllegalArgumentException("Wrong input parameters: fromIndex = " + fromIndex + ", toIndex = " +
                    toIndex + ", bufferSize = " + input.size());
        }

        // An empty range returns before the buffer position is touched.
        if (input.isEmpty() || fromIndex == toIndex) {
            return;
        }

        // The buffer is walked forward from the start, so the caller's position is saved here and
        // restored at the end.
        long oldPosition = input.getPosition();
        input.rewind();

        int totalCount = toIndex - fromIndex;
        long[] positions = new long[totalCount];

        // Skip to desired start position
        for (int i = 0; i < fromIndex; i++) {
            input.next();
        }

        // Cache positions of interesting records in one direction
        for (int i = 0; i < totalCount; i++) {
            positions[i] = input.next().getPosition();
        }

        // Iterate the same records in revers direction
        for (int i = totalCount - 1; i >= 0; i--) {
            target.append(input.cursorAt(positions[i]));
        }

        input.setPosition(oldPosition);
    }

    public static RecordBuffer toBuffer(RecordCursor cur) {
        // The buffer uses the default mode and holds a single record.
        RecordBuffer buf = new RecordBuffer();
        buf.add(cur.getRecord(), cur.getCipher(), cur.getSymbol()).copyFrom(cur);
        return buf;
    }

    public static void cropBufferFromBegin(RecordBuffer buffer, int maxRecordCount) {
        // The rewind happens first, so a buffer that already fits is still left rewound.
        buffer.rewind();
        if (buffer.size() <= maxRecordCount) {
            return;
        }
        // Keeps the last maxRecordCount records. For example, size 10 with max 4 skips 6 records,
        // and compact drops everything before the current position.
        int recordsToScroll = buffer.size() - maxRecordCount;
        for (int count = 0; buffer.hasNext() && count < recordsToScroll; count++) {
            // skip records to be dropped by compact
            buffer.next();
        }
        buffer.compact();
    }

    /**
     * Gets Cursor from given position of Buffer
     */
    public static RecordCursor getCursorAtIndex(RecordBuffer buf, int index) {
        if (index > buf.size()) {
            throw new IllegalArgumentException("Index is greater than buffer size. ");
        }

        long oldPos = buf.getPosition();
        buf.rewind();
        // Index equal to size passes the check and walks to the end of the buffer.
        for (int count = 0; buf.hasNext() && count < index; count++) {
            buf.next();
        }
        RecordCursor result = buf.current();
        buf.setPosition(oldPos);

        return result;
    }

    /**
     * Replaces symbol in all buffer records and rewind the buffer
     */
    public static void setSymbolInBuffer(RecordBuffer buf, String newSymbol) {
        int cipher = getDefaultCodec().encode(newSymbol);
        // The buffer is rewound first so every record is replaced. The
        // cipher is encoded once for all of them.
        buf.rewind();
        while (buf.hasNext()) {
            buf.replaceSymbolAt(buf.next().getPosition(), cipher, newSymbol);
        }
        buf.rewind();
    }

    @Nullable
    public static DataRecord findRecord(String name) {
        return ThinkorswimDataScheme.getInstance().findRecordByName(name);
    }

    /**
     * Returns the records which describe the trade history
     */
    public static List<TradeHistoryRecord> listTradeRecords() {
        List<TradeHistoryRecord> tradeRecords = new ArrayList<>();
        DataScheme scheme = ThinkorswimDataScheme.getInstance();
        // Trade records are returned in scheme order.
        for (int i = 0; i < scheme.getRecordCount(); i++) {
            if (scheme.getRecord(i) instanceof TradeHistoryRecord) {
                tradeRecords.add(((TradeHistoryRecord) scheme.getRecord(i)));
            }
        }
        return tradeRecords;
    }

    public static RecordCursor allocateCursor(DataRecord rec, String symbol) {
        // FLAGGED_DATA is the default mode, so event flags can be stored.
        return allocateCursor(rec, symbol, RecordMode.FLAGGED_DATA);
    }

    public static RecordCursor allocateCursor(DataRecord rec, String symbol, RecordMode mode) {
        return RecordCursor.allocate(rec, getDefaultCodec().encode(symbol), symbol, mode);
    }

    public static RecordCursor allocateCursor(RecordCursor srcCursor) {
        // The copy keeps the source cursor's mode and symbol, then copies its data.
        RecordCursor cursor = RecordCursor.allocate(srcCursor.getRecord(), srcCursor.getCipher(), srcCursor.getSymbol(), srcCursor.getMode());
        cursor.copyFrom(srcCursor);
        return cursor;
    }

    /**
     * Copies High, Low, Open, Close and other candle fields from one cursor to another.
     * Works only for BaseCandleRecord cursors.
     */
    public static void copyHLOC(RecordCursor src, RecordCursor dest) {
        DataRecord srcRecord = src.getRecord();
        if (!(srcRecord instanceof BaseCandleRecord)) {
            throw new IllegalArgumentException("Source record should be candle history record");
        }
        DataRecord destRecord = dest.getRecord();
        if (!(destRecord instanceof BaseCandleRecord)) {
            throw new IllegalArgumentException("Dest record should be candle history record");
        }
        BaseCandleRecord srcRec = (BaseCandleRecord) srcRecord;
        BaseCandleRecord destRec = (BaseCandleRecord) destRecord;
        // Raw values are copied so the stored encoding is kept without a double conversion.
        destRec.setRawClose(dest, srcRec.getRawClose(src));
        destRec.setRawHigh(dest, srcRec.getRawHigh(src));
        destRec.setRawLow(dest, srcRec.getRawLow(src));
        destRec.setRawOpen(dest, srcRec.getRawOpen(src));

        destRec.setRawVolume(dest, srcRec.getRawVolume(src));
        destRec.setRawImpVolatility(dest, srcRec.getRawImpVolatility(src));
        // Open interest exists only on trade history records, so it is copied only when both sides
        // have it.
        if (srcRec instanceof TradeHistoryRecord && destRec instanceof TradeHistoryRecord) {
            ((TradeHistoryRecord) destRec).setRawOpenInterest(dest, ((TradeHistoryRecord) srcRec).getRawOpenInterest(src));
        }
        destRec.setRawVWAP(dest, srcRec.getRawVWAP(src));
        destRec.setRawCount(dest, srcRec.getRawCount(src));
    }

    public static boolean isEqualsCursors(RecordCursor cur1, RecordCursor cur2) {
        DataRecord rec = cur1.getRecord();
        // Cursors of different records are never equal, so the int fields below can be compared by
        // the same index.
        if (rec != cur2.getRecord()) {
            return false;
        }

        // For non-tick trade aggregations, VWAP and its VoidTail are left out of the comparison
        // unless notSkipVwap is set.
        boolean skipVWAP = rec instanceof TradeHistoryRecord && !AggregationUtils.isTickAggregation((TradeHistoryRecord) rec);
        if (notSkipVwap) {
            skipVWAP = false;
        }
        DataField vwapField = rec.findFieldByName("VWAP");
        DataField vwapTailField = rec.findFieldByName("VWAP.VoidTail");
        for (int i = 0; i < rec.getIntFieldCount(); i++) {
            DataIntField intField = rec.getIntField(i);
            if (skipVWAP && (intField.equals(vwapField) || intField.equals(vwapTailField))) {
                continue;
            }
            if (!intField.equals(cur1.getInt(i), cur2.getInt(i)))
                return false;
        }
        for (int i = 0; i < rec.getObjFieldCount(); i++)
            if (!rec.getObjField(i).equals(cur1.getObj(i), cur2.getObj(i)))
                return false;
        return true;
    }

    /**
     * Checks if sizes of buffers are equals and all cursors from one RecordBuffer equals
     * to cursors from another RecordBuffer
     */
    public static boolean isEqualsBuffers(RecordBuffer buf1, RecordBuffer buf2) {
        buf1.rewind();
        buf2.rewind();
        // Sizes are checked first, so both iterations end together. Both buffers are left rewound
        // only on a size mismatch; otherwise they stay where the comparison stopped.
        if (buf1.size() != buf2.size()) {
            return false;
        }
        RecordCursor cur1;
        RecordCursor cur2;
        while ((cur1 = buf1.next()) != null && (cur2 = buf2.next()) != null) {
            if (!QDTool.isEqualsCursors(cur1, cur2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compose edited price fields values to array
     */
    public static double[] fillPriceVals(RecordCursor cursor) {
        if (!(cursor.getRecord() instanceof TradeHistoryRecord)) {
            throw new IllegalStateException("Illegale record type: " + cursor.getRecord().getName());
        }

        double[] vals = new double[8];

        TradeHistoryRecord rec = (TradeHistoryRecord) cursor.getRecord();

        vals[0] = rec.getOpen(cursor);
        vals[1] = rec.getHigh(cursor);
        vals[2] = rec.getLow(cursor);
        vals[3] = rec.getClose(cursor);
        vals[4] = WideDecimal.toDouble(rec.getRawVolume(cursor));
        vals[5] = WideDecimal.toDouble(rec.getRawOpenInterest(cursor));
        vals[6] = rec.getImpVolatility(cursor);
        vals[7] = rec.getVWAP(cursor);

        return vals;
    }

    /**
     * Writes price fields values from array to cursor
     */
    public static void savePriceValsToCursor(double[] vals, RecordCursor cur) {
        final DataRecord record = cur.getRecord();
        if (!(record instanceof TradeHistoryRecord)) {
            throw new IllegalStateException("Illegal record type: " + cur.getRecord().getName());
        }

        // Each value goes to the setter with the same index. An array longer than the eight
        // setters fails on get(8). A shorter array writes only its leading fields.
        for (int i = 0; i < vals.length; i++) {
            BiConsumer<RecordCursor, Double> setter = FIELD_SETTERS.get(i);
            setter.accept(cur, vals[i]);
        }
    }

    /**
     * Subscribes to a specified <code>records</code> for the specified <code>symbol</code>.
     *
     * @param symbol the symbol
     * @param recs   set of records to be subscribed to
     * @throws IllegalArgumentException if a record from the <code>records</code> set is {@code null}
     */
    @Deprecated
    public static void subscribeRecordSet(SubscriptionBuffer sub, String symbol, DataRecord... recs) {
        int cipher = getDefaultCodec().encode(symbol);
        for (int i = 0; i < recs.length; i++) {
            DataRecord rec = recs[i];
            // A null record throws with its index, but records visited before it stay subscribed.
            if (rec == null)
                throw new IllegalArgumentException("Record " + i + " is not found");
            sub.visitRecord(rec, cipher, symbol);
        }
    }

    public static void subscribeRecordSet(RecordBuffer sub, String symbol, DataRecord... recs) {
        int cipher = getDefaultCodec().encode(symbol);
        for (int i = 0; i < recs.length; i++) {
            DataRecord rec = recs[i];
            // A null record throws with its index, but records added before it stay in the buffer.
            if (rec == null)
                throw new IllegalArgumentException("Record " + i + " is not found");
            sub.add(rec, cipher, symbol);
        }
    }

    /**
     * Verifies if the passed record is a data record for daily interval
     */
    @Deprecated
    public static boolean isDailyIntervalRecord(DataRecord rec) {
        // 86400000 ms is 24 hours. Any aggregation of a day or longer counts as daily.
        return rec instanceof TradeHistoryRecord &&
                ((TradeHistoryRecord) rec).getAggregationPeriod() >= 86400000L;
    }

    public static boolean isDailySubscription(DataRecord rec, CandleSymbol symbol) {
        if (!(rec instanceof BaseCandleRecord)) {
            return false;
        }

        BaseCandleRecord baseCandleRecord = (BaseCandleRecord) rec;
        CandlePeriod candlePeriod = CandleRecordUtil.detectPeriod(baseCandleRecord, symbol);

        return CandlePeriodUtil.isDaily(candlePeriod);
    }

    /**
     * Verifies if the passed record is a corporate action record
     */
    public static boolean isCorporateActionRecord(DataRecord rec) {
        return rec instanceof EarningsHistoryRecord
                || rec instanceof ConferenceCallHistoryRecord
                || rec instanceof DividendHistoryRecord
                || rec instanceof SplitHistoryRecord;
    }

    /**
     * Verifies if the passed record is a corporate action record
     */
    public static boolean isCorporateActionRecord(String recordName) {
        return recordName != null &&
            (recordName.equals(Constants.CONFERENCE_CALL_HISTORY_RECORD_NAME)
                || recordName.equals(Constants.DIVIDEND_HISTORY_RECORD_NAME)
                || recordName.equals(Constants.EARNINGS_HISTORY_RECORD_NAME)
                || recordName.equals(Constants.SPLIT_HISTORY_RECORD_NAME));
    }

    /**
     * Return default codec, which goes with ThinkorswimDataScheme.
     */
    public static SymbolCodec getDefaultCodec() {
        return ThinkorswimDataScheme.getInstance().getCodec();
    }

    public static HistorySubscriptionFilter getDefaultHistorySubscriptionFilter() {
        HistorySubscriptionFilter historySubscriptionFilter =  ThinkorswimDataScheme.getInstance()
                .getService(HistorySubscriptionFilter.class);
        // The assert runs only with assertions enabled. Otherwise a missing service is returned as
        // null.
        assert historySubscriptionFilter != null;
        return historySubscriptionFilter;
    }

    public static RecordBuffer parseBytePacket(BytePacket packet) {
        BinaryQTPParser qtpParser = new BinaryQTPParser(ThinkorswimDataScheme.getInstance());
        // Only the packet's offset and length window is parsed.
        qtpParser.setInput(new ByteArrayInput(packet.getBuffer(), packet.getOffset(), packet.getLength()));
        RecordBufferWriter bufferWriter = new RecordBufferWriter(new RecordBuffer());
        qtpParser.parse(bufferWriter);
        return bufferWriter.getBuffer();
    }

    public static BytePacket convertBufferToBytePacket(RecordBuffer buffer) {
        // hasCapacity always returns true, so the composer writes the whole buffer into the
        // growing output rather than stopping when a capacity limit is reached.
        BinaryQTPComposer qtpComposer = new BinaryQTPComposer(ThinkorswimDataScheme.getInstance(), true) {
            @Override
            public boolean hasCapacity() {
                return true;
            }
        };
        ByteArrayOutput byteArrayOutput = new ByteArrayOutput();
        qtpComposer.setOutput(byteArrayOutput);
        qtpComposer.visitData(buffer, MessageType.HISTORY_DATA);
        // The packet owns the composed array from offset 0.
        BytePacket packet = new BytePacket();
        byte[] bytes = byteArrayOutput.toByteArray();
        packet.setBuffer(bytes);
        packet.setOffset(0);
        packet.setLength(bytes.length);
        return packet;
    }

    /**
     * Method returns RecordBuffer. If passed recordSource is instance of RecordBuffer,recordSource are returned. Otherwise new instance of RecordBuffer is created,
     * filled and returned.
     * @param recordSource RecordSource to convert to buffer.
     * @return RecordBuffer.
     */
    public static RecordBuffer recordSourceToBuffer(RecordSource recordSource) {
        // The same instance is returned, so changes made by the caller also affect the source.
        if (recordSource instanceof RecordBuffer) {
            return (RecordBuffer) recordSource;
        } else {
            RecordBuffer buffer = new RecordBuffer(recordSource.getMode());
            buffer.process(recordSource);
            return buffer;
        }
    }

    public static boolean isTradingTimeRecord(BaseCandleRecord rec, RecordCursor cur) {
        String symbol = getSymbol(cur);
        CandlePeriod period = CandleRecordUtil.detectPeriod(rec, symbol);
        // Daily candles always count as trading time.
        if (CandlePeriodUtil.isDaily(period)) {
            return true;
        }
        long mills = rec.getTime(cur);
        // For non-tick candles this is the last millisecond of the period. For example, a 5-minute
        // candle at 09:30:00 has a right edge of 09:34:59.999. A value of 0 marks a tick, for
        // which only the start time is checked.
        long rightEdgeTime = (period.getType() == CandleType.TICK) ? 0 : mills + period.getPeriodIntervalMillis() - 1;
        String baseSymbol = MarketEventSymbols.getBaseSymbol(symbol);
        if (rightEdgeTime == 0) {
            return TradingTimeFilter.accept(baseSymbol, mills);
        }
        // A candle counts if either its start or its last millisecond falls within trading time.
        return TradingTimeFilter.accept(baseSymbol, mills) || TradingTimeFilter.accept(baseSymbol, rightEdgeTime);
    }

    public static boolean isTradingTime(CandleSymbol symbol, long time, BaseCandleRecord rec) {
        long aggPeriod = AggregationUtils.getAggPeriodIntervalMillis(symbol, rec);

        String baseSymbol = symbol.getBaseSymbol();

        // Aggregations of one minute or less check only the given time.
        if (aggPeriod <= 60000L) {
            return TradingTimeFilter.accept(baseSymbol, time);
        } else { // Longer aggregations: check both edges of the interval
            AggregateInterval interval = new AggregateInterval(baseSymbol, symbol.getPeriod());
            // The right edge is exclusive, so its last millisecond is checked.
            return TradingTimeFilter.accept(baseSymbol, interval.leftEdge(time)) ||
                TradingTimeFilter.accept(baseSymbol, interval.rightEdge(time) - 1);
        }
    }

    /**
     * Whole seconds go to the high 32 bits and the low 32 bits are zero, so sub-second precision
     * is lost. For example, 1500 ms becomes 1L << 32, which converts back to 1000 ms.
     */
    public static long msToQdTime(long millis) {
        return (millis / 1000) << 32;
    }

    /**
     * The low 32 bits are discarded by the shift before converting seconds to milliseconds.
     */
    public static long qdTimeToMs(long qdTime) {
        return (qdTime >> 32) * 1000;
    }

    public static boolean isSameCursorStructure(@NotNull RecordCursor first, @NotNull RecordCursor second) {
        // Only the record, symbol and cipher are compared, not the field data.
        return Objects.equals(first.getRecord(), second.getRecord()) &&
                Objects.equals(first.getSymbol(), second.getSymbol()) &&
                first.getCipher() == second.getCipher();
    }

    /**
     * Marks the end of the snapshot in the historic buffer. If the buffer is not empty and its current
     * record is not later than <code>sinceMillis</code>, the end flag is set on that record. Otherwise
     * a fake REMOVE_EVENT record at <code>sinceMillis</code> carrying the end flag is put before the
     * buffer contents.
     *
     * @param sinceMillis    time in ms from which we start to receive historic data
     * @param historicBuffer history buffer
     * @param record         record of the fake cursor
     * @param symbol         symbol of the fake cursor
     * @param hasMoreData    selects SNAPSHOT_END when true, SNAPSHOT_SNIP otherwise
     */
    public static void markSnapshotEnd(long sinceMillis, RecordBuffer historicBuffer, DataRecord record, String symbol,
                                       boolean hasMoreData) {
        final EventFlag endFlag = hasMoreData ? EventFlag.SNAPSHOT_END : EventFlag.SNAPSHOT_SNIP;
        // This is the buffer's current record. It receives the end flag only if the buffer is not
        // empty and its time is not later than sinceMillis.
        RecordCursor cursor = historicBuffer.writeCurrent();
        if (!historicBuffer.isEmpty() && QDTool.isCursorValidForSnapshotEnd(cursor, sinceMillis)) {
            cursor.setEventFlags(endFlag.set(cursor.getEventFlags()));
        } else {
            // The contents are moved aside so the fake record ends up first, ahead of the existing
            // records. An empty buffer always gets the fake record.
            RecordBuffer tmp = RecordBuffer.getInstance(RecordMode.FLAGGED_DATA);
            tmp.process(historicBuffer);
            historicBuffer.clear();
            RecordCursor fakeCur = QDTool.allocateCursor(record, symbol);
            fakeCur.setTime(TimeSequenceUtil.getTimeSequenceFromTimeMillis(sinceMillis));
            // The fake record is a removal event, so it carries only the end flag and no data.
            fakeCur.setEventFlags(endFlag.flag() | EventFlag.REMOVE_EVENT.flag());
            historicBuffer.append(fakeCur);
            historicBuffer.process(tmp);
            // The pooled buffer from getInstance is returned to the pool after its records are
            // copied back.
            tmp.release();
        }
    }

    public static boolean isCursorValidForSnapshotEnd(RecordCursor cursor, long sinceTime) {
        // sinceTime is in milliseconds and is converted to the cursor's time sequence form before
        // comparing.
        return cursor.getTime() <= TimeSequenceUtil.getTimeSequenceFromTimeMillis(sinceTime);
    }
}
