// Stand-in for an object field of a QD data record.
package com.fenvetro.qd;

import com.fenvetro.qd.ng.RecordCursor;

import java.util.Objects;

/**
 * An object field of a record.
 */
public class DataObjField implements DataField {
    private final DataRecord record;
    private final int index;
    private final String name;

    public DataObjField(DataRecord record, int index, String name) {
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
        return toString(cursor.getObj(index));
    }

    public String toString(Object value) {
        return String.valueOf(value);
    }

    public boolean equals(Object value1, Object value2) {
        return Objects.equals(value1, value2);
    }

    @Override
    public String toString() {
        return name;
    }
}
