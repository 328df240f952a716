/*
 * Static helpers for product curve labels: month labels such as a short month name plus a
 * two-digit year, legend text for curves and contracts with optional historical dates, and the
 * percent-axis decision.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.subscription.ProductCurveSubscriptionKey;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.util.Date;

public final class PdcUtils {
    private PdcUtils() {}

    private static final String HISTORICAL_LABEL =
            LocalizerHook.getString_u("toschart.productcurve.PdcUtils.HistoricalLabel", "%1$s on %2$s");
    private static final String PRICE_LABEL =
            LocalizerHook.getString_u("toschart.productcurve.PdcUtils.PriceLabel", "%1$s, %2$s");
    private static final String MONTH_LABEL =
            LocalizerHook.getString_u("toschart.productcurve.PdcUtils.MonthLabel", "%1$s (%2$s)");
    private static final String MONTH_HISTORICAL_LABEL =
            LocalizerHook.getString_u("toschart.productcurve.PdcUtils.MonthHistoricalLabel", "%1$s (%2$s) on %3$s");

    private static final String JAN = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Jan", "JAN");
    private static final String FEB = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Feb", "FEB");
    private static final String MAR = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Mar", "MAR");
    private static final String APR = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Apr", "APR");
    private static final String MAY = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.May", "MAY");
    private static final String JUN = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Jun", "JUN");
    private static final String JUL = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Jul", "JUL");
    private static final String AUG = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Aug", "AUG");
    private static final String SEP = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Sep", "SEP");
    private static final String OCT = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Oct", "OCT");
    private static final String NOV = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Nov", "NOV");
    private static final String DEC = LocalizerHook.getString_u("toschart.productcurve.PdcUtils.Dec", "DEC");
    /**
     * The order must match calendar months, because the index is month number minus one.
     */
    private static final String[] EXP_MONTHS = {JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC};

    public static String formatListedMonth(long listedMonthTime) {
        // Non-positive times give the NaN placeholder instead of a label.
        if (listedMonthTime <= 0) {
            return StringConstants.NAN_STRING;
        }

        Timing.Day day = Timing.LOCAL.getByTime(listedMonthTime);
        int year = day.yearNumber();
        int month = day.monthNumber() - 1;

        // The tens and units digits are joined, so a year ending in 05 prints "05" with its zero,
        // where year % 100 would print "5".
        return EXP_MONTHS[month] + " " + ((year / 10) % 10) + (year % 10);
    }

    /**
     * Historical keys show the symbol and date, formatted in the CST zone; live keys show the
     * symbol and the price type name.
     */
    public static String getText(ProductCurveSubscriptionKey key) {
        DateFormat dateFormatter = ChartDataUtils.getDateFormatter(Timing.CST.getTimeZone());

        long date = key.getDate();
        String displayableSymbolText = SymbolUtil.dropDefaultNamespace(key.getSymbol());

        return key.isHistorical() ? String.format(HISTORICAL_LABEL, displayableSymbolText, dateFormatter.format(new Date(date)))
                : String.format(PRICE_LABEL, displayableSymbolText, key.getPriceType().name());
    }

    /**
     * Like the key form, but it labels a single contract and its listed month, adding the key's
     * date only when historical.
     */
    public static String getText(String contractSymbol, ProductCurveSubscriptionKey key, long time) {
        DateFormat dateFormatter = ChartDataUtils.getDateFormatter(Timing.CST.getTimeZone());

        long date = key.getDate();
        String month = PdcUtils.formatListedMonth(time);
        String displayableSymbolText = SymbolUtil.dropDefaultNamespace(contractSymbol);

        return key.isHistorical()
                ? String.format(MONTH_HISTORICAL_LABEL, displayableSymbolText, month, dateFormatter.format(new Date(date)))
                : String.format(MONTH_LABEL, displayableSymbolText, month);
    }

    /**
     * Percent is used only when enabled in settings and no indicator in the subgraph is a volume,
     * since volume is not a price change.
     */
    public static boolean usePercent(SubgraphModel<PdcIndicatorModel> subgraphModel, ProductCurveSettings settings) {
        if (!settings.isPercentYAxisEnable()) {
            return false;
        }

        for (PdcIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.VOLUME) {
                return false;
            }
        }

        return true;
    }
}
