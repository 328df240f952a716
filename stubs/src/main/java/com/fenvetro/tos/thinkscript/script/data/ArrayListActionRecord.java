// Stand-in for a list of parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script.data;

import com.fenvetro.tos.thinkscript.script.ActionRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A growable list of parse events.
 */
public class ArrayListActionRecord implements ListActionRecord {
    private final List<ActionRecord> records;

    public ArrayListActionRecord() {
        records = new ArrayList<>();
    }

    public ArrayListActionRecord(int capacity) {
        records = new ArrayList<>(capacity);
    }

    public void add(ActionRecord record) {
        records.add(record);
    }

    /** Inserts the record at the index, moving the later ones. */
    public void insert(int index, ActionRecord record) {
        records.add(index, record);
    }

    @Override
    public ActionRecord get(int index) {
        return records.get(index);
    }

    @Override
    public int size() {
        return records.size();
    }

    @Override
    public Iterator<ActionRecord> iterator() {
        return records.iterator();
    }
}
