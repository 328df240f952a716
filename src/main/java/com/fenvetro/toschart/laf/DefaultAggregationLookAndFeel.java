/*
 * Default AggregationLookAndFeel that loads one IconInfo per predefined aggregation period from
 * resource paths resolved against this class and keeps them in a static map keyed by period. Icon
 * lookups go through that map and, when a period has no entry, fall back to the custom tick or
 * custom time icon, chosen by the period's isTick(). Every icon is handed out through
 * getSizeDependentIcon, and the menu colors are static constants, so all instances share the same
 * state.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

@NonNls
public class DefaultAggregationLookAndFeel implements AggregationLookAndFeel {

    /**
     * Icons for the predefined tick periods; like every period icon and both custom icons, each is
     * built by loadIcon, which passes true as the second IconInfo argument.
     */
    private static final IconInfo TICK = loadIcon("AggregationPeriod/icon_tick.png");
    private static final IconInfo TICK_133 = loadIcon("AggregationPeriod/icon_133tk.png");
    private static final IconInfo TICK_144 = loadIcon("AggregationPeriod/icon_144tk.png");
    private static final IconInfo TICK_233 = loadIcon("AggregationPeriod/icon_233tk.png");
    private static final IconInfo TICK_333 = loadIcon("AggregationPeriod/icon_333tk.png");
    private static final IconInfo TICK_400 = loadIcon("AggregationPeriod/icon_400tk.png");
    private static final IconInfo TICK_512 = loadIcon("AggregationPeriod/icon_512tk.png");
    private static final IconInfo TICK_1600 = loadIcon("AggregationPeriod/icon_1600tk.png");
    private static final IconInfo TICK_3200 = loadIcon("AggregationPeriod/icon_3200tk.png");

    /**
     * Icons for the predefined minute periods, each mapped to its period in the static block
     * below.
     */
    private static final IconInfo MIN1 = loadIcon("AggregationPeriod/icon_1min.png");
    private static final IconInfo MIN2 = loadIcon("AggregationPeriod/icon_2min.png");
    private static final IconInfo MIN3 = loadIcon("AggregationPeriod/icon_3min.png");
    private static final IconInfo MIN4 = loadIcon("AggregationPeriod/icon_4min.png");
    private static final IconInfo MIN5 = loadIcon("AggregationPeriod/icon_5min.png");
    private static final IconInfo MIN10 = loadIcon("AggregationPeriod/icon_10min.png");
    private static final IconInfo MIN15 = loadIcon("AggregationPeriod/icon_15min.png");
    private static final IconInfo MIN20 = loadIcon("AggregationPeriod/icon_20min.png");
    private static final IconInfo MIN30 = loadIcon("AggregationPeriod/icon_30min.png");

    /**
     * Icons for the predefined hour periods.
     */
    private static final IconInfo HOUR1 = loadIcon("AggregationPeriod/icon_1hr.png");
    private static final IconInfo HOUR2 = loadIcon("AggregationPeriod/icon_2hr.png");
    private static final IconInfo HOUR4 = loadIcon("AggregationPeriod/icon_4hr.png");

    /**
     * Icons for the predefined day periods.
     */
    private static final IconInfo DAY = loadIcon("AggregationPeriod/icon_Day.png");
    private static final IconInfo DAY2 = loadIcon("AggregationPeriod/icon_2Day.png");
    private static final IconInfo DAY3 = loadIcon("AggregationPeriod/icon_3Day.png");
    private static final IconInfo DAY4 = loadIcon("AggregationPeriod/icon_4Day.png");

    /**
     * Icons for week, month, quarter, year and OPT_EXP; these are the last map entries.
     */
    private static final IconInfo WEEK = loadIcon("AggregationPeriod/icon_Week.png");
    private static final IconInfo MONTH = loadIcon("AggregationPeriod/icon_Month.png");
    private static final IconInfo QUARTER = loadIcon("AggregationPeriod/icon_Quarter.png");
    private static final IconInfo YEAR = loadIcon("AggregationPeriod/icon_Year.png");
    private static final IconInfo OPT_EXP = loadIcon("AggregationPeriod/icon_OptionX.png");

    /**
     * Not put in the map: these serve both as the icons for custom tick and custom time periods
     * and as the fallbacks in getAggregationPeriodIcon for any period without an entry.
     */
    private static final IconInfo CUSTOM_TICK = loadIcon("AggregationPeriod/custom_tick.png");
    private static final IconInfo CUSTOM_TIME = loadIcon("AggregationPeriod/custom_time.png");

    /**
     * Built directly rather than through loadIcon, so the path lacks the AggregationPeriod/ folder
     * and the second argument is false; unselected uses icon_save.png and selected uses
     * icon_delete.png.
     */
    private static final IconInfo FAVORITE_PERIOD_UNSELECTED =
        new IconInfo("icon_save.png", false, DefaultAggregationLookAndFeel.class);
    private static final IconInfo FAVORITE_PERIOD_SELECTED =
        new IconInfo("icon_delete.png", false, DefaultAggregationLookAndFeel.class);

    /**
     * Colors given as 0xRRGGBB; the Color(int) constructor makes them fully opaque.
     * DISABLED_FOREGROUND and SELECTED_BACKGROUND hold the same value but are separate constants,
     * so changing one does not change the other.
     */
    private static final Color FOREGROUND = new Color(0xFFCC00);
    private static final Color BACKGROUND = new Color(0x1e1e1a);
    private static final Color DISABLED_FOREGROUND = new Color(0x996600);
    private static final Color SELECTED_BACKGROUND = new Color(0x996600);
    private static final Color SELECTED_FOREGROUND = new Color(0x0D0D0D);

    /**
     * Keyed by period enum; a period that was never put here returns null from get, which
     * getAggregationPeriodIcon turns into a fallback icon.
     */
    private static final Map<ChartAggregationPeriod, IconInfo> AGGREGATION_PERIOD_ICONS_MAP = new HashMap<>();
    static {
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK, TICK);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_133, TICK_133);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_144, TICK_144);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_233, TICK_233);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_333, TICK_333);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_400, TICK_400);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_512, TICK_512);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_1600, TICK_1600);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.TICK_3200, TICK_3200);

        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN1, MIN1);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN2, MIN2);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN3, MIN3);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN4, MIN4);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN5, MIN5);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN10, MIN10);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN15, MIN15);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN20, MIN20);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MIN30, MIN30);

        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.HOUR1, HOUR1);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.HOUR2, HOUR2);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.HOUR4, HOUR4);

        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.DAY, DAY);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.DAY2, DAY2);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.DAY3, DAY3);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.DAY4, DAY4);

        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.WEEK, WEEK);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.MONTH, MONTH);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.QUARTER, QUARTER);
        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.YEAR, YEAR);

        AGGREGATION_PERIOD_ICONS_MAP.put(ChartAggregationPeriod.OPT_EXP, OPT_EXP);
    }

    /**
     * Returned for any custom time period; the same IconInfo is the time fallback in
     * getAggregationPeriodIcon.
     */
    @Override
    public Icon getCustomTimePeriodIcon() {
        return CUSTOM_TIME.getSizeDependentIcon();
    }

    /**
     * Returned for any custom tick period; the same IconInfo is the tick fallback in
     * getAggregationPeriodIcon.
     */
    @Override
    public Icon getCustomTickPeriodIcon() {
        return CUSTOM_TICK.getSizeDependentIcon();
    }

    @Override
    public Icon getAggregationPeriodIcon(ChartAggregationPeriod aggregationPeriod) {
        // Example: MIN5 is in the map and yields the 5-minute icon; a period with no entry gives
        // null, and then isTick() true picks CUSTOM_TICK while false picks CUSTOM_TIME. A null
        // period passes the lookup, since HashMap accepts a null key, but then throws
        // NullPointerException at isTick(), so callers must pass a non-null period.
        IconInfo icon = AGGREGATION_PERIOD_ICONS_MAP.get(aggregationPeriod);
        if (icon == null)
            icon = aggregationPeriod.isTick() ? CUSTOM_TICK : CUSTOM_TIME;
        return icon.getSizeDependentIcon();
    }

    /**
     * The selected favorite state shows the icon_delete.png image.
     */
    @Override
    public Icon getFavoriteTimePeriodSelectedIcon() {
        return FAVORITE_PERIOD_SELECTED.getSizeDependentIcon();
    }

    /**
     * The unselected favorite state shows the icon_save.png image.
     */
    @Override
    public Icon getFavoriteTimePeriodUnselectedIcon() {
        return FAVORITE_PERIOD_UNSELECTED.getSizeDependentIcon();
    }

    /**
     * Returns the shared constant; Color is immutable, so callers cannot alter it for other menus.
     */
    @Override
    public Color getTimePeriodMenuDisabledForeground() {
        return DISABLED_FOREGROUND;
    }

    @Override
    public Color getTimePeriodMenuSelectedBackground() {
        return SELECTED_BACKGROUND;
    }

    @Override
    public Color getTimePeriodMenuSelectedForeground() {
        return SELECTED_FOREGROUND;
    }

    @Override
    public Color getTimePeriodMenuForeground() {
        return FOREGROUND;
    }

    @Override
    public Color getTimePeriodMenuBackground() {
        return BACKGROUND;
    }

    /**
     * Resolves fileName through IconInfo against this class with the second argument true; used
     * for every period icon and both custom icons, but not for the favorite icons.
     */
    private static IconInfo loadIcon(@NonNls String fileName) {
        return new IconInfo(fileName, true, DefaultAggregationLookAndFeel.class);
    }

}
