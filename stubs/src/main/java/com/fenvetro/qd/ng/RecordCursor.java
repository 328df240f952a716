// Stand-in for the QD record cursor of the market-data platform.
package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.SymbolCodec;

import java.util.Arrays;

/**
 * One record: its record kind, symbol, int and object field values, event flags and mode. A
 * cursor held by a {@link RecordBuffer} is the buffer's own entry, so writing to it changes the
 * buffer.
 */
public final class RecordCursor {
    private static final SymbolCodec CODEC = new SymbolCodec();

    private final DataRecord record;
    private final RecordMode mode;
    private int cipher;
    private String symbol;
    private final int[] ints;
    private final Object[] objs;
    private int eventFlags;
    private long position;

    RecordCursor(DataRecord record, int cipher, String symbol, RecordMode mode) {
        this.record = record;
        this.cipher = cipher;
        this.symbol = symbol;
        this.mode = mode;
        this.ints = new int[record.getIntFieldCount()];
        this.objs = new Object[record.getObjFieldCount()];
    }

    /**
     * Allocates a standalone cursor with cleared data.
     */
    public static RecordCursor allocate(DataRecord record, int cipher, String symbol, RecordMode mode) {
        return new RecordCursor(record, cipher, symbol, mode);
    }

    public static RecordCursor allocate(DataRecord record, String symbol) {
        return new RecordCursor(record, 0, symbol, RecordMode.DATA);
    }

    public static RecordCursor allocate(DataRecord record, int cipher, String symbol) {
        return new RecordCursor(record, cipher, symbol, RecordMode.DATA);
    }

    /**
     * Allocates a standalone copy of the cursor.
     */
    public static RecordCursor allocate(RecordCursor from) {
        RecordCursor cursor = new RecordCursor(from.record, from.cipher, from.symbol, from.mode);
        cursor.copyFrom(from);
        return cursor;
    }

    public DataRecord getRecord() {
        return record;
    }

    public RecordMode getMode() {
        return mode;
    }

    public int getCipher() {
        return cipher;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getDecodedSymbol() {
        return CODEC.decode(cipher, symbol);
    }

    public void setSymbol(int cipher, String symbol) {
        this.cipher = cipher;
        this.symbol = symbol;
    }

    public int getInt(int index) {
        return ints[index];
    }

    public void setInt(int index, int value) {
        ints[index] = value;
    }

    /**
     * Reads a 64-bit value kept in two int fields, the high half first.
     */
    public long getLong(int index) {
        return ((long) ints[index] << 32) | (ints[index + 1] & 0xffffffffL);
    }

    public void setLong(int index, long value) {
        ints[index] = (int) (value >>> 32);
        ints[index + 1] = (int) value;
    }

    public Object getObj(int index) {
        return objs[index];
    }

    public void setObj(int index, Object value) {
        objs[index] = value;
    }

    public boolean hasTime() {
        return record.hasTime();
    }

    /**
     * QD time of the record, {@code (seconds << 32) | sequence}; 0 for records without time.
     */
    public long getTime() {
        return record.hasTime() ? getLong(0) : 0;
    }

    public void setTime(long time) {
        if (record.hasTime()) {
            setLong(0, time);
        }
    }

    public int getEventFlags() {
        return eventFlags;
    }

    public void setEventFlags(int eventFlags) {
        this.eventFlags = eventFlags;
    }

    public long getPosition() {
        return position;
    }

    void setPosition(long position) {
        this.position = position;
    }

    /**
     * Copies data fields, time and event flags of the other cursor of the same record.
     */
    public void copyFrom(RecordCursor from) {
        if (from.record != record) {
            throw new IllegalArgumentException("different records: " + from.record + " and " + record);
        }
        System.arraycopy(from.ints, 0, ints, 0, ints.length);
        System.arraycopy(from.objs, 0, objs, 0, objs.length);
        eventFlags = from.eventFlags;
    }

    /**
     * Reads the field values of the iterator's current record.
     */
    public void copyFrom(DataIterator from) {
        for (int i = 0; i < ints.length; i++) {
            ints[i] = from.nextIntField();
        }
        for (int i = 0; i < objs.length; i++) {
            objs[i] = from.nextObjField();
        }
    }

    /**
     * Clears all fields except time.
     */
    public void clearData() {
        int from = record.hasTime() ? 2 : 0;
        Arrays.fill(ints, from, ints.length, 0);
        Arrays.fill(objs, null);
    }

    @Override
    public String toString() {
        return record.getName() + "{" + getDecodedSymbol() + ", ints=" + Arrays.toString(ints) +
            ", objs=" + Arrays.toString(objs) + (mode.hasEventFlags() ? ", flags=" +
            EventFlag.formatEventFlags(eventFlags) : "") + "}";
    }
}
