package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.util.Timing;

/**
 * Utility class with helper methods to work with
 * corporate actions subscription.
 */
public final class CorporateActionTypeSubscription {

    /**
     * Max length of one request of few days.
     */
    public static final int MAX_LENGTH_DAYS = 50;

    /**
     * Codec of the default scheme; subscribe uses it to turn a symbol into its cipher.
     */
    private static final SymbolCodec CODEC = QDFactory.getDefaultScheme().getCodec();

    private CorporateActionTypeSubscription() {}

    /**
     * Subscribes to the history of the corporate action with specified range from-to.
     *
     * @param type the type of the corporate action to subscribe
     * @param sub the subscription callback
     * @param symbol string representation of the symbol
     * @param sinceTime time from which history is needed
     * @param tillTime the upper bound of the period for which history is needed
     */
    public static void subscribeForHistory(CorporateActionType type, SubscriptionVisitor sub,
                                           String symbol, long sinceTime, long tillTime) {
        // The upper bound goes into the symbol's "to" attribute, while the lower bound is passed
        // as the subscription time.
        symbol = ChartSymbolUtil.setTimeToSymbol(symbol, tillTime);
        ((DataRecordImpl) type.getRecord()).subscribe(sub, symbol, sinceTime);
    }

    /**
     * Subscribes to the history of the corporate action for all symbols with specified range from-to.
     * A period longer than {@value MAX_LENGTH_DAYS} days is cut to that length.
     *
     * @param type the type of the corporate action to subscribe
     * @param sub the subscription callback
     * @param fromDayId the identifier of the first day of the interval.
     * @param toDayId the identifier of the last day of the interval.
     * @throws IllegalArgumentException if fromDayId is greater than toDayId.
     */
    public static void subscribeForAllSymbols(CorporateActionType type, SubscriptionVisitor sub,
                                              int fromDayId, int toDayId) {
        if (fromDayId > toDayId) {
            throw new IllegalArgumentException("fromDayId must be less than toDayId!");
        }
        // Longer spans are cut from the end: from 100 to 200 becomes 100 to 150.
        if ((toDayId - fromDayId) > MAX_LENGTH_DAYS) {
            toDayId = fromDayId + MAX_LENGTH_DAYS;
        }
        long sinceTime = Timing.CST.getById(fromDayId).day_start;
        // The start of the next day is used as the bound, so the whole of toDayId is included.
        long tillTime = Timing.CST.getById(toDayId + 1).day_start;
        subscribeForHistory(type, sub, ChartSymbolUtil.createAnySymbol(), sinceTime, tillTime);
    }

    /**
     * Subscribes corporate action for the specified symbol in the context of specified time.
     *
     * @param type the type of the corporate action to subscribe
     * @param sub the subscription callback
     * @param symbol string representation of the symbol
     * @param time subscription time for the corporate action
     */
    public static void subscribe(CorporateActionType type, SubscriptionVisitor sub, String symbol, long time) {
        // Both cipher and symbol string are passed; no till-time attribute is added, unlike
        // subscribeForHistory.
        int cipher = CODEC.encode(symbol);
        sub.visitRecord(type.getRecord(), cipher, symbol, time);
    }
}
