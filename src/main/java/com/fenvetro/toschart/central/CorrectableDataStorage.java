/*
 * Storage that can also remove a record or copy columns with a slot inserted, which
 * CorrectableData uses to delete records and re-insert them.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;

public interface CorrectableDataStorage extends DataStorage {

    public void insertTime(int index, DataStorage source, long time);

    public void copyDataAndInsert(DataStorage source, int idx, int dimension);

    /**
     * Returns a storage that CorrectableData installs with setData in place of the current one.
     */
    public DataStorage removeIndex(int index);
}
