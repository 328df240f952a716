// Stand-in for the record base class of the platform's QD scheme.
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataField;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record of the platform's scheme. Subclasses declare their fields in the constructor: a record
 * with time starts with the int fields Time (seconds) and Sequence; a decimal value takes two int
 * fields ("X" and "X.VoidTail") holding its raw {@link WideDecimal} long.
 */
public abstract class DataRecordImpl implements ThinkorswimDataRecord {
    private final String name;
    private final boolean hasTime;
    private final List<DataIntField> intFields = new ArrayList<>();
    private final List<DataObjField> objFields = new ArrayList<>();
    private final Map<String, DataField> fieldsByName = new HashMap<>();

    protected DataRecordImpl(String name, boolean hasTime) {
        this.name = name;
        this.hasTime = hasTime;
        if (hasTime) {
            intField("Time");
            intField("Sequence");
        }
    }

    /**
     * Adds an int field and returns its index.
     */
    protected final int intField(String localName) {
        return addIntField(new DataIntField(this, intFields.size(), name + "." + localName));
    }

    /**
     * Adds a 64-bit field (two int fields) and returns the index of its first half.
     */
    protected final int longField(String localName) {
        int index = addIntField(new DataIntField(this, intFields.size(), name + "." + localName) {
            @Override
            public String getString(RecordCursor cursor) {
                return String.valueOf(cursor.getLong(getIndex()));
            }
        });
        intField(localName + ".VoidTail");
        return index;
    }

    /**
     * Adds a decimal field (two int fields with a raw WideDecimal) and returns the index of its
     * first half.
     */
    protected final int decimalField(String localName) {
        int index = addIntField(new DataIntField(this, intFields.size(), name + "." + localName) {
            @Override
            public String getString(RecordCursor cursor) {
                return String.valueOf(WideDecimal.toDouble(cursor.getLong(getIndex())));
            }
        });
        intField(localName + ".VoidTail");
        return index;
    }

    /**
     * Adds an object field and returns its index.
     */
    protected final int objField(String localName) {
        DataObjField field = new DataObjField(this, objFields.size(), name + "." + localName);
        objFields.add(field);
        register(field, localName);
        return field.getIndex();
    }

    private int addIntField(DataIntField field) {
        intFields.add(field);
        register(field, field.getName().substring(name.length() + 1));
        return field.getIndex();
    }

    private void register(DataField field, String localName) {
        fieldsByName.put(field.getName(), field);
        fieldsByName.put(localName, field);
    }

    protected static double getDecimal(RecordCursor cursor, int index) {
        return WideDecimal.toDouble(cursor.getLong(index));
    }

    protected static void setDecimal(RecordCursor cursor, int index, double value) {
        cursor.setLong(index, WideDecimal.composeWide(value));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataScheme getScheme() {
        return ThinkorswimDataScheme.getInstance();
    }

    @Override
    public boolean hasTime() {
        return hasTime;
    }

    @Override
    public int getIntFieldCount() {
        return intFields.size();
    }

    @Override
    public DataIntField getIntField(int index) {
        return intFields.get(index);
    }

    @Override
    public int getObjFieldCount() {
        return objFields.size();
    }

    @Override
    public DataObjField getObjField(int index) {
        return objFields.get(index);
    }

    @Override
    public DataField findFieldByName(String name) {
        return fieldsByName.get(name);
    }

    /**
     * Time of the record in milliseconds (whole seconds).
     */
    public long getTime(RecordCursor cursor) {
        return cursor.getInt(0) * 1000L;
    }

    public void setTime(RecordCursor cursor, long timeMillis) {
        cursor.setInt(0, (int) Math.floorDiv(timeMillis, 1000L));
    }

    public int getRawTime(RecordCursor cursor) {
        return cursor.getInt(0);
    }

    public void setRawTime(RecordCursor cursor, int timeSeconds) {
        cursor.setInt(0, timeSeconds);
    }

    public int getSequence(RecordCursor cursor) {
        return cursor.getInt(1);
    }

    public void setSequence(RecordCursor cursor, int sequence) {
        cursor.setInt(1, sequence);
    }

    public int getRawSequence(RecordCursor cursor) {
        return cursor.getInt(1);
    }

    public void setRawSequence(RecordCursor cursor, int sequence) {
        cursor.setInt(1, sequence);
    }

    @Override
    public MarketFieldRecord getRecordType() {
        if (this instanceof TradeHistoryRecord) {
            return MarketFieldRecord.TRADE_HISTORY;
        } else if (this instanceof CandleRecord) {
            return MarketFieldRecord.CANDLE;
        } else if (this instanceof OptionHistoryRecord) {
            return MarketFieldRecord.OPTION_HISTORY;
        } else if (this instanceof CorpActionHistoryRecord) {
            return MarketFieldRecord.CORPORATE_ACTION;
        }
        return hasTime ? MarketFieldRecord.OTHER : MarketFieldRecord.MARKET;
    }

    @Override
    public long getAggregationPeriod() {
        return 0;
    }

    /**
     * Decoded symbol of the cursor.
     */
    public static String getTickerSymbol(RecordCursor cursor) {
        return cursor.getDecodedSymbol();
    }

    /**
     * Adds a subscription to this record for the symbol with all its history.
     */
    public void subscribe(RecordBuffer sub, String symbol) {
        subscribe(sub, symbol, 0);
    }

    /**
     * Adds a subscription to this record for the symbol, with history since the given time in
     * milliseconds.
     */
    public void subscribe(RecordBuffer sub, String symbol, long sinceTimeMillis) {
        RecordCursor cursor = sub.add(this, getScheme().getCodec().encode(symbol), symbol);
        cursor.setTime(TimeSequenceUtil.getTimeSequenceFromTimeMillis(sinceTimeMillis));
    }

    public void subscribe(SubscriptionVisitor sub, String symbol, long sinceTimeMillis) {
        sub.visitRecord(this, getScheme().getCodec().encode(symbol), symbol,
            TimeSequenceUtil.getTimeSequenceFromTimeMillis(sinceTimeMillis));
    }

    @Override
    public String toString() {
        return name;
    }
}
