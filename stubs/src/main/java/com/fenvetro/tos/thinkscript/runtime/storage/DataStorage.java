// Stand-in for the thinkScript engine's column storage of bars.
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.List;

/**
 * Bars kept by column: a time per bar and a value per bar for each stored {@link FundamentalType}.
 */
public interface DataStorage {
    /** Number of stored columns: the types OPEN .. TIME by ordinal. */
    int DIMENSION = FundamentalType.DIMENSION;

    int size();

    long getTime(int index);

    void setTime(int index, long time);

    double getValue(int index, FundamentalType type);

    void setValue(int index, FundamentalType type, double value);

    /** @return the bars as records, oldest first */
    List<MIRecord> asMiRecordList();
}
