/*
 * Static helpers that read and rewrite dxFeed candle symbol strings: they cut a symbol down to its
 * base name, reset price and session attributes that the base symbol cannot use, keep only the
 * attributes a data record needs, and write or read a GMT "to" attribute that bounds history
 * requests. Checks from SymbolUtil on the asset class decide which attributes survive and which
 * days count as trading days. CompositeCandleSymbol runs removeUnsupportedAttributes on each
 * component it builds, and getRequiredSymbol walks those components again.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.util.TimeFormat;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Date;

/**
 * The Symbol Util designed for CandleSymbol processing
 */
public class ChartSymbolUtil {

    /**
     * Base name of the wildcard symbol; isAnySymbol compares only the base part, so the attributes
     * of the given symbol do not matter.
     */
    private static final String ANY_SYMBOL = "any";

    /**
     * Attribute key for the upper time bound of a history request, written and read as a GMT
     * date-time without a zone.
     */
    private static final String TILL_TIME_ATTRIBUTE = "to";

    private ChartSymbolUtil() {
    }

    /**
     * @return symbol without any attributes
     */
    public static String getSymbolNameOnly(String symbolString) {
        return MarketEventSymbols.getBaseSymbol(symbolString);
    }

    /**
     * Trims the expression, drops its attributes, parses what is left as a composite and returns
     * the normalized form; the assert states that parseSymbol is expected not to return null here.
     */
    public static CompositeSymbol getBaseSymbol(String expression) {
        expression = expression.trim();
        String compExpression = getSymbolNameOnly(expression);
        CompositeSymbol baseSymbol = CompositeSymbol.parseSymbol(compExpression);
        assert baseSymbol != null;
        baseSymbol = baseSymbol.getNormalized();
        return baseSymbol;
    }

    /**
     * Crypto symbols and symbols traded in a non-default time zone trade every day, and forex and
     * futures trade every weekday; all other symbols follow the day's own trading flag.
     */
    public static boolean isTradingDay(Timing.Day day, String symbol) {
        symbol = getSymbolNameOnly(symbol);
        if (SymbolUtil.isCryptoSymbol(symbol) || SymbolTimes.isNonDefaultTimeZoneTradingSymbol(symbol))
            return true;
        if (SymbolUtil.isForexSymbol(symbol) || SymbolUtil.isFuturesSymbol(symbol))
            return !day.isWeekend();
        return day.isTrading();
    }

    public static boolean isSupportThoDailyBars(String symbol) {
        return SymbolUtil.isFuturesSymbol(symbol);
    }

    public static boolean isSupportSettlementPriceType(String symbol) {
        return SymbolUtil.isFuturesSymbol(symbol);
    }

    /**
     * Works on the string form. Forex symbols get the default session, settlement price is reset
     * to default unless the base is a futures symbol, and bid, ask or mark prices are reset unless
     * the base is forex. The edited string is parsed into a new CandleSymbol.
     */
    public static CandleSymbol removeUnsupportedAttributes(CandleSymbol symbol) {
        String baseSymbol = symbol.getBaseSymbol();
        String result = symbol.toString();
        boolean forexSymbol = SymbolUtil.isForexSymbol(baseSymbol);
        if (forexSymbol) {
            result = CandleSession.DEFAULT.changeAttributeForSymbol(result);
        }
        switch (symbol.getPrice()) {
            case SETTLEMENT:
                if (!SymbolUtil.isFuturesSymbol(baseSymbol)) {
                    result = CandlePrice.DEFAULT.changeAttributeForSymbol(result);
                }
                break;
            case BID:
            case ASK:
            case MARK:
                if (!forexSymbol) {
                    // Starts again from the original string; this branch runs only for non-forex
                    // symbols, whose session was left unchanged above.
                    result = CandlePrice.DEFAULT.changeAttributeForSymbol(symbol.toString());
                }
                break;
        }
        return CandleSymbol.valueOf(result);
    }

    public static CandleSymbol removeUnsupportedAttributes(String symbolRequest) {
        return removeUnsupportedAttributes(CandleSymbol.valueOf(symbolRequest));
    }

    public static String getRequiredSymbol(CandleSymbol symbol, DataRecord rec) {
        return getRequiredCandleSymbol(symbol, rec).toString();
    }

    /**
     * Rebuilds the symbol from its base name plus only the required attributes, so period and
     * every other attribute are dropped. For example, a daily regular-session futures symbol keeps
     * both price and session, while any other symbol keeps just its price.
     */
    public static CandleSymbol getRequiredCandleSymbol(CandleSymbol symbol, DataRecord rec) {
        CandleSymbolAttribute<?>[] requiredAttributes = getRequiredSymbolAttributes(symbol, rec);
        String result = symbol.getBaseSymbol();
        for (CandleSymbolAttribute<?> attribute : requiredAttributes)
            result = attribute.changeAttributeForSymbol(result);
        // Returns the same instance when the rebuilt string matches, so no new symbol is parsed.
        if (symbol.toString().equals(result))
            return symbol;
        return CandleSymbol.valueOf(result);
    }

    /**
     * An empty composite gives an empty string, and a single component uses the CandleSymbol
     * overload. With more components, each component's required attributes are applied in turn to
     * the composite base name, so where components disagree the last component's value wins.
     */
    public static String getRequiredSymbol(CompositeCandleSymbol composite, DataRecord rec) {
        if (composite.getComponentCount() == 0)
            return "";
        if (composite.getComponentCount() == 1)
            return getRequiredSymbol(composite.getFullSymbol(), rec);
        String result = composite.getBaseSymbol();
        for (CandleSymbol symbol : composite.getComponents()) {
            CandleSymbolAttribute<?>[] requiredAttributes = getRequiredSymbolAttributes(symbol, rec);
            for (CandleSymbolAttribute<?> attribute : requiredAttributes)
                result = attribute.changeAttributeForSymbol(result);
        }
        return result;
    }

    /**
     * Session is required only when all three hold: the symbol asks for the regular session, the
     * interval is daily, and the base is a futures symbol.
     */
    private static CandleSymbolAttribute<?>[] getRequiredSymbolAttributes(CandleSymbol symbol, DataRecord rec) {
        if (isTho(symbol) && isDailyInterval(symbol, rec) && isSupportThoDailyBars(symbol.getBaseSymbol()))
            return new CandleSymbolAttribute<?>[]{symbol.getPrice(), symbol.getSession()};
        return new CandleSymbolAttribute<?>[]{symbol.getPrice()};
    }

    public static boolean isTho(CandleSymbol symbol) {
        return symbol.getSession() == CandleSession.REGULAR;
    }

    public static boolean isTho(String symbol) {
        return CandleSession.getAttributeForSymbol(symbol) == CandleSession.REGULAR;
    }

    public static String createThoSymbol(String symbol) {
        return CandleSession.REGULAR.changeAttributeForSymbol(symbol);
    }

    public static boolean isSettlement(String symbol) {
        return (CandlePrice.getAttributeForSymbol(symbol) == CandlePrice.SETTLEMENT);
    }

    public static String createSettlementSymbol(String symbol) {
        return (CandlePrice.SETTLEMENT.changeAttributeForSymbol(symbol));
    }

    public static boolean isAnySymbol(CandleSymbol symbol) {
        return ANY_SYMBOL.equals(symbol.getBaseSymbol());
    }

    public static boolean isAnySymbol(String symbol) {
        String name = MarketEventSymbols.getBaseSymbol(symbol);
        return ANY_SYMBOL.equals(name);
    }

    public static String createAnySymbol() {
        return ANY_SYMBOL;
    }

    public static boolean isSpreadSymbol(String symbol) {
        return SymbolUtil.isSpreadSymbol(symbol);
    }

    /**
     * Sets or replaces the "to" attribute with tillTime, given in milliseconds and formatted as
     * GMT; getTillTime parses it back.
     */
    public static String setTimeToSymbol(String symbol, long tillTime) {
        return MarketEventSymbols.changeAttributeStringByKey(
                symbol,
                TILL_TIME_ATTRIBUTE,
                TimeFormat.GMT.formatDateTimeWithoutTimeZone(new Date(tillTime)));
    }

    public static boolean isWithTillTime(String symbol) {
        String value = MarketEventSymbols.getAttributeStringByKey(symbol, TILL_TIME_ATTRIBUTE);
        return value != null;
    }

    public static boolean isWithTillTime(CandleSymbol symbol) {
        return isWithTillTime(symbol.toString());
    }

    /**
     * A symbol without the attribute has no upper bound, which is reported as Long.MAX_VALUE.
     */
    public static long getTillTime(String symbol) {
        String value = MarketEventSymbols.getAttributeStringByKey(symbol, TILL_TIME_ATTRIBUTE);
        if (value == null)
            return Long.MAX_VALUE;
        return TimeFormat.GMT.parseDateTime(value).getTime();
    }

    public static long getTillTime(CandleSymbol symbol) {
        return getTillTime(symbol.toString());
    }

    /**
     * With no record or with a candle record the symbol's period decides. A trade history record
     * counts as daily when its aggregation period is at least one day, and any other record never
     * does.
     */
    private static boolean isDailyInterval(CandleSymbol symbol, DataRecord rec) {
        if (rec == null || rec instanceof CandleRecord)
            return CandlePeriodUtil.isDaily(symbol.getPeriod());
        // one day in milliseconds
        if (rec instanceof TradeHistoryRecord)
            return ((ThinkorswimDataRecord) rec).getAggregationPeriod() >= 86400000L;
        return false;
    }
}
