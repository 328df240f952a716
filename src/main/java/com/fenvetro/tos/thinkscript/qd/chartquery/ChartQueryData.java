/*
 * Holds one chart query: a base symbol, an aggregation period, a chart range and a count of extra
 * bars, plus the semicolon-joined string that encodes them and the candle record chosen for the
 * period. An instance is built either from its parts, with ChartQuerySymbolParser producing the
 * encoded string, or by parsing an encoded string. Both paths end in the package-private
 * constructor, which validates the period and looks up the record in the default scheme. Fields
 * are final, and equals and hashCode use all of them except the parsed symbol. getSinceTime
 * derives a start time from the range and the adjustable clock in ChartQueryUtils.
 */
package com.fenvetro.tos.thinkscript.qd.chartquery;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.text.ParseException;

/**
 * The parsed ChartQuery record (symbol).
 */
public class ChartQueryData {

    private final String unparsedSymbol;
    private final CompositeCandleSymbol parsedSymbol;
    private final String symbol;
    private final ChartAggregationPeriod aggPeriod;
    private final ChartRange chartRange;
    private final int extraBarsQuantity;
    private final BaseCandleRecord record;

    /**
     * aggPeriod must be non-null, since it is used before any null check. The constructor throws
     * IllegalArgumentException for a negative extra bar count, for a period that fails
     * isSupportedPeriod, or when the record found by the period's record name is not a
     * BaseCandleRecord.
     */
    ChartQueryData(String unparsedSymbol, String symbol, ChartAggregationPeriod aggPeriod,
                   ChartRange chartRange, int extraBarsQuantity)
    {
        if (extraBarsQuantity < 0) throw new IllegalArgumentException("Extra bars quantity should be greater than or equal to 0: " + extraBarsQuantity);
        if(!isSupportedPeriod(aggPeriod.getPeriod())) throw new IllegalArgumentException("Given aggregation period is not supported: " + aggPeriod);
        DataRecord dataRecord;
        String recordName = aggPeriod.getRecordName();
        dataRecord = QDFactory.getDefaultScheme().findRecordByName(recordName);
        if (dataRecord instanceof BaseCandleRecord) {
            this.record = (BaseCandleRecord) dataRecord;
        } else {
            throw new IllegalArgumentException(recordName + " should be BaseCandleRecord instance");
        }
        this.unparsedSymbol = unparsedSymbol;
        // For a CandleRecord, the period is written into the symbol as an attribute, so the stored
        // symbol can differ from the one passed in. Other records keep the symbol as given.
        // unparsedSymbol is never rewritten and keeps the caller's form.
        this.symbol = record instanceof CandleRecord ? aggPeriod.getPeriod().changeAttributeForSymbol(symbol) : symbol;
        // Parsed from the possibly rewritten symbol. It is read only by getSinceTime.
        this.parsedSymbol = CompositeCandleSymbol.parseComposite(this.symbol);
        this.aggPeriod = aggPeriod;
        this.chartRange = chartRange;
        this.extraBarsQuantity = extraBarsQuantity;
    }

    /**
     * Resolves the period from a record name, then follows the same path as the overload that
     * takes a period.
     */
    @Deprecated
    public static ChartQueryData getInstance(String symbol, String recordName, ChartRange chartRange, int extraBarsQuantity) {
        ChartAggregationPeriod aggPeriod = ChartAggregationPeriod.getAggregationPeriod(recordName);
        return getInstance(symbol, aggPeriod, chartRange, extraBarsQuantity);
    }

    /**
     * A null or empty symbol raises IllegalArgumentException, while a null period or range raises
     * NullPointerException. A negative extra bar count is caught only later, in the constructor,
     * after the string has been built. For example, symbol S with period short name P, range short
     * name R and 5 extra bars encodes as S;P;R;5.
     */
    public static ChartQueryData getInstance(String symbol, ChartAggregationPeriod aggregationPeriod, ChartRange chartRange, int extraBarsQuantity) {
        if (symbol == null || symbol.isEmpty()) throw new IllegalArgumentException("Symbol should not be null or equal to empty string");
        if (aggregationPeriod == null) throw new NullPointerException("Chart aggregation period should not be null");
        if (chartRange == null) throw new NullPointerException("Chart range should not be null");
        String unparsedSymbol = ChartQuerySymbolParser.constructSymbolForChartQuery(symbol, aggregationPeriod, chartRange, extraBarsQuantity);
        return new ChartQueryData(unparsedSymbol, symbol, aggregationPeriod, chartRange, extraBarsQuantity);
    }

    /**
     * Field-format errors come back as ParseException, while the constructor's own checks still
     * surface as IllegalArgumentException.
     */
    public static ChartQueryData getInstance(String unparsedSymbol) throws ParseException {
        if (unparsedSymbol == null || unparsedSymbol.isEmpty()) throw new IllegalArgumentException("Unparsed symbol should not be null or equal to empty string");
        return ChartQuerySymbolParser.parse(unparsedSymbol);
    }


    /**
     * Tick periods are accepted by their type alone. Any other type must report a positive
     * interval in milliseconds.
     */
    private static boolean isSupportedPeriod(CandlePeriod period) {
        return period.getType() == CandleType.TICK || period.getType().getPeriodIntervalMillis() > 0;
    }

    /**
     * Returns unparsed symbol.
     */
    public String getUnparsedSymbol() {
        return unparsedSymbol;
    }

    /**
     * Returns symbol.
     */
    public String getSymbol() {
        return symbol;
    }

    public ChartAggregationPeriod getAggPeriod() {
        return aggPeriod;
    }

    /**
     * Returns {@link ChartRange}.
     */
    public ChartRange getChartRange() {
        return chartRange;
    }

    public int getExtraBarsQuantity() {
        return extraBarsQuantity;
    }

    public BaseCandleRecord getRecord() {
        return record;
    }

    /**
     * Computed on every call from the current, possibly shifted, clock of ChartQueryUtils, so
     * repeated calls can return different values.
     */
    public long getSinceTime(){
        return chartRange.getBeginDate(ChartQueryUtils.currentTime(), parsedSymbol);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares. parsedSymbol is left out, which stays
        // consistent because it is derived from symbol.
        int result = unparsedSymbol.hashCode();
        result = 31 * result + symbol.hashCode();
        result = 31 * result + aggPeriod.hashCode();
        result = 31 * result + chartRange.hashCode();
        result = 31 * result + extraBarsQuantity;
        result = 31 * result + record.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChartQueryData that = (ChartQueryData)o;
        if (extraBarsQuantity != that.extraBarsQuantity) return false;
        if (!unparsedSymbol.equals(that.unparsedSymbol)) return false;
        if (!symbol.equals(that.symbol)) return false;
        if (!aggPeriod.equals(that.aggPeriod)) return false;
        if (!chartRange.equals(that.chartRange)) return false;

        return record.equals(that.record);

    }

    @Override
    public String toString() {
        // The record name is read from aggPeriod rather than from the resolved record field.
        return "[" +
                "UnparsedSymbol: " + unparsedSymbol +
                ", symbol: " + symbol +
                ", recordName: " + aggPeriod.getRecordName() +
                ", aggPeriod: " + aggPeriod +
                ", chartRange: " + chartRange +
                ", extraBarsQuantity: " + extraBarsQuantity +
                ']';
    }
}
