/*
 * Holds one manual bar correction and turns it to and from a semicolon-separated text line.
 * Instances come from the two factory methods, which derive the stored symbol and period from
 * dxFeed candle types, or from restoreCorrection, which parses a line written by prepareString.
 * equals and hashCode compare symbol, time, period, daily flag and correction kind, while
 * compareTo orders by time and the nested Key matches on symbol, period and time or sequence. The
 * applied flag, the creation time and the contents of the old values are the only state its own
 * methods change after construction.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

/**
 * A manual change or removal of one bar of a symbol for one aggregation period. Corrections are
 * ordered by time. Two corrections with equal times compare as 0 only when they are the same
 * correction or each collides with the other.
 */
@NonNls
public class Correction implements Comparable<Correction> {

    /** The open value index */
    public static final int OPEN = 0;

    /** The high value index */
    public static final int HIGH = 1;

    /** The low value index */
    public static final int LOW = 2;

    /** The close value index */
    public static final int CLOSE = 3;

    /** The volume index */
    public static final int VOLUME = 4;
    
    private final String symbol;    // this is symbol name how it stored internally
    private final long time;        // time of the changing bar
    private final double[] oldValues;    // values of the changing bar
    private final double impVol;
    private final double openInt;
    /**
     * Period length in milliseconds from CandlePeriod.getPeriodIntervalMillis; together with daily
     * it decides in appliesToPeriod which chart periods the correction fits.
     */
    private final long aggregationPeriod; // countable period
    private final boolean daily;           // countable period
    private final boolean removeCorrection;        // remove or change correction
    /**
     * The factories start it false while restoreCorrection takes it from the text;
     * collidesWithCorrection counts a correction only when that correction is applied.
     */
    private boolean applied;       // correction applied to loaded aggregated data
    /**
     * Zero until setCreationTime is called; CorrectionsMap.cancelCorrection sets it when a removal
     * succeeds, and prepareString does not write it, so a restored correction starts at zero.
     */
    private long creationTime; // time of the correction creation
    private final double[] newValues; // new values of the bar
    private static final String REMOVE_PREFIX = "remove";
    private final double vwap;
    private final double sequence;
    private final double count;
    private final Key key;

    /**
     * Copies both arrays so later changes to the caller's arrays do not reach this correction, and
     * rejects null arrays; each instance gets its own Key bound to it.
     */
    private Correction(String symbol, long time, double sequence, double[] newValues, double[] oldValues, long aggregationPeriod, boolean applied, boolean daily,
                       boolean removeCorrection, double impVol, double openInt, double vwap, double count) {
        if (newValues == null || oldValues == null)
            throw new IllegalArgumentException("Old and new values can't be null");

        this.symbol = symbol;
        this.time = time;
        this.newValues = new double[newValues.length];
        this.oldValues = new double[oldValues.length];
        System.arraycopy(newValues, 0, this.newValues, 0, newValues.length);
        System.arraycopy(oldValues, 0, this.oldValues, 0, oldValues.length);
        this.sequence = sequence;
        this.aggregationPeriod = aggregationPeriod;
        this.applied = applied;
        this.daily = daily;
        this.removeCorrection = removeCorrection;
        this.impVol =impVol;
        this.openInt = openInt;
        this.vwap = vwap;
        this.count = count;
        this.key = new Key();
    }

    /**
     * The given values become the old values, and the new values end up all NaN because
     * createCorrection fills a null array that way.
     */
    public static Correction createRemoveCorrection(CandleSymbol symbol, CandlePeriod candlePeriod, long time,
                                                    double sequence, double[] values, double impVol, double openInt, double vwap, double count) {
        return createCorrection(symbol, candlePeriod, time, sequence, values, null, true, impVol, openInt, vwap, count);
    }

    public static Correction createRegularCorrection(CandleSymbol symbol, CandlePeriod candlePeriod, long time, double sequence,
                                                     double[] oldValues, double[] newValues,
                                                     double impVol, double openInt, double vwap,
                                                     double count) {
        return createCorrection(symbol, candlePeriod, time,sequence, oldValues, newValues, false, impVol, openInt, vwap, count);
    }

    /**
     * The stored symbol is derived from the symbol's own period through ChartSymbolUtil, while the
     * period length and daily flag come from candlePeriod; the result always has applied set to
     * false.
     */
    private static Correction createCorrection(CandleSymbol symbol, CandlePeriod candlePeriod, long time, double sequence,
                                               double[] oldValues, double[] newValues, boolean removeCorrection, double impVol, 
                                               double openInt, double vwap, double count) {
        // A remove correction passes null here, so the new values get the same length as the old
        // values, filled with NaN; oldValues must therefore not be null.
        if (newValues == null) {
            newValues = new double[oldValues.length];
            Arrays.fill(newValues, Double.NaN);
        }

        String requiredSymbol = ChartSymbolUtil.getRequiredSymbol(symbol,
                CandleRecordUtil.getRecordByPeriod(symbol.getPeriod()));

        return new Correction(requiredSymbol, time, sequence,
                newValues, oldValues, candlePeriod.getPeriodIntervalMillis(), false, isDaily(candlePeriod), removeCorrection, impVol, openInt,
                vwap, count);
    }

    private static boolean isDaily(CandlePeriod candlePeriod) {
        return CandlePeriodUtil.isDaily(candlePeriod);
    }

    /**
     * Order follows the OPEN..VOLUME index constants, e.g. toArray(10, 12, 9, 11, 500) gives [10,
     * 12, 9, 11, 500].
     */
    public static double[] toArray(double open, double high, double low, double close, double volume) {
        final double[] values = new double[5];
        values[OPEN] = open;
        values[HIGH] = high;
        values[LOW] = low;
        values[CLOSE] = close;
        values[VOLUME] = volume;
        return values;
    }
    
    public String getSymbol() {
        return symbol;
    }

    public long getTime() {
        return time;
    }

    public double getSequence() {
        return sequence;
    }

    public double[] getNewValues() {
        return newValues;
    }

    public double[] getOldValues() {
        return oldValues;
    }

    public boolean isApplied() {
        return applied;
    }
    
    public void setApplied(boolean applied) {
        this.applied = applied;
    }
    
    public boolean isDaily () {
        return daily;
    }
    
    /**
     * Both the interval length and the daily flag must match, so two periods with equal
     * milliseconds but different daily status do not match.
     */
    public boolean appliesToPeriod(CandlePeriod period) {
        return aggregationPeriod == period.getPeriodIntervalMillis() && daily == CandlePeriodUtil.isDaily(period);
    }

    public boolean isRemoveCorrection() {
        return removeCorrection;
    }

    public double getImpVol() {
        return impVol;
    }

    /**
     * Only the argument's applied flag is checked, so a.collidesWithCorrection(b) can be true
     * while b.collidesWithCorrection(a) is false; sequence and correction kind play no part.
     */
    public boolean collidesWithCorrection(Correction o) {
        return symbol.equals(o.getSymbol())
            && time == o.getTime()
            && aggregationPeriod == o.aggregationPeriod
            && daily == o.daily
            && o.isApplied();
    }

    /**
     * Values, sequence, applied and the extra fields are ignored, while the correction kind is
     * compared, so a change and a remove correction for the same bar are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Correction that = (Correction) o;

        if (aggregationPeriod != that.aggregationPeriod) return false;
        if (daily != that.daily) return false;
        if (removeCorrection != that.removeCorrection) return false;
        if (time != that.time) return false;
        return symbol != null ? symbol.equals(that.symbol) : that.symbol == null;
    }

    /**
     * Uses the same fields as equals, folding each long into an int by XOR of its two halves.
     */
    @Override
    public int hashCode() {
        int result = symbol != null ? symbol.hashCode() : 0;
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (int) (aggregationPeriod ^ (aggregationPeriod >>> 32));
        result = 31 * result + (daily ? 1 : 0);
        result = 31 * result + (removeCorrection ? 1 : 0);
        return result;
    }

    /**
     * Parses symbol;time;sequence;period;applied; then PRICE_BASE.length old values and as many
     * new values, with '-' read as NaN, then a period kind token, an optional remove marker, and
     * implied volatility, open interest, VWAP and count. A missing required token or a bad long
     * yields null, while a bad double only becomes NaN.
     */
    public static Correction restoreCorrection(String correction) {
        StringTokenizer st = new StringTokenizer(correction, ";");
        if (st.hasMoreTokens()) {
            final String symbol = st.nextToken();
            try {
                final long time = Long.parseLong(st.nextToken());
                final double sequence = parseDouble(st.nextToken());
                final long aggregation_period = Long.parseLong(st.nextToken());
                final boolean applied = Boolean.parseBoolean(st.nextToken());

                double[] old_values = new double[FundamentalType.PRICE_BASE.length];
                for (int i = 0; i < old_values.length; i++) {
                    String s = st.nextToken().trim();
                    old_values[i] = "-".equalsIgnoreCase(s) ? Double.NaN : parseDouble(s);
                }

                double[] new_values = new double[FundamentalType.PRICE_BASE.length];
                for (int i = 0; i < new_values.length; i++) {
                    String s = st.nextToken().trim();
                    new_values[i] = "-".equalsIgnoreCase(s) ? Double.NaN : parseDouble(s);
                }

                // Only the first character counts: a token starting with d or D means daily and
                // anything else means not daily; prepareString writes d or m.
                final boolean is_daily = "d".equalsIgnoreCase(String.valueOf(st.nextToken().charAt(0)));

                boolean is_remove = false;
                String next_token = null;
                if (st.hasMoreTokens()) {
                    next_token = st.nextToken();
                    // True when the token appears inside the marker text, which covers the full
                    // marker written by prepareString; otherwise the token is taken as the implied
                    // volatility below.
                    is_remove = REMOVE_PREFIX.contains(next_token);
                }

                // missing values are restored as NaN
                final double imp_vol;
                // If the optional token is not the marker it already holds the implied volatility;
                // after the marker the following token is read instead. With no token after the
                // period kind, this value and the three below all stay NaN.
                if (next_token != null && !is_remove) {
                    imp_vol = parseDouble(next_token);
                } else if (next_token != null && st.hasMoreTokens()) {
                    imp_vol = parseDouble(st.nextToken().trim());
                } else {
                    imp_vol = Double.NaN;
                }

                // Each remaining field is read only while tokens are left, so a shorter line gets
                // NaN for the fields it lacks.
                final double open_int;
                if (next_token != null && st.hasMoreTokens()) {
                    open_int = parseDouble(st.nextToken().trim());
                } else {
                    open_int = Double.NaN;
                }

                final double vwap;
                if (next_token != null && st.hasMoreTokens()) {
                    vwap = parseDouble(st.nextToken().trim());
                } else {
                    vwap = Double.NaN;
                }

                final double count;
                if (next_token != null && st.hasMoreTokens()) {
                    count = parseDouble(st.nextToken().trim());
                } else {
                    count = Double.NaN;
                }

                return new Correction(symbol, time, sequence, new_values, old_values, aggregation_period, applied, is_daily, is_remove,
                        imp_vol, open_int, vwap, count);
            } catch (NumberFormatException | NoSuchElementException ignored) {
                // ignore incorrect records
            }
        }
        // Reached for input with no tokens or a record that failed to parse.
        return null;
    }

    /**
     * Text that is not a number gives NaN instead of an exception, so only the long fields and
     * missing tokens can reject a record.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return Double.NaN;
        }
    }

    /**
     * Writes one newline-terminated line in the layout restoreCorrection reads; NaN in the old and
     * new arrays becomes '-', while NaN in the last four fields is written as NaN, which
     * parseDouble reads back as NaN. The remove marker is written only for remove corrections.
     */
    public String prepareString() {
        StringBuilder sb = new StringBuilder();
        sb.append(symbol).append(";");
        sb.append(time).append(";");
        sb.append(sequence).append(";");
        sb.append(aggregationPeriod).append(";");
        sb.append(applied).append(";");
        for (double old_value : oldValues)
            sb.append(Double.isNaN(old_value) ? "-" : String.valueOf(old_value)).append(";");
        for (double new_value : newValues)
            sb.append(Double.isNaN(new_value) ? "-" : String.valueOf(new_value)).append(";");
        sb.append(daily ? "d" : "m").append(";");
        if (removeCorrection)
            sb.append(REMOVE_PREFIX).append(";");
        sb.append(impVol).append(";");
        sb.append(openInt).append(";");
        sb.append(vwap).append(";");
        sb.append(count).append(";");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Shows only the bar time, formatted in the default time zone with the daily flag passed to
     * the formatter.
     */
    public String toString() {
        return DateTimeHelper.formatDateTimeString(time, TimeZone.getDefault(), daily);
    }

    /**
     * The earlier time sorts first. For equal times the result is nonzero unless each correction
     * collides with the other, so a TreeSet keeps non-colliding corrections with the same time side by side.
     */
    public int compareTo(Correction cor) {
        // Time decides first, e.g. times 1000 and 2000 give -1 whatever the other fields hold;
        // equal times between distinct non-colliding corrections are ordered by identity hash
        // codes, which do not depend on field values.
        if (time < cor.getTime())
            return -1;
        else if (time > cor.getTime())
            return 1;
        else if (this == cor || collidesWithCorrection(cor) && cor.collidesWithCorrection(this))
            return 0;
        else return Integer.compare(System.identityHashCode(this), System.identityHashCode(cor));
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creation_time) {
        this.creationTime = creation_time;
    }

    /**
     * Copies the first oldValues.length entries over the old values and ignores a shorter
     * argument; CorrectionsMap.addCorrection uses it to carry a replaced change correction's old
     * values into a new remove correction.
     */
    public void replaceOldValues(double... correct_values) {
        if (correct_values.length < oldValues.length)              
            return;
        System.arraycopy(correct_values, 0, oldValues, 0, oldValues.length);
    }

    public double getOpenInt() {
        return openInt;
    }

    public double getVWAP() {
        return vwap;
    }

    public double getCount() {
        return count;
    }

    public Key getKey() {
        return key;
    }

    /**
     * Matches corrections by symbol and aggregation period plus equal time or equal sequence,
     * ignoring the daily flag and correction kind; hashCode uses only symbol and period, so equal
     * keys always have equal hashes.
     */
    public final class Key {
        private Correction owner() {
            return Correction.this;
        }
        Key(){}

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Correction thatOwner = ((Key) o).owner();

            if (!Objects.equals(symbol, thatOwner.symbol)) return false;
            // Keys differ only when both time and sequence differ, e.g. times 100 and 200 with
            // sequence 5 on both still match.
            if (time != thatOwner.time && sequence != thatOwner.sequence) return false;
            return aggregationPeriod == thatOwner.aggregationPeriod;
        }

        @Override
        public int hashCode() {
            int result = symbol != null ? symbol.hashCode() : 0;
            result = 31 * result + (int) (aggregationPeriod ^ (aggregationPeriod >>> 32));
            return result;
        }
    }
}
