// Stand-in for the QD record buffer of the market-data platform.
package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A growable list of records read from a position. Records are added at the end (the limit); the
 * position starts at 0 and moves with {@link #next()}. Positions are record indexes; {@link #size()}
 * counts the records from the position to the limit.
 */
public class RecordBuffer extends RecordSource implements RecordSink, RecordConsumer, DataIterator {
    private final RecordMode mode;
    private final List<RecordCursor> cursors = new ArrayList<>();
    private int position;
    private RecordCursor iterated;
    private int intIndex;
    private int objIndex;

    public RecordBuffer() {
        this(RecordMode.DATA);
    }

    public RecordBuffer(RecordMode mode) {
        this.mode = mode;
    }

    /**
     * Returns a fresh buffer; {@link #release()} hands it back.
     */
    public static RecordBuffer getInstance() {
        return new RecordBuffer();
    }

    public static RecordBuffer getInstance(RecordMode mode) {
        return new RecordBuffer(mode);
    }

    /**
     * Clears the buffer; a released buffer must not be used further by the one who released it.
     */
    public void release() {
        clear();
    }

    @Override
    public RecordMode getMode() {
        return mode;
    }

    /**
     * Number of records from the position to the limit.
     */
    public int size() {
        return cursors.size() - position;
    }

    public boolean isEmpty() {
        return position == cursors.size();
    }

    /**
     * Adds a record with cleared data and returns it for writing.
     */
    public RecordCursor add(DataRecord record, int cipher, String symbol) {
        RecordCursor cursor = new RecordCursor(record, cipher, symbol, mode);
        cursor.setPosition(cursors.size());
        cursors.add(cursor);
        return cursor;
    }

    /**
     * Adds a copy of the given cursor (with its event flags) and returns the added one for writing.
     */
    public RecordCursor add(RecordCursor from) {
        RecordCursor cursor = add(from.getRecord(), from.getCipher(), from.getSymbol());
        cursor.copyFrom(from);
        return cursor;
    }

    @Override
    public void append(RecordCursor cursor) {
        add(cursor);
    }

    /**
     * Adds all remaining records of the source.
     */
    @Override
    public void process(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            add(cursor);
        }
    }

    /**
     * Adds all records of the iterator; a record source is read from its position.
     */
    public void processData(DataIterator iterator) {
        if (iterator instanceof RecordSource) {
            process((RecordSource) iterator);
            return;
        }
        DataRecord record;
        while ((record = iterator.nextRecord()) != null) {
            add(record, iterator.getCipher(), iterator.getSymbol()).copyFrom(iterator);
        }
    }

    /**
     * Adds a copy of the cursor, first dropping the records before the position when they take
     * half of the buffer or more.
     */
    public RecordCursor addDataAndCompactIfNeeded(RecordCursor cursor) {
        if (position > 0 && position * 2 >= cursors.size()) {
            compact();
        }
        return add(cursor);
    }

    /**
     * Drops the object references of a record that was read.
     */
    public void cleanup(RecordCursor cursor) {
        for (int i = 0; i < cursor.getRecord().getObjFieldCount(); i++) {
            cursor.setObj(i, null);
        }
    }

    public void replaceSymbolAt(long position, int cipher, String symbol) {
        cursorAt(position).setSymbol(cipher, symbol);
    }

    /**
     * A source over the records from the position to the limit; reading it leaves this buffer's
     * position as it is.
     */
    @Override
    public RecordSource newSource() {
        RecordBuffer source = new RecordBuffer(mode);
        source.cursors.addAll(cursors.subList(position, cursors.size()));
        return source;
    }

    @Override
    public DataRecord nextRecord() {
        iterated = next();
        intIndex = 0;
        objIndex = 0;
        return iterated == null ? null : iterated.getRecord();
    }

    @Override
    public int getCipher() {
        return iterated.getCipher();
    }

    @Override
    public String getSymbol() {
        return iterated.getSymbol();
    }

    @Override
    public int nextIntField() {
        return iterated.getInt(intIndex++);
    }

    @Override
    public Object nextObjField() {
        return iterated.getObj(objIndex++);
    }

    @Override
    public RecordCursor next() {
        return position < cursors.size() ? cursors.get(position++) : null;
    }

    @Override
    public RecordCursor current() {
        return position < cursors.size() ? cursors.get(position) : null;
    }

    public RecordCursor writeNext() {
        return next();
    }

    public RecordCursor writeCurrent() {
        return current();
    }

    @Override
    public boolean hasNext() {
        return position < cursors.size();
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long position) {
        if (position < 0 || position > cursors.size()) {
            throw new IllegalArgumentException("position " + position + " out of 0.." + cursors.size());
        }
        this.position = (int) position;
    }

    public void rewind() {
        position = 0;
    }

    @Override
    public RecordCursor cursorAt(long position) {
        return cursors.get((int) position);
    }

    public RecordCursor writeCursorAt(long position) {
        return cursorAt(position);
    }

    /**
     * Drops the records before the position; the position becomes 0.
     */
    public void compact() {
        cursors.subList(0, position).clear();
        position = 0;
        renumber();
    }

    public void clear() {
        cursors.clear();
        position = 0;
    }

    private void renumber() {
        for (int i = 0; i < cursors.size(); i++) {
            cursors.get(i).setPosition(i);
        }
    }
}
