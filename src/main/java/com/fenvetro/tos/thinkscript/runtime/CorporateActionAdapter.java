/*
 * Wraps one CorporateAction so it can be stored as a chart entity, ordered by time and turned into
 * display text. Time, status, type, equality and hashing all come from the wrapped action, while
 * ordering goes through ChartEntityComparator. Text is built by three private visitors:
 * action.accept receives the visitor, a visit overload stores a string in res, and the caller
 * reads it back with getResult. Static helpers format dividend amounts, split ratios and EPS
 * values into localizable templates, and date labels use a fixed server time zone.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.CorporateActionType;
import com.fenvetro.tos.chartdata.CorporateActionVisitor;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.TimeZone;

import static java.lang.String.format;

public class CorporateActionAdapter implements ChartEntity, Serializable, Comparable<CorporateActionAdapter> {
    /**
     * The action is stored as given and read by getTime, getStatus, getType, equals, hashCode and
     * toString.
     */
    public CorporateActionAdapter(CorporateAction action) {
        this.action = action;
    }

    @Override
    public long getTime() {
        return action.getTime();
    }

    public CorporateAction.Status getStatus() {
        return action.getStatus();
    }

    public CorporateAction getAction() {
        return action;
    }

    public CorporateActionType getType() {
        return action.getType();
    }

    @Override
    public String getDateTimeRepresentationFromEntity(TimeZone timeZone) {
        // Formats with the server zone from TIME_ZONE_PROVIDER, then appends a space and that
        // zone's display name.
        return getDateTimeRepresentation(TIME_ZONE_PROVIDER, getAction()) + " " + TIME_ZONE_PROVIDER.getTimeZone().getDisplayName();
    }

    @Override
    public String toString() {
        return action.toString();
    }

    @Override
    public int hashCode() {
        return action.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same class, so a search key, being an anonymous subclass, never
        // equals a plain adapter; equal adapters wrap equal actions, which matches hashCode.
        if (o == null || o.getClass() != getClass())
            return false;
        CorporateActionAdapter adapter = (CorporateActionAdapter) o;

        return action.equals(adapter.action);
    }

    /**
     * Orders by getTime alone, so two adapters at the same time compare as 0 even when equals
     * returns false.
     */
    public int compareTo(CorporateActionAdapter o) {
        return ChartEntityComparator.INSTANCE.compare(this, o);
    }

    /**
     * The result is whatever string the visit overload invoked by accept stores, and null if no
     * visit method is called.
     */
    public static String getDateTimeRepresentation(TimeZoneProvider context, CorporateAction action) {
        DateTimeGetter visitor = new DateTimeGetter(context);
        action.accept(visitor);
        return visitor.getResult();
    }

    /**
     * Short chart label: dollar amount for dividends, ratio or percent for splits, one EPS value
     * for earnings, and an empty string for conference calls.
     */
    public String getBriefLegend() {
        BriefLegendGetter visitor = new BriefLegendGetter();
        action.accept(visitor);
        return visitor.getResult();
    }

    /**
     * Non-empty hints are prefixed with ": ", so a 0.5 dividend gives ": $0.50" with the template
     * text written below.
     */
    public static String getHint(CorporateAction action) {
        HintGetter visitor = new HintGetter();
        action.accept(visitor);
        return visitor.getResult();
    }

    /**
     * Builds a key for time-based lookups with ChartEntityComparator, such as a binary search over
     * a time-sorted list; only getTime may be called on it because its wrapped action is null. The
     * cast to T is unchecked, so a mismatched T fails where the caller assigns the result.
     */
    public static <T extends ChartEntity> T createSearchKey(long time) {
        return (T) new CorporateActionAdapter(null) {
            @Override
            public long getTime() {
                return time;
            }
        };
    }

    private static class BriefLegendGetter implements CorporateActionVisitor {
        private String res;

        public void visit(DividendData dividend) {
            res = getDividendHint(dividend);
        }

        public void visit(SplitData split) {
            res = getSplitHint(split);
        }

        public void visit(EarningsData earnings) {
            res = getEarningsBriefLegend(earnings);
        }

        public void visit(ConferenceCallData confCall) {
            res = "";
        }

        public String getResult() {
            return res;
        }
    }

    private static class HintGetter implements CorporateActionVisitor {
        private static final String COLON = ": ";
        private String res;

        public void visit(DividendData dividend) {
            res = getDividendHint(dividend);
            // A null or empty hint is left as is, so no lone colon appears.
            if (res != null && !res.isEmpty()) {
                res = COLON + res;
            }
        }

        public void visit(SplitData split) {
            res = getSplitHint(split);
            if (res != null && !res.isEmpty()) {
                res = COLON + res;
            }
        }

        public void visit(EarningsData earnings) {
            res = getEarningsHint(earnings);
            if (res != null && !res.isEmpty()) {
                res = COLON + res;
            }
        }

        public void visit(ConferenceCallData confCall) {
            res = "";
        }

        public String getResult() {
            return res;
        }
    }

    private static class DateTimeGetter implements CorporateActionVisitor {
        private final TimeZoneProvider context;
        private String res;

        private DateTimeGetter(TimeZoneProvider context) {
            this.context = context;
        }

        public void visit(DividendData dividend) {
            res = formatDate(dividend, context);
        }

        public void visit(SplitData split) {
            res = formatDate(split, context);
        }

        public void visit(EarningsData earnings) {
            // When getActualDate is 0 only the date is formatted; any other value adds the time of
            // day. The announcement-time name is then appended, with UNSPECIFIED used when the
            // estimated time is null.
            if (earnings.getActualDate() == 0)
                res = formatDate(earnings, context);
            else
                res = formatDateTime(earnings, context);

            EarningsData.AnnouncementTime estimatedTime = earnings.getEstimatedTime();
            res += " " + (estimatedTime == null ? EarningsData.AnnouncementTime.UNSPECIFIED.getName() : estimatedTime.getName());
        }

        public void visit(ConferenceCallData confCall) {
            res = formatDateTime(confCall, context);
        }

        public String getResult() {
            return res;
        }

        /**
         * Both helpers format the action's time in the provider's zone through ChartDataUtils.
         */
        private static String formatDate(CorporateAction action, TimeZoneProvider context) {
            return ChartDataUtils.formatDateString(action.getTime(), context.getTimeZone());
        }

        private static String formatDateTime(CorporateAction action, TimeZoneProvider context) {
            return ChartDataUtils.formatDateTimeString(action.getTime(), context.getTimeZone());
        }
    }

    private static String getDividendHint(DividendData dividendData) {
        return format(HINT_TEMPLATE, DIVIDEND_FORMAT.format(dividendData.getAmount()));
    }

    private static String getSplitHint(SplitData splitData) {
        // A denominator of exactly 100 is shown as a percent change: numerator 105 gives
        // getHintForDouble(5.0) = "5", then "5%". Otherwise numerator 3 and denominator 2 give
        // "3:2".
        if (splitData.getDenominator() == 100.) {
            return format(SPLIT_PERCENT_HINT_TEMPLATE, getHintForDouble(splitData.getNumerator() - 100.));
        }

        String numerator = getHintForDouble(splitData.getNumerator());
        String denominator = getHintForDouble(splitData.getDenominator());

        return format(SPLIT_HINT_TEMPLATE, numerator, denominator);
    }

    private static String getHintForDouble(double value) {
        // Whole values drop the fraction: 2.0 gives "2" and 1.5 gives "1.5"; a value beyond int
        // range fails the comparison after the saturating cast and uses Double.toString, so 1e10
        // gives "1.0E10".
        return value == (int) value ? Integer.toString((int) value) : Double.toString(value);
    }

    private static String getEarningsHint(EarningsData earningsData) {
        // Each EPS counts only when it is not NaN: with both present the result is "$x(est)
        // $y(actual)", with one only that one is shown, and with neither an empty string.
        if (!Double.isNaN(earningsData.getEstimatedEps()) && !Double.isNaN(earningsData.getActualEps())) {
            return format(ESTIMATED_ACTUAL_EPS_HINT_TEMPLATE, displayEpsAmount(earningsData.getEstimatedEps()),
                    displayEpsAmount(earningsData.getActualEps()));
        } else if (!Double.isNaN(earningsData.getEstimatedEps())) {
            return format(ESTIMATED_EPS_HINT_TEMPLATE, displayEpsAmount(earningsData.getEstimatedEps()));
        } else if (!Double.isNaN(earningsData.getActualEps())) {
            return format(ACTUAL_EPS_HINT_TEMPLATE, displayEpsAmount(earningsData.getActualEps()));
        } else {
            return "";
        }
    }


    private static String getEarningsBriefLegend(EarningsData earningsData) {
        // Prefers the actual EPS over the estimate and shows only one value.
        if (!Double.isNaN(earningsData.getActualEps())) {
            return format(HINT_TEMPLATE, displayEpsAmount(earningsData.getActualEps()));
        } else if (!Double.isNaN(earningsData.getEstimatedEps())) {
            return format(HINT_TEMPLATE, displayEpsAmount(earningsData.getEstimatedEps()));
        } else {
            return "";
        }
    }

    private static String displayEpsAmount(double d) {
        // Zero, including -0.0, is written as a bare "0" and skips DoubleFormat.DOUBLE3.
        if (d == 0)
            return "0";
        return DoubleFormat.DOUBLE3.format(d);
    }

    /**
     * Null only in keys built by createSearchKey.
     */
    private final CorporateAction action;

    private static final long serialVersionUID = -3050964664911469966L;
    /**
     * Always returns ChartDataUtils.SERVER_TIMEZONE, the zone used by
     * getDateTimeRepresentationFromEntity.
     */
    private static final TimeZoneProvider TIME_ZONE_PROVIDER = () -> ChartDataUtils.SERVER_TIMEZONE;
    private static final DecimalFormat DIVIDEND_FORMAT;

    static {
        // Formats with at least one integer digit and two to six fraction digits, so 0.5 gives
        // "0.50" and 0.1234567 gives "0.123457". The symbols fix the decimal point to '.',
        // whatever the default locale.
        DIVIDEND_FORMAT = new DecimalFormat("##0.00####");
        DecimalFormatSymbols dotSeparator = new DecimalFormatSymbols();
        dotSeparator.setDecimalSeparator('.');
        dotSeparator.setGroupingSeparator(',');
        DIVIDEND_FORMAT.setDecimalFormatSymbols(dotSeparator);
    }

    /**
     * Each template is fetched from LocalizerHook by key; the examples in these comments use the
     * text passed as the second argument.
     */
    private static final String ESTIMATED_EPS_HINT_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.CorporateActionAdapter.EstimatedEpsHintTemplate", "$%s(est)");

    private static final String ACTUAL_EPS_HINT_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.CorporateActionAdapter.ActualEpsHintTemplate", "$%s(actual)");

    private static final String HINT_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.CorporateActionAdapter.HintTemplate", "$%s");

    private static final String ESTIMATED_ACTUAL_EPS_HINT_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.CorporateActionAdapter.EstimatedActualEpsHintTemplate", "$%1$s(est) $%2$s(actual)");

    private static final String SPLIT_HINT_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.CorporateActionAdapter.SplitHintTemplate", "%1$s:%2$s");

    /**
     * %% produces a literal percent sign, so "5" becomes "5%".
     */
    private static final String SPLIT_PERCENT_HINT_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.CorporateActionAdapter.SplitPercentHintTemplate", "%s%%");
}
