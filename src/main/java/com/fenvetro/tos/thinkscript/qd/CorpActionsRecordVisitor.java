/*
 * Turns corporate-action history records read from a cursor into chart-data objects and stores
 * them in a CorpActionsHolder. Each visit method checks the cursor's event flags first. A removal
 * event goes to the holder through addRemoved. Any other record is added, except that split,
 * dividend and conference-call records whose status is CANCELLED are dropped. Earnings records are
 * added without a status check. The holder is set once in the constructor and exposed so callers
 * can read what was collected.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;

public class CorpActionsRecordVisitor extends RecordVisitor {

    private final CorpActionsHolder holder;

    public CorpActionsRecordVisitor(CorpActionsHolder holder) {
        this.holder = holder;
    }

    @Override
    public void visitSplitHistoryRecord(SplitHistoryRecord rec, RecordCursor cur) {
        // Removal is tested before cancellation, so a removed record reaches addRemoved even when
        // its status is CANCELLED.
        if (isRemoveRecord(cur)) {
            holder.addRemoved(SplitData.createFrom(rec, cur));
        } else if (isNotCancelled(rec, cur)) {
            holder.add(SplitData.createFrom(rec, cur));
        }
    }

    @Override
    public void visitDividendHistoryRecord(DividendHistoryRecord rec, RecordCursor cur) {
        if (isRemoveRecord(cur)) {
            holder.addRemoved(DividendData.createFrom(rec, cur));
        } else if (isNotCancelled(rec, cur)) {
            holder.add(DividendData.createFrom(rec, cur));
        }
    }

    @Override
    public void visitEarningsHistoryRecord(EarningsHistoryRecord rec, RecordCursor cur) {
        if (isRemoveRecord(cur)) {
            holder.addRemoved(EarningsData.createFrom(rec, cur));
        } else {
            // Unlike the other record kinds, earnings records are added whatever their status.
            holder.add(EarningsData.createFrom(rec, cur));
        }
    }

    public void visitConferenceCallHistoryRecord(ConferenceCallHistoryRecord rec, RecordCursor cur) {
        if (isRemoveRecord(cur)) {
            holder.addRemoved(ConferenceCallData.createFrom(rec, cur));
        } else if (isNotCancelled(rec, cur)) {
            holder.add(ConferenceCallData.createFrom(rec, cur));
        }
    }

    public CorpActionsHolder getHolder() {
        return holder;
    }

    /**
     * The raw status id from the record is mapped to the Status enum. Only the CANCELLED value
     * filters a record out, and every other mapped value lets it through.
     */
    private static boolean isNotCancelled(CorpActionHistoryRecord rec, RecordCursor cur) {
        CorporateAction.Status status = CorporateAction.Status.getById(rec.getStatus(cur));
        return status != CorporateAction.Status.CANCELLED;
    }

    /**
     * Flags that carry both REMOVE_EVENT and SNAPSHOT_END do not count as a removal, so such a
     * record takes the add path in the visit methods instead.
     */
    private static boolean isRemoveRecord(RecordCursor cur) {
        int flags = cur.getEventFlags();
        return EventFlag.REMOVE_EVENT.in(flags) && !EventFlag.SNAPSHOT_END.in(flags);
    }
}
