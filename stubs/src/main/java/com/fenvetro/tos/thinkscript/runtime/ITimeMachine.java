// Stand-in for the thinkScript engine's time machine: the bars a script runs over.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.List;

/**
 * The bars of one symbol and aggregation period, oldest first, with their corporate actions.
 */
public interface ITimeMachine extends Timeline {
    /** Same as {@link #getSize()}. */
    int size();

    /** The values of a type per bar; the holder follows later changes of the bars. */
    IFundamentalDataHolder provide(FundamentalType type);

    /** Merges records into the bars. */
    void addRecords(List<MIRecord> records);

    void addMiDataListener(TSDataListener listener);

    void removeMiDataListener(TSDataListener listener);

    boolean isHasError();

    int getHistoricalBarsCount();

    ICorpActionHolder provideSplitActions();

    ICorpActionHolder provideDividendActions();

    ICorpActionHolder provideEarningsActions();

    ICorpActionHolder provideConferenceCallActions();
}
