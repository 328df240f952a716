/*
 * Collects shared names: record names taken from record singletons or the fixed strings Trade,
 * Underlying and Quote, four TradeHistoryRecord instances looked up by name through QDTool,
 * database table names for corrector and procedure logs, corporate events and trade bars, and a
 * session label. All values are computed once, when the class is first initialized, so the record
 * lookups run at that moment. Other code such as DayRecordFilter compares records against these
 * instances by reference.
 */
package com.fenvetro.toschart.common;

import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.OptionHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.thinkscript.qd.QDConstants;
import com.fenvetro.toschart.util.QDTool;

public class Constants extends QDConstants {
    
    public static final String TRADE_RECORD_NAME = "Trade";
    public static final String UNDERLYING_RECORD_NAME = "Underlying";
    public static final String QUOTE_RECORD_NAME = "Quote";
    public static final String CONFERENCE_CALL_HISTORY_RECORD_NAME =
        ConferenceCallHistoryRecord.getInstance().getName();
    public static final String DIVIDEND_HISTORY_RECORD_NAME =
        DividendHistoryRecord.getInstance().getName();
    public static final String EARNINGS_HISTORY_RECORD_NAME =
        EarningsHistoryRecord.getInstance().getName();
    public static final String SPLIT_HISTORY_RECORD_NAME =
        SplitHistoryRecord.getInstance().getName();
    /**
     * Each findRecord result is cast to TradeHistoryRecord; a lookup that returns another record
     * type throws ClassCastException during class initialization, which leaves Constants unusable.
     */
    public static final TradeHistoryRecord TRADE_RECORD =
        (TradeHistoryRecord) QDTool.findRecord("TradeHistory");
    public static final TradeHistoryRecord MIN1_RECORD =
            (TradeHistoryRecord) QDTool.findRecord("Trade.1min");
    public static final TradeHistoryRecord HOUR1_RECORD =
            (TradeHistoryRecord) QDTool.findRecord("Trade.1hour");
    public static final TradeHistoryRecord DAY_RECORD =
            (TradeHistoryRecord) QDTool.findRecord("Trade.Day");
    public static final String OPTION_HISTORY_RECORD_NAME = OptionHistoryRecord.getInstance().getName();
    
    public static final String CORRECTOR_LOGS_TABLE_NAME = "TOSCHART_CORRECTOR_LOGS";
    public static final String PROCEDURES_LOG_TABLE_NAME = "TOSCHART_PROCEDURES_LOG";

    public static final String SPLITS_TABLE_NAME = "TOSCHART_SPLITS";
    public static final String DIVIDENDS_TABLE_NAME = "TOSCHART_DIVIDENDS";
    public static final String CONFERENCE_CALLS_TABLE_NAME = "TOSCHART_CONFERENCE_CALLS";
    public static final String EARNINGS_TABLE_NAME = "TOSCHART_EARNINGS";

    /**
     * Trade tables split by bar size; unlike the tables above they carry no TOSCHART_ prefix.
     */
    public static final String MINS_TABLE_NAME = "TRADE_1MINS";
    public static final String TICKS_TABLE_NAME = "TRADE_TICKS";
    public static final String HOURS_TABLE_NAME = "TRADE_HOURS";
    public static final String DAYS_TABLE_NAME = "TRADE_DAYS";
    
    public static final String EXTENDED_SESSION = "Extended-Hours Trading session";

    /**
     * Private constructor: the class only holds constants, though it also inherits those of
     * QDConstants.
     */
    private Constants() {}
}
