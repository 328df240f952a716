/*
 * Converts chart drawing objects to and from their data-model form, in both directions. A subclass
 * supplies the per-type steps: building a drawing from model data, creating new default data, and
 * extracting data from a drawing. This base class wraps those steps with id, name and metadata
 * handling. Static lookup tables, filled once in the static initializer and shared by every
 * converter, translate enums, integer line styles, booleans and default colors between the model
 * side and the chart side. Static helpers convert colors, points, curves and Fibonacci or ratio
 * curve collections for subclasses to call from their per-type steps.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.drawings.Curve;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.drawings.NameStyleVertical;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.PriceLevel.NameStyle;
import com.fenvetro.toschart.drawings.RatioCurve;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxShowing;
import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingColorPalette;
import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingCurve.LineStyle;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingMetaData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.DrawingRatioCurve;
import com.fenvetro.toschart.drawings.model.HorizontalLabelShowStyle;
import com.fenvetro.toschart.drawings.model.LabelBoxLocation;
import com.fenvetro.toschart.drawings.model.LabelBoxShowStyle;
import com.fenvetro.toschart.drawings.model.RatioCalculationType;
import com.fenvetro.toschart.drawings.model.RegressionLineData;
import com.fenvetro.toschart.drawings.model.RegressionLineData.Price;
import com.fenvetro.toschart.drawings.model.VerticalLabelShowStyle;
import com.fenvetro.toschart.drawings.model.builder.DrawingCurveBuilder;
import com.fenvetro.toschart.drawings.model.builder.DrawingOptionalCurveBuilder;
import com.fenvetro.toschart.drawings.model.builder.DrawingRatioCurveBuilder;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.awt.Color;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * D is the chart-side drawing type and M the model-side data type; each concrete converter fixes
 * both and implements the three abstract methods.
 */
public abstract class DrawingConverter<D extends Drawing, M extends DrawingData> {

    private static final String DRAWING_PALETTE_NAME = "simple";

    /**
     * Each table pairs a model-side ("new") value with a chart-side ("old") value. As the helpers
     * below use them, addMapping takes the model value first, getOld/findOld go from model to
     * chart, and getNew/findNew go from chart to model.
     */
    private static final DrawingStructureConverter<DrawingColor, ChartColor> DEFAULT_COLORS = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<LineStyle, Integer> LINE_STYLES = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<LabelBoxLocation, LabelBoxPosition> LABEL_POSITIONS = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<LabelBoxShowStyle, LabelBoxShowing> LABEL_SHOWING = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<HorizontalLabelShowStyle, NameStyle> HORIZONTAL_LABEL_STYLES = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<VerticalLabelShowStyle, NameStyleVertical> VERTICAL_LABEL_STYLES = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<Price, RegressionLine.Price> PRICES = new DrawingStructureConverter<>();
    private static final DrawingStructureConverter<RatioCalculationType, Boolean> RATIO_CALC_TYPE = new DrawingStructureConverter<>();

    static {
        // Line styles are ints on the chart side: solid is 1, long dashed 2 and short dashed 3.
        // For example, toCurveStyle(SHORT_DASHED) returns 3 and toLineStyle(3) returns
        // SHORT_DASHED.
        LINE_STYLES.addMapping(LineStyle.LONG_DASHED, 2);
        LINE_STYLES.addMapping(LineStyle.SHORT_DASHED, 3);
        LINE_STYLES.addMapping(LineStyle.SOLID, 1);
        // Only this table and LABEL_POSITIONS register a default model-side value here; the other
        // tables have none set.
        LINE_STYLES.setDefaultNewValue(LineStyle.SOLID);

        LABEL_POSITIONS.addMapping(LabelBoxLocation.LEFT, LabelBoxPosition.LEFT);
        LABEL_POSITIONS.addMapping(LabelBoxLocation.RIGHT, LabelBoxPosition.RIGHT);
        LABEL_POSITIONS.addMapping(LabelBoxLocation.MIDDLE, LabelBoxPosition.MIDDLE);
        LABEL_POSITIONS.setDefaultNewValue(LabelBoxLocation.LEFT);

        LABEL_SHOWING.addMapping(LabelBoxShowStyle.ALWAYS, LabelBoxShowing.ALWAYS);
        LABEL_SHOWING.addMapping(LabelBoxShowStyle.ON_HOVER, LabelBoxShowing.ON_HOVER);
        // Model HIDDEN corresponds to chart NEVER, the one pair in this table whose names differ.
        LABEL_SHOWING.addMapping(LabelBoxShowStyle.HIDDEN, LabelBoxShowing.NEVER);

        HORIZONTAL_LABEL_STYLES.addMapping(HorizontalLabelShowStyle.HIDDEN, NameStyle.DO_NOT_SHOW);
        HORIZONTAL_LABEL_STYLES.addMapping(HorizontalLabelShowStyle.LEFT, NameStyle.AT_LEFT_EDGE);
        HORIZONTAL_LABEL_STYLES.addMapping(HorizontalLabelShowStyle.RIGHT, NameStyle.AT_RIGHT_EDGE);

        VERTICAL_LABEL_STYLES.addMapping(VerticalLabelShowStyle.HIDDEN, NameStyleVertical.DO_NOT_SHOW);
        VERTICAL_LABEL_STYLES.addMapping(VerticalLabelShowStyle.BOTTOM, NameStyleVertical.LOWER_EDGE);
        VERTICAL_LABEL_STYLES.addMapping(VerticalLabelShowStyle.TOP, NameStyleVertical.UPPER_EDGE);

        PRICES.addMapping(Price.HIGH, RegressionLine.Price.HIGH);
        PRICES.addMapping(Price.LOW, RegressionLine.Price.LOW);
        PRICES.addMapping(Price.OPEN, RegressionLine.Price.OPEN);
        PRICES.addMapping(Price.CLOSE, RegressionLine.Price.CLOSE);
        PRICES.addMapping(Price.HL2, RegressionLine.Price.HL2);

        // The chart side keeps the ratio calculation type as a boolean: TIME maps to true and BARS
        // to false.
        RATIO_CALC_TYPE.addMapping(RatioCalculationType.BARS, Boolean.FALSE);
        RATIO_CALC_TYPE.addMapping(RatioCalculationType.TIME, Boolean.TRUE);

        // Both default colors have a dedicated model-side DrawingColor, paired with chart colors
        // derived from the CustomColor drawing and oval colors. toDrawingColor and toChartColor
        // check these pairs before falling back to palette and index.
        DEFAULT_COLORS.addMapping(DrawingColor.createDefaultLineColor(), ThinkscriptUiIntegrationUtil.convertToChartColor(CustomColor.DRAWING_COLOR));
        DEFAULT_COLORS.addMapping(DrawingColor.createDefaultFillColor(), ThinkscriptUiIntegrationUtil.convertToChartColor(CustomColor.OVAL_COLOR));
    }

    //====================== Drawing <> DrawingModel conversion ======================

    public D toDrawing(final String id, final DrawingMetaData metaData, final M data) {
        // The subclass hook builds the type-specific drawing first. Name and metadata are set
        // afterwards here, so any name or metadata the hook sets is overwritten.
        D drawing = toDrawing(id, data);
        drawing.setName(data.getName());
        drawing.setMetaData(toDrawingMetadata(metaData));
        return drawing;
    }

    /**
     * Builds a drawing with the given id from model data. This hook leaves name and metadata to
     * the public overload above.
     */
    abstract D toDrawing(String id, M data);

    /**
     * Creates a drawing from subclass-supplied default data, stamped with the current time in
     * milliseconds and the given intraday flag. The id is a random UUID string read from the model
     * built here; the model only carries that id and is not returned.
     */
    public D newDrawing(final boolean intraday) {
        M drawingData = newDrawingData();
        DrawingMetaData metaData = new DrawingMetaData(System.currentTimeMillis(), intraday);
        DrawingModel model = new DrawingModel(UUID.randomUUID().toString(), metaData, drawingData);
        return toDrawing(model.getGuid(), metaData, drawingData);
    }

    public abstract M newDrawingData();

    /**
     * Inverse of toDrawing: the drawing's UUID becomes the model guid, its metadata is converted
     * to the model form, and the subclass extracts the type-specific data.
     */
    public DrawingModel toDrawingModel(D drawing) {
        return new DrawingModel(
            drawing.getUuid(),
            toModelMetadata(drawing.getMetaData()),
            toDrawingData(drawing));
    }

    public abstract M toDrawingData(D drawing);

    //====================== Drawing metadata conversion ======================

    private static DrawingMetaData toModelMetadata(com.fenvetro.toschart.drawings.DrawingMetaData drawingMetaData) {
        // Only the timestamp and the intraday flag cross between the two metadata classes; the
        // chart timestamp becomes the model creation time.
        return new DrawingMetaData(drawingMetaData.getTimeStamp(), drawingMetaData.isIntraday());
    }

    private static com.fenvetro.toschart.drawings.DrawingMetaData toDrawingMetadata(final DrawingMetaData modelMetaData) {
        // The chart metadata starts empty and is filled by setters, with the model creation time
        // stored as the chart timestamp.
        com.fenvetro.toschart.drawings.DrawingMetaData drawingMetaData = new com.fenvetro.toschart.drawings.DrawingMetaData();
        drawingMetaData.setTimeStamp(modelMetaData.getCreationTime());
        drawingMetaData.setIntraday(modelMetaData.isIntraday());
        return drawingMetaData;
    }

    //====================== DrawingModel[type] <> Drawing[type] converters ======================

    protected static Curve toCurve(final DrawingCurve curve) {
        // The model's LineStyle enum becomes the chart's int code through LINE_STYLES, and the
        // width passes through unchanged.
        return new Curve(toChartColor(curve.getColor()), toCurveStyle(curve.getStyle()), curve.getWidth());
    }

    protected static DrawingCurve toDrawingCurve(final Curve curve) {
        return new DrawingCurveBuilder()
            .withColor(toDrawingColor(curve.getChartColor()))
            .withStyle(toLineStyle(curve.getStyle()))
            .withWidth(curve.getWidth())
            .build();
    }

    /**
     * Resolution order matters. A constant AWT color wins and is copied as RGBA. Otherwise, a
     * chart color matching one of the two registered defaults becomes the matching default
     * DrawingColor. Only then is a palette-and-index color built, with the palette looked up by
     * its full name. For example, a chart color holding Color(10, 20, 30, 255) becomes a
     * DrawingColor with components 10, 20, 30 and alpha 255.
     */
    protected static DrawingColor toDrawingColor(ChartColor chartColor) {
        Color constantColor = chartColor.getColor();
        if (constantColor != null) {
            return new DrawingColor(toColor(constantColor));
        }
        return DEFAULT_COLORS.findNew(chartColor).orElseGet(() -> new DrawingColor(
            chartColor.getIndex(),
            DrawingColorPalette.byFullName(chartColor.getPalette())));
    }

    /**
     * Mirror of toDrawingColor: constant RGBA first, then the default-color table, then the
     * palette's full name with the index.
     */
    protected static ChartColor toChartColor(DrawingColor color) {
        DrawingColor.Color constantColor = color.getColor();
        if (constantColor != null) {
            return new ChartColor(toAwtColor(constantColor));
        }
        return DEFAULT_COLORS.findOld(color).orElseGet(() -> new ChartColor(
            color.getPalette().getFullName(),
            color.getIndex()));
    }

    /**
     * Alpha travels with the three channels, so transparency survives a round trip through
     * toAwtColor.
     */
    protected static DrawingColor.Color toColor(Color awtColor) {
        return new DrawingColor.Color(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue(), awtColor.getAlpha());
    }

    protected static Color toAwtColor(DrawingColor.Color color) {
        return new Color(color.getR(), color.getG(), color.getB(), color.getAlpha());
    }

    /**
     * The chart's UNDEFINED_POINT sentinel maps to the model's NA point; any other point copies
     * its time and value.
     */
    protected static DrawingPoint toDrawingPoint(final ChartingPoint point) {
        if (ChartingPoint.UNDEFINED_POINT.equals(point)) {
            return DrawingPoint.createNaPoint();
        }
        return new DrawingPoint(point.getTime(), point.getValue());
    }

    protected static ChartingPoint toChartingPoint(final DrawingPoint point) {
        // An NA model point becomes the shared UNDEFINED_POINT constant, so converting it back
        // with toDrawingPoint yields an NA point again.
        if (point.isNa()) {
            return ChartingPoint.UNDEFINED_POINT;
        }
        return new ChartingPoint(point.getTime(), point.getValue());
    }

    protected static int toCurveStyle(LineStyle lineStyle) {
        return LINE_STYLES.getOld(lineStyle);
    }

    protected static LineStyle toLineStyle(int curveStyle) {
        return LINE_STYLES.getNew(curveStyle);
    }

    protected static LabelBoxPosition toLabelBoxPosition(LabelBoxLocation labelBoxLocation) {
        return LABEL_POSITIONS.getOld(labelBoxLocation);
    }

    protected static LabelBoxLocation toLabelBoxLocation(LabelBoxPosition labelBoxPosition) {
        return LABEL_POSITIONS.getNew(labelBoxPosition);
    }

    protected static LabelBoxShowing toLabelBoxShowing(LabelBoxShowStyle labelBoxShowStyle) {
        return LABEL_SHOWING.getOld(labelBoxShowStyle);
    }

    protected static LabelBoxShowStyle toLabelBoxShowStyle(LabelBoxShowing labelBoxShowing) {
        return LABEL_SHOWING.getNew(labelBoxShowing);
    }

    protected static NameStyle toNameStyle(final HorizontalLabelShowStyle style) {
        return HORIZONTAL_LABEL_STYLES.getOld(style);
    }

    protected static HorizontalLabelShowStyle toHorizontalLabelShowStyle(final NameStyle nameStyle) {
        return HORIZONTAL_LABEL_STYLES.getNew(nameStyle);
    }

    protected static NameStyleVertical toNameStyleVertical(final VerticalLabelShowStyle style) {
        return VERTICAL_LABEL_STYLES.getOld(style);
    }

    protected static VerticalLabelShowStyle toVerticalLabelShowStyle(final NameStyleVertical nameStyle) {
        return VERTICAL_LABEL_STYLES.getNew(nameStyle);
    }

    protected static RegressionLine.Price toOldPriceType(final RegressionLineData.Price price) {
        return PRICES.getOld(price);
    }

    protected static RegressionLineData.Price toNewPriceType(final RegressionLine.Price price) {
        return PRICES.getNew(price);
    }

    /**
     * Returns the chart-side boolean for a calculation type: true for TIME, false for BARS.
     */
    protected static boolean toOldRationCalculationType(final RatioCalculationType rationCalculation) {
        return RATIO_CALC_TYPE.getOld(rationCalculation);
    }

    protected static RatioCalculationType toNewRationCalculationType(final boolean rationCalculation) {
        return RATIO_CALC_TYPE.getNew(rationCalculation);
    }

    /**
     * Array order follows list order, and an empty list gives an empty array.
     */
    protected static FibonacciCurve[] toFibonacciCurves(final List<DrawingOptionalCurve> curves) {
        return curves.stream().map(DrawingConverter::toFibonacciCurve).toArray(FibonacciCurve[]::new);
    }

    protected static FibonacciCurve toFibonacciCurve(final DrawingOptionalCurve curve) {
        ChartColor color = toChartColor(curve.getColor());
        int style = toCurveStyle(curve.getStyle());
        // The model's visible flag is inverted into the chart curve's hidden argument, the last
        // constructor parameter.
        return new FibonacciCurve(curve.getCoeff(), color, style, curve.getWidth(), !curve.isVisible());
    }

    protected static RatioCurve[] toRatioCurves(final List<DrawingRatioCurve> curves) {
        return curves.stream().map(DrawingConverter::toRatioCurve).toArray(RatioCurve[]::new);
    }

    /**
     * Unlike Fibonacci curves, ratio curves take a CustomColor on the chart side. The color
     * therefore goes from model color to ChartColor to CustomColor through toCustomColor.
     */
    protected static RatioCurve toRatioCurve(final DrawingRatioCurve curve) {
        CustomColor color = toCustomColor(curve.getColor());
        int style = toCurveStyle(curve.getStyle());
        return new RatioCurve(curve.getNumerator(), curve.getDenominator(), color, style, curve.getWidth(), !curve.isVisible());
    }

    //====================== Drawing[type] => DrawingModel[type] converters ======================

    protected static List<DrawingOptionalCurve> toOptionalCurves(FibonacciCurve... curves) {
        // Varargs let callers pass a chart curve array directly. List order matches array order,
        // and an empty array yields an empty list.
        return Stream.of(curves).map(DrawingConverter::toOptionalCurve).collect(Collectors.toList());
    }

    /**
     * Inverse of toFibonacciCurve: hidden becomes visible again, and the coefficient, width, color
     * and style pass through the shared converters.
     */
    protected static DrawingOptionalCurve toOptionalCurve(FibonacciCurve curve) {
        return new DrawingOptionalCurveBuilder()
            .withVisible(!curve.isHidden())
            .withWidth(curve.getWidth())
            .withCoeff(curve.getKoeff())
            .withColor(toDrawingColor(curve.getChartColor()))
            .withStyle(toLineStyle(curve.getStyle()))
            .build();
    }

    protected static List<DrawingRatioCurve> toOptionalRatioCurves(RatioCurve... curves) {
        return Stream.of(curves).map(DrawingConverter::toOptionalRatioCurve).collect(Collectors.toList());
    }

    /**
     * The return trip reads the ratio curve's ChartColor rather than a CustomColor and converts it
     * with the ChartColor overload of toDrawingColor.
     */
    protected static DrawingRatioCurve toOptionalRatioCurve(RatioCurve curve) {
        return new DrawingRatioCurveBuilder()
            .withVisible(!curve.isHidden())
            .withWidth(curve.getWidth())
            .withNumerator(curve.getNumerator())
            .withDenominator(curve.getDenominator())
            .withColor(toDrawingColor(curve.getChartColor()))
            .withStyle(toLineStyle(curve.getStyle()))
            .build();
    }

    //====================== DrawingColor <> CustomColor converters ======================

    protected static CustomColor toCustomColor(DrawingColor color) {
        // Going through ChartColor applies the constant, default-table and palette rules of
        // toChartColor before the Thinkscript conversion.
        ChartColor chartColor = toChartColor(color);
        return ThinkscriptUiIntegrationUtil.convertToCustomColor(chartColor);
    }

    /**
     * Reverse of toCustomColor: the CustomColor becomes a ChartColor, which then goes through the
     * ChartColor rules, including the default-color check.
     */
    protected static DrawingColor toDrawingColor(CustomColor color) {
        ChartColor chartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(color);
        return toDrawingColor(chartColor);
    }
}
