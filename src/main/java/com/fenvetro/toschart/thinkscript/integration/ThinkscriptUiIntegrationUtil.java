/*
 * Translates values between the thinkscript engine's types (custom colors, line type ids, curve
 * constants, painting types, strategy order configurations, value labels) and the chart UI model's
 * types. A static initializer fills paired forward and reverse lookup tables once, when the class
 * loads, and the color, line-type and curve conversions read from them. Palette colors are
 * registered as ChartColors identified by palette name plus index. Order conversions split a
 * StrategyType into an order side and a position, then recombine the two on the way back.
 * Script-text helpers resolve a display name from script storage before building a model's text.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.data.ValueLabel;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderPosEffectMode;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ChartCurveStyle;
import com.fenvetro.toschart.thinkscript.model.ChartValueLabel;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.OrderModelBuilder;
import com.fenvetro.toschart.thinkscript.model.OrderName;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.ExitOrderItem;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsColorSettings;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.ThinkscriptMonkeyBarsColorSettings;
import com.fenvetro.util.IntHashMap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThinkscriptUiIntegrationUtil {

    /**
     * Inverse pair filled together by registerColor; they are read only for palette-based colors,
     * meaning a CustomColor with no explicit Color or a ChartColor with a palette name.
     */
    private static final Map<CustomColor, ChartColor> CUSTOM_TO_CHART = new HashMap<>();
    private static final Map<ChartColor, CustomColor> CHART_TO_CUSTOM = new HashMap<>();
    /**
     * Built from the monkey-bars custom colors in palette order; the POC and VA colors share the
     * monkeyBars palette but are not part of this settings list.
     */
    public static final MonkeyBarsColorSettings MONKEY_BARS_COLORS;
    /**
     * Line type id to painting style; LINE_TYPES holds the reverse direction, and both are filled
     * by addPaintingStyleMapping.
     */
    private static final IntHashMap<PaintingStyle> PAINTING_STYLES = new IntHashMap<>();
    private static final Map<PaintingStyle, Integer> LINE_TYPES = new EnumMap<>(PaintingStyle.class);
    private static final Map<ChartCurveStyle, CurveConstants> CHART_CURVES = new EnumMap<>(ChartCurveStyle.class);
    private static final Map<CurveConstants, ChartCurveStyle> TS_CURVES = new EnumMap<>(CurveConstants.class);

    static {

        // The counter restarts at 0 for each palette, so a ChartColor is identified by palette
        // name plus position; reordering a palette source list changes which ChartColor each
        // CustomColor maps to.
        int indexInPalette = 0;
        for (CustomColor color : CustomColor.getFullCompatiblePalette()) {
            registerSimple(color, indexInPalette++);
        }
        indexInPalette = 0;
        // The order of these calls fixes the regular palette indices: UPTICK_COLOR is 0 and
        // ALERT_COLOR is 10, and inserting a call shifts every later index.
        registerRegular(CustomColor.UPTICK_COLOR, indexInPalette++);
        registerRegular(CustomColor.DOWNTICK_COLOR, indexInPalette++);
        registerRegular(CustomColor.NEUTRAL_TICK_COLOR, indexInPalette++);
        registerRegular(CustomColor.SYMBOL_DEFAULT_COLOR, indexInPalette++);
        registerRegular(CustomColor.VOLUME_COLOR, indexInPalette++);
        registerRegular(CustomColor.DRAWING_COLOR, indexInPalette++);
        registerRegular(CustomColor.OVAL_COLOR, indexInPalette++);
        registerRegular(CustomColor.CURSOR_COLOR, indexInPalette++);
        registerRegular(CustomColor.GRID_DEFAULT_COLOR, indexInPalette++);
        registerRegular(CustomColor.SUBGRAPH_BACKGROUND_COLOR, indexInPalette++);
        registerRegular(CustomColor.ALERT_COLOR, indexInPalette++);

        indexInPalette = 0;
        List<PaletteBasedColor> monkeyColors = new ArrayList<>();
        for (CustomColor color : CustomColor.MONKEY_CUSTOM_COLORS) {
            monkeyColors.add(registerMonkeyBars(color, indexInPalette++));
        }
        // Created before the next two calls, so only MONKEY_CUSTOM_COLORS enter the settings. The
        // counter keeps running: with 5 custom monkey colors, POC gets index 5 and VA gets 6.
        MONKEY_BARS_COLORS = new ThinkscriptMonkeyBarsColorSettings(monkeyColors);
        registerMonkeyBars(CustomColor.MONKEY_POC_COLOR, indexInPalette++);
        registerMonkeyBars(CustomColor.MONKEY_VA_COLOR, indexInPalette++);

        indexInPalette = 0;
        for (CustomColor color : CustomColor.getAllBackGroundColors()) {
            registerBackground(color, indexInPalette++);
        }

        indexInPalette = 0;
        for (CustomColor color : CustomColor.getAllRainbowColors()) {
            registerRainbow(color, indexInPalette++);
        }

        // Every pair is stored in both directions, so getByLineTypeId(getLineTypeId(style))
        // returns the same style for each style listed here.
        addPaintingStyleMapping(LineType._LINE.id, PaintingStyle.SIMPLE_LINE);
        addPaintingStyleMapping(LineType._HISTOGRAM.id, PaintingStyle.HISTOGRAM_WITH_GAPS);
        addPaintingStyleMapping(LineType._POINTS.id, PaintingStyle.POINTS);
        addPaintingStyleMapping(LineType._LINE_VS_POINTS.id, PaintingStyle.LINE_WITH_POINTS);
        addPaintingStyleMapping(LineType._LINE_VS_SQUARES.id, PaintingStyle.LINE_WITH_SQUARES);
        addPaintingStyleMapping(LineType._LINE_VS_TRIANGLES.id, PaintingStyle.LINE_WITH_TRIANGLES);
        addPaintingStyleMapping(LineType._ARROW_DOWN.id, PaintingStyle.ARROWS_DOWN);
        addPaintingStyleMapping(LineType._ARROW_UP.id, PaintingStyle.ARROWS_UP);
        addPaintingStyleMapping(LineType._BOOLEAN_POINTS.id, PaintingStyle.BOOLEAN_POINTS);
        addPaintingStyleMapping(LineType._BOOLEAN_ARROW_DOWN.id, PaintingStyle.BOOLEAN_ARROWS_DOWN);
        addPaintingStyleMapping(LineType._BOOLEAN_ARROW_UP.id, PaintingStyle.BOOLEAN_ARROWS_UP);
        addPaintingStyleMapping(LineType._BOOLEAN_WEDGE_DOWN.id, PaintingStyle.BOOLEAN_WEDGES_DOWN);
        addPaintingStyleMapping(LineType._BOOLEAN_WEDGE_UP.id, PaintingStyle.BOOLEAN_WEDGES_UP);
        addPaintingStyleMapping(LineType._DASHES.id, PaintingStyle.DASHED_LINE);
        addPaintingStyleMapping(LineType._HORIZONTAL.id, PaintingStyle.HORIZONTAL_LINE);
        addPaintingStyleMapping(LineType._VALUES_ABOVE.id, PaintingStyle.VALUES_ABOVE);
        addPaintingStyleMapping(LineType._VALUES_BELOW.id, PaintingStyle.VALUES_BELOW);
        addPaintingStyleMapping(LineType._TRIANGLES.id, PaintingStyle.TRIANGLES);
        addPaintingStyleMapping(LineType._SQUARES.id, PaintingStyle.SQUARES);
        addPaintingStyleMapping(LineType._SQUARED_HISTOGRAM.id, PaintingStyle.HISTOGRAM);
        addPaintingStyleMapping(LineType._AUTO.id, PaintingStyle.AUTO);

        // Five one-to-one curve pairs; a curve not listed converts to null in either direction.
        addCurvesMapping(ChartCurveStyle.FIRM, CurveConstants.FIRM);
        addCurvesMapping(ChartCurveStyle.LONG_DASH, CurveConstants.LONG_DASH);
        addCurvesMapping(ChartCurveStyle.MEDIUM_DASH, CurveConstants.MEDIUM_DASH);
        addCurvesMapping(ChartCurveStyle.SHORT_DASH, CurveConstants.SHORT_DASH);
        addCurvesMapping(ChartCurveStyle.POINTS, CurveConstants.POINTS);
    }

    /**
     * Writes both tables; a repeated id or style would overwrite only the entry in the table keyed
     * by it, leaving the two directions out of step.
     */
    private static void addPaintingStyleMapping(Integer lineTypeId, PaintingStyle style) {
        PAINTING_STYLES.put(lineTypeId, style);
        LINE_TYPES.put(style, lineTypeId);
    }

    /**
     * Same two-way pattern as the painting-style tables, keyed by enum on both sides.
     */
    private static void addCurvesMapping(ChartCurveStyle chartCurve, CurveConstants tsCurve) {
        CHART_CURVES.put(chartCurve, tsCurve);
        TS_CURVES.put(tsCurve, chartCurve);
    }

    private static void registerSimple(CustomColor color, int indexInPalette) {
        registerColor("simple", color, indexInPalette);
    }

    private static void registerRegular(CustomColor color, int indexInPalette) {
        registerColor("regular", color, indexInPalette);
    }

    private static void registerBackground(CustomColor color, int indexInPalette) {
        registerColor("background", color, indexInPalette);
    }

    private static ChartColor registerMonkeyBars(CustomColor color, int indexInPalette) {
        return registerColor("monkeyBars", color, indexInPalette);
    }

    private static ChartColor registerRainbow(CustomColor color, int indexInPalette) {
        return registerColor("rainbow", color, indexInPalette);
    }

    /**
     * Creates the palette-based ChartColor and records it both ways. It returns the instance so
     * the monkey-bars list holds the same objects as the lookup tables. A CustomColor registered
     * in two palettes keeps only its last ChartColor in CUSTOM_TO_CHART.
     */
    private static ChartColor registerColor(String paletteName, CustomColor customColor, int indexInPalette) {
        ChartColor predefined = new ChartColor(paletteName, indexInPalette);
        CUSTOM_TO_CHART.put(customColor, predefined);
        CHART_TO_CUSTOM.put(predefined, customColor);
        return predefined;
    }

    private ThinkscriptUiIntegrationUtil() {}

    /**
     * Uses the model's calculate-settings id to look up both the script code and the description;
     * if findById yields null, getScriptName falls back to the id.
     */
    public static String getScriptText(ThinkscriptIndicatorModel model, ScriptsStorage scriptsStorage, ThinkscriptDescriptionStorage descriptionStorage) {
        String id = model.getCalculateSettings().getId();
        String indicatorName = getScriptName(model, scriptsStorage.findById(id));
        return model.getDisplayableTextRepresentation(indicatorName, descriptionStorage.getDescription(id));
    }

    /**
     * Overload for callers that already hold the script code and description, so no storage
     * lookups are made.
     */
    public static String getScriptText(ThinkscriptIndicatorModel model, ScriptCode scriptCode, ThinkscriptDescription description) {
        String indicatorName = getScriptName(model, scriptCode);
        return model.getDisplayableTextRepresentation(indicatorName, description);
    }

    /**
     * Prefers the script's current name, which can differ from its id; without script code the raw
     * id is shown.
     */
    public static String getScriptName(ThinkscriptIndicatorModel model, ScriptCode scriptCode) {
        String id = model.getCalculateSettings().getId();
        return scriptCode == null ? id : scriptCode.getCurrentName();
    }

    /**
     * A color carrying an explicit Color becomes a new RGB ChartColor. Otherwise it is a palette
     * color and resolves through CUSTOM_TO_CHART, giving null if it was never registered.
     */
    public static ChartColor convertToChartColor(CustomColor customColor) {
        // colors with index -100 have no chart counterpart
        if (customColor != null && customColor.getIndex() != -100) {
            Color color = customColor.getColor();
            return (color == null) ? CUSTOM_TO_CHART.get(customColor) : new ChartColor(color);
        }
        return null;
    }

    /**
     * Mirror of convertToChartColor: a ChartColor with no palette is plain RGB and is wrapped in a
     * new CustomColor, while palette colors resolve through CHART_TO_CUSTOM. For example,
     * ChartColor("regular", 0) comes back as UPTICK_COLOR, and an unregistered palette entry gives
     * null.
     */
    public static CustomColor convertToCustomColor(ChartColor chartColor) {
        if (chartColor == null) {
            return null;
        }
        String palette = chartColor.getPalette();
        return (palette == null) ? new CustomColor(chartColor.getColor()) : CHART_TO_CUSTOM.get(chartColor);
    }

    /**
     * Only four styles get a vertical offset: BOOLEAN_ARROWS_DOWN and VALUES_ABOVE negate it,
     * while BOOLEAN_ARROWS_UP and VALUES_BELOW keep it. With an offset of 5, VALUES_ABOVE gives
     * -5, VALUES_BELOW gives 5, and SIMPLE_LINE gives 0.
     */
    public static int calculatePixelOffset(int pixelOffset, PaintingStyle style) {
        if (style == PaintingStyle.BOOLEAN_ARROWS_DOWN || style == PaintingStyle.VALUES_ABOVE) {
            return -pixelOffset;
        }
        if (style == PaintingStyle.BOOLEAN_ARROWS_UP || style == PaintingStyle.VALUES_BELOW) {
            return pixelOffset;
        }
        return 0;
    }

    /**
     * Null passes through as null; otherwise the result comes from the reverse table filled by
     * addCurvesMapping.
     */
    public static ChartCurveStyle convertToChartCurve(CurveConstants curve) {
        if (curve == null) {
            return null;
        }
        return TS_CURVES.get(curve);
    }

    public static CurveConstants convertToTsCurve(ChartCurveStyle curve) {
        if (curve == null) {
            return null;
        }
        return CHART_CURVES.get(curve);
    }

    /**
     * A null type throws NullPointerException at the enum switch. Any painting type not listed
     * falls back to CANDLE, whereas the reverse conversion below throws.
     */
    public static ChartHlocStyle convertHlocStyle(ChartPaintingType type) {
        switch (type) {
            case CANDLE: return ChartHlocStyle.CANDLE;
            case LINE: return ChartHlocStyle.LINE;
            case AREA: return ChartHlocStyle.AREA;
            case CANDLE_TREND: return ChartHlocStyle.CANDLE_TREND;
            case BAR: return ChartHlocStyle.BAR;
            case HEIKIN_ASHI: return ChartHlocStyle.HEIKIN_ASHI;
            case EQUIVOLUME: return ChartHlocStyle.EQUIVOLUME;
            default:
                return ChartHlocStyle.CANDLE;
        }
    }

    /**
     * A ChartHlocStyle without a case here throws, so each new style needs its own branch.
     */
    public static ChartPaintingType convertToPaintingType(ChartHlocStyle type) {
        switch (type) {
            case BAR: return ChartPaintingType.BAR;
            case CANDLE: return ChartPaintingType.CANDLE;
            case CANDLE_TREND: return ChartPaintingType.CANDLE_TREND;
            case LINE: return ChartPaintingType.LINE;
            case AREA: return ChartPaintingType.AREA;
            case HEIKIN_ASHI: return ChartPaintingType.HEIKIN_ASHI;
            case EQUIVOLUME: return ChartPaintingType.EQUIVOLUME;
            default:
                throw new IllegalStateException("Unknown ChartHlocStyle");
        }
    }

    /**
     * Ids with no registered mapping fall back to SIMPLE_LINE rather than null, so callers always
     * get a drawable style.
     */
    public static PaintingStyle getByLineTypeId(int typeId) {
        PaintingStyle res = PAINTING_STYLES.get(typeId);
        if (res == null) {
            return PaintingStyle.SIMPLE_LINE;
        }
        return res;
    }

    /**
     * Styles missing from the table, and null, fall back to the plain line id, matching the
     * SIMPLE_LINE default in getByLineTypeId.
     */
    public static int getLineTypeId(PaintingStyle paintingStyle) {
        Integer res = LINE_TYPES.get(paintingStyle);
        return res == null ? LineType._LINE.id : res;
    }

    /**
     * Entries are converted one by one. A color with no chart counterpart is kept under its key
     * with a null value rather than dropped.
     */
    public static DefinedColors convertToDefinedColors(Map<String, CustomColor> customColors) {
        Map<String, ChartColor> colors = new HashMap<>();
        for (Map.Entry<String, CustomColor> entry : customColors.entrySet()) {
            colors.put(entry.getKey(), convertToChartColor(entry.getValue()));
        }
        return DefinedColors.create(colors);
    }

    public static Map<String, CustomColor> convertToCustomColors(DefinedColors colors) {
        // Keys compare case-insensitively, so names differing only in case collapse: the first
        // key's spelling is kept and the later entry's color replaces its value.
        TreeMap<String, CustomColor> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, ChartColor> entry : colors.getColors().entrySet()) {
            result.put(entry.getKey(), convertToCustomColor(entry.getValue()));
        }
        return result;
    }

    /**
     * New entry and exit item keys are made on each call. The configuration's single StrategyType
     * is split into position and side; for example, BUY_TO_CLOSE gives side BUY with position
     * TO_CLOSE, and CONDITIONAL gives side CONDITIONAL with position AUTO.
     */
    public static OrderModel convertToOrderModel(String strategyName, OrderConfiguration configuration) {
        ItemObjectKey<EntryOrderItem> entryOrderItemKey = new ItemObjectKey<>(EntryOrderItem.class);
        ItemObjectKey<ExitOrderItem> exitOrderItemKey = new ItemObjectKey<>(ExitOrderItem.class);
        OrderModelBuilder orderModelBuilder = new OrderModelBuilder(entryOrderItemKey, exitOrderItemKey, strategyName);
        return orderModelBuilder
                .withName(convertToChartOrderName(configuration.getName()))
                .withArrowColor(convertToChartColor(configuration.getArrowColor()))
                .withTickColor(convertToChartColor(configuration.getTickColor()))
                .withEnabled(configuration.isEnabled())
                .withPosition(convertToOrderPosition(configuration.getType()))
                .withSide(convertToOrderSide(configuration.getType()))
                .build();
    }

    /**
     * Null and the two placeholder strings, matched ignoring case, map to the special name kinds;
     * convertToThinkscriptOrderName writes those same strings back.
     */
    private static OrderName convertToChartOrderName(String strategyName) {
        if (strategyName == null || strategyName.equalsIgnoreCase("<strategy name>")) {
            return OrderName.UNDEFINED_NAME;
        }
        if (strategyName.equalsIgnoreCase("__NAME_CONDITIONAL")) {
            return OrderName.CONDITIONAL_NAME;
        }
        return new OrderName(strategyName);
    }

    /**
     * Inverse of convertToOrderModel: side and position recombine into a strategy type id, and the
     * colors go back through the palette or RGB lookup, so unregistered palette colors come out as
     * null.
     */
    public static OrderConfiguration convertToOrderConfiguration(OrderModel orderModel) {
        StrategyType strategyType = convertToStrategyType(orderModel.getSide(), orderModel.getPosition());
        CustomColor tickColor = convertToCustomColor(orderModel.getTickColor());
        CustomColor arrowColor = convertToCustomColor(orderModel.getArrowColor());
        return new OrderConfiguration(convertToThinkscriptOrderName(orderModel), strategyType.getId(), tickColor, arrowColor);
    }

    /**
     * A constant name whose text equals one of the placeholder strings would be read back by
     * convertToChartOrderName as the special kind, not as a constant.
     */
    private static String convertToThinkscriptOrderName(OrderModel orderModel) {
        OrderName name = orderModel.getName();
        switch (name.getType()) {
            case CONSTANT:
                return name.getName();
            case CONDITIONAL:
                return "__NAME_CONDITIONAL";
            case UNDEFINED:
                return "<strategy name>";
            default:
                throw new IllegalStateException("Unknown order name type: " + name.getType());
        }
    }

    /**
     * BUY and SELL need a position. Their inner switches have no default, so an unmatched position
     * breaks out to the exception below. CONDITIONAL and UNDEFINED ignore the position, which lets
     * the AUTO position given to them by convertToOrderPosition round-trip.
     */
    private static StrategyType convertToStrategyType(OrderModel.Side side, OrderModel.Position position) {
        switch (side) {
            case BUY:
                switch (position) {
                    case AUTO:
                        return StrategyType.BUY_AUTO;
                    case TO_OPEN:
                        return StrategyType.BUY_TO_OPEN;
                    case TO_CLOSE:
                        return StrategyType.BUY_TO_CLOSE;
                }
                break;
            case SELL:
                switch (position) {
                    case AUTO:
                        return StrategyType.SELL_AUTO;
                    case TO_OPEN:
                        return StrategyType.SELL_TO_OPEN;
                    case TO_CLOSE:
                        return StrategyType.SELL_TO_CLOSE;
                }
                break;
            case CONDITIONAL:
                return StrategyType.CONDITIONAL;
            case UNDEFINED:
                return StrategyType.UNDEFINED;
        }
        throw new UnsupportedOperationException(String.format("Unknown order type. Side: %s, position: %s", side, position));
    }

    /**
     * Auto, undefined and conditional strategies all collapse to AUTO; the side recorded alongside
     * keeps them distinct.
     */
    private static OrderModel.Position convertToOrderPosition(StrategyType type) {
        switch (type) {
            case SELL_AUTO:
            case BUY_AUTO:
            case UNDEFINED:
            case CONDITIONAL:
                return OrderModel.Position.AUTO;
            case BUY_TO_OPEN:
            case SELL_TO_OPEN:
                return OrderModel.Position.TO_OPEN;
            case BUY_TO_CLOSE:
            case SELL_TO_CLOSE:
                return OrderModel.Position.TO_CLOSE;
            default: throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * Each listed strategy type has exactly one side; together with convertToOrderPosition this is
     * the inverse of convertToStrategyType.
     */
    private static OrderModel.Side convertToOrderSide(StrategyType type) {
        switch (type) {
            case SELL_AUTO:
            case SELL_TO_OPEN:
            case SELL_TO_CLOSE:
                return OrderModel.Side.SELL;
            case BUY_AUTO:
            case BUY_TO_OPEN:
            case BUY_TO_CLOSE:
                return OrderModel.Side.BUY;
            case UNDEFINED:
                return OrderModel.Side.UNDEFINED;
            case CONDITIONAL:
                return OrderModel.Side.CONDITIONAL;
            default: throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * One-to-one mapping from the chart position to the engine's position-effect mode; any other
     * value throws.
     */
    public static OrderPosEffectMode convertToOrderMode(OrderModel.Position position) {
        switch (position) {
            case AUTO:
                return OrderPosEffectMode.AUTO;
            case TO_OPEN:
                return OrderPosEffectMode.TO_OPEN;
            case TO_CLOSE:
                return OrderPosEffectMode.TO_CLOSE;
            default: throw new IllegalArgumentException("Unknown position: " + position);
        }
    }

    /**
     * Level, text and the above flag are copied as given; the color goes through
     * convertToChartColor and may be null.
     */
    public static ChartValueLabel convertToChartValueLabel(ValueLabel model, String valueText) {
        return new ChartValueLabel(
                model.getLevel(),
                valueText,
                model.isAbove(),
                ThinkscriptUiIntegrationUtil.convertToChartColor(model.getColor())
        );
    }
}
