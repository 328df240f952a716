/*
 * Bundles a chart's aggregation choices: one settings object each for TIME, TICK and PRICE_RANGE
 * aggregation, which of the three is currently selected, separate monkey chart and seasonality
 * settings, a phantom range bar highlight flag and tick counter options.
 * getSelectedCommonAggSettings resolves the selected type through getAggregationSettingsByType, so
 * a type must be selected first. The static helpers store a type-specific settings object in the
 * slot matching its getType and can mark that type as selected. getMonkeySettings swaps between
 * intraday and daily monkey defaults only while the current value still equals a default. clone
 * deep-copies each nested settings object.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterAlignment;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;

import org.jetbrains.annotations.NonNls;

public class ChartAggregationSettings implements Cloneable {

    /**
     * The time slot starts from the default chart range paired with whatever aggregation period
     * ChartRangeHelper gives for that range.
     */
    private TimeFrameAggregationSettings timeAggregationSettings =
        TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DEFAULT,
            ChartRangeHelper.getDefaultAggregationPeriod(ChartRange.DEFAULT));

    /**
     * The tick slot starts with a one-day range and TICK_133 aggregation.
     */
    private TimeFrameAggregationSettings tickAggregationSettings =
        TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY1, ChartAggregationPeriod.TICK_133);

    private PriceRangeAggregationSettings priceAggregationSettings =
        PriceRangeAggregationSettings.createDefault();
    // currently selected common aggregation type
    private ChartAggregationType selectedCommonAggType;

    /**
     * These static defaults are shared by all instances; the shown code only hands out clones of
     * them, so editing one instance's monkey settings never changes the values getMonkeySettings
     * compares against.
     */
    private final static TimeFrameAggregationSettings MONKEY_DEFAULT_INTRADAY_SETTINGS =
        TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY3, ChartAggregationPeriod.MIN30);
    private final static TimeFrameAggregationSettings MONKEY_DEFAULT_DAILY_SETTINGS =
        TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.MONTH3, ChartAggregationPeriod.DAY);
    /**
     * May later be set to null, which clone, equals and hashCode all handle.
     */
    private TimeFrameAggregationSettings monkeyChartsAggSettings = MONKEY_DEFAULT_DAILY_SETTINGS.clone();

    private final static TimeFrameAggregationSettings SEASONALITY_DEFAULT_SETTINGS =
        TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.YEAR5, ChartAggregationPeriod.DAY);
    private TimeFrameAggregationSettings seasonalitySettings = SEASONALITY_DEFAULT_SETTINGS.clone();

    private boolean highlightPhantomRangeBars;

    private TickCounterType counterType = TickCounterType.COUNT_UP;
    private TickCounterAlignment counterAlignment = TickCounterAlignment.BOTTOM;

    /**
     * Forwards to the price range settings object, so the range type lives only there.
     */
    @Deprecated
    public void setRangeType(RangeType rangeType) {
        this.getPriceAggregationSettings().setRangeType(rangeType);
    }

    public boolean isHighlightPhantomRangeBars() {
        return highlightPhantomRangeBars;
    }

    public void setHighlightPhantomRangeBars(boolean highlightPhantomRangeBars) {
        this.highlightPhantomRangeBars = highlightPhantomRangeBars;
    }

    public ChartAggregationType getSelectedCommonAggType() {
        return selectedCommonAggType;
    }

    public void setSelectedCommonAggType(ChartAggregationType selectedCommonAggType) {
        this.selectedCommonAggType = selectedCommonAggType;
    }

    public TimeFrameAggregationSettings getTimeAggregationSettings() {
        return timeAggregationSettings;
    }

    public void setTimeAggregationSettings(TimeFrameAggregationSettings timeAggregationSettings) {
        // The type check keeps each slot holding settings of its own kind, which
        // getAggregationSettingsByType relies on; a null argument throws NullPointerException here
        // rather than IllegalArgumentException.
        if (timeAggregationSettings.getType() != ChartAggregationType.TIME) {
            throw new IllegalArgumentException("Expected TIME aggregation type settings!");
        }
        this.timeAggregationSettings = timeAggregationSettings;
    }

    public TimeFrameAggregationSettings getTickAggregationSettings() {
        return tickAggregationSettings;
    }

    public void setTickAggregationSettings(TimeFrameAggregationSettings tickAggregationSettings) {
        if (tickAggregationSettings.getType() != ChartAggregationType.TICK) {
            throw new IllegalArgumentException("Expected TICK aggregation type settings!");
        }
        this.tickAggregationSettings = tickAggregationSettings;
    }

    public TimeFrameAggregationSettings getMonkeyChartsAggSettings() {
        return monkeyChartsAggSettings;
    }

    public void setMonkeyChartsAggSettings(TimeFrameAggregationSettings monkeyChartsAggSettings) {
        // Unlike the time and tick setters, null is accepted here; only a non-null value must be
        // of TIME type.
        if (monkeyChartsAggSettings != null && monkeyChartsAggSettings.getType() != ChartAggregationType.TIME) {
            throw new IllegalArgumentException("Set Monkey settings: Expected TIME aggregation type settings!");
        }
        this.monkeyChartsAggSettings = monkeyChartsAggSettings;
    }

    public PriceRangeAggregationSettings getPriceAggregationSettings() {
        return priceAggregationSettings;
    }

    public void setPriceAggregationSettings(PriceRangeAggregationSettings priceAggregationSettings) {
        this.priceAggregationSettings = priceAggregationSettings;
    }

    public TimeFrameAggregationSettings getSeasonalitySettings() {
        return seasonalitySettings;
    }

    public void setSeasonalitySettings(TimeFrameAggregationSettings seasonalitySettings) {
        this.seasonalitySettings = seasonalitySettings;
    }

    public TimeFrameAggregationSettings getAggregationSettingsByType(ChartAggregationType aggType) {
        // A null aggType throws NullPointerException from the switch; a type without a case falls
        // through to return null.
        switch (aggType) {
        case TICK:
            return tickAggregationSettings;
        case TIME:
            return timeAggregationSettings;
        case PRICE_RANGE:
            // PriceRangeAggregationSettings is returned through the TimeFrameAggregationSettings
            // return type, so callers that need range fields must cast.
            return priceAggregationSettings;
        }
        return null;
    }
    
    public TimeFrameAggregationSettings getSelectedCommonAggSettings() {
        return getAggregationSettingsByType(selectedCommonAggType);
    }

    public TickCounterType getCounterType()
    {
        return counterType;
    }

    public void setCounterType(TickCounterType counterType)
    {
        this.counterType = counterType;
    }

    public TickCounterAlignment getCounterAlignment()
    {
        return counterAlignment;
    }

    public void setCounterAlignment(TickCounterAlignment counterAlignment)
    {
        this.counterAlignment = counterAlignment;
    }

    @Override
    public @NonNls String toString() {
        // Seasonality and tick counter settings are left out of this text.
        return timeAggregationSettings + ";\n"
                + tickAggregationSettings + ";\n"
                + priceAggregationSettings + ";\n"
                + "selectedType=" + selectedCommonAggType + "\n"
                + "monkeySettings=" + monkeyChartsAggSettings + "\n"
                + "highLightPhantomBars=" + highlightPhantomRangeBars;
    }

    @Override
    public ChartAggregationSettings clone() {
        try {
            // super.clone copies the field references; each nested settings object is then
            // replaced by its own clone so edits to the copy do not reach this instance. The enum
            // and boolean fields need no extra copying, and routing through the setters reruns the
            // type checks.
            ChartAggregationSettings copy = (ChartAggregationSettings) super.clone();
            copy.setTimeAggregationSettings(timeAggregationSettings.clone());
            copy.setTickAggregationSettings(tickAggregationSettings.clone());
            copy.setPriceAggregationSettings(priceAggregationSettings.clone());
            copy.setMonkeyChartsAggSettings(monkeyChartsAggSettings != null ? monkeyChartsAggSettings.clone() : null);
            copy.setSeasonalitySettings(seasonalitySettings.clone());
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable, so it is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores typeSettings in its slot first and only then marks its type selected, so if storing
     * throws, the selection is left unchanged.
     */
    public static void setCommonAggregationSettings(ChartAggregationSettings allSettings, TimeFrameAggregationSettings typeSettings) {
        setAggregationSettings(allSettings, typeSettings);
        allSettings.setSelectedCommonAggType(typeSettings.getType());
    }

    public static void setAggregationSettings(ChartAggregationSettings allSettings,
        TimeFrameAggregationSettings typeSettings)
    {
        // Dispatches on the settings' own type; PRICE_RANGE settings that are not a
        // PriceRangeAggregationSettings fail the cast with ClassCastException.
        switch (typeSettings.getType()) {
        case TICK:
            allSettings.setTickAggregationSettings(typeSettings);
            break;
        case TIME:
            allSettings.setTimeAggregationSettings(typeSettings);
            break;
        case PRICE_RANGE:
            allSettings.setPriceAggregationSettings((PriceRangeAggregationSettings) typeSettings);
            break;
        default:
            throw new IllegalStateException("Unknown chart aggregation type: " + typeSettings.getType());
        }
    }


    /**
     * Returns current unless it still equals the default being left. Going daily to intraday, a
     * current equal to the daily default becomes a clone of the intraday default. In every other
     * case the intraday default is the one tested: going intraday to daily with current equal to
     * it gives a daily default clone, and with no change and intraday false it also gives the
     * daily default. Any customized value is returned as is.
     */
    public static TimeFrameAggregationSettings getMonkeySettings(TimeFrameAggregationSettings current,
        boolean intraday, boolean wasIntraday)
    {
        // when switching from daily to intraday, only replace the daily default; otherwise only the intraday default
        if ((wasIntraday != intraday && !wasIntraday)
                ? !MONKEY_DEFAULT_DAILY_SETTINGS.equals(current)
                : !MONKEY_DEFAULT_INTRADAY_SETTINGS.equals(current)) {
            return current;
        }
        // A fresh clone is returned so the caller never holds the shared static default.
        return intraday ? MONKEY_DEFAULT_INTRADAY_SETTINGS.clone() : MONKEY_DEFAULT_DAILY_SETTINGS.clone();
    }

    /**
     * Replaces the field only when getMonkeySettings decides the current value is still a default.
     */
    public void switchMonkeyTimeSettingsDefault(boolean intraday, boolean wasIntraday) {
        monkeyChartsAggSettings = getMonkeySettings(monkeyChartsAggSettings, intraday, wasIntraday);
    }

    /**
     * Counter type and counter alignment take no part in equality or hashCode, so settings that
     * differ only there compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartAggregationSettings)) {
            return false;
        }

        ChartAggregationSettings that = (ChartAggregationSettings) o;

        if (highlightPhantomRangeBars != that.highlightPhantomRangeBars) {
            return false;
        }
        if (monkeyChartsAggSettings != null ? !monkeyChartsAggSettings.equals(that.monkeyChartsAggSettings) :
                that.monkeyChartsAggSettings != null) {
            return false;
        }
        if (priceAggregationSettings != null ? !priceAggregationSettings.equals(that.priceAggregationSettings) :
                that.priceAggregationSettings != null) {
            return false;
        }
        if (seasonalitySettings != null ? !seasonalitySettings.equals(that.seasonalitySettings) :
                that.seasonalitySettings != null) {
            return false;
        }
        if (selectedCommonAggType != that.selectedCommonAggType) {
            return false;
        }
        if (tickAggregationSettings != null ? !tickAggregationSettings.equals(that.tickAggregationSettings) :
                that.tickAggregationSettings != null) {
            return false;
        }
        if (timeAggregationSettings != null ? !timeAggregationSettings.equals(that.timeAggregationSettings) :
                that.timeAggregationSettings != null) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same seven fields equals compares, so equal settings get equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = timeAggregationSettings != null ? timeAggregationSettings.hashCode() : 0;
        result = 31 * result + (tickAggregationSettings != null ? tickAggregationSettings.hashCode() : 0);
        result = 31 * result + (priceAggregationSettings != null ? priceAggregationSettings.hashCode() : 0);
        result = 31 * result + (selectedCommonAggType != null ? selectedCommonAggType.hashCode() : 0);
        result = 31 * result + (monkeyChartsAggSettings != null ? monkeyChartsAggSettings.hashCode() : 0);
        result = 31 * result + (seasonalitySettings != null ? seasonalitySettings.hashCode() : 0);
        result = 31 * result + (highlightPhantomRangeBars ? 1 : 0);
        return result;
    }
}
