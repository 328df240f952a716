/*
 * Draws a chart subgraph's vertical value axis: it computes where scale and label lines fall,
 * linear or logarithmic, stores them in the YAxisModel, and paints the axis marks through the
 * YAxisPainter. It then adds last-value labels for the symbol and the studies, dropping any label
 * that overlaps one placed earlier. recalculate() must run before render(), because rendering
 * reads the fields labelAmount, scalelineStep and logScalelineStep and the model's label lines,
 * all of which recalculate() sets. paintComponent paints highlighted labels for studies under the
 * mouse and a crosshair value label on top of the rendered content. Two instances can cover the
 * same subgraph, one per side: isRightAxis() decides which YAxisModel and which indicators each
 * one uses.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.control.mousehandling.ChartComponentMouseEventHandler;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.model.ValueUtil;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptGlobalRuntimeUtils;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;
import com.fenvetro.toschart.utils.PercentageUtils;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.yaxis.YAxisUtil;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Builds marks and value labels in render(); paintComponent then adds the mouse-dependent labels
 * on top.
 */
public class YAxis extends BufferedPaintable {

    /**
     * The fallback step in the scaled, three-digit space that calculateScalelineStep works in; it
     * is divided by the multiplier before use.
     */
    public static final int GOLDEN_UNIT = 100;

    /**
     * Sentinel returned by the step calculations; recalculateLinearScale stops without rebuilding
     * lines when it sees this value.
     */
    private static final int INVALID_SCALELINE_STEP = -1;

    /**
     * Background used when neither a dynamic colour nor a bubble colour is available.
     */
    private static final Color DEFAULT_LABEL_BACKGROUND = Color.BLACK;

    /**
     * Logarithmic label lines are placed at LOG_BASE raised to exponents spaced logScalelineStep
     * apart.
     */
    public static final int LOG_BASE = 10;

    private final SubgraphViewModel subgraphModel;
    private final YAxisPainter<ThinkscriptIndicatorModel> painter;
    private final IndicatorPanel indicatorPanel;
    private final ChartContext    context;
    private final LabelsHorizontalAlignment labelsAlignment;

    /**
     * Number of labels from the last calculation; paintInternalArea paints automatic marks only
     * when it is at least 1.
     */
    private int labelAmount;
    /**
     * Working upper and lower bounds for the linear step; calculateScalelineStep and
     * calculateLabelsBasedOnTickSize both adjust them in place.
     */
    private double upLabel;
    private double downLabel;
    /**
     * Linear step between scale lines, or INVALID_SCALELINE_STEP; the log step is set to -1
     * whenever the linear path is taken.
     */
    private double scalelineStep;
    private double logScalelineStep;

    /**
     * The right axis reads the subgraph's main y model and the other axis reads the left model, so
     * all scale state is per side.
     */
    public YAxisModel getYModel() {
        return isRightAxis() ? subgraphModel.getyModel() : subgraphModel.getLeftYModel();
    }

    public SubgraphModel<ThinkscriptIndicatorModel> getSubgraphModel() {
        return subgraphModel;
    }

    public enum LabelsHorizontalAlignment {LEFT, RIGHT}

    /**
     * The same handler receives both click and motion events of this component.
     */
    public YAxis(SubgraphViewModel subgraphModel, LabelsHorizontalAlignment labelsAlignment,
                 YAxisPainter<ThinkscriptIndicatorModel> painter,
                 ChartComponentMouseEventHandler mouseEventHandler,
                 IndicatorPanel indicatorPanel) {
        super();
        this.subgraphModel = subgraphModel;
        this.painter = painter;
        this.indicatorPanel = indicatorPanel;
        this.context = subgraphModel.getContext();
        this.labelsAlignment = labelsAlignment;

        addMouseListener(mouseEventHandler);
        addMouseMotionListener(mouseEventHandler);
    }

    /**
     * Paints on a copy of the graphics so the caller's state is untouched; the base indicator is
     * this side's first indicator, falling back to the subgraph's base indicator.
     */
    private void paintInternalArea(Graphics2D g, List<Indicator> indicators, boolean baseSubgraph) {
        final Graphics2D g2 = (Graphics2D) g.create();
        ChartGraphics<YAxisLafOwner> chartGraphics = new ChartGraphics<>(
            getHeight(), getWidth(), g2, this, context.getLookAndFeel(), null);
        Collection<AxisMark<Value>> axisMarks = Collections.emptyList();
        Indicator baseIndicator = indicators.isEmpty() ? subgraphModel.getBaseIndicator() : indicators.get(0);
        // A custom interval takes precedence, and its label lines are used as stored, without the
        // range filter that paintLabelRange applies.
        if (isManualRegulated()) {
            axisMarks = calculateManualIntervalLabels(baseIndicator);
        } else if (labelAmount >= 1 && (scalelineStep > 0 || logScalelineStep > 0)) {
            axisMarks = paintLabelRange(baseIndicator);
        }

        CustomColor gridTypeColor = context.getCommonStyleSettings().getColorSettings().getGridTypeColor();
        Color color = context.getLookAndFeel().convertColor(gridTypeColor);
        // Bundles the grid colour and the marks so the painter draws background, grid and labels
        // in one call.
        YAxisModelWrapper wrapper = new YAxisModelWrapper(subgraphModel, getYModel(), color, axisMarks);
        painter.paintBackground(chartGraphics, wrapper.getSubgraphModel(), wrapper.getKey(),
            indicatorPanel.getConverters());
        // Last-value labels need a defined value range to convert values into coordinates.
        if (!getYModel().isNotDefined()) {
            paintIndicatorsLabels(g, baseIndicator, indicators, baseSubgraph);
        }
        g2.dispose();
    }

    /**
     * Insertion order sets priority, because filterLabels keeps the earlier of two overlapping
     * labels: the symbol's last price wins over study labels, and a study's plot labels win over
     * its extra bubbles.
     */
    private void paintIndicatorsLabels(Graphics2D g, Indicator baseIndicator, List<Indicator> indicators,
        boolean baseSubgraph) {
        List<YAxisLabel> collectedLabels = new ArrayList<>();
        if (baseIndicator instanceof SymbolIndicator) {
            collectLastClosePriceLabel(collectedLabels, (SymbolIndicator) baseIndicator);
        }
        List<Study> studies = collectStudiesToTakeLabels(indicators);
        for (Study study : studies) {
            addAllStudyBubbles(collectedLabels, study);
        }
        List<YAxisLabel> labelsToPaint = filterLabels(collectedLabels);
        paintLabels(g, labelsToPaint, baseSubgraph, false);
    }

    /**
     * Adds at most one label; nothing is added on the other axis, outside the base subgraph, when
     * the bubble setting is off, or when the symbol or its plot is hidden.
     */
    private void collectLastClosePriceLabel(List<YAxisLabel> labels, SymbolIndicator baseIndicator) {
        if (!isRightAxis()) {
            return;
        }

        ChartData chartData = context.getDataProvider().getChartData();
        YAxisModel yModel = getYModel();
        if (!yModel.isOnBaseSubgraph() || !context.getCommonStyleSettings().isShowLastPriceBubble()
            || context.getCurrentSymbol().isHiddenZ() || isSymbolPlotHidden(chartData)) {
            return;
        }

        LastPriceBubbleModel bubble = chartData.getCommonValue(SymbolUtil.LAST_PRICE_BUBBLE);
        if (bubble == null) {
            return;
        }
        // The label is centred on the value: with height 14 and a value coordinate of 100 it spans
        // 93 to 107, and it is dropped if any part of it lies outside the model height.
        int height = Utils.calculateStringHeight(context);
        int yCoord = getYModel().calcCoordByValue(bubble.getValue()) - height / 2;
        if (yCoord < 0 || yCoord + height > getYModel().getHeight()) {
            return;
        }

        // Percentage text requires both a percent scale and the percentage-bubbles setting.
        boolean isPercentage = getYModel().isPersentScale() && context.getCommonStyleSettings()
            .isPercentageBubbles();
        String text = Utils.formatValue(bubble.getValue(), context, isPercentage, getYModel(), baseIndicator);
        Color color = DEFAULT_LABEL_BACKGROUND;
        //the dynamic color is taken from the last real item of chart data
        ChartItem lastRealItem = chartData.getItem(chartData.getRealItemsSize() - 1);
        PaletteBasedColor dynamicColor = lastRealItem.getValue(baseIndicator.getHlocModel().getColorKey());
        PaletteBasedColor paletteBasedColor = dynamicColor == null ? bubble.getColor() : dynamicColor;
        if (paletteBasedColor != null) {
            color = paletteBasedColor.getColor(context.getLookAndFeel().getPaletteLookAndFeel());
        }
        YAxisLabel label = new ConstantColorLabel(yCoord, yCoord + height, text, color);
        labels.add(label);
    }

    /**
     * Thinkscript can hide the symbol plot only while studies are shown; with studies off this
     * always returns false.
     */
    private boolean isSymbolPlotHidden(CommonChartData chartData) {
        boolean studiesEnabled = context.getCommonStyleSettings().isShowStudies();
        return studiesEnabled
            && ThinkscriptGlobalRuntimeUtils.isSymbolPlotHiddenFromThinkscript(chartData);
    }

    /**
     * Plot bubbles are added first, then any extra bubbles stored in chart data under the study's
     * own key; a missing list adds nothing.
     */
    private void addAllStudyBubbles(List<YAxisLabel> labels, Study study) {
        addStudyPlotsLabels(labels, study);

        CommonObjectKey<List<LastPriceBubbleModel>> bubblesKey =
            study.getIndicatorModel().getUiSettings().getLastPriceBubblesKey();
        List<LastPriceBubbleModel> bubbles = context.getDataProvider().getChartData()
            .getCommonValue(bubblesKey);
        if (bubbles == null) {
            return;
        }
        for (LastPriceBubbleModel bubble : bubbles) {
            addStudyBubbleLabel(labels, bubble, study);
        }
    }

    /**
     * Returns no studies for a percent axis or when last labels are switched off. Otherwise it
     * keeps regular, displayable studies without runtime errors whose y model is the same object
     * as this axis's model.
     */
    private List<Study> collectStudiesToTakeLabels(List<Indicator> indicators) {
        if (getYModel() instanceof PercentYAxisModel
            || !context.getCommonStyleSettings().isShowLastLabels()) {
            return Collections.emptyList();
        }
        List<Study> studies = new ArrayList<Study>(indicators.size());
        for (Indicator indicator : indicators) {
            if (!(indicator instanceof Study) || !SymbolHelper.isRegularStudy(indicator)) {
                continue;
            }
            Study study = (Study) indicator;

            boolean studyHasSameYModel = study.getYModel() == getYModel();
            boolean needToCollectStudy = studyHasSameYModel && !study.hasRuntimeErrors()
                && study.isDisplayable();
            if (needToCollectStudy) {
                studies.add(study);
            }
        }
        return studies;
    }

    /**
     * Greedy filter in input order. For example, [10,24], [20,34] and [30,44] keep the first and
     * third, since the second overlaps the first and the third overlaps only the dropped one.
     */
    private static List<YAxisLabel> filterLabels(List<YAxisLabel> labels) {
        List<YAxisLabel> filteredLabels = new ArrayList<>(labels.size());
        for (YAxisLabel label : labels) {
            if (!isLabelIntersectsWithAddedLabels(label, filteredLabels)) {
                filteredLabels.add(label);
            }
        }
        return filteredLabels;
    }

    /**
     * Labels that cross the top or the model height are skipped, not clipped; in highlighted mode
     * each colour is replaced by its highlight variant.
     */
    private void paintLabels(Graphics2D g, List<YAxisLabel> labels, boolean baseSubgraph, boolean highlighted) {
        final Graphics2D g2 = (Graphics2D) g.create();

        GraphicsUtils.enableAntialiasing(g2);
        g2.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
        for (YAxisLabel label : labels) {
            int yCoord = label.topCoord;
            if (yCoord < 0 || label.bottomCoord > getYModel().getHeight()) {
                continue;
            }
            int height = label.bottomCoord - yCoord;
            String yVal = label.text;
            Color color = label.getColor();
            if (highlighted) {
                color = ColorUtils.createHighlightColor(color);
            }
            paintLabel(g2, color, yCoord, height, yVal, baseSubgraph);
        }
        g2.dispose();
    }

    /**
     * Turns the model's label lines inside [minY, maxY] into marks; for integer-only indicators
     * the value is floored first, so 12.7 is labelled and placed as 12.
     */
    private Collection<AxisMark<Value>> paintLabelRange(Indicator indicator) {
        Collection<Double> labelLines = getYModel().getLabelLines();
        Collection<AxisMark<Value>> result = new ArrayList<>(labelLines.size());

        for (double line : labelLines) {
            if (line > getYModel().getMaxY() || line < getYModel().getMinY()) {
                continue;
            }
            if (indicator.hasOnlyIntegerOnYAxis()) {
                line = Math.floor(line);
            }

            String label = Utils.formatValue(line, context,
                getYModel().isPersentScale(), getYModel(), indicator);
            Value value = ValueUtil.createPriceValue(context, label);
            result.add(new AxisMark<>(getYModel().calcCoordByValue(line), value));
        }
        return result;
    }

    /**
     * Price subgraphs format text as a price value; other subgraphs get a plain value without
     * pips.
     */
    private static Value format(ChartContext context, String value, boolean baseSubgraph) {
        if (baseSubgraph) {
            return ValueUtil.createPriceValue(context, value);
        } else {
            return Value.withoutPips(value);
        }
    }

    /**
     * The try block covers a single bubble, so an argument error drops only that bubble; NaN
     * values, including results of percent normalisation, add no label.
     */
    private void addStudyBubbleLabel(List<YAxisLabel> addedLabels, LastPriceBubbleModel bubble, Indicator indicator) {
        try {
            double value = bubble.getValue();
            if (getYModel().isPersentScale()) {
                value = normalize(value, indicator);
            }
            if (!Double.isNaN(value)) {
                addedLabels.add(createLastPriceLabel(indicator, value, bubble.getColor()));
            }
        } catch (ThinkScriptArgumentException e) {
            //ignore argument errors
        }
    }

    /**
     * Converts to a percent value relative to the first HLOC's close key; the value is returned
     * unchanged when it is NaN or the indicator has no HLOCs.
     */
    private double normalize(double value, Indicator indicator) {
        List<RegularHlocModel<PaletteBasedColor>> hlocs =
            indicator.getIndicatorModel().getUiSettings().getHlocs();
        if (Double.isNaN(value) || hlocs.isEmpty()) {
            return value;
        }
        DoubleKey closeKey = hlocs.get(0).getCloseKey();
        return PercentageUtils.normalizeValue(value, new DefaultZeroLevelValueProvider(context), closeKey);
    }

    /**
     * Only plots with bubbles enabled and not hidden at runtime add labels. An argument error
     * stops the remaining plots of this study, but labels already added stay.
     */
    private void addStudyPlotsLabels(List<YAxisLabel> addedLabels, Study indicator) {
        if (indicator.isHiddenZ()) {
            return;
        }
        try {
            CommonChartData data = context.getDataProvider().getChartData();
            indicator.getIndicatorModel().getUiSettings().getPlots().stream()
                .filter(plot -> plot.isShowBubble() && !ThinkscriptPlotRuntimeUtil.isHidden(plot, data))
                .forEach(plot -> addPlotLastPriceLabel(indicator, plot, addedLabels));
        } catch (ThinkScriptArgumentException e) {
            //ignore argument errors
            return;
        }
    }

    /**
     * Reads the plot's bubble from common chart data; a plot without a stored bubble adds nothing.
     */
    private void addPlotLastPriceLabel(Study indicator, final ThinkscriptPlotModel plot,
        final List<YAxisLabel> addedLabels) {
        CommonChartData data = context.getDataProvider().getChartData();
        LastPriceBubbleModel bubble = data.getCommonValue(plot.getLastPriceBubbleKey());
        if (bubble != null) {
            addedLabels.add(createLastPriceLabel(indicator, bubble.getValue(), bubble.getColor()));
        }
    }

    /**
     * Centres the label on the value's coordinate; a null colour gives the default black
     * background.
     */
    private YAxisLabel createLastPriceLabel(Indicator indicator, double value, PaletteBasedColor color) {
        LabelLocation location = calculateLabelLocation(value);
        String valueText = Utils.formatValue(value, context, getYModel().isPersentScale(), getYModel(), indicator);
        Color resultColor = DEFAULT_LABEL_BACKGROUND;
        if (color != null) {
            resultColor = color.getColor(context.getLookAndFeel().getPaletteLookAndFeel());
        }
        return new ConstantColorLabel(location.position, location.position + location.height, valueText, resultColor);
    }

    /**
     * Treats each label's vertical extent as a segment on the line y=0, with top and bottom
     * ordered first, and tests it against every accepted label.
     */
    private static boolean isLabelIntersectsWithAddedLabels(YAxisLabel label, List<YAxisLabel> addedLabels) {
        int labelMax = Math.max(label.topCoord, label.bottomCoord);
        int labelMin = Math.min(label.topCoord, label.bottomCoord);
        for (YAxisLabel addedLabel : addedLabels) {
            int addedMax = Math.max(addedLabel.topCoord, addedLabel.bottomCoord);
            int addedMin = Math.min(addedLabel.topCoord, addedLabel.bottomCoord);
            if (Line2D.linesIntersect(addedMax, 0, addedMin, 0, labelMax, 0, labelMin, 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a string height of 14 and a value coordinate of 200, the label starts at 193 and is 14
     * high.
     */
    private LabelLocation calculateLabelLocation(double value) {
        int height = Utils.calculateStringHeight(context);
        int yPosition = getYModel().calcCoordByValue(value) - height / 2;
        return new LabelLocation(yPosition, height);
    }

    /**
     * When isRightAxis() holds, the text sits 2 px from the left edge; otherwise it is
     * right-aligned with a 9 px margin, so a width of 80 and a text width of 50 give x = 21.
     */
    private void paintLabel(Graphics2D g2, Color bgcolor, int ycoord, int height, String labelText,
            boolean baseSubgraph) {
        int xCoord = isRightAxis() ? 2 : getWidth() - Utils.calculateStringWidth(context, labelText) - 9;
        g2.setBackground(bgcolor);
        Value value = format(context, labelText, baseSubgraph);
        YAxisUtil.paintLabel(g2, xCoord, ycoord, value, context.getLookAndFeel());
    }

    /**
     * Painted only when the cross point lies within the host's height, the horizontal cross part
     * is enabled and the cross is over this subgraph. The other axis formats with its first
     * left-axis indicator and gives up if it has none.
     */
    public void paintCrossLabel(Graphics2D g, JComponent host) {
        CrossPointData crossPointData = context.getMouseData();
        Point2D crossPoint = crossPointData.getCrossPoint();
        SubGraph<?> crossSubgraph = context.getMouseData().getCrossSubgraph();

        if (crossPoint.getY() < 0 || crossPoint.getY() > host.getHeight()
                || !context.getCommonStyleSettings().isHorizontalCrossPartEnabled()
                || crossSubgraph == null || crossSubgraph.getModel() != subgraphModel) {
            return;
        }
        Indicator baseIndicator = null;
        if (!isRightAxis()) {
            for (Indicator indicator : subgraphModel.takeIndicators()) {
                if (indicator.isLeftAxis()) {
                    baseIndicator = indicator;
                    break;
                }
            }
        } else {
            baseIndicator = subgraphModel.getBaseIndicator();
        }
        if (baseIndicator == null) {
            return;
        }
        String labelText = crossValueText(crossPointData.getSnappedValue(), baseIndicator,
            subgraphModel.isPriceSubgraph());

        int width = Utils.calculateStringWidth(context, labelText);

        // The x position depends on the alignment directly: LEFT gives 2 px, the same as
        // paintLabel's isRightAxis() case.
        int xCoord = labelsAlignment == LabelsHorizontalAlignment.LEFT ? 2 : host.getWidth() - width - 9;

        // create copy to enable antialiasing which doesn't influence on graphics from super.paintComponent()
        g = (Graphics2D) g.create();
        CustomColor cc = context.getCommonStyleSettings().getColorSettings().getCursorColor();
        Color cursorColor = context.getColor(cc);
        g.setColor(cursorColor);
        GraphicsUtils.enableAntialiasing(g);
        g.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
        g.setBackground(cursorColor);
        Value value = format(context, labelText, subgraphModel.isPriceSubgraph());
        // Lets YAxisUtil adjust the rounded cross y against the host height before painting.
        int y = YAxisUtil.alignYCoord(g, value, (int) Math.round(crossPoint.getY()), host.getHeight());
        YAxisUtil.paintLabel(g, xCoord, y, value, context.getLookAndFeel());
        g.dispose();
    }

    private String crossValueText(double crossYValue, Indicator baseIndicator, boolean baseSubgraph) {
        double tickSize = context.getExtendedSymbol().getTickSize();
        double step = tickSize;
        List<Double> labelLines = getYModel().getLabelLines();
        int linesAmount = labelLines.size();
        if (linesAmount > 1) {
            step = Math.abs(labelLines.get(0) - labelLines.get(linesAmount - 1)) / (linesAmount - 1);
        }
        if (baseSubgraph && !isManualRegulated() && step <= tickSize) {
            // round the cross value to the closest label value unless custom interval is used
            crossYValue = getClosestLabelVal(crossYValue);
        }
        return Utils.formatValue(crossYValue, context, getYModel().isPersentScale(), getYModel(), baseIndicator);
    }

    /**
     * True only when a manual regulator exists and it asks for a custom interval.
     */
    private boolean isManualRegulated() {
        return getYModel().getManualRegulator() != null && getYModel().getManualRegulator().isUseCustomInterval();
    }

    private double getClosestLabelVal(double curVal) {
        List<Double> labelLines = getYModel().getLabelLines();
        if (labelLines == null) {
            return curVal;
        }
        int linesAmount = labelLines.size();
        if (linesAmount == 0) {
            return curVal;
        }
        if (linesAmount == 1) {
            return labelLines.get(0);
        }
        double halfStep = Math.abs(labelLines.get(0) - labelLines.get(1)) / 2;
        int scaleAmount = linesAmount - 1;
        for (int i = 0; i < scaleAmount; i++) {
            double scaleValue = labelLines.get(i);
            if (curVal >= scaleValue - halfStep && curVal < scaleValue + halfStep) {
                return scaleValue;
            }
        }
        return labelLines.get(linesAmount - 1);
    }

    /**
     * The label capacity is computed from the current height; an undefined model leaves all state
     * as it was.
     */
    public void recalculate() {
        YAxisModel yModel = getYModel();
        int maxLabelsQuantity = this.calculateMaxLabelsQuantity();
        if (yModel.isNotDefined()) {
            return;
        }

        logScalelineStep = LogAxisStepCalculator.calculate(maxLabelsQuantity, yModel.getMinY(), yModel.getMaxY());
        // Log lines are used only when the calculated exponent step is at least 0.0001 and log
        // scale applies; otherwise the log step becomes -1 so paintInternalArea relies on the
        // linear step.
        boolean isLogScaleStepValid = logScalelineStep >= 0.0001;

        if (isLogScaleApplied() && isLogScaleStepValid) {
            recalculateLogScaleLines();
        } else {
            logScalelineStep = -1;
            recalculateLinearScale();
        }
    }

    /**
     * Walks exponents from floor(log10 minY) up to, but not including, ceil(log10 maxY). With min
     * 3, max 450 and step 0.5, the lines are about 3.16, 10, 31.6, 100 and 316, so labelAmount is
     * 5. Every log line is both a label line and a scale line.
     */
    private void recalculateLogScaleLines() {
        YAxisModel yModel = getYModel();
        double minY = yModel.getMinY();
        double maxY = yModel.getMaxY();

        double minExponent = Math.floor(Math.log10(minY));
        double maxExponent = Math.ceil(Math.log10(maxY));

        yModel.clearScaleLines();
        for (double i = minExponent; i < maxExponent; i += logScalelineStep) {
            double pow = Math.pow(LOG_BASE, i);
            if (pow >= minY && pow <= maxY) {
                yModel.addLabelLine(pow);
                yModel.addScaleLine(pow);
            }
        }
        this.labelAmount = yModel.getLabelLines().size();
    }

    /**
     * The bounds are reset from the model before each step calculation, since that calculation
     * adjusts them.
     */
    private void recalculateLinearScale() {
        int labelHeight = Utils.getTextHeight(getYModel().getContext());

        this.upLabel = getYModel().getMaxY();
        this.downLabel = getYModel().getMinY();
        scalelineStep = isManualRegulated()
            ? calculateCustomStep(labelHeight)
            : calculateScalelineStep();

        // On an invalid step the model's previous lines are left as they are, and the invalid step
        // suppresses automatic marks.
        if (Double.isInfinite(scalelineStep) || Double.isNaN(scalelineStep)
            || this.scalelineStep == INVALID_SCALELINE_STEP) {
            return;
        }

        recalculateScaleLines(scalelineStep);
    }

    /**
     * @return scaleline's step between labels
     */
    private double calculateScalelineStep() {
        // If not even one label fits, no step can be derived.
        int maxLabelsAmount = calculateMaxLabelsQuantity();
        if (maxLabelsAmount <= 0) {
            return INVALID_SCALELINE_STEP;
        }
        ChartContext context = getYModel().getContext();
        double tickSize = context.getExtendedSymbol().getTickSize();
        // Bounds beyond half of Double.MAX_VALUE are rejected so that their difference cannot
        // overflow to infinity.
        if (Math.abs(downLabel) > Double.MAX_VALUE / 2 || Math.abs(upLabel) > Double.MAX_VALUE / 2) {
            return INVALID_SCALELINE_STEP;
        }

        double dataDelta = Math.abs(upLabel - downLabel);
        // The tick branch applies to futures tick sizes or when the range per gap is at most one
        // tick (range 1.0, 5 labels, tick 0.25 gives 0.25), and only if
        // calculateLabelsBasedOnTickSize accepts. The step then spans the adjusted bounds.
        if ((UiUtils.isFuturesTickSize(tickSize) || dataDelta / (maxLabelsAmount - 1) <= tickSize)
            && calculateLabelsBasedOnTickSize(maxLabelsAmount, tickSize)) {

            double scaleStep = Math.abs(upLabel - downLabel) / (labelAmount - 1);
            return Double.isNaN(scaleStep) ? INVALID_SCALELINE_STEP : scaleStep;
        } else if (TosMath.isZero(dataDelta) || Double.isInfinite(dataDelta) || Double.isNaN(dataDelta)) {
            return INVALID_SCALELINE_STEP;
        }
        // The range is scaled by 10 to the power (2 - UiUtils.getDegree), rounded there and scaled
        // back. With a multiplier of 10, a range of 37 and 8 labels gives 370 / 8 = 46.25, which
        // rounds to 50 and becomes a step of 5.
        double multiplier = Math.pow(10.0, 2.0 - UiUtils.getDegree(dataDelta));
        double scaleStep = dataDelta * multiplier / maxLabelsAmount;
        scaleStep = getRoundedStep(scaleStep);
        scaleStep = scaleStep / multiplier;

        //correct to leave label at 0 level if possible
        while ((maxLabelsAmount - 1) * scaleStep > dataDelta && maxLabelsAmount > 1) {
            maxLabelsAmount--;
        }

        // A single remaining label means the range is below one step, so two labels spaced
        // GOLDEN_UNIT / multiplier apart are used.
        if (maxLabelsAmount == 1) {
            //if the value is really small.
            scaleStep = GOLDEN_UNIT / multiplier;
            maxLabelsAmount = 2;
        }

        //correct upLabel to leave label at 0 level
        upLabel = upLabel - upLabel % scaleStep;
        labelAmount = maxLabelsAmount;

        // Equal bounds would give a zero span, so the top is raised by one step and two labels are
        // used.
        if (TosMath.equals(upLabel, downLabel)) {
            //all values are the same positive or negative
            upLabel += scaleStep;
            labelAmount = 2;
        }

        return scaleStep;
    }

    /**
     * @return the maximum quantity of visible labels on Y axis
     */
    private int calculateMaxLabelsQuantity() {
        int labelHeight = Utils.getTextHeight(getYModel().getContext());
        // A 400 px axis with 14 px text gives 28 slots, which decreaseMaxLabelsQuantity reduces to
        // 16.
        int maxLabelsQuantity = getHeight() / labelHeight;
        return decreaseMaxLabelsQuantity(maxLabelsQuantity);
    }

    /**
     * Leaves spacing between labels: above 20 keeps 60%, above 12 keeps 70%, above 5 keeps 80%,
     * and the compound assignment truncates, so 15 becomes 10 and 8 becomes 6. Values up to 5 are
     * unchanged.
     */
    private static int decreaseMaxLabelsQuantity(int maxLabelsAmount) {
        if (maxLabelsAmount > 20) {
            maxLabelsAmount *= 0.6;
        } else if (maxLabelsAmount > 12) {
            maxLabelsAmount *= 0.7;
        } else if (maxLabelsAmount > 5) {
            maxLabelsAmount *= 0.8;
        }
        return maxLabelsAmount;
    }

    /**
     * Rebuilds lines from the top down, so the model's label lines are in descending order, which
     * crossValueText and getClosestLabelVal rely on.
     */
    private void recalculateScaleLines(double interval) {
        YAxisModel yModel = getYModel();
        if (yModel.isNotDefined()) {
            return;
        }

        yModel.clearScaleLines();
        labelAmount = 0;
        double curLabel;

        // Starts at the multiple of the interval nearest maxY, which may lie above it: maxY 37.6
        // with interval 5 starts at 40.
        int labelsToTop = (int) Math.round(yModel.getMaxY() / interval);

        curLabel = labelsToTop * interval;

        int fontHeight = this.getFontMetrics(
            context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont()).getHeight();
        // Integer.MAX_VALUE marks that no label is placed yet, so the first line always gets a
        // label.
        int lastY = Integer.MAX_VALUE;
        while (TosMath.compare(curLabel, downLabel) >= 0) {
            int y = yModel.calcCoordByValue(curLabel);
            //don't show labels that are too close to each other
            if ((Math.abs(lastY - y) >= fontHeight) || lastY == Integer.MAX_VALUE) {
                lastY = y;
                yModel.addLabelLine(curLabel);
                labelAmount++;
            }
            // Every step adds a scale line, but only lines at least one font height below the
            // previous label add labels; 8 px spacing with a 16 px font labels every other line.
            yModel.addScaleLine(curLabel);
            curLabel -= interval;
        }
    }

    /**
     * @return scaleline step of custom interval between labels with a tick size measure
     */
    private double calculateCustomStep(int labelHeight) {
        // The interval doubles until the labels fit: range 10 with interval 0.5 expects 20; with
        // room for 12 it becomes 1.0, giving 10 labels.
        double interval = getYModel().getManualRegulator().getInterval();
        double tickSize = context.getExtendedSymbol().getTickSize();
        double priceDelta = getYModel().getMaxY() - getYModel().getMinY();

        int maxLabelCount = getHeight() / labelHeight;

        // double the interval until the expected labels fit into the axis height
        int expectedLblCount = (int) (priceDelta / interval);
        while (expectedLblCount > maxLabelCount) {
            interval *= 2;
            expectedLblCount = (int) (priceDelta / interval);
        }
        // Rounds up to a whole number of ticks, so 0.3 with tick 0.25 becomes 0.5; a zero result
        // falls back to one tick.
        double roundedInterval = tickSize * Math.ceil(interval / tickSize);
        return TosMath.isZero(roundedInterval) ? tickSize : roundedInterval;
    }

    //scale labels should correspond to ticks when scale is linear and subgraph is base
    //we have to recalculate boundaries with help of tick size
    private boolean calculateLabelsBasedOnTickSize(int maxLblCount, double tickSize) {
        // Off the base subgraph, or for RIGHT alignment, the caller uses the generic rounded step
        // instead.
        if (!getYModel().isOnBaseSubgraph() || labelsAlignment == YAxis.LabelsHorizontalAlignment.RIGHT) {
            return false;
        }
        if (upLabel % tickSize != 0) { // normalize for next computation
            // With up 100.3, down 98.9, tick 0.25 and 5 labels: up becomes 100.5, giving 6.4 ticks
            // and 2 ticks per interval. The count is ceil(3.2) + 1 = 5, down becomes 98.5, and the
            // caller's step is 0.5.
            upLabel = Math.ceil(upLabel / tickSize) * tickSize;
        }
        double delta = upLabel - downLabel;
        double totalTicks = delta / tickSize;
        if (totalTicks < 2) {
            totalTicks = 2; // we need at least one tick for upper and one for lower boundaries
        }
        int ticksPerInterval = (int) Math.ceil(totalTicks / (maxLblCount - 1));
        int newLblCount = (int) Math.ceil(totalTicks / ticksPerInterval) + 1;

        downLabel = upLabel - (newLblCount - 1) * ticksPerInterval * tickSize;
        labelAmount = newLblCount;
        return true;
    }

    /**
     * Labels every stored line without range filtering or integer flooring, unlike
     * paintLabelRange.
     */
    private Collection<AxisMark<Value>> calculateManualIntervalLabels(Indicator indicator) {
        Collection<Double> labelLines = getYModel().getLabelLines();
        Collection<AxisMark<Value>> result = new ArrayList<>(labelLines.size());

        for (double curLabel : labelLines) {
            String label = Utils.formatValue(curLabel, context,
                getYModel().isPersentScale(), getYModel(), indicator);
            Value value = ValueUtil.createPriceValue(context, label);
            result.add(new AxisMark<>(getYModel().calcCoordByValue(curLabel), value));
        }
        return result;
    }

    /**
     * Rounds up to the next of 10, 20, 25, 50, 100 and 200; anything above 200 becomes 250, and
     * anything at or below 10 becomes 10.
     */
    private static int getRoundedStep(double dirtyStep) {
        if (dirtyStep > 200) {
            return 250;
        } else if (dirtyStep > 100) {
            return 200;
        } else if (dirtyStep > 50) {
            return 100;
        } else if (dirtyStep > 25) {
            return 50;
        } else if (dirtyStep > 20) {
            return 25;
        } else if (dirtyStep > 10) {
            return 20;
        }
        return 10;
    }

    /**
     * Determine if logarithmic scale must be applied
     */
    private boolean isLogScaleApplied() {
        YAxisModel yModel = getYModel();

        // Samples values 20 px apart; equal differences mean the model maps coordinates linearly.
        // Log lines are therefore used only when the model's own mapping is non-linear, the log
        // setting is on and the axis belongs to the base subgraph.
        double first = yModel.calcValueByCoord(0);
        double second = yModel.calcValueByCoord(-20);
        double third = yModel.calcValueByCoord(-40);

        boolean areIntervalsEquals = TosMath.equals(second - first, third - second);
        return !areIntervalsEquals && context.getCommonStyleSettings().isLogScale() && yModel.isOnBaseSubgraph();
    }

    /**
     * A 300 px component with offsets 10 and 20 gives a model height of 270, which is the height
     * that labels are checked against.
     */
    public void setOffset(int upperOffset, int lowerOffset) {
        getYModel().setHeight(getHeight() - upperOffset - lowerOffset);
    }


    @Override
    public boolean isReadyForRendering() {
        return true;
    }

    /**
     * Empty charts draw nothing; otherwise this side's indicators are painted, with price-style
     * formatting on the price subgraph.
     */
    @Override
    public void render(Graphics2D g) {
        //if this graph is still empty - skip
        if (context.getBaseModel().isEmptyModel()) {
            return;
        }

        List<Indicator> indicators = collectIndicators();
        paintInternalArea(g, indicators, subgraphModel.isPriceSubgraph());
    }

    /**
     * Highlighted labels and the cross label depend on the mouse, so they are painted after the
     * superclass, on top of its output.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        paintHighlightedLabels((Graphics2D) g);

        paintCrossLabel((Graphics2D) g, this);
    }

    /**
     * Highlighted labels skip filterLabels, so they may overlap each other.
     */
    private void paintHighlightedLabels(Graphics2D g) {
        List<Indicator> indicators = collectIndicators();
        List<YAxisLabel> highlightedLabels = extractHighlightedLabels(indicators);
        paintLabels(g, highlightedLabels, subgraphModel.isPriceSubgraph(), true);
    }

    /**
     * Only studies that pass collectStudiesToTakeLabels and are under the mouse in this axis's own
     * indicator panel contribute, each tested against its own y model.
     */
    private List<YAxisLabel> extractHighlightedLabels(List<Indicator> indicators) {
        SubgraphMouseData indicatorPanelMouseData = context.getMouseData().getIndicatorPanelMouseData();
        Point point = indicatorPanelMouseData.getPoint();
        if (!indicatorPanel.equals(indicatorPanelMouseData.getTypedAncestor(IndicatorPanel.class))) {
            return Collections.emptyList();
        }
        List<Study> studies = collectStudiesToTakeLabels(indicators);
        List<YAxisLabel> labels = new ArrayList<>(studies.size());
        VisibleChartData visibleData = context.getDataProvider().getVisibleData();
        ConvertersAndFormatters converters = indicatorPanel.getConverters();
        for (Study study : studies) {
            boolean mouseOver = study
                .isMouseOver(point, study.getYModel(), indicatorPanel, visibleData, converters);
            if (mouseOver) {
                addAllStudyBubbles(labels, study);
            }
        }
        return labels;
    }

    /**
     * The right axis takes indicators not marked left-axis, and the other axis takes only
     * left-axis ones, so each indicator goes to exactly one side.
     */
    private List<Indicator> collectIndicators() {
        boolean isRightAxis = isRightAxis();
        List<Indicator> indicators = new ArrayList<>();
        for (Indicator i : subgraphModel.takeIndicators()) {
            boolean leftAxisIndicator = i.isLeftAxis();
            boolean indicatorForThisAxis =
                isRightAxis && !leftAxisIndicator || !isRightAxis && leftAxisIndicator;
            if (indicatorForThisAxis) {
                indicators.add(i);
            }
        }
        return indicators;
    }

    /**
     * Holds when the labels are LEFT-aligned; model choice, indicator selection and label x
     * positions all follow this flag.
     */
    private boolean isRightAxis() {
        return labelsAlignment == LabelsHorizontalAlignment.LEFT;
    }

    /**
     * Pixel extent and text of a label; subclasses supply the colour.
     */
    private abstract static class YAxisLabel {
        private final int topCoord;
        private final int bottomCoord;
        private final String text;

        private YAxisLabel(int topCoord, int bottomCoord, String text) {
            this.topCoord = topCoord;
            this.bottomCoord = bottomCoord;
            this.text = text;
        }

        public abstract Color getColor();
    }

    /**
     * getColor returns light gray no matter which plot the label holds.
     */
    private static class DynamicColorLabel extends YAxisLabel {
        private final Plot plot;
        private final ChartContext context;

        private DynamicColorLabel(Plot plot, ChartContext context, int topCoord, int bottomCoord, String text) {
            super(topCoord, bottomCoord, text);
            this.plot = plot;
            this.context = context;
        }

        public Color getColor() {
            return Color.LIGHT_GRAY;
        }
    }

    /**
     * Colour fixed when the label is created.
     */
    private static class ConstantColorLabel extends YAxisLabel {
        private final Color color;

        private ConstantColorLabel(int topCoord, int bottomCoord, String text, Color color) {
            super(topCoord, bottomCoord, text);
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }

    /**
     * Top coordinate and height of a label centred on a value.
     */
    private static class LabelLocation {
        private final int position;
        private final int height;

        LabelLocation(int position, int height) {
            this.position = position;
            this.height = height;
        }
    }

    /**
     * Copies the count and both steps that paintInternalArea checks; the label lines themselves
     * live in the y model, and upLabel and downLabel are not copied.
     */
    public void copyIternalData(YAxis anotherAxis) {
        this.labelAmount = anotherAxis.labelAmount;
        this.scalelineStep = anotherAxis.scalelineStep;
        this.logScalelineStep = anotherAxis.logScalelineStep;
    }

}
