// Stand-in for the thinkScript engine's source of the bodies of predefined studies and strategies.
package com.fenvetro.tos.thinkscript.studies;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The thinkScript text of each predefined study and strategy, the default bodies of new scripts, and the
 * mapping between the class names of compiled scripts and script names.
 */
public final class ScriptUtils {
    /** The package prefix of the classes of compiled predefined scripts. */
    private static final String CLASS_PREFIX = "com.fenvetro.tos.thinkscript.studies.";

    private static final Map<String, String> STUDIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, String> STRATEGIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        STUDIES.put("SimpleMovingAvg", String.join("\n",
            "declare real_size;",
            "input price = close;",
            "input length = 9;",
            "plot SMA = Average(price, length);",
            "SMA.SetDefaultColor(GetColor(1));"));
        STUDIES.put("MovAvgExponential", String.join("\n",
            "declare real_size;",
            "input price = close;",
            "input length = 9;",
            "plot AvgExp = ExpAverage(price, length);",
            "AvgExp.SetDefaultColor(GetColor(1));"));
        STUDIES.put("Volume", String.join("\n",
            "declare lower;",
            "plot Vol = volume;",
            "Vol.SetPaintingStrategy(PaintingStrategy.HISTOGRAM);",
            "Vol.SetDefaultColor(GetColor(0));"));
        STUDIES.put("OpenInterest", String.join("\n",
            "declare on_volume;",
            "plot OpenInterest = open_interest;",
            "OpenInterest.SetDefaultColor(GetColor(4));"));
        STUDIES.put("BollingerBands", String.join("\n",
            "declare real_size;",
            "input price = close;",
            "input length = 20;",
            "input numDevDn = -2.0;",
            "input numDevUp = 2.0;",
            "def sDev = StDev(price, length);",
            "plot MidLine = Average(price, length);",
            "plot LowerBand = MidLine + numDevDn * sDev;",
            "plot UpperBand = MidLine + numDevUp * sDev;"));
        STUDIES.put("PriceChannel", String.join("\n",
            "declare real_size;",
            "input length = 20;",
            "plot UpperBand = Highest(high[1], length);",
            "plot LowerBand = Lowest(low[1], length);",
            "plot MiddleLine = (UpperBand + LowerBand) / 2;"));
        STUDIES.put("RSI", String.join("\n",
            "declare lower;",
            "input length = 14;",
            "input over_Bought = 70;",
            "input over_Sold = 30;",
            "input price = close;",
            "def NetChgAvg = WildersAverage(price - price[1], length);",
            "def TotChgAvg = WildersAverage(AbsValue(price - price[1]), length);",
            "def ChgRatio = if TotChgAvg != 0 then NetChgAvg / TotChgAvg else 0;",
            "plot RSI = 50 * (ChgRatio + 1);",
            "plot OverSold = over_Sold;",
            "plot OverBought = over_Bought;"));
        STUDIES.put("MACD", String.join("\n",
            "declare lower;",
            "input fastLength = 12;",
            "input slowLength = 26;",
            "input MACDLength = 9;",
            "plot Value = ExpAverage(close, fastLength) - ExpAverage(close, slowLength);",
            "plot Avg = ExpAverage(Value, MACDLength);",
            "plot Diff = Value - Avg;",
            "plot ZeroLine = 0;",
            "Diff.SetPaintingStrategy(PaintingStrategy.HISTOGRAM);"));
        STUDIES.put("Momentum", String.join("\n",
            "declare lower;",
            "input length = 12;",
            "input price = close;",
            "plot Momentum = price - price[length];"));
        STUDIES.put("RateOfChange", String.join("\n",
            "declare lower;",
            "input length = 14;",
            "input price = close;",
            "plot ROC = if price[length] != 0 then (price / price[length] - 1) * 100 else 0;",
            "plot ZeroLine = 0;"));
        STUDIES.put("ATR", String.join("\n",
            "declare lower;",
            "input length = 14;",
            "plot ATR = WildersAverage(TrueRange(high, close, low), length);"));
        STUDIES.put("Comparison", String.join("\n",
            "input secondarySecurity = \"SPX\";",
            "input comparisonStyle = {default LINE, BAR, CANDLE, AREA};",
            "plot Data = close(secondarySecurity);"));
        STUDIES.put("MonkeyBars", String.join("\n",
            "input timePerProfile = {default CHART, MINUTE, HOUR, DAY, WEEK, MONTH, \"OPT EXP\", BAR, YEAR};",
            "input aggregationPeriod = {default \"1 min\", \"2 min\", \"3 min\", \"4 min\", \"5 min\", \"10 min\", \"15 min\",",
            "    \"20 min\", \"30 min\", \"1 hour\", \"2 hours\", \"4 hours\", Day, \"2 Days\", \"3 Days\", \"4 Days\", Week, Month,",
            "    Quarter, Year};",
            "input multiplier = 1;",
            "input onExpansion = yes;",
            "input profiles = 1000;",
            "input showMonkeyBar = yes;",
            "input showThePlayground = yes;",
            "input thePlaygroundPercent = 70;",
            "input emphasizeFirstDigit = no;",
            "input volumeShowStyle = {default NONE, LAST, ALL};",
            "input showVolumeVA = yes;",
            "input showVolumePoc = yes;",
            "input theVolumePercent = 70;",
            "input showInitialBalance = yes;",
            "input initialBalanceRange = 3;",
            "input pricePerRowHeightMode = {default AUTOMATIC, TICKSIZE, CUSTOM};",
            "input customRowHeight = 1.0;",
            "plot ProfileHigh = Highest(high, multiplier);",
            "plot ProfileLow = Lowest(low, multiplier);"));
        STUDIES.put("MonkeyBarsExpanded", String.join("\n",
            "input timePerProfile = {default CHART, MINUTE, HOUR, DAY, WEEK, MONTH, \"OPT EXP\", BAR, YEAR};",
            "input aggregationPeriod = {default \"1 min\", \"2 min\", \"3 min\", \"4 min\", \"5 min\", \"10 min\", \"15 min\",",
            "    \"20 min\", \"30 min\", \"1 hour\", \"2 hours\", \"4 hours\", Day, \"2 Days\", \"3 Days\", \"4 Days\", Week, Month,",
            "    Quarter, Year};",
            "input multiplier = 1;",
            "input pricePerRowHeightMode = {default AUTOMATIC, TICKSIZE, CUSTOM};",
            "input customRowHeight = 1.0;",
            "plot ProfileHigh = Highest(high, multiplier);",
            "plot ProfileLow = Lowest(low, multiplier);"));
        STUDIES.put("VolumeProfile", String.join("\n",
            "input pricePerRowHeightMode = {default AUTOMATIC, TICKSIZE, CUSTOM};",
            "input customRowHeight = 1.0;",
            "input timePerProfile = {default CHART, MINUTE, HOUR, DAY, WEEK, MONTH, \"OPT EXP\", BAR, YEAR};",
            "input multiplier = 1;",
            "plot ProfileHigh = Highest(high, multiplier);",
            "plot ProfileLow = Lowest(low, multiplier);"));
        STUDIES.put("thinkBackPL", String.join("\n",
            "declare lower;",
            "plot PL = 0;"));
        STUDIES.put("Hammer", String.join("\n",
            "input length = 20;",
            "def body = AbsValue(close - open);",
            "def lowerShadow = Min(open, close) - low;",
            "def upperShadow = high - Max(open, close);",
            "def downTrend = close < Average(close, length);",
            "plot Bullish = downTrend and lowerShadow >= 2 * body and upperShadow <= body;",
            "Bullish.SetPaintingStrategy(PaintingStrategy.BOOLEAN_ARROW_UP);"));
        STUDIES.put("ShootingStar", String.join("\n",
            "input length = 20;",
            "def body = AbsValue(close - open);",
            "def lowerShadow = Min(open, close) - low;",
            "def upperShadow = high - Max(open, close);",
            "def upTrend = close > Average(close, length);",
            "plot Bearish = upTrend and upperShadow >= 2 * body and lowerShadow <= body;",
            "Bearish.SetPaintingStrategy(PaintingStrategy.BOOLEAN_ARROW_DOWN);"));
        STRATEGIES.put("MovAvgCrossoverStrat", String.join("\n",
            "input fastLength = 9;",
            "input slowLength = 18;",
            "def fast = Average(close, fastLength);",
            "def slow = Average(close, slowLength);",
            "AddOrder(OrderType.BUY_AUTO, fast crosses above slow, open[-1], 100, Color.GREEN, Color.GREEN, \"MACrossLE\");",
            "AddOrder(OrderType.SELL_AUTO, fast crosses below slow, open[-1], 100, Color.RED, Color.RED, \"MACrossSE\");"));
    }

    private ScriptUtils() {
    }

    /** The bodies of all predefined studies and strategies by name. */
    public static Map<String, String> getPredefinedScripts() {
        Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        result.putAll(STUDIES);
        result.putAll(STRATEGIES);
        return result;
    }

    /** The names of the predefined studies. */
    public static List<String> listPreDefinedStudies() {
        return new ArrayList<>(STUDIES.keySet());
    }

    /**
     * The body of the predefined study (or, for the strategies package, strategy) of that name in any case, or null.
     */
    public static String findBodyByName(String name, Class<?> samePackageClass) {
        return findBodyByName(name, samePackageClass.getPackage().getName());
    }

    /**
     * The body of the predefined script of that name in the package: the strategies package holds strategies,
     * the deprecated package none, any other the studies.
     */
    public static String findBodyByName(String name, String packageName) {
        if (name == null)
            return null;
        if (packageName.endsWith(".deprecated"))
            return null;
        if (packageName.endsWith(".strategies"))
            return STRATEGIES.get(name);
        return STUDIES.get(name);
    }

    /** The body of a new study. */
    public static String getDefaultStudyBody() {
        return "plot Data = close;";
    }

    /** The body of a new strategy. */
    public static String getDefaultStrategyBody() {
        return "AddOrder(OrderType.BUY_AUTO, no);";
    }

    /**
     * The script name of the class of a compiled script: its simple name (the part after the last '.' or '$').
     */
    public static String className2EntityName(String className) {
        String name = className.startsWith(CLASS_PREFIX) ? className.substring(CLASS_PREFIX.length()) : className;
        int cut = Math.max(name.lastIndexOf('.'), name.lastIndexOf('$'));
        return name.substring(cut + 1);
    }

    /**
     * The text of a resource next to a class, or null when there is none.
     */
    public static String getFileContent(Class<?> owner, String fileName) {
        try (InputStream in = owner.getResourceAsStream(fileName)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
