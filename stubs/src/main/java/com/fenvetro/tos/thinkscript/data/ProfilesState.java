// Stand-in for the thinkScript engine's calculation of the price profiles of the profile studies.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.MonkeyProfileBar;
import com.fenvetro.tos.thinkscript.data.profile.ProfileBar;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.DoubleArrayHolder;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The profiles of a profile study (MonkeyBars, MonkeyBarsExpanded, VolumeProfile), made from the bars of the
 * script's core API and its inputs each time they are asked for: the bars are split into periods
 * (timePerProfile), each period into time intervals (aggregationPeriod), and each price row of a period
 * counts the intervals (or the volume) that traded at it. Other scripts have no profiles.
 */
public class ProfilesState implements IProfilesState {
    /** No profiles. */
    public static final ProfilesState EMPTY = new ProfilesState(null, null);

    private static final ZoneId ZONE = ZoneId.of("America/Chicago");
    private static final int AUTOMATIC_ROWS = 60;

    private final ScriptPublicApi script;
    private final ScriptCoreApi core;

    public ProfilesState(ScriptPublicApi script, ScriptCoreApi core) {
        this.script = script;
        this.core = core;
    }

    private ITimeMachine timeMachine() {
        if (core == null)
            return null;
        return core.getDataRepository().getTimeMachine(
            new TimeMachineSubscription(core.getCompositeCandleSymbol(), core.getAggregationPeriod()));
    }

    @Override
    public boolean hasProfileError(ScriptPublicApi script) {
        ITimeMachine tm = timeMachine();
        return tm == null || tm.getSize() == 0;
    }

    @Override
    public Collection<IChartProfile> getProfiles() {
        if (script == null)
            return Collections.emptyList();
        String name = script.takeScriptName();
        ITimeMachine tm = timeMachine();
        if (tm == null || name == null)
            return Collections.emptyList();
        switch (name.toLowerCase(Locale.ROOT)) {
        case "monkeybars":
            return List.of(monkeyBars(tm));
        case "monkeybarsexpanded":
            return List.of(monkeyBarsExpanded(tm));
        case "volumeprofile":
            return List.of(volumeProfile(tm, ChartProfileType.VOLUME, doubleInput("theVolumePercent", 70)));
        default:
            return Collections.emptyList();
        }
    }

    private MonkeyProfileWithVolume monkeyBars(ITimeMachine tm) {
        double step = rowHeight(tm);
        ChartProfile volume = volumeProfile(tm, ChartProfileType.VOLUME, doubleInput("theVolumePercent", 70));
        MonkeyVolumeShowStyle style = MonkeyVolumeShowStyle.NONE;
        String styleName = stringInput("volumeShowStyle", "NONE");
        for (MonkeyVolumeShowStyle s : MonkeyVolumeShowStyle.values()) {
            if (s.name().equalsIgnoreCase(styleName))
                style = s;
        }
        MonkeyProfileWithVolume result = new MonkeyProfileWithVolume(step, doubleInput("thePlaygroundPercent", 70),
            (int) doubleInput("profiles", 0), booleanInput("onExpansion", false), volume, style,
            booleanInput("emphasizeFirstDigit", false), (int) doubleInput("initialBalanceRange", 3));
        fillMonkey(tm, step, result, null);
        return result;
    }

    private MonkeyProfileExpanded monkeyBarsExpanded(ITimeMachine tm) {
        double step = rowHeight(tm);
        DoubleArrayHolder intervals = new DoubleArrayHolder();
        MonkeyProfileExpanded result = new MonkeyProfileExpanded(step, doubleInput("thePlaygroundPercent", 70),
            (int) doubleInput("profiles", 0), false, intervals);
        fillMonkey(tm, step, result, intervals);
        return result;
    }

    /** The Monkey Bars of each period: each price row lists the intervals that traded at it. */
    private void fillMonkey(ITimeMachine tm, double step, ChartProfile result, DoubleArrayHolder intervals) {
        IFundamentalDataHolder high = tm.provide(FundamentalType.HIGH);
        IFundamentalDataHolder low = tm.provide(FundamentalType.LOW);
        long intervalMillis = intervalMillis(stringInput("aggregationPeriod", "Day"));
        for (int[] period : periods(tm)) {
            int from = period[0];
            int to = period[1];
            double min = periodMin(low, from, to, step);
            int rows = rowCount(high, from, to, min, step);
            MonkeyProfileBar[] bars = new MonkeyProfileBar[rows];
            for (int r = 0; r < rows; r++)
                bars[r] = new MonkeyProfileBar();
            long start = tm.getTime(from);
            int maxInterval = 0;
            for (int i = from; i <= to; i++) {
                int interval = (int) Math.max(0, (tm.getTime(i) - start) / intervalMillis);
                maxInterval = Math.max(maxInterval, interval);
                if (intervals != null)
                    intervals.set(i, interval);
                if (Double.isNaN(low.take(i)) || Double.isNaN(high.take(i)))
                    continue;
                for (int r = row(low.take(i), min, step); r <= row(high.take(i), min, step) && r < rows; r++)
                    bars[r].addInterval(interval, i);
            }
            result.putProfile(from, new ChartProfile.TimePeriodProfile(min, step, bars, to, maxInterval + 1));
        }
    }

    /** The volume of each period spread evenly over the price rows of each bar. */
    private ChartProfile volumeProfile(ITimeMachine tm, ChartProfileType type, double vaPercent) {
        double step = rowHeight(tm);
        ChartProfile result = new ChartProfile(type, step, vaPercent, (int) doubleInput("profiles", 0),
            booleanInput("onExpansion", false));
        IFundamentalDataHolder high = tm.provide(FundamentalType.HIGH);
        IFundamentalDataHolder low = tm.provide(FundamentalType.LOW);
        IFundamentalDataHolder volume = tm.provide(FundamentalType.VOLUME);
        for (int[] period : periods(tm)) {
            int from = period[0];
            int to = period[1];
            double min = periodMin(low, from, to, step);
            int rows = rowCount(high, from, to, min, step);
            ProfileBar[] bars = new ProfileBar[rows];
            for (int r = 0; r < rows; r++)
                bars[r] = new ProfileBar();
            for (int i = from; i <= to; i++) {
                double v = volume.take(i);
                if (Double.isNaN(v) || Double.isNaN(low.take(i)) || Double.isNaN(high.take(i)))
                    continue;
                int lowRow = row(low.take(i), min, step);
                int highRow = Math.min(rows - 1, row(high.take(i), min, step));
                for (int r = lowRow; r <= highRow; r++)
                    bars[r].add(v / (highRow - lowRow + 1));
            }
            result.putProfile(from, new ChartProfile.TimePeriodProfile(min, step, bars, to, to - from + 1));
        }
        return result;
    }

    private static int row(double price, double min, double step) {
        return (int) Math.max(0, Math.round((price - min) / step));
    }

    private static double periodMin(IFundamentalDataHolder low, int from, int to, double step) {
        double min = Double.POSITIVE_INFINITY;
        for (int i = from; i <= to; i++) {
            double v = low.take(i);
            if (!Double.isNaN(v))
                min = Math.min(min, v);
        }
        return min == Double.POSITIVE_INFINITY ? 0 : Math.floor(min / step) * step;
    }

    private static int rowCount(IFundamentalDataHolder high, int from, int to, double min, double step) {
        double max = min;
        for (int i = from; i <= to; i++) {
            double v = high.take(i);
            if (!Double.isNaN(v))
                max = Math.max(max, v);
        }
        return row(max, min, step) + 1;
    }

    /** The price height of a row: the custom one, the tick size, or about 1/60 of the price range rounded. */
    private double rowHeight(ITimeMachine tm) {
        String mode = stringInput("pricePerRowHeightMode", "AUTOMATIC");
        if (mode.equalsIgnoreCase("CUSTOM")) {
            double custom = doubleInput("customRowHeight", 1);
            if (custom > 0)
                return custom;
        }
        if (mode.equalsIgnoreCase("TICKSIZE")) {
            double tick = core.getTickSize(core.getSymbol());
            if (tick > 0)
                return tick;
        }
        IFundamentalDataHolder high = tm.provide(FundamentalType.HIGH);
        IFundamentalDataHolder low = tm.provide(FundamentalType.LOW);
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < tm.getSize(); i++) {
            if (!Double.isNaN(high.take(i)))
                max = Math.max(max, high.take(i));
            if (!Double.isNaN(low.take(i)))
                min = Math.min(min, low.take(i));
        }
        double raw = max > min ? (max - min) / AUTOMATIC_ROWS : 0.01;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double nice = raw / magnitude < 2 ? 1 : raw / magnitude < 5 ? 2 : 5;
        return Math.max(0.01, nice * magnitude);
    }

    /** The periods of the bars as [first bar, last bar] by the timePerProfile input. */
    private List<int[]> periods(ITimeMachine tm) {
        String per = stringInput("timePerProfile", "CHART").toUpperCase(Locale.ROOT);
        int multiplier = Math.max(1, (int) doubleInput("multiplier", 1));
        List<int[]> result = new ArrayList<>();
        long current = Long.MIN_VALUE;
        int start = 0;
        for (int i = 0; i < tm.getSize(); i++) {
            long key = periodKey(per, tm.getTime(i), i) / multiplier;
            if (i > 0 && key != current) {
                result.add(new int[] {start, i - 1});
                start = i;
            }
            current = key;
        }
        if (tm.getSize() > 0)
            result.add(new int[] {start, tm.getSize() - 1});
        return result;
    }

    private static long periodKey(String per, long time, int bar) {
        ZonedDateTime t = Instant.ofEpochMilli(time).atZone(ZONE);
        switch (per) {
        case "MINUTE":
            return time / 60_000L;
        case "HOUR":
            return time / 3_600_000L;
        case "DAY":
            return t.toLocalDate().toEpochDay();
        case "WEEK":
            return t.get(IsoFields.WEEK_BASED_YEAR) * 100L + t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        case "MONTH":
        case "OPT EXP":
            return t.getYear() * 12L + t.getMonthValue();
        case "YEAR":
            return t.getYear();
        case "BAR":
            return bar;
        default:
            return 0;
        }
    }

    /** The length of an interval named like "1 min", "2 hours", "Day", "3 Days", "Week", "Month". */
    private static long intervalMillis(String name) {
        String[] parts = name.trim().toLowerCase(Locale.ROOT).split("\\s+");
        long count = 1;
        String unit = parts[parts.length - 1];
        if (parts.length > 1) {
            try {
                count = Long.parseLong(parts[0]);
            } catch (NumberFormatException e) {
                count = 1;
            }
        }
        long unitMillis;
        if (unit.startsWith("min"))
            unitMillis = 60_000L;
        else if (unit.startsWith("hour"))
            unitMillis = 3_600_000L;
        else if (unit.startsWith("week"))
            unitMillis = 7 * 86_400_000L;
        else if (unit.startsWith("month"))
            unitMillis = 30 * 86_400_000L;
        else if (unit.startsWith("quarter"))
            unitMillis = 91 * 86_400_000L;
        else if (unit.startsWith("year"))
            unitMillis = 365 * 86_400_000L;
        else
            unitMillis = 86_400_000L;
        return Math.max(1, count) * unitMillis;
    }

    private Object input(String name) {
        try {
            ScriptParameterValue<?> value = script.getInputValue(name);
            return value == null ? null : value.getValue();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String stringInput(String name, String dflt) {
        Object v = input(name);
        return v == null ? dflt : v.toString();
    }

    private double doubleInput(String name, double dflt) {
        Object v = input(name);
        return v instanceof Number ? ((Number) v).doubleValue() : dflt;
    }

    private boolean booleanInput(String name, boolean dflt) {
        Object v = input(name);
        return v instanceof Boolean ? (Boolean) v : dflt;
    }
}
