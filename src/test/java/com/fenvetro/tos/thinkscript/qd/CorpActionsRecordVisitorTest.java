/*
 * Checks that CorpActionsRecordVisitor sorts history records from one buffer into the holder's
 * lists. A plain dividend lands in the dividend list and a dividend flagged REMOVE_EVENT lands in
 * the removed list. A cancelled split is dropped, while a cancelled earnings record is kept along
 * with its cancelled status.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CorpActionsRecordVisitorTest {
    /**
     * The status code the assertions expect the visitor to read as cancelled.
     */
    private static final int CANCELLED = 1;
    private final RecordBuffer buffer = new RecordBuffer();

    /**
     * Appends one IBM record to the shared buffer and fills the time, status and event flags. The
     * caller sets the type-specific fields on the returned cursor.
     */
    private RecordCursor add(CorpActionHistoryRecord rec, long time, int status, int eventFlags) {
        RecordCursor cur = buffer.add(rec, rec.getScheme().getCodec().encode("IBM"), "IBM");
        rec.setTime(cur, time);
        rec.setStatus(cur, status);
        cur.setEventFlags(eventFlags);
        return cur;
    }

    @Test
    public void recordsBecomeCorporateActionsExceptCancelledOnes() {
        DividendHistoryRecord dividends = DividendHistoryRecord.getInstance();
        dividends.setAmount(add(dividends, 1_000_000L, 0, 0), 0.42);
        // REMOVE_EVENT marks this dividend as a removal, so it must not count among the live
        // dividends.
        dividends.setAmount(add(dividends, 2_000_000L, 0, EventFlag.REMOVE_EVENT.flag()), 0.5);
        SplitHistoryRecord splits = SplitHistoryRecord.getInstance();
        splits.setNumerator(add(splits, 3_000_000L, CANCELLED, 0), 2);
        EarningsHistoryRecord earnings = EarningsHistoryRecord.getInstance();
        RecordCursor cur = add(earnings, 4_000_000L, CANCELLED, 0);
        earnings.setEstimatedEps(cur, 1.25);
        // With the actual EPS set to NaN, the legend asserted below carries the estimated value of
        // 1.25.
        earnings.setActualEps(cur, Double.NaN);

        CorpActionsRecordVisitor visitor = new CorpActionsRecordVisitor(new CorpActionsHolder());
        visitor.process(buffer);
        CorpActionsHolder holder = visitor.getHolder();

        assertEquals(1, holder.getDividendRecords().size());
        DividendData dividend = (DividendData) holder.getDividendRecords().get(0).getAction();
        assertEquals(1_000_000L, dividend.getTime());
        assertEquals(0.42, dividend.getAmount(), 1e-9);
        assertEquals(0.5, ((DividendData) holder.getRemovedDividendRecords().get(0).getAction()).getAmount(), 1e-9);
        assertTrue("cancelled split is dropped", holder.getSplitRecords().isEmpty());

        // Unlike the split, the cancelled earnings record stays in its list and carries the
        // CANCELLED status.
        CorporateActionAdapter adapter = holder.getEarningsRecords().get(0);
        assertEquals(CorporateAction.Status.CANCELLED, adapter.getStatus());
        assertEquals(1.25, ((EarningsData) adapter.getAction()).getEstimatedEps(), 1e-9);
        assertEquals("$1.25", adapter.getBriefLegend());
    }
}
