/*
 * Builds the split kind of corporate action from a history record cursor, keeping the ratio as
 * numerator and denominator doubles; equality, hashing and text extend the base versions.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;

/**
 * A split: numerator new shares for denominator old ones (3 and 2 for a 3:2 split).
 */
public class SplitData extends CorporateAction {
    private static final long serialVersionUID = 1L;

    private final double numerator;
    private final double denominator;

    public SplitData(long time, Status status, String website, double numerator, double denominator) {
        super(time, status, website);
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public static SplitData createFrom(SplitHistoryRecord rec, RecordCursor cur) {
        return new SplitData(rec.getTime(cur), Status.getById(rec.getStatus(cur)), rec.getWebsite(cur),
            rec.getNumerator(cur), rec.getDenominator(cur));
    }

    /**
     * The cursor must hold a split history record, otherwise the cast throws ClassCastException.
     */
    public static SplitData createFrom(RecordCursor cur) {
        return createFrom((SplitHistoryRecord) cur.getRecord(), cur);
    }

    public double getNumerator() {
        return numerator;
    }

    public double getDenominator() {
        return denominator;
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.SPLIT;
    }

    @Override
    public void accept(CorporateActionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        SplitData that = (SplitData) o;
        // Both parts compare with Double.compare, so 3:2 and 6:4 are different splits even though
        // the ratios are equal.
        return Double.compare(that.numerator, numerator) == 0 && Double.compare(that.denominator, denominator) == 0;
    }

    @Override
    public int hashCode() {
        // Folds numerator then denominator into the base hash with a 31 multiplier, so swapping
        // them usually changes the hash.
        return 31 * (31 * super.hashCode() + Double.hashCode(numerator)) + Double.hashCode(denominator);
    }

    @Override
    public String toString() {
        // Doubles print with a decimal, so a 3-for-2 split shows as ratio=3.0:2.0 before the
        // closing brace.
        return super.toString() + ", ratio=" + numerator + ":" + denominator + "}";
    }
}
