// Stand-in for the QD data record of the market-data platform.
package com.fenvetro.qd;

/**
 * Describes one kind of record: its name and its int and object fields. Records with time keep
 * the time in seconds in int field 0 and the sequence in int field 1.
 */
public interface DataRecord {
    String getName();

    DataScheme getScheme();

    boolean hasTime();

    int getIntFieldCount();

    DataIntField getIntField(int index);

    int getObjFieldCount();

    DataObjField getObjField(int index);

    /**
     * Finds a field by its full name ("Record.Field") or its local name ("Field"); {@code null} if
     * there is none.
     */
    DataField findFieldByName(String name);
}
