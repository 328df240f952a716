/*
 * Builds the x-axis labels for a chart whose positions are time offsets from an earnings
 * announcement. calculateMarks walks every visible index and asks the time converter for that
 * index's offset and the next one's. It hands both to createMarkIfTradingDayBoundary, which
 * returns a two-line label only at offset zero ("Earnings" over "announced") or where a
 * trading-day boundary falls on or between the two offsets ("N day(s)" over "before" or "after").
 * Labels are placed at bar centers and collected until one would start past the right edge.
 */
package com.fenvetro.toschart.earnings.comparechart.xaxis;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.util.Pair;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Each mark's value is a pair of label lines, first over second, which EccXAxisPainter draws one
 * under the other.
 */
public class EccXAxisCalculator implements XAxisCalculator<Pair<String, String>> {
    private static final String EARNINGS = LocalizerHook.getString_u(
            "toschart.earnings.comparechart.xaxis.EccXAxisCalculator.Earnings", "Earnings");
    private static final String ANNOUNCED = LocalizerHook.getString_u(
            "toschart.earnings.comparechart.xaxis.EccXAxisCalculator.Announced", "announced");
    private static final String BEFORE = LocalizerHook.getString_u(
            "toschart.earnings.comparechart.xaxis.EccXAxisCalculator.Before", "before");
    private static final String AFTER = LocalizerHook.getString_u(
            "toschart.earnings.comparechart.xaxis.EccXAxisCalculator.After", "after");
    private static final String DAY_TEMPLATE = LocalizerHook.getString_u("toschart.earnings.comparechart.xaxis.EccXAxisCalculator.SingleDayTemplate", "%s day");
    private static final String DAYS_TEMPLATE = LocalizerHook.getString_u("toschart.earnings.comparechart.xaxis.EccXAxisCalculator.SeveralDaysTemplate", "%s days");
    private static final Pair<String, String> EARNINGS_ANNOUNCED = new Pair<>(EARNINGS, ANNOUNCED);


    /**
     * Length of one trading session; offsets are divided by it to get a day count, and an offset
     * that is a whole multiple of it counts as a day boundary.
     */
    private static final long TRADING_DAY_INTERVAL = TimeDef.END_TRADING - TimeDef.BEGIN_TRADING;

    @Override
    public Collection<AxisMark<Pair<String, String>>> calculateMarks(XAxisConverter converter,
                                                                     TimeAxisConverter timeAxisConverter,
                                                                     int itemsCount,
                                                                     TimeFormatter formatter,
                                                                     XAxisLafOwner laf,
                                                                     FontRenderContext frc) {
        Font font = laf.getFontLookAndFeel().getFont();
        Collection<AxisMark<Pair<String, String>>> result = new ArrayList<>();
        // Coordinate just past the last visible item, used as the right edge when checking whether
        // a label still fits.
        double pixelWidth = converter.convertVisibleIndexToCoordinate(itemsCount);
        for (int i = 0; i < itemsCount; ++i) {
            long timeOffset = timeAxisConverter.convertVisibleIndexToTime(i);
            // The last index has no successor and is compared with itself, so it gets a mark only
            // at offset zero or on an exact boundary.
            long nextTimeOffset = i != itemsCount - 1 ?
                    timeAxisConverter.convertVisibleIndexToTime(i + 1) : timeOffset;
            Optional<Pair<String, String>> values = createMarkIfTradingDayBoundary(timeOffset, nextTimeOffset);
            if (values.isPresent()) {
                Pair<String, String> value = values.get();
                // A label is as wide as its wider line, measured in the axis font.
                double width = Stream.of(value.first, value.second)
                        .map(s -> font.getStringBounds(s, frc).getWidth())
                        .max(Double::compare).orElse(0d);
                double center = PaintUtils.calculateBarCenter(converter, i);
                // Stops at the first label whose left edge, center minus half its width, lies
                // beyond the right edge; the remaining indices are not examined.
                if (center - width / 2 > pixelWidth) {
                    return result;
                }
                result.add(new AxisMark<>((int) center, value));
            }

        }
        return result;
    }

    private static Optional<Pair<String, String>> createMarkIfTradingDayBoundary(long timeOffset, long nextTimeOffset) {
        if (timeOffset == 0) {
            return Optional.of(EARNINGS_ANNOUNCED);
        }
        // Integer division truncates toward zero, so 1.5 intervals gives day 1 and -1.5 intervals
        // gives day -1.
        long daysOffset = timeOffset / TRADING_DAY_INTERVAL;
        long nextDaysOffset = nextTimeOffset / TRADING_DAY_INTERVAL;
        long daysCount;
        // Exact boundary: the label names this day, e.g. 2 intervals gives "2 days" "after".
        if (timeOffset % TRADING_DAY_INTERVAL == 0) {
            daysCount = Math.abs(daysOffset);
        } else if (daysOffset == nextDaysOffset || nextTimeOffset % TRADING_DAY_INTERVAL == 0) {
            return Optional.empty();
        } else {
            // A boundary lies strictly between the offsets, and the farther day is named, e.g. 1.5
            // and 2.7 intervals give days 1 and 2, so "2 days" "after".
            daysCount = Math.max(Math.abs(daysOffset), Math.abs(nextDaysOffset));
        }
        String days = Long.toString(daysCount);
        String firstLine = String.format(daysCount == 1 ? DAY_TEMPLATE : DAYS_TEMPLATE, days);
        String secondLine = daysOffset < 0 ? BEFORE : AFTER;
        return Optional.of(new Pair<>(firstLine, secondLine));
    }
}
