/*
 * Turns keys supplied by a ParameterMode into localized display strings for the format-drawing
 * dialog: titles, field names, tooltips and the texts for the true and false states of an option.
 * Each text is built once, during class initialization, by calling LocalizerHook.getString_u with
 * a resource id and an English text. The texts are stored in four static maps, each keyed by the
 * matching public *_KEY string. Every public getter names one map and one ParameterMode accessor
 * and hands both to getConstant. getConstant looks the key up and returns a fallback (an empty
 * string, or the localized On/Off text) when the mode is null or the key is not in that map.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.drawings.ParameterMode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state and static lookups; the private constructor below stops anyone from
 * creating an instance.
 */
public class FormatDrawingDialogConstants {

    /**
     * Maps a title key to its localized title text. It is written only in the static block below
     * and only read after that. Java class initialization makes those writes visible to every
     * thread that later uses the class, so the plain HashMap needs no locking for these reads.
     */
    private static final Map<String, String> TITLES = new HashMap<>();
    private static final Map<String, String> FIELDS = new HashMap<>();
    /**
     * Shared by getTrueName and getFalseName, so any key in this map can serve as the text for
     * either the true state or the false state.
     */
    private static final Map<String, String> OPTIONS = new HashMap<>();
    private static final Map<String, String> TOOLTIPS = new HashMap<>();

    private static final String EMPTY_STRING = "";

    @NonNls
    public static final String DRAWING_NAME_KEY = "DrawingName";
    /**
     * Evaluated once, when the class is initialized, and never recomputed, so every later lookup
     * returns this same string.
     */
    private static final String DRAWING_NAME = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.DrawingName", "Name");

    @NonNls
    public static final String RETRACEMENT_CURVE_KEY = "RetracementCurve";
    private static final String RETRACEMENT_CURVE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.RetracementCurve", "Retracement curve");

    @NonNls
    public static final String HANDLE_CURVE_KEY = "HandleCurve";
    private static final String HANDLE_CURVE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.HandleCurve", "Handle curve");

    /**
     * Unlike DRAWING_NAME_KEY, this key contains a space ("Extension curve") and does not match
     * the resource id suffix "ExtensionCurve". Callers must use the key exactly as written here.
     */
    @NonNls
    public static final String EXTENSION_CURVE_KEY = "Extension curve";
    private static final String EXTENSION_CURVE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ExtensionCurve", "Extension curve");

    @NonNls
    public static final String TRENDLINE_CURVE_KEY = "Trendline curve";
    private static final String TRENDLINE_CURVE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.TrendlineCurve", "Trendline curve");

    @NonNls
    public static final String SPIRAL_CURVE_KEY = "Spiral curve";
    private static final String SPIRAL_CURVE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.SpiralCurve", "Spiral curve");

    @NonNls
    public static final String CURVE_KEY = "Curve";
    private static final String CURVE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Curve", "Curve");

    /**
     * Keys in this group keep their trailing colon, as in "Mode:". "Height:" here is therefore a
     * different key from HEIGHT_FIELD_KEY ("Height"), which goes into FIELDS.
     */
    @NonNls
    public static final String MODE_KEY = "Mode:";
    /**
     * The resource id ends in "ModeTitle", not "Mode". Only the key constant above affects the
     * lookup, not the resource id.
     */
    private static final String MODE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ModeTitle", "Mode:");

    @NonNls
    public static final String HEIGHT_KEY = "Height:";
    private static final String HEIGHT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.HeightTitle", "Height:");

    @NonNls
    public static final String LEFT_EXTENSION_KEY = "Left extension:";
    /**
     * This text is package-private rather than private, so other classes in this package can read
     * it directly as well as through TITLES.
     */
    final static String LEFT_EXTENSION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.LeftExtension", "Left extension:");

    @NonNls
    public static final String RIGHT_EXTENSION_KEY = "Right extension:";
    final static String RIGHT_EXTENSION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.RightExtension", "Right extension:");

    @NonNls
    public static final String EXTENSION_KEY = "Extension:";
    final static String EXTENSION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Extension", "Extension:");

    @NonNls
    public static final String DOWNWARD_EXTENSION_KEY = "Downward extension:";
    final static String DOWNWARD_EXTENSION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.DownwardExtension", "Downward extension:");

    @NonNls
    public static final String UPWARD_EXTENSION_KEY = "Upward extension:";
    final static String UPWARD_EXTENSION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.UpwardExtension", "Upward extension:");

    /**
     * The "Show ..." titles below are title texts for settings, registered in TITLES. The On/Off
     * option texts come from OPTIONS instead.
     */
    @NonNls
    public static final String SHOW_COEFFICIENTS_KEY = "Show coefficients:";
    private static final String SHOW_COEFFICIENTS = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ShowCoefficients", "Show coefficients:");

    @NonNls
    public static final String SHOW_PRICE_KEY = "Show price:";
    private static final String SHOW_PRICE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ShowPrice", "Show price:");

    @NonNls
    public static final String DRAW_AS_KEY = "Draw as:";
    private static final String DRAW_AS = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.DrawAs", "Draw as:");

    @NonNls
    public static final String START_TIME_KEY = "Start time:";
    private static final String START_TIME = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.StartTime", "Start time:");

    @NonNls
    public static final String PERIOD_KEY = "Period:";
    private static final String PERIOD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Period", "Period:");

    @NonNls
    public static final String CALCULATION_KEY = "Calculation:";
    private static final String CALCULATION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Calculation", "Calculation:");

    @NonNls
    public static final String PRICE_KEY = "Price:";
    private static final String PRICE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Price", "Price:");

    @NonNls
    public static final String BEGIN_POINT_KEY = "Begin point:";
    private static final String BEGIN_POINT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.BeginPoint", "Begin point:");

    @NonNls
    public static final String END_POINT_KEY = "End point:";
    private static final String END_POINT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.EndPoint", "End point:");

    @NonNls
    public static final String BEGIN_KEY = "Begin";
    private static final String BEGIN = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Begin", "Begin");

    @NonNls
    public static final String MIDDLE_KEY = "Middle";
    private static final String MIDDLE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Middle", "Middle");

    @NonNls
    public static final String END_KEY = "End";
    private static final String END = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.End", "End");

    @NonNls
    public static final String POSITION_KEY = "Position";
    private static final String POSITION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Position", "Position");

    @NonNls
    public static final String SHOW_LABEL_KEY = "Show label:";
    private static final String SHOW_LABEL = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ShowLabel", "Show label:");

    @NonNls
    public static final String START_RATIO_KEY = "Start ratio:";
    private static final String START_RATIO = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.StartRatio", "Start ratio:");

    @NonNls
    public static final String SHOW_DATE_KEY = "Show date:";
    private static final String SHOW_DATE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ShowDate", "Show date:");

    @NonNls
    public static final String CALCULATE_RATIOS_KEY = "Calculate ratios by:";
    private static final String CALCULATE_RATIOS = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.CalculateRatios", "Calculate ratios by:");

    @NonNls
    public static final String SHOW_NAME_KEY = "Show name:";
    private static final String SHOW_NAME = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ShowName", "Show name:");

    @NonNls
    public static final String DATE_KEY = "Date:";
    private static final String DATE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Date", "Date:");

    @NonNls
    public static final String TOP_LEFT_KEY = "Top left";
    private static final String TOP_LEFT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.TopLeft", "Top left");

    @NonNls
    public static final String BOTTOM_RIGHT_KEY = "Bottom right";
    private static final String BOTTOM_RIGHT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.BottomRight", "Bottom right");

    @NonNls
    public static final String ARROW_TYPE_KEY = "Arrow type:";
    private static final String ARROW_TYPE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ArrowType", "Arrow type:");

    @NonNls
    public static final String COEFFICIENT_KEY = "Coefficient:";
    private static final String COEFFICIENT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.CoefficientTitle", "Coefficient:");

    @NonNls
    public static final String TURNS_KEY = "Turns:";
    private static final String TURNS = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.TurnsTitle", "Turns:");

    @NonNls
    public static final String ROTATION_KEY = "Rotation:";
    private static final String ROTATION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Rotation", "Rotation:");

    @NonNls
    public static final String LABEL_POSITION_KEY = "Label position:";
    private static final String LABEL_POSITION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.LabelPosition", "Label position:");

    @NonNls
    public static final String FONT_STYLE_KEY = "Font style:";
    private static final String FONT_STYLE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.FontStyle", "Font style:");

    @NonNls
    public static final String DISPLAY_MODE_KEY = "Display mode:";
    private static final String DISPLAY_MODE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.DisplayMode", "Display mode:");

    @NonNls
    public static final String TEXT_ARROW_KEY = "Text arrow:";
    private static final String TEXT_ARROW = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.TextArrow", "Text arrow:");

    @NonNls
    public static final String ALIGNMENT_KEY = "Alignment:";
    private static final String ALIGNMENT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Alignment", "Alignment:");

    @NonNls
    public static final String TEXT_KEY = "Text";
    private static final String TEXT = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.Text", "Text");

    /**
     * The key "ArrowStyle" has no space and no colon, and its displayed English text is just
     * "Style". The key and the shown text differ here.
     */
    @NonNls
    public static final String ARROW_STYLE_KEY = "ArrowStyle";
    private static final String ARROW_STYLE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ArrowStyle", "Style");

    @NonNls
    public static final String IS_OFF_KEY = "Off";
    /**
     * Also the fallback that getFalseName returns when the mode is null or its false key is not in
     * OPTIONS.
     */
    final static String IS_OFF = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.IsOff", "Off");

    @NonNls
    public static final String IS_ON_KEY = "On";
    /**
     * Also the fallback that getTrueName returns when the mode is null or its true key is not in
     * OPTIONS.
     */
    final static String IS_ON = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.IsOn", "On");

    @NonNls
    public static final String LINES_OPTION_KEY = "Lines";
    private static final String LINES_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.LinesOption", "Lines");

    @NonNls
    public static final String ARCS_OPTION_KEY = "Arcs";
    private static final String ARCS_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ArcsOption", "Arcs");

    /**
     * "Begin point" without a colon is an option key in OPTIONS. It is a separate key from
     * BEGIN_POINT_KEY ("Begin point:"), which is a title in TITLES.
     */
    @NonNls
    public static final String BEGIN_POINT_OPTION_KEY = "Begin point";
    private static final String BEGIN_POINT_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.BeginPointOption", "Begin point");

    @NonNls
    public static final String END_POINT_OPTION_KEY = "End point";
    private static final String END_POINT_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.EndPointOption", "End point");

    @NonNls
    public static final String BARS_OPTION_KEY = "Bars";
    private static final String BARS_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.BarsOption", "Bars");

    @NonNls
    public static final String TIME_OPTION_KEY = "Time";
    private static final String TIME_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.TimeOption", "Time");

    @NonNls
    public static final String COUNTERCLOCKWISE_OPTION_KEY = "Counterclockwise";
    private static final String COUNTERCLOCKWISE_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.CounterclockwiseOption", "Counterclockwise");

    @NonNls
    public static final String CLOCKWISE_OPTION_KEY = "Clockwise";
    private static final String CLOCKWISE_OPTION = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ClockwiseOption", "Clockwise");

    @NonNls
    public static final String PITCHFORK_FIELD_KEY = "Pitchfork";
    private static final String PITCHFORK_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.PitchforkField", "Pitchfork");

    @NonNls
    public static final String HEIGHT_FIELD_KEY = "Height";
    private static final String HEIGHT_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.HeightField", "Height");

    /**
     * Unlike most localized texts here, this one is public, so code outside the package can read
     * the Period field text directly.
     */
    @NonNls
    public static final String PERIOD_FIELD_KEY = "Period";
    public static final String PERIOD_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.PeriodField", "Period");

    @NonNls
    public static final String LENGTH_FIELD_KEY = "Length";
    private static final String LENGTH_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.LengthField", "Length");

    @NonNls
    public static final String TURNS_FIELD_KEY = "Turns";
    private static final String TURNS_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.TurnsField", "Turns");

    @NonNls
    public static final String CHANNEL_FIELD_KEY = "Channel";
    private static final String CHANNEL_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.ChannelField", "Channel");

    @NonNls
    public static final String DEVIATION_FIELD_KEY = "Deviation";
    private static final String DEVIATION_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.DeviationField", "Deviation");

    @NonNls
    public static final String QUADRANT_LINES_FIELD_KEY = "Quadrant Lines";
    private static final String QUADRANT_LINES_FIELD = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.QuadrantLinesField", "Quadrant Lines");

    /**
     * Tooltip keys are whole English sentences. A ParameterMode must return this exact sentence
     * from getToolTipKey to get the localized tooltip.
     */
    @NonNls
    public static final String BARS_NUMBER_FOR_REGRESSION_LINE_KEY = "Specify the number of bars for which the regression line will be calculated";
    private static final String BARS_NUMBER_FOR_REGRESSION_LINE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.BarsNumberForRegressionLine", "Specify the number of bars for which the regression line will be calculated");

    @NonNls
    public static final String BARS_NUMBER_FOR_REGRESSION_CHANNEL_KEY = "Specify the number of bars for which the regression channel will be calculated";
    private static final String BARS_NUMBER_FOR_REGRESSION_CHANNEL = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialogConstants.BarsNumberForRegressionChannel", "Specify the number of bars for which the regression channel will be calculated");

    static {
        // The static block runs after the field initializers above because it comes later in the
        // source, so every localized value is already set when it is put. If the block were moved
        // above those fields, the maps would be filled with nulls. A repeated key would silently
        // replace the earlier entry, since put overwrites.
        TITLES.put(DRAWING_NAME_KEY, DRAWING_NAME);
        TITLES.put(RETRACEMENT_CURVE_KEY, RETRACEMENT_CURVE);
        TITLES.put(HANDLE_CURVE_KEY, HANDLE_CURVE);
        TITLES.put(EXTENSION_CURVE_KEY, EXTENSION_CURVE);
        TITLES.put(TRENDLINE_CURVE_KEY, TRENDLINE_CURVE);
        TITLES.put(SPIRAL_CURVE_KEY, SPIRAL_CURVE);
        TITLES.put(CURVE_KEY, CURVE);
        TITLES.put(MODE_KEY, MODE);
        TITLES.put(HEIGHT_KEY, HEIGHT);
        TITLES.put(LEFT_EXTENSION_KEY, LEFT_EXTENSION);
        TITLES.put(RIGHT_EXTENSION_KEY, RIGHT_EXTENSION);
        TITLES.put(EXTENSION_KEY, EXTENSION);
        TITLES.put(DOWNWARD_EXTENSION_KEY, DOWNWARD_EXTENSION);
        TITLES.put(UPWARD_EXTENSION_KEY, UPWARD_EXTENSION);
        TITLES.put(PERIOD_KEY, PERIOD);
        TITLES.put(DRAW_AS_KEY, DRAW_AS);
        TITLES.put(START_TIME_KEY, START_TIME);
        TITLES.put(CALCULATION_KEY, CALCULATION);
        TITLES.put(PRICE_KEY, PRICE);
        TITLES.put(BEGIN_POINT_KEY, BEGIN_POINT);
        TITLES.put(END_POINT_KEY, END_POINT);
        TITLES.put(BEGIN_KEY, BEGIN);
        TITLES.put(MIDDLE_KEY, MIDDLE);
        TITLES.put(END_KEY, END);
        TITLES.put(POSITION_KEY, POSITION);
        TITLES.put(SHOW_COEFFICIENTS_KEY, SHOW_COEFFICIENTS);
        TITLES.put(SHOW_PRICE_KEY, SHOW_PRICE);
        TITLES.put(SHOW_LABEL_KEY, SHOW_LABEL);
        TITLES.put(SHOW_DATE_KEY, SHOW_DATE);
        TITLES.put(SHOW_NAME_KEY, SHOW_NAME);
        TITLES.put(TEXT_ARROW_KEY, TEXT_ARROW);
        TITLES.put(START_RATIO_KEY, START_RATIO);
        TITLES.put(CALCULATE_RATIOS_KEY, CALCULATE_RATIOS);
        TITLES.put(DATE_KEY, DATE);
        TITLES.put(TOP_LEFT_KEY, TOP_LEFT);
        TITLES.put(BOTTOM_RIGHT_KEY, BOTTOM_RIGHT);
        TITLES.put(ARROW_TYPE_KEY, ARROW_TYPE);
        TITLES.put(COEFFICIENT_KEY, COEFFICIENT);
        TITLES.put(TURNS_KEY, TURNS);
        TITLES.put(ROTATION_KEY, ROTATION);
        TITLES.put(LABEL_POSITION_KEY, LABEL_POSITION);
        TITLES.put(FONT_STYLE_KEY, FONT_STYLE);
        TITLES.put(DISPLAY_MODE_KEY, DISPLAY_MODE);
        TITLES.put(ALIGNMENT_KEY, ALIGNMENT);
        TITLES.put(TEXT_KEY, TEXT);
        TITLES.put(ARROW_STYLE_KEY, ARROW_STYLE);



        // Option texts for the two states of a choice, such as On/Off, Lines/Arcs, Bars/Time and
        // Clockwise/Counterclockwise. Each key can be returned by either keyTrue or keyFalse.
        OPTIONS.put(IS_OFF_KEY, IS_OFF);
        OPTIONS.put(IS_ON_KEY, IS_ON);
        OPTIONS.put(LINES_OPTION_KEY, LINES_OPTION);
        OPTIONS.put(ARCS_OPTION_KEY, ARCS_OPTION);
        OPTIONS.put(BEGIN_POINT_OPTION_KEY, BEGIN_POINT_OPTION);
        OPTIONS.put(END_POINT_OPTION_KEY, END_POINT_OPTION);
        OPTIONS.put(BARS_OPTION_KEY, BARS_OPTION);
        OPTIONS.put(TIME_OPTION_KEY, TIME_OPTION);
        OPTIONS.put(CLOCKWISE_OPTION_KEY, CLOCKWISE_OPTION);
        OPTIONS.put(COUNTERCLOCKWISE_OPTION_KEY, COUNTERCLOCKWISE_OPTION);


        // Field names are registered without colons, for example "Height" and "Period". This keeps
        // them apart from the colon-ending title keys in TITLES.
        FIELDS.put(PITCHFORK_FIELD_KEY, PITCHFORK_FIELD);
        FIELDS.put(LENGTH_FIELD_KEY, LENGTH_FIELD);
        FIELDS.put(PERIOD_FIELD_KEY, PERIOD_FIELD);
        FIELDS.put(HEIGHT_FIELD_KEY, HEIGHT_FIELD);
        FIELDS.put(TURNS_FIELD_KEY, TURNS_FIELD);
        FIELDS.put(CHANNEL_FIELD_KEY, CHANNEL_FIELD);
        FIELDS.put(DEVIATION_FIELD_KEY, DEVIATION_FIELD);
        FIELDS.put(QUADRANT_LINES_FIELD_KEY, QUADRANT_LINES_FIELD);


        // Only the two regression tooltips are registered. For any other tooltip key, getTooltip
        // returns the empty string.
        TOOLTIPS.put(BARS_NUMBER_FOR_REGRESSION_LINE_KEY, BARS_NUMBER_FOR_REGRESSION_LINE);
        TOOLTIPS.put(BARS_NUMBER_FOR_REGRESSION_CHANNEL_KEY, BARS_NUMBER_FOR_REGRESSION_CHANNEL);

    }


    /**
     * Private, so the class cannot be instantiated. All members are used statically.
     */
    private FormatDrawingDialogConstants() {
    }

    /**
     * Finds the mode's getTitleKey result in TITLES. For example, a mode whose title key is
     * "Mode:" gets the localized MODE text. A null mode, or a key that is not registered, gets the
     * empty string.
     */
    @NotNull
    public static String getTitleName(ParameterMode parameterMode) {
        return getConstant(parameterMode, TITLES, ParameterMode::getTitleKey, EMPTY_STRING);
    }

    /**
     * Finds the mode's getFieldKey result in FIELDS. For example, "Turns" gives the localized
     * TURNS_FIELD text, while "Turns:" gives "", because that key exists only in TITLES.
     */
    @NotNull
    public static String getFieldName(ParameterMode parameterMode) {
        return getConstant(parameterMode, FIELDS, ParameterMode::getFieldKey, EMPTY_STRING);
    }

    /**
     * Finds the mode's getToolTipKey result in TOOLTIPS. Callers receive "" rather than null when
     * there is no tooltip.
     */
    @NotNull
    public static String getTooltip(ParameterMode parameterMode) {
        return getConstant(parameterMode, TOOLTIPS, ParameterMode::getToolTipKey, EMPTY_STRING);
    }


    /**
     * Text for the true state, found by the mode's keyTrue in OPTIONS. For example, a keyTrue of
     * "Clockwise" gives CLOCKWISE_OPTION. A null mode or an unknown key falls back to the
     * localized "On" text.
     */
    @NotNull
    public static String getTrueName(ParameterMode parameterMode) {
        return getConstant(parameterMode, OPTIONS, ParameterMode::keyTrue, IS_ON);
    }

    /**
     * Text for the false state, found by the mode's keyFalse in OPTIONS. For example,
     * "Counterclockwise" gives COUNTERCLOCKWISE_OPTION. A null mode or an unknown key falls back
     * to the localized "Off" text.
     */
    @NotNull
    public static String getFalseName(ParameterMode parameterMode) {
        return getConstant(parameterMode, OPTIONS, ParameterMode::keyFalse, IS_OFF);
    }

    /**
     * Shared lookup for every public getter. The accessor is passed as a function, so one method
     * serves all four maps, and each caller supplies its own fallback value.
     */
    @NotNull
    private static String getConstant(@Nullable ParameterMode parameterMode, Map<String, String> names,
                                      Function<ParameterMode, String> getFieldKey, String invalidValue) {
        // Checked before the accessor is applied, because calling a method reference such as
        // ParameterMode::getTitleKey on a null receiver would throw a NullPointerException.
        if (parameterMode == null) {
            return invalidValue;
        }
        // HashMap accepts a null key, and no null key is ever put here. So when the accessor
        // returns null, getOrDefault also yields invalidValue, the same as for any key that is not
        // registered.
        return names.getOrDefault(getFieldKey.apply(parameterMode), invalidValue);
    }

}
