/*
 * Holds one fixed table from settings-dialog tab constants to the setting constants grouped under
 * each tab. The single enum constant's instance initializer runs once, when INSTANCE is created,
 * and calls one builder per tab. Each builder makes an EnumSet and puts it under its tab, and
 * getMapping hands out that table. A setting may belong to several tabs; PRICE_TYPE and
 * SHOW_VOLUME, for example, appear under the equities, options, futures and forex tabs.
 */
package com.fenvetro.toschart.hints;

import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog.TabInfo;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public enum TabToSettingsMapping {

    /**
     * This is the only instance; it is created when the enum class is initialised, so the table is
     * built exactly once.
     */
    INSTANCE;

    /**
     * EnumMap keeps its entries in TabInfo declaration order, whatever order the builders run in.
     * A tab that no builder fills has no entry, and get returns null for it.
     */
    private final Map<TabInfo, Set<SettingInfo>> mapping = new EnumMap<>(TabInfo.class);

    {
        // Runs while INSTANCE is constructed, after the field initializer above, because instance
        // initializers run in textual order; if this block were placed above the field
        // declaration, the builders would see a null map.
        addGeneralTabSettings();
        addPriceAxisTabSettings();
        addTimeAxisTabSettings();
        addAppearenceTabSettings();
        addEquitiesTabSettings();
        addOptionsTabSettings();
        addFuturesTabSettings();
        addForexTabSettings();
    }

    /**
     * Returns the field itself rather than a copy, so every caller sees the same map and the same
     * sets.
     */
    public Map<TabInfo, Set<SettingInfo>> getMapping() {
        return mapping;
    }

    /**
     * Each builder stores a fresh EnumSet; a second put for the same tab would replace the earlier
     * set rather than merge with it.
     */
    private void addGeneralTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(
                SettingInfo.ORDERS, SettingInfo.ALERTS, SettingInfo.SHOW_STUDIES, SettingInfo.SNAP_MODE, SettingInfo.SYNCHRONIZE_CROSSHAIR, SettingInfo.TIMEZONE,
                SettingInfo.SHOW_BUBBLES, SettingInfo.SHOW_LAST_PRICE_BUBBLE, SettingInfo.SHOW_LAST_PRICE_BUBBLE, SettingInfo.EXTEND_ORDER_PRICE_LEVEL,
                SettingInfo.SHOW_SYMBOL_LOGO, SettingInfo.SHOW_TRADE_EXECUTION, SettingInfo.SHOW_UPPER_SUBGRAPH, SettingInfo.OVERLAPPED_VOLUME);
        mapping.put(TabInfo.GENERAL_TAB, settings);
    }

    private void addTimeAxisTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(
                SettingInfo.TIME_FRAME, SettingInfo.KEEP_TIME_ZOOM, SettingInfo.SHOW_EXPIRATION_FRIDAY, SettingInfo.SHOW_DAY_ROLLOVER_LINE,
                SettingInfo.SHOW_YEAR_MARKING_LINE, SettingInfo.CHART_PRICE_RANGE, SettingInfo.RIGHT_EXPANSION, SettingInfo.CORP_ACTION_AUTO_EXPAND,
                SettingInfo.OPTIONS_AUTO_EXPAND, SettingInfo.STUDIES_AUTO_EXPAND, SettingInfo.CHART_AGGREGATIION_TYPE,
                SettingInfo.CHART_AGGREGATION_PERIOD, SettingInfo.CHART_TIME_PERIOD, SettingInfo.HIGHLIGHT_PHANTOM_RANGE_BARS);
        mapping.put(TabInfo.TIME_AXIS_TAB, settings);
    }

    private void addPriceAxisTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(
                SettingInfo.CHART_SCALE, SettingInfo.FIT_HIGH_LOW_TO_SCREEN, SettingInfo.FIT_ORDERS_TO_SCREEN, SettingInfo.FIT_ALERTS_TO_SCREEN,
                SettingInfo.FIT_STUDIES_TO_SCREEN, SettingInfo.FIT_ARROWS_TO_SCREEN, SettingInfo.FIT_PATTERNS_TO_SCREEN,
                SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN, SettingInfo.UP_EXPANSION, SettingInfo.DOWN_EXPANSION, SettingInfo.CUSTOM_INTERVAL, SettingInfo.PERCENTAGE_VIEW,
                SettingInfo.PERCENTAGE_BUBBLES, SettingInfo.USE_LOG_SCALE, SettingInfo.TOP_LIMIT, SettingInfo.BOTTOM_LIMIT, SettingInfo.KEEP_PRICE_ZOOM);
        mapping.put(TabInfo.PRICE_AXIS_TAB, settings);
    }

    private void addAppearenceTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(SettingInfo.CROSS_TYPE, SettingInfo.COLOR_VOLUME_AS_SYMBOL_TICKS, SettingInfo.BACKGROUND_COLOR,
                SettingInfo.BACKGROUND_COLOR, SettingInfo.SHOW_GRID);
        mapping.put(TabInfo.APPEARENCE_TAB, settings);
    }

    private void addEquitiesTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(SettingInfo.PRICE_TYPE, SettingInfo.SHOW_CORPORATE_ACTIONS, SettingInfo.SHOW_CNBC_VIDEO,
                SettingInfo.SHOW_OPTIONS, SettingInfo.STRIKE_QUANTITY, SettingInfo.TRADING_HOURS_ONLY, SettingInfo.HIGHLIGHT_EXTENDED_HOURS,
                SettingInfo.START_AGGREGATION_AT_MARKET_OPEN, SettingInfo.SHOW_VOLUME);
        mapping.put(TabInfo.EQUITIES_TAB, settings);
    }

    private void addOptionsTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(SettingInfo.PRICE_TYPE, SettingInfo.SHOW_OPEN_INTEREST, SettingInfo.SHOW_THEO_PRICE,
                SettingInfo.TRADING_HOURS_ONLY, SettingInfo.HIGHLIGHT_EXTENDED_HOURS, SettingInfo.START_AGGREGATION_AT_MARKET_OPEN,
                SettingInfo.SHOW_VOLUME);
        mapping.put(TabInfo.OPTIONS_TAB, settings);
    }

    /**
     * Futures shares the session settings of the equities and options tabs (TRADING_HOURS_ONLY,
     * HIGHLIGHT_EXTENDED_HOURS, START_AGGREGATION_AT_MARKET_OPEN) and, like the options tab, adds
     * SHOW_OPEN_INTEREST.
     */
    private void addFuturesTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(SettingInfo.PRICE_TYPE, SettingInfo.SHOW_OPEN_INTEREST, SettingInfo.SHOW_OPTIONS,
                SettingInfo.STRIKE_QUANTITY, SettingInfo.TRADING_HOURS_ONLY, SettingInfo.HIGHLIGHT_EXTENDED_HOURS, SettingInfo.START_AGGREGATION_AT_MARKET_OPEN,
                SettingInfo.SHOW_VOLUME);
        mapping.put(TabInfo.FUTURES_TAB, settings);
    }

    /**
     * Forex gets only the two settings common to the equities, options, futures and forex tabs.
     */
    private void addForexTabSettings() {
        Set<SettingInfo> settings = EnumSet.of(SettingInfo.PRICE_TYPE, SettingInfo.SHOW_VOLUME);
        mapping.put(TabInfo.FOREX_TAB, settings);
    }
}
