/*
 * Builds the dividend kind of corporate action from a history record cursor, adding the per-share
 * amount to the base fields; equality, hashing and text extend the base versions.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;

/**
 * A dividend: the amount paid per share.
 */
public class DividendData extends CorporateAction {
    private static final long serialVersionUID = 1L;

    private final double amount;

    public DividendData(long time, Status status, String website, double amount) {
        super(time, status, website);
        this.amount = amount;
    }

    public static DividendData createFrom(DividendHistoryRecord rec, RecordCursor cur) {
        return new DividendData(rec.getTime(cur), Status.getById(rec.getStatus(cur)), rec.getWebsite(cur),
            rec.getAmount(cur));
    }

    /**
     * Precondition: the cursor holds a dividend history record, otherwise the cast throws
     * ClassCastException.
     */
    public static DividendData createFrom(RecordCursor cur) {
        return createFrom((DividendHistoryRecord) cur.getRecord(), cur);
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.DIVIDEND;
    }

    @Override
    public void accept(CorporateActionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare counts two NaN amounts as equal and 0.0 and -0.0 as different, which
        // matches Double.hashCode below, so equal dividends hash alike.
        return super.equals(o) && Double.compare(((DividendData) o).amount, amount) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Double.hashCode(amount);
    }

    @Override
    public String toString() {
        return super.toString() + ", amount=" + amount + "}";
    }
}
