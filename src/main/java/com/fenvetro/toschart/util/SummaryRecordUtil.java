package com.fenvetro.toschart.util;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.dxfeed.event.market.PriceType;

public class SummaryRecordUtil {

    private static final SummaryRecord RECORD = SummaryRecord.getInstance();

    private SummaryRecordUtil() {
    }

    /**
     * Determines whether the summary cursor's close price is settlement one.
     *
     * @param previous is previous close
     * @return is settlement close price
     */
    public static boolean isSettlementClosePrice(RecordCursor cur, boolean previous) {
        PriceType priceType = previous ? getPrevDayClosePriceType(cur) : getClosePriceType(cur);
        return isSettlementPriceType(priceType);
    }

    /**
     * Determines whether {@code PriceType} is settlement.
     *
     * @return is settlement close price
     */
    public static boolean isSettlementPriceType(PriceType priceType) {
        // Only PRELIMINARY and FINAL count as settlement; every other type returns false.
        return priceType == PriceType.PRELIMINARY || priceType == PriceType.FINAL;
    }

    /*
     * Extract close price type from raw flags.
     * @return price type.
     */
    public static PriceType getClosePriceType(RecordCursor cur) {
        // Bits 2-3 hold the close price type. For flags 13 (binary 1101) this gives code 3, while
        // bits 0-1 give the previous day type, code 1.
        return PriceType.valueOf((RECORD.getFlags(cur) >> 2) & 3);
    }

    public static void setClosePriceType(RecordCursor cur, PriceType type) {
        int flags = RECORD.getRawFlags(cur);
        // Clears bits 2-3 (mask 0xc) before setting the new code, so the code must fit in two bits
        // or it spills into higher bits.
        flags = (flags & ~0xc) |
                (type.getCode() << 2);
        RECORD.setRawFlags(cur, flags);
    }

    /*
     * Extract prev day close price type from raw flags.
     * @return price type.
     */
    public static PriceType getPrevDayClosePriceType(RecordCursor cur) {
        // Reads bits 0-1 only, independent of the close type in bits 2-3.
        return PriceType.valueOf(RECORD.getFlags(cur) & 3);
    }

    public static void setPrevDayClosePriceType(RecordCursor cur, PriceType type) {
        int flags = RECORD.getRawFlags(cur);
        // Clears bits 0-1 and leaves the close type bits unchanged.
        flags = (flags & ~3) | type.getCode();
        RECORD.setRawFlags(cur, flags);
    }

}
