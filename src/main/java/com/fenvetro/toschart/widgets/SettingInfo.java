/*
 * Defines a fixed catalog of chart settings, each pairing a string id with a display title, an
 * optional tooltip and a shortcut title. The enum constants take their display text from the
 * private Constants holder, whose strings are resolved through LocalizerHook.getString_u when the
 * holder is first read, which happens while the constants themselves are being built. Callers
 * reach a setting either by id through findById, a linear scan over all constants, or by chart
 * painting type through getChartTypeDependentInfo. That method reads an EnumMap filled in a static
 * block that runs only after every constant exists. The constructors chain so that an omitted
 * tooltip becomes null and an omitted shortcut title becomes a copy of the title.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.facade.StringConstants;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Constants are declared with two, three or four arguments; the constructor chain below fills in
 * what is left out. A two-argument constant has a null tooltip. Any constant without a fourth
 * argument has a shortcut title equal to its title. Constant order matters only to findById, which
 * scans in this order and returns the first id that matches.
 */
public enum SettingInfo {
    /**
     * The ids here are plain strings compared exactly by findById, so spelling, case and spacing
     * of each id must stay stable for lookups to keep matching.
     */
    GENERAL("General", Constants.GENERAL_TITLE),
    OPTIONS("Options", Constants.OPTIONS_TITLE),
    FUTURES("Futures", Constants.FUTURES_TITLE),
    FOREX("Forex", Constants.FOREX_TITLE),
    EQUITIES("Equities", Constants.EQUITIES_TITLE),
    BOOL_TABLE("BoolTable", Constants.BOOL_TABLE_TITLE),
    TIMEZONE("Time Zone", Constants.TIME_ZONE_TITLE),
    MAJOR_TIMEZONES("Major Time Zones", Constants.MAJOR_TIME_ZONES_TITLE),
    /**
     * The id carries a trailing space, and findById compares with equals, so findById("Use Log
     * Scale") without the space returns null; several other ids below also end in a space.
     */
    USE_LOG_SCALE("Use Log Scale ", Constants.USE_LOG_SCALE_TITLE, Constants.USE_LOG_SCALE_TOOLTIP),
    USE_CUSTOM_PRICE_INTERVAL("Use Custom Price Interval", Constants.CUSTOM_PRICE_INTERVAL_TITLE),
    SHOW_BUBBLES("Show High/Low Bubbles ", Constants.SHOW_HIGH_LOW_BUBBLES_TITLE),
    SHOW_LAST_PRICE_BUBBLE("Show Last Price Bubble ", Constants.SHOW_LAST_PRICE_BUBBLE_TITLE, Constants.SHOW_LAST_PRICE_BUBBLE_TOOLTIP),
    EXTEND_ORDER_PRICE_LEVEL("Extend Order/Alert Line to Left", Constants.EXTEND_ORDER_ALERT_TITLE),
    SHOW_SYMBOL_LOGO("Show Symbol Logo", Constants.SHOW_SYMBOL_LOGO_TITLE, Constants.SHOW_SYMBOL_LOGO_TOOLTIP),
    SHOW_TRADE_EXECUTION("Show trades", Constants.SHOW_TRADE_EXECUTION_TITLE, Constants.SHOW_TRADE_EXECUTION_TOOLTIP),
    SHOW_EXPIRATION_FRIDAY("Show Expiration Friday ", Constants.SHOW_EXPIRATION_FRIDAY_TITLE, Constants.SHOW_EXPIRATION_FRIDAY_TOOLTIP),
    SHOW_DAY_ROLLOVER_LINE("Show Rollover Line", Constants.SHOW_ROLLOVER_LINES_TITLE, Constants.SHOW_ROLLOVER_LINES_TOOLTIP),
    SHOW_YEAR_MARKING_LINE("Show Year Marking Line", Constants.SHOW_YEAR_MARKING_LINES_TITLE, Constants.SHOW_YEAR_MARKING_LINES_TOOLTIP),
    /**
     * The id text and the constant name differ here; lookups by id must use "Make Auto Zoom "
     * exactly, trailing space included, not a string built from the constant name.
     */
    KEEP_TIME_ZOOM("Make Auto Zoom ", Constants.KEEP_TIME_ZOOM_TITLE, Constants.KEEP_TIME_ZOOM_TOOLTIP),
    SHOW_GRID("Show grid", Constants.SHOW_GRID_TITLE, Constants.SHOW_GRID_TOOLTIP),
    SHOW_STUDIES("Show Studies ", Constants.SHOW_STUDIES_TITLE, Constants.SHOW_STUDIES_TOOLTIP),
    HIGHLIGHT_STUDIES("highlightStudies", Constants.HIGHLIGHT_STUDIES_TITLE, Constants.HIGHLIGHT_STUDIES_TOOLTIP),
    FIT_STUDIES_TO_SCREEN("Fit Studies to Screen", Constants.FIT_STUDIES_TITLE, Constants.FIT_STUDIES_TOOLTIP),
    FIT_ARROWS_TO_SCREEN("Fit Study Markers to Screen", Constants.FIT_STUDY_MARKERS_TITLE, Constants.FIT_STUDY_MARKERS_TOOLTIP),
    FIT_ORDERS_TO_SCREEN("Fit Orders", Constants.FIT_ORDERS_TITLE, Constants.FIT_ORDERS_TOOLTIP),
    FIT_ALERTS_TO_SCREEN("Fit Alerts", Constants.FIT_ALERTS_TITLE, Constants.FIT_ALERTS_TOOLTIP),
    FIT_HIGH_LOW_TO_SCREEN("Fit High/Low", Constants.FIT_HIGH_LOW_TITLE, Constants.FIT_HIGH_LOW_TOOLTIP),
    FIT_PATTERNS_TO_SCREEN("Fit patterns", Constants.FIT_PATTERNS_TITLE, Constants.FIT_PATTERNS_TOOLTIP),
    FIT_PREDICTED_RANGE_TO_SCREEN("Fit expected price ranges", Constants.FIT_PRICE_RANGES_TITLE, Constants.FIT_PRICE_RANGES_TITLE_TOOLTIP),
    CHART_SCALE("Chart scale", Constants.CHART_SCALE_TITLE),
    CROSS_TYPE("Cross type ", Constants.CURSOR_TYPE_TITLE),
    CROSS_COLOR("Cross color", Constants.CURSOR_COLOR_TITLE),
    CHART_TYPE("Chart type ", Constants.CHART_TYPE_TITLE),
    CHART_MODE("Chart mode", Constants.CHART_MODE_TITLE),
    SNAP_MODE("Snap drawings to", Constants.SNAP_MODE_TITLE),
    CROSSHAIR_SNAP_MODE("Snap crosshairs to", Constants.CROSSHAIR_SNAP_MODE_TITLE),
    EXPAND_CHART("Expand Chart", Constants.EXPAND_CHART_TITLE),
    ORDERS("Orders", Constants.SHOW_ORDERS_TITLE),
    ALERTS("Alerts", Constants.ALERTS_TITLE),
    TRADING_HOURS_ONLY("Show Trading Hours Only", Constants.SHOW_EXT_HOURS_TRADING_TITLE, Constants.SHOW_EXT_HOURS_TRADING_TOOLTIP),
    HIGHLIGHT_EXTENDED_HOURS("Highlight Extended Hours", Constants.HIGHLIGHT_EXT_TRADING_SESSION_TITLE, Constants.HIGHLIGHT_EXT_TRADING_SESSION_TOOLTIP),
    START_AGGREGATION_AT_MARKET_OPEN("startAtMarketOpen", Constants.START_AGGR_AT_MARKET_OPEN_TITLE, Constants.START_AGGR_AT_MARKET_OPEN_TOOLTIP),
    SHOW_VOLUME("Show Volume Subgraph", Constants.SHOW_VOLUME_SUBGRAPH_TITLE),
    ADJUST_FOR_CONTRACT_CHANGES("adjustForContractChanges", Constants.ADJUST_FOR_CONTRACT_CHANGES_TITLE, Constants.ADJUST_FOR_CONTRACT_CHANGES_TOOLTIP),
    SHOW_CONTRACT_CHANGE_EVENTS("showContractChangeEvents", Constants.SHOW_CONTRACT_CHANGES_TITLE, Constants.SHOW_CONTRACT_CHANGES_TOOLTIP),
    SHOW_OPEN_INTEREST("Show Open Interest", Constants.SHOW_OPEN_INTEREST_TITLE, Constants.SHOW_OPEN_INTEREST_TOOLTIP),
    SHOW_THEO_PRICE("Show Theo Price", Constants.SHOW_THEO_PRICE_TITLE, Constants.SHOW_THEO_PRICE_TOOLTIP),
    SHOW_CORPORATE_ACTIONS("Show Corporate Actions", Constants.SHOW_CORPORATE_ACTIONS_TITLE, Constants.SHOW_CORPORATE_ACTIONS_TOOLTIP),
    SHOW_CNBC_VIDEO("Show CNBC Video", Constants.SHOW_CNBC_VIDEO_TITLE, Constants.SHOW_CNBC_VIDEO_TOOLTIP),
    PERCENTAGE_VIEW("Percentage View", Constants.SHOW_PRICE_AS_PERCENTAGE_TITLE, Constants.SHOW_PRICE_AS_PERCENTAGE_TOOLTIP),
    PERCENTAGE_BUBBLES("Bubbles as Percentage", Constants.SHOW_BUBBLES_AS_PERCENTAGE_TITLE, Constants.SHOW_BUBBLES_AS_PERCENTAGE_TOOLTIP),
    /**
     * First constant using the four-argument constructor, so its shortcut title comes from its own
     * string rather than being copied from the title.
     */
    SYNCHRONIZE_CROSSHAIR("synchronizeCrosshair", Constants.SYNC_CROSSHAIRS_POSITION_TITLE, Constants.SYNC_CROSSHAIRS_POSITION_TOOLTIP, Constants.SYNC_CROSSHAIRS_POSITION_SHORTCUT),
    NOTIFY_OF_UNSAVED_DRAWINGS("notifyOfUnsavedDrawings", Constants.NOTIFY_OF_UNSAVED_DRAWINGS_TITLE),
    DATABOX_MODE("databoxMode", Constants.DATA_BOX_MODE_TITLE, Constants.DATA_BOX_MODE_TOOLTIP, Constants.DATA_BOX_MODE_SHORTCUT),
    HIDE_STATUS_STRING("hideStatusString", Constants.AUTOHIDE_STATUS_STRING_TITLE, Constants.AUTOHIDE_STATUS_STRING_TOOTLIP, Constants.AUTOHIDE_STATUS_STRING_SHORTCUT),
    MY_TOOLS_MODE("myToolsMode", Constants.MY_TOOLS_MODE_TITLE, Constants.MY_TOOLS_MODE_TOOLTIP, Constants.MY_TOOLS_MODE_SHORTCUT),
    FORMAT_SYMBOL_AND_VOLUME("Format Symbol and Volume", Constants.FORMAT_SYMBOL_AND_VOLUME_TITLE),
    SHOW_OPTIONS("Show Options", Constants.SHOW_OPTIONS_TITLE, Constants.SHOW_OPTIONS_TOOLTIP),
    QUANTITY_TABLE("QuantityTable", Constants.QUANTITY_TABLE_TITLE),
    EXPANSION("Expansion", Constants.EXPANSION_TITLE),
    SHOW_SHORT_CUT("Add Shortcut", Constants.ADD_SHORTCUT_TITLE),
    COLOR_VOLUME_AS_SYMBOL_TICKS("Color Volume As Symbol Ticks", Constants.COLOR_VOLUME_AS_TICKS_TITLE),
    SHOW_UPPER_SUBGRAPH("Show Price Subgraph", Constants.SHOW_PRICE_SUBGRAPH_TITLE),
    OVERLAPPED_VOLUME("Overlapped Volume", Constants.OVERLAP_VOLUME_TITLE, Constants.OVERLAP_VOLUME_TOOLTIP),
    /**
     * Passes an explicit null tooltip through the four-argument constructor, so the shortcut title
     * is the long phrase from STRIKES_QUANTITY_SHORTCUT while getTitle returns the short
     * STRIKES_QUANTITY_TITLE text.
     */
    STRIKE_QUANTITY("Limit Visible Options (Per Strike) To", Constants.STRIKES_QUANTITY_TITLE, null, Constants.STRIKES_QUANTITY_SHORTCUT),
    PRICE_TYPE("Price type", Constants.PRICE_TYPE_TITLE),
    BACKGROUND_COLOR("Background", Constants.BACKGROUND_TITLE),
    SYMBOL_UPTICK_COLOR("SymbolUptickColor", Constants.SYMBOL_UPTICK_COLOR_TITLE),
    SYMBOL_DOWNTICK_COLOR("SymbolDowntickColor", Constants.SYMBOL_DOWNTICK_COLOR_TITLE),
    KEEP_PRICE_ZOOM("Keep Price Zoom", Constants.KEEP_PRICE_ZOOM_TITLE, Constants.KEEP_PRICE_ZOOM_TOOLTIP),
    CORP_ACTION_AUTO_EXPAND("CorpActionAutoExpand", Constants.CORPORATE_ACTIONS_TITLE),
    OPTIONS_AUTO_EXPAND("OptionsAutoExpand", Constants.OPTIONS_AUTO_EXPAND_TITLE),
    STUDIES_AUTO_EXPAND("StudiesAutoExpand", Constants.STUDIES_AUTO_EXPAND_TITLE),
    UP_EXPANSION("up_expansion", Constants.UP_EXPANSION_TITLE, Constants.UP_EXPANSION_TOOLTIP),
    /**
     * Title is null, and because the three-argument constructor copies the title into the shortcut
     * title, getShortcutTitle also returns null here; only the tooltip is set. The same holds for
     * TOP_LIMIT and BOTTOM_LIMIT just below.
     */
    DOWN_EXPANSION("down_expansion", null, Constants.DOWN_EXPANSION_TOOLTIP),
    TOP_LIMIT("top_limit", null, Constants.TOP_LIMIT_TOOLTIP),
    BOTTOM_LIMIT("bottom_limit", null, Constants.BOTTOM_LIMIT_TOOLTIP),
    CUSTOM_INTERVAL("custom_interval", Constants.CUSTOM_INTERVAL_TITLE, Constants.CUSTOM_INTERVAL_TOOLTIP),
    TIME_FRAME("time_frame", Constants.TIME_FRAME_TITLE),
    RIGHT_EXPANSION("right_expansion", Constants.EXPANSION_AREA_TITLE, Constants.EXPANSTION_AREA_TOOLTIP),
    /**
     * Titles for this constant and the next three come from StringConstants, while their tooltips
     * still come from the local Constants holder.
     */
    CHART_PRICE_RANGE("price_range", StringConstants.PRICE_RANGE_LABEL, Constants.PRICE_RANGE_TOOLTIP),
    CHART_AGGREGATIION_TYPE("chart_aggregation_type", StringConstants.AGGREGATION_TYPE_LABEL, Constants.AGGREGATION_TYPE_TOOLTIP),
    CHART_AGGREGATION_PERIOD("chart_aggregation_period", StringConstants.AGGREGATION_PERIOD_LABEL, Constants.AGGREGATION_PERIOD_TOOLTIP),
    /**
     * Uses the three-argument constructor with an explicit null tooltip, so getTooltip returns
     * null and the shortcut title equals the StringConstants label.
     */
    CHART_TIME_PERIOD("chart_range", StringConstants.TIME_INTERVAL_LABEL, null),
    HIGHLIGHT_PHANTOM_RANGE_BARS("highlightPhantomRBars", Constants.MARK_PHANTOM_BARS_TITLE, Constants.MARK_PHANTOM_BARS_TOOLTIP),
    /**
     * This constant and the next two share SHOW_WICKS_TITLE as both title and shortcut title with
     * no tooltip; only their ids differ, which is what keeps them apart in findById and in the
     * chart-type map filled by the static block.
     */
    SHOW_WICKS_ON_CANDLE("showWicksCandle", Constants.SHOW_WICKS_TITLE, null, Constants.SHOW_WICKS_TITLE),
    SHOW_WICKS_ON_CANDLE_TREND("showWicksCandleTrend", Constants.SHOW_WICKS_TITLE, null, Constants.SHOW_WICKS_TITLE),
    SHOW_WICKS_ON_HEIKIN_ASHI("showWicksHeikinAshi", Constants.SHOW_WICKS_TITLE, null, Constants.SHOW_WICKS_TITLE),
    /**
     * Both first-digit constants share the same title and shortcut strings and differ only by id;
     * each is bound to its own chart painting type in the static block.
     */
    EMPHASIZE_FIRST_DIGIT_MP("emphasizeDigitMP", Constants.EMPHASIZE_FIRST_DIGIT_TITLE, null, Constants.EMPHASIZE_FIRST_DIGIT_SHORTCUT),
    EMPHASIZE_FIRST_DIGIT_MP_EXPANDED("emphasizeDigitMPExpanded", Constants.EMPHASIZE_FIRST_DIGIT_TITLE, null, Constants.EMPHASIZE_FIRST_DIGIT_SHORTCUT),
    SHOW_VOLUME_PROFILE_ON_MP("volume_mp_style", Constants.VOLUME_FOR_TITLE, Constants.SHOW_VOLUME_PROFILE_TOOLTIP),
    /**
     * Four-argument form again, so the shortcut title comes from DAILY_CLOSE_SHORTCUT rather than
     * being copied from DAILY_CLOSE_TITLE.
     */
    FUTURES_DAILY_CLOSE_PRICE("futures_daily_close_price", Constants.DAILY_CLOSE_TITLE, Constants.DAILY_CLOSE_TOOLTIP, Constants.DAILY_CLOSE_SHORTCUT),
    RANGE_TYPE("rangeType", StringConstants.PRICE_RANGE_TYPE_LABEL, Constants.RANGE_TYPE_TOOLTIP),
    ENABLE_LEFT_AXIS("enableLeftAxis", Constants.ENABLE_LEFT_AXIS_TITLE, Constants.ENABLE_LEFT_AXIS_TOOLTIP),
    SEASONALITY_STYLE("seasonalityStyle", Constants.SEASONALITY_PLOTS_TITLE, Constants.SEASONALITY_PLOTS_TOOLTIP, Constants.SEASONALITY_PLOTS_SHORTCUT),
    EQUIVOLUME_CLOSE_PRICE_LEVEL("closePriceLevel", Constants.CLOSE_PRICE_LEVEL_TITLE, Constants.CLOSE_PRICE_LEVEL_TOOLTIP, Constants.CLOSE_PRICE_LEVEL_TITLE_SHORTCUT),
    HIGHLIGHT_SEASONS("highlightSeasons", Constants.HIGHLIGHT_SEASONS_TITLE, Constants.HIGHLIGHT_SEASONS_TOOLTIP, Constants.HIGHLIGHT_SEASONS_SHORTCUT),
    HIGHLIGHT_EARNINGS("highlightEarnings", Constants.HIGHLIGHT_EARNINGS_TITLE, Constants.HIGHLIGHT_EARNINGS_TOOLTIP, Constants.HIGHLIGHT_EARNINGS_SHORTCUT),
    SHOW_LIKEFOLIO("Show Social Sentiment", Constants.SHOW_SOCIAL_SENTIMENT_TITLE),
    /**
     * The semicolon closes the constant list; everything after it (the holder class, fields,
     * constructors and the static map) is set up around these constants.
     */
    ADJUST_FOR_DIVIDENDS("adjustForDividends", Constants.ADJUST_FOR_DIVIDENDS_TITLE, Constants.ADJUST_FOR_DIVIDENDS_TOOLTIP);

    /**
     * Holds every display string used above as static finals assigned from method calls, so they
     * are not compile-time constants and reading one triggers this class's initialization. That
     * lets the enum constant arguments read them: static fields declared inside the enum itself
     * after the constants could not be read by those arguments.
     */
    private static class Constants {
        /**
         * Each string is fetched once, when this class initializes, by passing a key of the form
         * toschart.widgets.SettingInfo.Constants.<Name> together with an English text; the result
         * is fixed for the life of the class.
         */
        static final String GENERAL_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.GeneralTitle", "General");
        static final String OPTIONS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.OptionsTitle", "Options");
        static final String FUTURES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FuturesTitle", "Futures");
        static final String FOREX_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ForexTitle", "Forex");
        static final String EQUITIES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.EquitiesTitle", "Equities");
        static final String BOOL_TABLE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.BoolTableTitle", "BoolTable");
        static final String TIME_ZONE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.TimeZoneTitle", "Time Zone");
        static final String MAJOR_TIME_ZONES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.MajorTimeZonesTitle", "Major Time Zones");
        static final String USE_LOG_SCALE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.UseLogScaleTitle", "Use log scale ");
        static final String USE_LOG_SCALE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.UseLogScaleTooltip", "Switch price axis to logarithmic mode");
        static final String CUSTOM_PRICE_INTERVAL_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CustomPriceIntervalTitle", "Custom price interval");
        static final String SHOW_HIGH_LOW_BUBBLES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowHighLowBubblesTitle", "Show high/low bubbles ");
        static final String SHOW_LAST_PRICE_BUBBLE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowLastPriceBubbleTitle", "Show last price bubble ");
        static final String SHOW_LAST_PRICE_BUBBLE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowLastPriceBubbleTooltip", "Display last price bubble on price axis");
        static final String EXTEND_ORDER_ALERT_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ExtendOrderAlertTitle", "Extend order/alert lines to the left");
        static final String SHOW_SYMBOL_LOGO_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowSymbolLogoTitle", "Show Symbol Logo");
        static final String SHOW_SYMBOL_LOGO_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowSymbolLogoTooltip", "Show symbol logo on price subgraph");
        static final String SHOW_TRADE_EXECUTION_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowTradeExecutionTitle", "Show trades");
        static final String SHOW_TRADE_EXECUTION_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowTradeExecutionTooltip", "Show trade order history on the charts");
        static final String SHOW_EXPIRATION_FRIDAY_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowExpirationFridayTitle", "Show expiration Friday ");
        static final String SHOW_EXPIRATION_FRIDAY_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowExpirationFridayTooltip", "Mark expiration Fridays with vertical lines");
        static final String SHOW_ROLLOVER_LINES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowRolloverLinesTitle", "Show rollover lines");
        static final String SHOW_ROLLOVER_LINES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowRolloverLinesTooltip", "Mark rollovers with vertical lines");
        static final String SHOW_YEAR_MARKING_LINES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowYearMarkingLinesTitle", "Show year marking lines");
        static final String SHOW_YEAR_MARKING_LINES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowYearMarkingLinesTooltip", "Mark each year’s last bar with a vertical line");
        static final String KEEP_TIME_ZOOM_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.KeepTimeZoomTitle", "Keep time zoom");
        static final String KEEP_TIME_ZOOM_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.KeepTimeZoomTooltip", "Save currently represented time interval between timeframe/symbol switching");
        static final String SHOW_GRID_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowGridTitle", "Show grid");
        static final String SHOW_GRID_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowGridTooltip", "Show a coordinate grid");
        static final String SHOW_STUDIES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowStudiesTitle", "Show studies ");
        static final String SHOW_STUDIES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowStudiesTooltip", "Show all studies on chart");
        static final String HIGHLIGHT_STUDIES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightStudiesTitle", "Highlight studies on hover");
        static final String HIGHLIGHT_STUDIES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightStudiesTooltip", "Highlight studies on mouse hover");
        static final String FIT_STUDIES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitStudiesTitle", "Fit studies");
        static final String FIT_STUDIES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitStudiesTooltip", "Scale price axis to make all upper studies always visible");
        static final String FIT_STUDY_MARKERS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitStudyMarkersTitle", "Fit study markers");
        static final String FIT_STUDY_MARKERS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitStudyMarkersTooltip", "Scale price axis to make all study markers always visible");
        static final String FIT_ORDERS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitOrdersTitle", "Fit orders");
        static final String FIT_ALERTS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitAlertsTitle", "Fit alerts");
        static final String FIT_HIGH_LOW_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitHighLowTitle", "Fit high/low");
        static final String FIT_PATTERNS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitPatternsTitle", "Fit patterns");
        static final String FIT_ORDERS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitOrdersTooltip", "Scale price axis to make orders prices always visible");
        static final String FIT_ALERTS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitAlertsTooltip", "Scale price axis to make alert thresholds always visible");
        static final String FIT_HIGH_LOW_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitHighLowTooltip", "Scale price axis to fit chart’s highest and lowest price regardless of current zoom");
        static final String FIT_PATTERNS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitPatternsTooltip", "Scale price axis to make pattern lines always visible");
        /**
         * The title here reads "predicted" while the enum id for this setting says "expected"; the
         * id string is what findById matches, so the two need not agree.
         */
        static final String FIT_PRICE_RANGES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitPriceRangesTitle", "Fit predicted price ranges");
        static final String FIT_PRICE_RANGES_TITLE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FitPriceRangesTitleTooltip", "Scale price axis to make predicted price ranges always visible");
        static final String CHART_SCALE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ChartScaleTitle", "Chart scale");
        static final String CURSOR_TYPE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CursorTypeTitle", "Cursor type");
        static final String CROSSHAIR_SNAP_MODE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CrosshairSnapMode", "Snap crosshairs to");
        static final String CURSOR_COLOR_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CursorColorTitle", "Cursor Color");
        static final String CHART_TYPE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ChartTypeTitle", "Chart type");
        static final String CHART_MODE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ChartModeTitle", "Chart mode");
        static final String SNAP_MODE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SnapModeTitle", "Snap drawings to");
        static final String EXPAND_CHART_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ExpandChartTitle", "Expand Chart");
        static final String SHOW_ORDERS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowOrdersTitle", "Show orders");
        static final String ALERTS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AlertsTitle", "Alerts");
        static final String SHOW_EXT_HOURS_TRADING_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowExtHoursTradingTitle", "Show Extended-Hours Trading session");
        static final String SHOW_EXT_HOURS_TRADING_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowExtHoursTradingTooltip", "Show non-trading hours trade activity");
        static final String HIGHLIGHT_EXT_TRADING_SESSION_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightExtTradingSessionTitle", "Highlight Extended-Hours Trading session");
        static final String HIGHLIGHT_EXT_TRADING_SESSION_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightExtTradingSessionTooltip", "Highlight non-trading hours trade activity");
        static final String START_AGGR_AT_MARKET_OPEN_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.StartAggregationsAtMarketOpenTitle", "Start aggregations at market open");
        static final String START_AGGR_AT_MARKET_OPEN_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.StartAggregationsAtMarketOpenTooltip", "Start intraday aggregations at market open for charts with hidden extended session");
        static final String SHOW_VOLUME_SUBGRAPH_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowVolumeSubgraphTitle", "Show volume subgraph");
        static final String ADJUST_FOR_CONTRACT_CHANGES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AdjustForContractChangesTitle", "Adjust for contract changes");
        static final String SHOW_CONTRACT_CHANGES_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowContractChangesTitle", "Show contract change events");
        static final String SHOW_OPEN_INTEREST_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowOpenInterestTitle", "Show open interest");
        static final String SHOW_THEO_PRICE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowTheoPriceTitle", "Show theo price");
        static final String ADJUST_FOR_CONTRACT_CHANGES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AdjustForContractChangesTooltip", "Adjust price data for active contract change events on product chart");
        static final String SHOW_CONTRACT_CHANGES_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowContractChangesTooltip", "Show historical active contract change events on product chart");
        static final String SHOW_OPEN_INTEREST_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowOpenInterestTooltip", "Display 'open interest' plot on top of volume for daily periods");
        static final String SHOW_THEO_PRICE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowTheoPriceTooltip", "Add theoretical option price for current option");
        static final String SHOW_CORPORATE_ACTIONS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowCorporateActionsTitle", "Show corporate actions");
        static final String SHOW_CORPORATE_ACTIONS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowCorporateActionsTooltip", "Display icons of available corporate actions at corresponding dates");
        static final String SHOW_CNBC_VIDEO_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowCnbcVideoTitle", "Show CNBC video");
        static final String SHOW_CNBC_VIDEO_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowCnbcVideoTooltip", "Display icons of available CNBC news at time it was presented");
        static final String SHOW_PRICE_AS_PERCENTAGE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowPriceAsPercentageTitle", "Show price as percentage");
        static final String SHOW_PRICE_AS_PERCENTAGE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowPriceAsPercentageTooltip", "View all prices as percentage change from the zero level");
        static final String SHOW_BUBBLES_AS_PERCENTAGE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowBubblesAsPercentageTitle", "Show bubbles as percentage");
        static final String SHOW_BUBBLES_AS_PERCENTAGE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowBubblesAsPercentageTooltip", "View all bubble values as percentage change from the zero level");
        static final String SYNC_CROSSHAIRS_POSITION_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SyncCrosshairsPositionTitle", "Synchronize crosshairs position");
        static final String NOTIFY_OF_UNSAVED_DRAWINGS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.NotifyOfUnsavedDrawingsTitle", "Notify me of unsaved drawings");
        static final String SYNC_CROSSHAIRS_POSITION_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SyncCrosshairsPositionTooltip", "Synchronize the crosshairs position on all charts");
        /**
         * The shortcut strings in this holder have separate keys even where their English text
         * equals the matching title, so each can be given its own text under its own key without
         * touching the title.
         */
        static final String SYNC_CROSSHAIRS_POSITION_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SyncCrosshairsPositionShortcut", "Synchronize crosshairs position");
        static final String DATA_BOX_MODE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DataBoxModeTitle", "Data Box mode");
        static final String DATA_BOX_MODE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DataBoxModeTooltip", "Select Data Box mode on all charts");
        static final String DATA_BOX_MODE_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DataBoxModeShortcut", "Data Box mode");
        static final String AUTOHIDE_STATUS_STRING_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AutohideStatusStringTitle", "Autohide status string");
        static final String AUTOHIDE_STATUS_STRING_TOOTLIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AutohideStatusStringTootlip", "Autohide status string on all charts");
        static final String AUTOHIDE_STATUS_STRING_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AutohideStatusStringShortcut", "Autohide status string");
        static final String MY_TOOLS_MODE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.MyToolsModeTitle", "My Tools mode");
        static final String MY_TOOLS_MODE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.MyToolsModeTooltip", "Select My Tools representation mode on all charts");
        static final String MY_TOOLS_MODE_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.MyToolsModeShortcut", "My Tools mode");
        static final String FORMAT_SYMBOL_AND_VOLUME_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.FormatSymbolAndVolumeTitle", "Format Symbol and Volume");
        static final String SHOW_OPTIONS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowOptionsTitle", "Show options");
        static final String SHOW_OPTIONS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowOptionsTooltip", "Display currently listed options at their strike prices");
        static final String QUANTITY_TABLE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.QuantityTableTitle", "QuantityTable");
        static final String EXPANSION_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ExpansionTitle", "Expansion");
        static final String ADD_SHORTCUT_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AddShortcutTitle", "Add Shortcut");
        static final String COLOR_VOLUME_AS_TICKS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ColorVolumeAsTicksTitle", "Color volume as symbol ticks");
        static final String SHOW_PRICE_SUBGRAPH_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowPriceSubgraphTitle", "Show price subgraph");
        static final String OVERLAP_VOLUME_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.OverlapVolumeTitle", "Overlap volume");
        static final String OVERLAP_VOLUME_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.OverlapVolumeTooltip", "Show volume on price subgraph");
        /**
         * Short title text paired with the long shortcut phrase on the next line; STRIKE_QUANTITY
         * is the only constant that uses both.
         */
        static final String STRIKES_QUANTITY_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.StrikesQuantityTitle", "Strikes:");
        static final String STRIKES_QUANTITY_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.StrikesQuantityShortcut", "Limit Visible Options (Per Strike) To");
        static final String PRICE_TYPE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.PriceTypeTitle", "Price type");
        static final String BACKGROUND_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.BackgroundTitle", "Background");
        static final String SYMBOL_UPTICK_COLOR_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SymbolUptickColorTitle", "SymbolUptickColor");
        static final String SYMBOL_DOWNTICK_COLOR_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SymbolDowntickColorTitle", "SymbolDowntickColor");
        static final String KEEP_PRICE_ZOOM_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.KeepPriceZoomTitle", "Keep price zoom");
        static final String KEEP_PRICE_ZOOM_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.KeepPriceZoomTooltip", "Apply current price axis scale to each new chart instance");
        static final String CORPORATE_ACTIONS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CorporateActionsTitle", "Corporate actions");
        static final String OPTIONS_AUTO_EXPAND_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.OptionsAutoExpandTitle", "Options");
        static final String STUDIES_AUTO_EXPAND_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.StudiesAutoExpandTitle", "Studies");
        static final String UP_EXPANSION_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.UpExpansionTitle", "Up expansion");
        static final String UP_EXPANSION_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.UpExpansionTooltip", "Expand chart up");
        static final String DOWN_EXPANSION_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DownExpansionTooltip", "Expand chart down");
        static final String TOP_LIMIT_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.TopLimitTooltip", "Specify the upper limit of the price scale");
        static final String BOTTOM_LIMIT_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.BottomLimitTooltip", "Specify the lower limit of the price scale");
        static final String CUSTOM_INTERVAL_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CustomIntervalTitle", "Custom interval:");
        static final String CUSTOM_INTERVAL_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.CustomIntervalTooltip", "Define custom interval size for price axis");
        static final String TIME_FRAME_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.TimeFrameTitle", "Time Frame:");
        static final String EXPANSION_AREA_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ExpansionAreaTitle", "Expansion area:");
        static final String EXPANSTION_AREA_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ExpanstionAreaTooltip", "Expand chart to the right by a specified number of bars");
        /**
         * These tooltips belong to constants whose titles are taken from StringConstants, so only
         * the tooltip side of those settings is looked up here.
         */
        static final String PRICE_RANGE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.PriceRangeTooltip", "Set price interval for range bars aggregation");
        static final String AGGREGATION_TYPE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AggregationTypeTooltip", "Specify method of price data aggregation");
        static final String AGGREGATION_PERIOD_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AggregationPeriodTooltip", "Define period for completion of one bar");
        static final String MARK_PHANTOM_BARS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.MarkPhantomBarsTitle", "Mark phantom bars");
        static final String MARK_PHANTOM_BARS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.MarkPhantomBarsTooltip", "Mark range bars that fill price gaps");
        /**
         * Read by three enum constants as both title and shortcut title; changing this text
         * changes all three wick settings at once.
         */
        static final String SHOW_WICKS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowWicksTitle", "Show wicks");
        /**
         * Shared by both first-digit constants as their title.
         */
        static final String EMPHASIZE_FIRST_DIGIT_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.EmphasizeFirstDigitTitle", "Emphasize first digit");
        static final String EMPHASIZE_FIRST_DIGIT_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.EmphasizeFirstDigitShortcut", "Emphasize first digit");
        static final String VOLUME_FOR_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.VolumeForTitle", "Volume for");
        static final String SHOW_VOLUME_PROFILE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowVolumeProfileTooltip", "On which Monkey Profile Volume Profile should be displayed ");
        static final String DAILY_CLOSE_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DailyCloseTitle", "Daily Close");
        static final String DAILY_CLOSE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DailyCloseTooltip", "Select close price for daily bars");
        static final String DAILY_CLOSE_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.DailyCloseShortcut", "Daily Close");
        static final String RANGE_TYPE_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.RangeTypeTooltip", "Choose mode of range aggregation");
        static final String ENABLE_LEFT_AXIS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.EnableLeftAxisTitle", "Enable left axis");
        static final String ENABLE_LEFT_AXIS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.EnableLeftAxisTooltip", "Display an additional independent Y-axis on the left");
        static final String SEASONALITY_PLOTS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SeasonalityPlotsTitle", "Seasonality plots");
        static final String SEASONALITY_PLOTS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SeasonalityPlotsTooltip", "Select plots to be displayed");
        static final String SEASONALITY_PLOTS_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.SeasonalityPlotsShortcut", "Seasonality plots");
        static final String CLOSE_PRICE_LEVEL_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ClosePriceLevelTitle", "Close price level");
        static final String CLOSE_PRICE_LEVEL_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ClosePriceLevelTooltip", "Indicate close price in boxes");
        static final String CLOSE_PRICE_LEVEL_TITLE_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ClosePriceLevelTitleShortcut", "Close price level");
        static final String HIGHLIGHT_SEASONS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightSeasonsTitle", "Highlight seasons");
        static final String HIGHLIGHT_SEASONS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightSeasonsTooltip", "Highlight seasons");
        static final String HIGHLIGHT_SEASONS_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightSeasonsShortcut", "Highlight seasons");
        static final String HIGHLIGHT_EARNINGS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightEarningsTitle", "Highlight earnings");
        static final String HIGHLIGHT_EARNINGS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightEarningsTooltip", "Highlight earnings");
        static final String HIGHLIGHT_EARNINGS_SHORTCUT = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.HighlightEarningsShortcut", "Highlight earnings");
        static final String SHOW_SOCIAL_SENTIMENT_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.ShowSocialSentimentTitle", "Show Social Sentiment");
        static final String ADJUST_FOR_DIVIDENDS_TITLE = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AdjustForDividendsTitle", "Adjust for dividends");
        static final String ADJUST_FOR_DIVIDENDS_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.SettingInfo.Constants.AdjustForDividendsTooltip", "Adjust price data for dividend events");
    }

    /**
     * Lookup key matched by findById; never null for the constants declared here, since every
     * constant passes a string literal.
     */
    private final String id;
    /**
     * Null for every constant built through the two-argument constructor and for those that pass
     * null explicitly, so readers of getTooltip must handle null.
     */
    private final String tooltip;
    /**
     * Null for DOWN_EXPANSION, TOP_LIMIT and BOTTOM_LIMIT, which pass null as their title.
     */
    private final String title;
    /**
     * Equals title unless the four-argument constructor supplied a separate value; it therefore
     * inherits a null title as well.
     */
    private final String shortcutTitle;


    /**
     * Title-only form: delegates with a null tooltip, which in turn makes the shortcut title equal
     * to the title. For example SHOW_VOLUME ends with title SHOW_VOLUME_SUBGRAPH_TITLE, tooltip
     * null, shortcut SHOW_VOLUME_SUBGRAPH_TITLE.
     */
    SettingInfo(@NonNls String id, String title) {
        this(id, title, null);
    }

    /**
     * Copies the title into the shortcut slot, so a null title yields a null shortcut title; for
     * instance SHOW_GRID gets SHOW_GRID_TITLE as both title and shortcut.
     */
    SettingInfo(@NonNls String id, String title, String tooltip) {
        this(id, title, tooltip, title);
    }

    /**
     * The only constructor that assigns fields; both shorter forms end here. No argument is
     * checked, so nulls passed by constants are stored as they are.
     */
    SettingInfo(@NonNls String id, String title, String tooltip, String shortcutTitle) {
        this.id = id;
        this.tooltip = tooltip;
        this.title = title;
        this.shortcutTitle = shortcutTitle;
    }

    /**
     * Returns the raw id, including any trailing space it was declared with.
     */
    public String getId() {
        return id;
    }

    /**
     * May differ from getTitle only for four-argument constants; otherwise it returns the same
     * string, and null whenever the title is null.
     */
    public String getShortcutTitle() {
        return shortcutTitle;
    }

    /**
     * Can return null for the three constants declared with a null title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns null for any constant that did not supply a tooltip.
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Returns the first constant whose id equals the argument, or null when none does, including
     * when the argument is null, since equals(null) is false on a non-null id.
     */
    public static SettingInfo findById(String settingId) {
        // values() hands back a fresh copy of the constant array on each call, so every lookup
        // allocates and walks the whole list in declaration order; cost grows with the number of
        // constants.
        for (SettingInfo info : values()) {
            // Case- and space-sensitive: "Show grid" matches SHOW_GRID, while "show grid" or "Show
            // grid " returns nothing.
            if (info.id.equals(settingId)) {
                return info;
            }
        }
        // Callers must check for null; an unknown id is reported only through this return value,
        // never by an exception.
        return null;
    }

    /**
     * Maps a chart painting type to the one setting whose meaning depends on that type; assigned
     * in the static block below and never modified afterwards within this file.
     */
    private static final Map<ChartPaintingType, SettingInfo> CHART_TYPE_DEPENDENT_INFOS;

    static {
        // This block runs after all enum constants are constructed because it follows them in the
        // class body, so the constants put into the map are never null.
        CHART_TYPE_DEPENDENT_INFOS = new EnumMap<>(ChartPaintingType.class);
        // The three candle-style types each get their own wick setting so the option can be stored
        // separately per chart type.
        CHART_TYPE_DEPENDENT_INFOS.put(ChartPaintingType.CANDLE, SHOW_WICKS_ON_CANDLE);
        CHART_TYPE_DEPENDENT_INFOS.put(ChartPaintingType.CANDLE_TREND, SHOW_WICKS_ON_CANDLE_TREND);
        CHART_TYPE_DEPENDENT_INFOS.put(ChartPaintingType.HEIKIN_ASHI, SHOW_WICKS_ON_HEIKIN_ASHI);
        // The two profile types map to the two first-digit constants, which share display text but
        // keep separate ids.
        CHART_TYPE_DEPENDENT_INFOS.put(ChartPaintingType.MONKEY_PROFILE, EMPHASIZE_FIRST_DIGIT_MP);
        CHART_TYPE_DEPENDENT_INFOS.put(ChartPaintingType.EXPANDED_MONKEY_PROFILE, EMPHASIZE_FIRST_DIGIT_MP_EXPANDED);
    }

    /**
     * Only the five chart types put into the map return a setting; any other type, and a null
     * argument, return null because EnumMap.get yields null for keys it does not hold.
     */
    @Nullable
    public static SettingInfo getChartTypeDependentInfo(ChartPaintingType chartType) {
        // Direct map lookup with no fallback; adding a type-dependent setting requires both a new
        // constant and a put in the static block.
        return CHART_TYPE_DEPENDENT_INFOS.get(chartType);
    }
}
