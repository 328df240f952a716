// Stand-in for an int field of a QD data record.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordCursor;

/**
 * An int field of a record; values are read from and written to a cursor by index.
 */
public class DataIntField implements DataField {
    private final DataRecord record;
    private final int index;
    private final String name;

    public DataIntField(DataRecord record, int index, String name) {
        this.record = record;
        this.index = index;
        this.name = name;
    }

    @Override
    public DataRecord getRecord() {
        return record;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getString(RecordCursor cursor) {
        return String.valueOf(cursor.getInt(index));
    }

    public boolean equals(int value1, int value2) {
        return value1 == value2;
    }

    @Override
    public String toString() {
        return name;
    }
}
