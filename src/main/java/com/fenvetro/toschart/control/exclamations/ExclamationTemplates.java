/*
 * Produces the text of built-in chart warnings from a fixed table of templates keyed by message
 * type. Each template constant is computed once during class initialization by calling
 * LocalizerHook.getString_u with a key and English text. The static block at the end then
 * registers each constant in an EnumMap under its message type. Callers pass a message type and
 * name/value pairs to createMessage. It looks up the template, throwing IllegalArgumentException
 * when no template is registered for that type, and substitutes each placeholder by literal text
 * replacement. All state is static, and only class initialization writes to it.
 */
package com.fenvetro.toschart.control.exclamations;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.util.Pair;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Static-only holder of warning templates: the string constants below are the template texts,
 * TEMPLATES maps message types to them, and createMessage is the only public way to get a
 * filled-in message (FIXED_TIME_INTERVAL is also readable directly).
 */
public class ExclamationTemplates {
    /**
     * One template per message type, filled only by addTemplate calls in the static block. Being
     * an EnumMap, it rejects null keys on put, and containsKey(null) simply returns false.
     */
    private static final Map<BuiltinExplanationMessage.MessageType, String> TEMPLATES =
            new EnumMap<BuiltinExplanationMessage.MessageType, String>(BuiltinExplanationMessage.MessageType.class);

    /**
     * Not localized, unlike the templates below. It is the only text here passed through
     * String.format, where %s receives the message type. The %NAME% tokens in the other templates
     * are never given to String.format, so their percent signs are plain text.
     */
    @NonNls
    private static final String UNEXPECTED_MESSAGE_TYPE_TEMPLATE =
        "Unexpected message type: %s. There is no template for it.";

    /**
     * Tokens such as %STUDY_NAME% are only filled when a caller passes an
     * ExclamationTemplateVariable whose getName() equals the token text exactly. An unmatched
     * token stays in the returned message as written.
     */
    private static final String STUDY_CANT_USE_LEFT_AXIS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.StudyCantUseLeftAxis",
            "%STUDY_NAME% study cannot use the left axis. You need to enable left axis in the Chart Settings dialog in order to see it.");
    private static final String LOG_SCALE_ON_NEGATIVE_VALUES = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LogScaleOnNegativeValues",
            "Chart cannot be switched to the logarithmic mode as there are negative values on price axis.");
    private static final String MULTIPLE_BACKGROUND_COLOR = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.MultipleBackgroundColor",
            "Multiple studies are trying to manipulate background color.");
    private static final String PRICE_BAR_COLOR_CONFLICT = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PriceBarcOLORcONFLICT",
            "Multiple studies are trying to manipulate color of the same price bar.");
    private static final String UNABLE_TO_HIDE_THE_BASE_SUBGRAPH = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.UnableToHideTheBaseSubgraph",
            "Unable to hide the base subgraph. At least one subgraph should be visible.");
    /**
     * This one and the next two share the %PRICE_TYPE_NAME% token, so one variable/value pair can
     * fill any of the three.
     */
    private static final String PRICE_TYPE_NO_DATA_FOR_TICK_OR_DAILY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PriceTypeNoDataForTickOrDaily",
            "%PRICE_TYPE_NAME% data is only available on intraday time aggregation periods. Last price data is displayed instead.");
    private static final String PRICE_TYPE_NO_DATA_FOR_BIG_INTRADAY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PriceTypeNoDataForBigIntraday",
            "%PRICE_TYPE_NAME% data is available only for 15 days.");
    private static final String PRICE_NOT_SUPPORT_DIVIDEND_ADJUSTMENT = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PriceNotSupportDividendAdjustment",
            "%PRICE_TYPE_NAME% data cannot be adjusted for dividend events");
    private static final String START_AGGREGATION_TIME_DIFFERS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.StartAggregationTimeDiffers",
            "Charts with aggregation starting at market open are only available for composite symbols with the same time " +
                    "of session opening.");
    private static final String PROFILES_VOLUME_UNAVAILABLE = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ProfilesVolumeUnavailable",
            "Volume profiles cannot be displayed due to absence of volume data for some of them.");
    private static final String VOLUME_ZERO = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.VolumeZero",
            "Volume is hidden as some bars in it are equal to zero.");
    private static final String VOLUME_OVERLAPPED = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.VolumeOverlapped",
            "Due to lack of space on screen, volume is displayed on the main subgraph. " +
                    "To view the volume on a separate subgraph, increase the chart's height.");
    /**
     * Three tokens. For example, pairs mapping %STUDY_NAME% to "MACD", %MAX_DEPTH% to "26" and
     * %BARS_NUMBER% to "20" yield "MACD study requires data for at least 26 bars to be computed,
     * but only 20 are available. ..."
     */
    private static final String NOT_ENOUGH_DATA_FOR_STUDY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.NotEnoughDataForStudy",
            "%STUDY_NAME% study requires data for at least %MAX_DEPTH% bars to be computed, " +
                    "but only %BARS_NUMBER% are available. To view the study, try changing its input parameters.");
    private static final String NOT_ENOUGH_DATA_FOR_WHOLE_STUDY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.NotEnoughDataForWholeStudy",
            "Not enough data is available to view the rest of the study %STUDY_NAME%. " +
                    "To extend study calculation for more bars, try changing its input parameters.");
    /**
     * %UNFITTED_STUDIES_AMOUNT% appears twice. String.replace substitutes every occurrence, so a
     * single pair with value "3" fills both places.
     */
    private static final String LOWER_STUDY_HIDDEN = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LowerStudyHidden",
            "Some of the lower studies (%UNFITTED_STUDIES_AMOUNT%) are not shown due to lack of space for study subgraphs. " +
                    "In order to view them, increase chart's height or delete/hide at least %UNFITTED_STUDIES_AMOUNT% lower studies.");
    private static final String PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PeriodMarkHiddenForWeekOrMonth",
            "Expiration Friday is not shown for aggregation periods greater than or equal to 1 week.");
    /**
     * %MARK_NAME% also appears twice and is filled in both places by one replacement pair.
     */
    private static final String NOT_ENOUTH_PLACE_FOR_PERIOD_MARK = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.NotEnouthPlaceForPeriodMark",
            "There is not enough space on the main subgraph to display %MARK_NAME%. In order to display %MARK_NAME%, increase the chart's width.");
    /**
     * Needs two values, the count of old drawings and the day threshold. Either may be omitted,
     * and its token then stays in the text unchanged.
     */
    private static final String TOO_MANY_DRAWINGS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.TooManyDrawings",
            "There are %OLD_DRAWINGS_AMOUNT% drawings on chart that are older than %NUMBER_OF_DAYS% days. " +
            "Application may become slow or unresponsive if there are too many drawings on chart.");

    private static final String EXPANSION_IS_LESS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ExpansionIsLess",
            "The manual right expansion is less than required. Expansion of %SMART_EXPANSION% bars is currently used instead.");
    private static final String SYMBOL_PLOT_IS_HIDDEN = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.SymbolPlotIsHidden",
            "%STUDY_NAME% hides the price plot.");
    private static final String CHART_TYPE_CHANGED_BY_RENKO = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ChartTypeChangedByRenko",
            "The %CHART_TYPE% chart type cannot be applied to Renko Bars.");
    private static final String CHART_TYPE_CHANGED_BY_STUDY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ChartTypeChangedByStudy",
            "%STUDY_NAME% changes the chart type.");
    private static final String MULTIPLE_CHART_TYPE_CHANGES = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.MultipleChartTypeChanges",
            "Multiple studies are trying to manipulate chart type.");

    private static final String DRAWINGS_HIDDEN_FOR_MONKEY_BARS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.DrawingsHiddenForMonkeyBars",
            "Some of the drawings are hidden. Only Price Level and Fibonacci Retracements are allowed on Monkey Bars.");
    private static final String DRAWINGS_HIDDEN_FOR_SEASONALITY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.DrawingsHiddenForSeasonality",
            "Some of the drawings were hidden. Regression, Cycle Brackets, and some Fibonacci drawings are not supported on Seasonality chart.");
    private static final String CONTRACT_CHANGE_BIG_TIME_FRAME = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ContractChangeBigTimeFrame",
            "Contract Change events cannot be shown for aggregation periods greater than 1 day.");
    private static final String CONTRACT_ADJUSTING_FOR_TIMEFRAME = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ContractAdjustingForTimeframe",
            "Adjust for Contract Changes cannot be applied to chart with aggregation period greater than 1 day.");
    private static final String STUDY_MARKERS_FIT_NOT_APPLIED = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.StudyMarkersFitNotApplied",
            "Due to lack of space on some subgraphs, Fit Study Markers setting was not applied.");
    private static final String PDC_HIDE_DELTA_ON_MULTIPLE_INSTRUMENTS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PdcHideDeltaOnMultipleInstruments",
            "Delta cannot be shown for multiple instruments.");
    private static final String PDC_HIDE_DELTA_ON_FIXED_X_AXIS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PdcHideDeltaOnFixedXAxis",
            "Delta cannot be shown when the time axis is locked.");
    private static final String FLOATING_DATABOX_WO_VERTICAL_CROSS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.FloatingDataboxWoVerticalCross",
            "Floating Data Box cannot be shown when the vertical line is disabled in crosshairs.");

    private static final String STUDIES_HIDDEN_FOR_MONKEY_BARS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.StudiesHiddenForMonkeyBars",
            "Studies are not displayed on Monkey Bars charts.");
    private static final String STUDIES_HIDDEN_FOR_SEASONALITY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.StudiesHiddenForSeasonality",
            "Studies are not displayed on Seasonality charts.");

    /**
     * %STUDIES_NAMES% is a single token, so several study names must already be joined into one
     * string by the caller.
     */
    private static final String RANGE_BARS_SECONDARY_SUBSCR = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.RangeBarsSecondarySubscr",
            "%STUDIES_NAMES%: Secondary subscriptions are not allowed on range charts.");
    private static final String PATTERNS_ARE_UNSUPPORTED = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PatternsAreUnsupported",
            "Classic and Fibonacci pattern search is not available for current chart type or aggregation type. " +
                    "Use a time chart with unmodified price: Bar, Candle, Area, Line, Candle Trend.");
    private static final String PATTERNS_NO_EXTENDED_TRADING_SESSION = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.PatternsNoExtendedTradingSessions",
            "Extended-Hours Trading session is currently disabled. This may affect the display of patterns on the chart.");

    private static final String LIKEFOLIO_HIDDEN_FOR_MONKEY_BARS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LikefolioHiddenForMonkeyBars",
            "Social Sentiment data is unavailable on Monkey Bars charts.");
    private static final String LIKEFOLIO_HIDDEN_FOR_SEASONALITY = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LikefolioHiddenForSeasonality",
            "Social Sentiment data is unavailable on Seasonality charts.");
    private static final String LIKEFOLIO_HIDDEN_FOR_TICK_OR_RANGE = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LikefolioHiddenForTickOrRange",
            "Social Sentiment data is unavailable on charts with tick or range aggregation.");
    private static final String LIKEFOLIO_NO_DATA_FOR_SELECTED_SYMBOL = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LikefolioNoDataForSelectedSymbol",
            "Social Sentiment data is unavailable for %SYMBOL_NAME%.");
    private static final String LIKEFOLIO_SUPPORTED_PERIODS = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.LikefolioSupportedPeriods",
            "Social Sentiment is only supported on daily and hourly charts.");

    private static final String SEASONALITY_NO_OHLC_SNAPPING = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.SeasonalityNoOhlcSnapping",
            "OHLC snapping is not supported on Seasonality chart.");


    /**
     * Public, unlike the other templates, so other code can read the raw text with %FROM_DATE% and
     * %TO_DATE% still unsubstituted. It is also registered in TEMPLATES for use through
     * createMessage.
     */
    public static final String FIXED_TIME_INTERVAL = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.FixedTimeInterval",
            "Chart data is only shown for the interval from %FROM_DATE% to %TO_DATE% based on your time frame settings.");
    private static final String DESCRIBER_NOT_ENOUGH_SPACE = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.DescriberNotEnoughRoom",
            "There is not enough space to display Chart Describer. To view Chart Describer, increase chart size.");

    /**
     * This one and the next take %SYMBOL_NAME%, the same token used by the symbol-specific social
     * sentiment template above.
     */
    private static final String SYMBOL_NO_EXT_TRADING_HOURS_HIGHLIGHT = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.NoExtendedHoursHighlightForSymbol",
            "Cannot highlight Extended-Hours Trading session for %SYMBOL_NAME%");
    private static final String SYMBOL_EXT_SESSION_CANNOT_BE_DISABLED = LocalizerHook.getString_u("toschart.control.exclamations.ExclamationTemplates.ExtendedHoursCannotBeDisabledForSymbol",
            "Cannot disable Extended-Hours Trading session for %SYMBOL_NAME%");

    /**
     * Prevents instantiation; every member is static.
     */
    private ExclamationTemplates() {}

    /**
     * Registers or replaces the template for a type. A second call with the same type overwrites
     * the first, so the last registration in the static block wins. A null type makes EnumMap.put
     * throw NullPointerException.
     */
    private static void addTemplate(BuiltinExplanationMessage.MessageType messageType, String template) {
        TEMPLATES.put(messageType, template);
    }

    /**
     * Returns the raw registered template for a type, with no substitution. An unregistered type,
     * including null, fails with IllegalArgumentException instead of returning null. This lets
     * createMessage assume a template exists.
     */
    private static String getTemplate(BuiltinExplanationMessage.MessageType messageType)
            throws IllegalArgumentException
    {
        // containsKey is checked instead of testing get for null, so an unregistered type is
        // reported by name. A null type reaches this branch, because EnumMap.containsKey(null) is
        // false.
        if (!TEMPLATES.containsKey(messageType)) {
            // %s formats the type with String.valueOf, so a null type produces "Unexpected message
            // type: null. There is no template for it."
            String message = String.format(UNEXPECTED_MESSAGE_TYPE_TEMPLATE, messageType);
            throw new IllegalArgumentException(message);
        }
        return TEMPLATES.get(messageType);
    }

    @SafeVarargs
    public static String createMessage(BuiltinExplanationMessage.MessageType messageType,
            Pair<ExclamationTemplateVariable, String>... replacements) throws IllegalArgumentException
    {
        String message = getTemplate(messageType);
        // Replacements are applied in order, each on the result of the previous one. So if a value
        // itself contains a token, such as "%MARK_NAME%", a later pair for that token also
        // rewrites it. A pair whose token is not in the template changes nothing.
        for (Pair<ExclamationTemplateVariable, String> replacement : replacements) {
            // String.replace is literal and not regex-based, so characters like $ or \ in a value
            // are copied as-is, and every occurrence of the token is replaced. A null value, or a
            // variable whose getName() returns null, makes replace throw NullPointerException.
            message = message.replace(replacement.getFirst().getName(), replacement.getSecond());
        }
        return message;
    }

    static {
        // The static block is textually after every template constant, and Java runs field
        // initializers and static blocks in source order. So each constant already holds its text
        // when it is registered here. If the block were moved above the constants, null values
        // would be stored and createMessage would fail on them. Any message type not listed in
        // this block makes createMessage throw IllegalArgumentException.
        addTemplate(BuiltinExplanationMessage.MessageType.ENABLE_LEFT_AXIS, STUDY_CANT_USE_LEFT_AXIS);
        addTemplate(BuiltinExplanationMessage.MessageType.LOG_SCALE_ON_NEGATIVE_VALUES, LOG_SCALE_ON_NEGATIVE_VALUES);
        addTemplate(BuiltinExplanationMessage.MessageType.MULTIPLE_BACKGROUND_COLOR, MULTIPLE_BACKGROUND_COLOR);
        addTemplate(BuiltinExplanationMessage.MessageType.MULTIPLE_PRICE_BAR_COLOR, PRICE_BAR_COLOR_CONFLICT);
        addTemplate(BuiltinExplanationMessage.MessageType.UNABLE_TO_HIDE_BASE_SUBGRAPH, UNABLE_TO_HIDE_THE_BASE_SUBGRAPH);
        addTemplate(BuiltinExplanationMessage.MessageType.PRICE_TYPE_NO_DATA_FOR_TICK_OR_DAILY, PRICE_TYPE_NO_DATA_FOR_TICK_OR_DAILY);
        addTemplate(BuiltinExplanationMessage.MessageType.PRICE_TYPE_NO_DATA_FOR_BIG_INTRADAY, PRICE_TYPE_NO_DATA_FOR_BIG_INTRADAY);
        addTemplate(BuiltinExplanationMessage.MessageType.PRICE_NOT_SUPPORT_DIVIDEND_ADJUSTMENT, PRICE_NOT_SUPPORT_DIVIDEND_ADJUSTMENT);
        addTemplate(BuiltinExplanationMessage.MessageType.START_AGGREGATION_TIME_DIFFERS, START_AGGREGATION_TIME_DIFFERS);
        addTemplate(BuiltinExplanationMessage.MessageType.PROFILES_VOLUME_UNAVAILABLE, PROFILES_VOLUME_UNAVAILABLE);
        addTemplate(BuiltinExplanationMessage.MessageType.VOLUME_ZERO, VOLUME_ZERO);
        addTemplate(BuiltinExplanationMessage.MessageType.VOLUME_OVERLAPPED, VOLUME_OVERLAPPED);
        addTemplate(BuiltinExplanationMessage.MessageType.NOT_ENOUGH_DATA_FOR_STUDY, NOT_ENOUGH_DATA_FOR_STUDY);
        addTemplate(BuiltinExplanationMessage.MessageType.NOT_ENOUGH_DATA_FOR_WHOLE_STUDY, NOT_ENOUGH_DATA_FOR_WHOLE_STUDY);
        addTemplate(BuiltinExplanationMessage.MessageType.LOWER_STUDY_HIDDEN, LOWER_STUDY_HIDDEN);
        addTemplate(BuiltinExplanationMessage.MessageType.PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH, PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH);
        addTemplate(BuiltinExplanationMessage.MessageType.NOT_ENOUGH_PLACE_FOR_PERIOD_MARK, NOT_ENOUTH_PLACE_FOR_PERIOD_MARK);
        addTemplate(BuiltinExplanationMessage.MessageType.TOO_MANY_DRAWINGS, TOO_MANY_DRAWINGS);
        // Message type names and constant names do not always match (EXPANSION maps to
        // EXPANSION_IS_LESS, ENABLE_LEFT_AXIS to STUDY_CANT_USE_LEFT_AXIS). Each line here is the
        // only binding between the two.
        addTemplate(BuiltinExplanationMessage.MessageType.EXPANSION, EXPANSION_IS_LESS);
        addTemplate(BuiltinExplanationMessage.MessageType.SYMBOL_PLOT_IS_HIDDEN, SYMBOL_PLOT_IS_HIDDEN);
        addTemplate(BuiltinExplanationMessage.MessageType.CHART_TYPE_CHANGED_BY_RENKO, CHART_TYPE_CHANGED_BY_RENKO);
        addTemplate(BuiltinExplanationMessage.MessageType.CHART_TYPE_CHANGED_BY_STUDY, CHART_TYPE_CHANGED_BY_STUDY);
        addTemplate(BuiltinExplanationMessage.MessageType.MULTIPLE_CHART_TYPE_CHANGERS, MULTIPLE_CHART_TYPE_CHANGES);
        addTemplate(BuiltinExplanationMessage.MessageType.DRAWINGS_HIDDEN_FOR_MONKEY_BARS, DRAWINGS_HIDDEN_FOR_MONKEY_BARS);
        addTemplate(BuiltinExplanationMessage.MessageType.DRAWINGS_HIDDEN_FOR_SEASONALITY, DRAWINGS_HIDDEN_FOR_SEASONALITY);
        addTemplate(BuiltinExplanationMessage.MessageType.CONTRACT_CHANGE_BIG_TIME_FRAME, CONTRACT_CHANGE_BIG_TIME_FRAME);
        addTemplate(BuiltinExplanationMessage.MessageType.CONTRACT_ADJUSTING_FOR_TIMEFRAME, CONTRACT_ADJUSTING_FOR_TIMEFRAME);
        addTemplate(BuiltinExplanationMessage.MessageType.STUDY_MARKERS_FIT_NOT_APPLIED, STUDY_MARKERS_FIT_NOT_APPLIED);
        // This line and the next register the two delta-hiding texts under their own types.
        // Swapping the constants would silently show the wrong explanation, because nothing checks
        // that text and type correspond.
        addTemplate(BuiltinExplanationMessage.MessageType.PDC_HIDE_DELTA_ON_MULTI_INSTRUMENTS, PDC_HIDE_DELTA_ON_MULTIPLE_INSTRUMENTS);
        addTemplate(BuiltinExplanationMessage.MessageType.PDC_HIDE_DELTA_ON_FIXED_X_AXIS, PDC_HIDE_DELTA_ON_FIXED_X_AXIS);
        addTemplate(BuiltinExplanationMessage.MessageType.FLOATING_DATA_BOX_WO_VERTICAL_CROSS, FLOATING_DATABOX_WO_VERTICAL_CROSS);
        addTemplate(BuiltinExplanationMessage.MessageType.STUDIES_HIDDEN_FOR_MONKEY_BARS, STUDIES_HIDDEN_FOR_MONKEY_BARS);
        addTemplate(BuiltinExplanationMessage.MessageType.STUDIES_HIDDEN_FOR_SEASONALITY, STUDIES_HIDDEN_FOR_SEASONALITY);
        addTemplate(BuiltinExplanationMessage.MessageType.RANGE_BARS_SECONDARY_SUBSCR, RANGE_BARS_SECONDARY_SUBSCR);
        addTemplate(BuiltinExplanationMessage.MessageType.PATTENS_FOR_UNSUPPORTED, PATTERNS_ARE_UNSUPPORTED);
        addTemplate(BuiltinExplanationMessage.MessageType.PATTERNS_EXTENDED_SESSION_DISABLED, PATTERNS_NO_EXTENDED_TRADING_SESSION);
        // Five social sentiment texts are registered under LIKEFOLIO_* types. Only
        // LIKEFOLIO_UNAVAILABLE_FOR_SYMBOL needs a replacement (%SYMBOL_NAME%). The others are
        // returned exactly as registered.
        addTemplate(BuiltinExplanationMessage.MessageType.LIKEFOLIO_HIDDEN_FOR_MONKEY_BARS, LIKEFOLIO_HIDDEN_FOR_MONKEY_BARS);
        addTemplate(BuiltinExplanationMessage.MessageType.LIKEFOLIO_HIDDEN_FOR_SEASONALITY, LIKEFOLIO_HIDDEN_FOR_SEASONALITY);
        addTemplate(BuiltinExplanationMessage.MessageType.LIKEFOLIO_HIDDEN_FOR_TICK_OR_RANGE, LIKEFOLIO_HIDDEN_FOR_TICK_OR_RANGE);
        addTemplate(BuiltinExplanationMessage.MessageType.LIKEFOLIO_UNAVAILABLE_FOR_SYMBOL, LIKEFOLIO_NO_DATA_FOR_SELECTED_SYMBOL);
        addTemplate(BuiltinExplanationMessage.MessageType.LIKEFOLIO_SUPPORTED_DAILY_AND_HOURLY, LIKEFOLIO_SUPPORTED_PERIODS);

        addTemplate(BuiltinExplanationMessage.MessageType.SEASONALITY_NO_OHLC_SNAPPING, SEASONALITY_NO_OHLC_SNAPPING);
        // The same public constant that outside code may read directly is registered here.
        // createMessage for FIXED_TIME_INTERVAL therefore returns that text with the caller's
        // %FROM_DATE% and %TO_DATE% values substituted.
        addTemplate(BuiltinExplanationMessage.MessageType.FIXED_TIME_INTERVAL, FIXED_TIME_INTERVAL);
        addTemplate(BuiltinExplanationMessage.MessageType.DESCRIBER_NOT_ENOUGH_SPACE, DESCRIBER_NOT_ENOUGH_SPACE);
        // The last two registrations both need a %SYMBOL_NAME% value. Without one, the literal
        // token appears in the shown message.
        addTemplate(BuiltinExplanationMessage.MessageType.SYMBOL_NO_EXT_TRADING_HOURS_HIGHLIGHT, SYMBOL_NO_EXT_TRADING_HOURS_HIGHLIGHT);
        addTemplate(BuiltinExplanationMessage.MessageType.SYMBOL_EXT_SESSION_CANNOT_BE_DISABLED, SYMBOL_EXT_SESSION_CANNOT_BE_DISABLED);

    }
}
