/*
 * Base for chart painting styles with a fixed set of shared instances; each subclass binds its
 * ChartPaintingType in its constructor, and its code, toString, equality and hash all come from
 * that type's pretty name. A static map leads from a ChartPaintingType back to its instance, and
 * getChartTypeReferencePath turns a painting type into a slug for composeChartTypeUrl. Subclasses
 * supply their own color palette.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.model.ChartTypePalette;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Type of the current chart
 */
@Deprecated
public abstract class ChartType {
    public static final ChartType BAR = new ChartTypeBAR();
    public static final ChartType CANDLE = new ChartTypeCANDLE();
    public static final ChartType HEIKIN_ASHI = new ChartTypeHEIKIN_ASHI();
    public static final ChartType CANDLE_TREHD = new ChartTypeCANDLE_TREND();
    public static final ChartType LINE = new ChartTypeLINE();
    public static final ChartType AREA = new ChartTypeAREA();

    public static final ChartType MONKEY_PROFILE = new MonkeyProfileChartType();
    public static final ChartType MONKEY_PROFILE_EXPANDED = new MpExpandedChartType();

    public static final ChartType EQUIVOLUME = new ChartTypeEQUIVOLUME();

    /**
     * The ordinary price types; the two monkey profile types are left out.
     */
    public static final ChartType[] BASE_CHART_TYPES = {
            BAR, CANDLE,
            CANDLE_TREHD, HEIKIN_ASHI,
            LINE, AREA, EQUIVOLUME};

    /**
     * Types never put here make getChartType return null.
     */
    private static final Map<ChartPaintingType, ChartType> CHART_PAINTING_TYPE_MAP = new EnumMap<>(ChartPaintingType.class);

    static {
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.BAR, BAR);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.CANDLE, CANDLE);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.HEIKIN_ASHI, HEIKIN_ASHI);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.CANDLE_TREND, CANDLE_TREHD);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.LINE, LINE);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.AREA, AREA);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.EQUIVOLUME, EQUIVOLUME);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.MONKEY_PROFILE, MONKEY_PROFILE);
        CHART_PAINTING_TYPE_MAP.put(ChartPaintingType.EXPANDED_MONKEY_PROFILE, MONKEY_PROFILE_EXPANDED);
    }

    protected ChartType() {
    }

    @Nullable
    public static ChartType getChartType(ChartPaintingType chartPaintingType) {
        return CHART_PAINTING_TYPE_MAP.get(chartPaintingType);
    }

    /**
     * A null rootUrl returns null before any URL is composed; painting types not listed, or a null
     * one, keep the initial type string, and equals on the constants keeps a null chartType from
     * throwing.
     */
    public static String getChartTypeReferencePath(String rootUrl, ChartPaintingType chartType) {
        if (rootUrl == null) {
            return null;
        }

        String type = "";
        if (ChartPaintingType.BAR.equals(chartType)) {
            type = "bar";
        } else if (ChartPaintingType.CANDLE.equals(chartType)) {
            type = "candle";
        } else if (ChartPaintingType.HEIKIN_ASHI.equals(chartType)) {
            type = "heikinashi";
        } else if (ChartPaintingType.CANDLE_TREND.equals(chartType)) {
            type = "candletrend";
        } else if (ChartPaintingType.LINE.equals(chartType)) {
            type = "line";
        } else if (ChartPaintingType.AREA.equals(chartType)) {
            type = "area";
        } else if (ChartPaintingType.EQUIVOLUME.equals(chartType)) {
            type = "equivolume";
        } else if (ChartPaintingType.MONKEY_PROFILE.equals(chartType)) {
            type = "monkeybars";
        } else if (ChartPaintingType.EXPANDED_MONKEY_PROFILE.equals(chartType)) {
            type = "monkeybarsexpanded";
        }

        return WebReferenceHintUtilities.composeChartTypeUrl(rootUrl, type);
    }

    /**
     * Subclasses may return null.
     */
    public abstract ChartTypePalette getColorSettings(ChartContext context);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals its parent's instance
        // even with the same code.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!(o instanceof ChartType)) {
            return false;
        }

        ChartType that = (ChartType) o;

        // Codes match ignoring case, e.g. "Bar" equals "BAR".
        return this.getCode().equalsIgnoreCase(that.getCode());
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }

    /**
     * The code is the painting type's pretty name, through toString.
     */
    public String getCode() {
        return toString();
    }

    public void setChartPaintingType(ChartPaintingType chartPaintingType) {
        this.chartPaintingType = chartPaintingType;
    }

    public ChartPaintingType getChartPaintingType() {
        return chartPaintingType;
    }

    /**
     * Null until setChartPaintingType runs; before that toString, getCode, equals and hashCode
     * throw NullPointerException.
     */
    private ChartPaintingType chartPaintingType;

    @Override
    public String toString() {
        return chartPaintingType.getPrettyName();
    }

    /**
     * Matches through equals, so a null argument gives false.
     */
    public static boolean isCandleType(ChartType type) {
        return CANDLE_TREHD.equals(type) || CANDLE.equals(type) || HEIKIN_ASHI.equals(type);
    }


    /**
     * Same null rule as isCandleType: null gives false.
     */
    public static boolean isMonkeyOrMonkeyExpandedType(ChartType t) {
        return (MONKEY_PROFILE.equals(t) || MONKEY_PROFILE_EXPANDED.equals(t));
    }
}
