/*
 * Paints one chart subgraph in two passes. The buffered pass, render, draws the border and
 * background layers. It then draws the internal area, where priority-sorted buffer layers are
 * split around the scale lines and a fixed priority key, with indicator foregrounds, their
 * drawings and order/alert lines between them. The quick pass, paintComponent, runs on every
 * repaint and adds highlights, active drawings, quick-layer painters and the zoom region. Both
 * layer lists are rebuilt from the subgraph's drawings and the mixins before each pass, and the
 * same lookup order (orders, then indicator drawings, then shared drawings) decides which
 * paintable is under the mouse for tooltips. Listeners registered in the constructor are removed
 * in close.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.control.mousehandling.ChartComponentMouseEventHandler;
import com.fenvetro.toschart.control.mousehandling.CrossPointData;
import com.fenvetro.toschart.control.subgraph.layers.BackgroundLayeredPainter;
import com.fenvetro.toschart.control.subgraph.layers.ScaleLinesBackgroundPainter;
import com.fenvetro.toschart.control.tickcounter.view.TickCounterView;
import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.ZeroLine;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.IndicatorPanelPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.YAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.Highlightable;
import com.fenvetro.toschart.model.TooltipProvider;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.view.ImageCache;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Pair;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ToolTipManager;

import org.jetbrains.annotations.Nullable;

public class IndicatorPanel<I extends IndicatorModel> extends BufferedPaintable {

    /**
     * Horizontal padding for paintInternalLabel: the backing rectangle is the string width plus
     * this value, and the text starts this far from its left edge.
     */
    private static final int YAXIS_LABEL_OFFSET = 2;  // px

    /**
     * Search key only, never painted: renderInternalArea uses its priority, 1001, with
     * Prioritized.COMPARATOR to find where the buffer layers that go over the studies begin.
     */
    private final static Prioritized<Object> OVER_STUDIES = new Prioritized<>(1001, null);
    /**
     * The line border has this thickness, so getInsets gives this width on each side and
     * clipGraphicByBorder clips exactly that much.
     */
    public static final int BORDER_WIDTH = 1;

    private final SubgraphViewModel subgraphModel;
    private final ChartContext context;
    private final SubgraphElementPanel topPanel;
    /**
     * Handed to every ChartGraphics built by this panel and released in close.
     */
    private final ImageCache imageCache = new ImageCache();
    private final SubgraphModel<I> model;
    private final ChartComponentMouseEventHandler mouseEventHandler;
    private final List<SubgraphMixin<I, ChartLookAndFeel>> mixins;
    /**
     * Optional child component, swapped only through setTickCounterView.
     */
    private TickCounterView<ChartLookAndFeel> tickCounterView;

    private final IndicatorPanelPainter painter;
    /**
     * Rebuilt by refillQuickLayers at the start of every paintComponent call.
     */
    private final List<Prioritized<? extends ForegroundPainter<? super ChartLookAndFeel>>> quickLayers = new ArrayList<>();
    /**
     * Rebuilt by refillBufferLayers on each renderInternalArea call and kept sorted, which the
     * binary searches there depend on.
     */
    private final List<Prioritized<? extends BackgroundPainter<? super ChartLookAndFeel>>> bufferLayers = new ArrayList<>();
    /**
     * Filled once in the constructor with the background painter at priority 0.
     */
    private final List<Prioritized<BackgroundPainter<? super ChartLookAndFeel>>> backgroundLayers = new ArrayList<>();
    /**
     * Priority 400, and refillBufferLayers adds it on every rebuild, so renderInternalArea can
     * always locate it in the buffer layers.
     */
    private final Prioritized<BackgroundPainter<? super ChartLookAndFeel>> scaleLinesPainter;

    /**
     * Null layout means the top panel and tick counter view keep whatever bounds are set on them.
     * The mouse handler is added for both click and motion events, and registration with the
     * shared ToolTipManager makes Swing call getToolTipText.
     */
    public IndicatorPanel(SubgraphViewModel subgraphModel,
            SubgraphModel<I> model,
            IndicatorPanelPainter painter,
            ChartComponentMouseEventHandler mouseEventHandler,
            List<SubgraphMixin<I, ChartLookAndFeel>> mixins) {
        this.model = model;
        this.mouseEventHandler = mouseEventHandler;
        this.mixins = mixins;
        setLayout(null);
        this.subgraphModel = subgraphModel;
        this.context = subgraphModel.getContext();
        this.painter = painter;
        final BackgroundLayeredPainter backgroundPainter = new BackgroundLayeredPainter(painter.getBackgroundPainter(), context);
        scaleLinesPainter = new Prioritized<BackgroundPainter<? super ChartLookAndFeel>>(400, new ScaleLinesBackgroundPainter(subgraphModel, context));
        backgroundLayers.add(new Prioritized<BackgroundPainter<? super ChartLookAndFeel>>(0, backgroundPainter));
        backgroundLayers.sort(Prioritized.COMPARATOR);
        final Color borderColor = context.getLookAndFeel().getBorderColor();
        setBorder(BorderFactory.createLineBorder(borderColor, BORDER_WIDTH));
        topPanel = new SubgraphElementPanel(subgraphModel);
        add(topPanel);
        addMouseListener(this.mouseEventHandler);
        addMouseMotionListener(this.mouseEventHandler);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Also invalidates the top panel's buffer, so the two repaint from fresh content together.
     */
    @Override
    public void needBufferUpdate() {
        super.needBufferUpdate();
        topPanel.needBufferUpdate();
    }

    /**
     * Drawing quick painters come first and each mixin's quick painters follow; the final sort
     * makes priority, not insertion order, decide the paint order.
     */
    private void refillQuickLayers() {
        quickLayers.clear();
        final List<Drawing> drawings = collectDrawings(subgraphModel);
        quickLayers.addAll(painter.getDrawingsPainter().createQuickPainters(drawings));
        final ConvertersAndFormatters converters = getConverters();
        for (SubgraphMixin<I, ChartLookAndFeel> plugin: mixins) {
            quickLayers.addAll(plugin.createQuickLayerPainters(model, converters));
        }
        quickLayers.sort(Prioritized.COMPARATOR);
    }

    /**
     * The scale lines painter is always present. Drawing buffer painters are left out in
     * superimposition mode, the same case isUnableToPaintDrawing reports. Sorting is required
     * because renderInternalArea binary-searches this list.
     */
    private void refillBufferLayers() {
        bufferLayers.clear();
        bufferLayers.add(scaleLinesPainter);
        if (!subgraphModel.isSuperimpositionMode()) {
            final List<Drawing> drawings = collectDrawings(subgraphModel);
            bufferLayers.addAll(painter.getDrawingsPainter().createBufferPainters(drawings));
        }
        final ConvertersAndFormatters converters = getConverters();
        for (SubgraphMixin<I, ChartLookAndFeel> mixin: mixins) {
            bufferLayers.addAll(mixin.createBufferLayerPainters(model, converters));
        }
        bufferLayers.sort(Prioritized.COMPARATOR);
    }

    /**
     * Builds a new instance on each call, so the Y-axis logic always reflects the current chart
     * mode.
     */
    public ConvertersAndFormatters getConverters() {
        return new ConvertersAndFormatters(context.getBaseModel().getConverter(), context.getBaseModel(), getYAxisChoosingLogic());
    }

    /**
     * Picks the Y-axis logic from the chart mode. REGULAR uses RegularYAxisChoosingLogic as is.
     * MONKEY_BARS_EXPANDED redirects symbol-type indicators to the subgraph's base indicator.
     * Every other mode uses one formatter and the base indicator's Y model for all indicators.
     */
    private YAxisChoosingLogic getYAxisChoosingLogic() {
        switch (context.getCommonStyleSettings().getChartModeName()) {
            case REGULAR:
                return new RegularYAxisChoosingLogic(subgraphModel);
            case MONKEY_BARS_EXPANDED:
                return new RegularYAxisChoosingLogic(subgraphModel) {
                    @Override
                    protected Indicator getIndicator(IndicatorModel indicatorModel) {
                        return indicatorModel.getType() == IndicatorType.SYMBOL
                            ? IndicatorPanel.this.subgraphModel.getBaseIndicator()
                            : super.getIndicator(indicatorModel);
                    }
                };
            default:
                // all indicators share the price formatter and the base indicator's Y axis
                return new YAxisChoosingLogic() {
                    // Created once per logic instance and returned for every indicator.
                    private final ChartFormatter formatter = new PriceFormatter(subgraphModel.getContext(), false);

                    @Override
                    public ChartFormatter chooseFormatter(IndicatorModel indicator) {
                        return formatter;
                    }

                    @Override
                    public YAxisConverter chooseConverter(IndicatorModel indicator) {
                        // Ignores its argument and wraps the base indicator's Y model in a new
                        // wrapper on each call.
                        return new YAxisConverterWrapper(subgraphModel.getBaseIndicator().getYModel());
                    }

                    // Returns one group only: the shared converter paired with every indicator
                    // passed in, so callers iterate a single pair.
                    @Override
                    public <T extends IndicatorModel> List<Pair<YAxisConverter, Iterable<T>>> mapConverters(Iterable<T> indicators) {
                        final List<Pair<YAxisConverter, Iterable<T>>> result = new ArrayList<>();
                        final YAxisConverter defaultConverter = chooseConverter(null);
                        result.add(new Pair<>(defaultConverter, indicators));
                        return result;
                    }
                };
        }
    }

    /**
     * Flattens the based-on paintables of all indicators, keeping indicator order, into one list.
     * An empty list comes back when the subgraph has no indicators.
     */
    private static List<Drawing> collectDrawings(SubgraphViewModel subgraphModel) {
        final List<Indicator> indicators = subgraphModel.takeIndicators();
        if (indicators.isEmpty()) {
            return Collections.emptyList();
        }
        return indicators.stream()
            .filter(indicator -> !indicator.getBasedOnPaintables().isEmpty())
            .flatMap(indicator -> indicator.getBasedOnPaintables().stream())
            .collect(Collectors.toList());
    }

    /**
     * The border is drawn into the buffer by renderBorder, so Swing's own border pass is
     * suppressed here.
     */
    @Override
    protected void paintBorder(Graphics g) {
        // disabled, the border is painted by renderBorder
    }

    /**
     * Undoes the constructor's listener and tooltip registrations and releases the image cache
     * before the superclass closes.
     */
    @Override
    public void close() {
        removeMouseListener(mouseEventHandler);
        removeMouseMotionListener(mouseEventHandler);
        ToolTipManager.sharedInstance().unregisterComponent(this);
        imageCache.close();
        super.close();
    }

    /**
     * A hidden subgraph paints nothing at all. Otherwise work happens on a disposable copy of the
     * graphics, clipped inside the border, in this order: highlights, shared and active drawings,
     * small-chart axis labels, quick layers, then zoom.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (subgraphModel.isHidden()) {
            return;
        }
        // A copy keeps the clip set below from leaking into the caller's Graphics; it is disposed
        // at the end.
        final Graphics2D g2 = (Graphics2D) g.create();
        super.paintComponent(g2);
        clipGraphicByBorder(g2);

        final ChartGraphics<ChartLookAndFeel> chartGraphics = new ChartGraphics<>(
            getHeight(), getWidth(), g2, this, context.getLookAndFeel(), imageCache);
        // Computed once and handed to every quick painter in this pass.
        final CrosshairPoint crosshairPoint = extractCrosshairPoint(subgraphModel, context);

        // ZeroLine
        if (subgraphModel instanceof SymbolSubgraphViewModel) {
            ZeroLine zeroLine = ((SymbolSubgraphViewModel) subgraphModel).getZeroLine();
            if (!zeroLine.isHiddenZ()) {
                zeroLine.paintIfHighlighted(g2);
            }
        }

        // paint highlighted indicators from existing studies
        final List<Highlightable> highlightables = subgraphModel.collectHighlightables();
        for (final Highlightable highlightable : highlightables) {
            highlightable.paintIfHighlighted(g2);
        }

        // paint drawings from other subgraphs that are shared
        final List<Drawing> sharedDrawings = subgraphModel.getSharedDrawings();
        for (final Drawing drawing : sharedDrawings) {
            // Shared drawings are skipped if invalid, if their source subgraph is hidden, or if
            // they are the context's active drawing.
            if (DrawingUtil.isValidDrawing(drawing) &&
                !drawing.getBasedOn().getSubgraph().getModel().isHidden() &&
                drawing != context.getActiveDrawing()) {

                drawing.paintSharedIfHighlighted(g2, subgraphModel.getyModel(), this);
            }
        }

        // paint active drawings based on subgraph
        final IndicatorBasedPaintable subgraphActiveDrawing = subgraphModel.getSubgraphActivePaintable();
        if (subgraphActiveDrawing != null && !subgraphActiveDrawing.isHiddenZ()) {
            subgraphActiveDrawing.paint(subgraphActiveDrawing.getBasedOn().getYModel(), g2, this);
        }

        // paint active drawing based on indicator from edited study
        if (subgraphActiveDrawing != null && subgraphActiveDrawing instanceof Drawing) {
            final List<Drawing> drawings = Collections.singletonList((Drawing) subgraphActiveDrawing);
            final Set<Prioritized<ForegroundPainter<? super ChartLookAndFeel>>> activeDrawingPainters
                = painter.getDrawingsPainter().createQuickPainters(drawings);
            final VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
            for (Prioritized<ForegroundPainter<? super ChartLookAndFeel>> painter : activeDrawingPainters) {
                painter.getValue().paint(chartGraphics, visibleChartData, crosshairPoint);
            }
        }

        // paint active shared drawing
        final Drawing sharedActiveDrawing = subgraphModel.getSharedActiveDrawing();
        if (sharedActiveDrawing != null && !sharedActiveDrawing.isHiddenZ() &&
            !sharedActiveDrawing.getBasedOn().getSubgraph().getModel().isHidden()) {
            sharedActiveDrawing.paintShared(g2, subgraphModel.getyModel(), this);
        }

        if (context.isChartHeightSmall()) {
            // Uses the original g, not the clipped copy, so the border clip does not apply to this
            // label.
            context.getCommands().getChart().getXAxis().paintLabel(g, this);
        }

        boolean isCrossOverPanel = this == context.getMouseData().getCrossIndicatorPanel();

        if (isCrossOverPanel && context.isChartWidthSmall()) {
            SubGraph<?> crossSubgraph = context.getMouseData().getCrossSubgraph();

            // The cross panel is expected to always have a cross subgraph set; the call below
            // dereferences it directly.
            assert crossSubgraph != null;
            crossSubgraph.getYAxis().paintCrossLabel((Graphics2D) g, this);
        }

        // the price subgraph must be the one whose base indicator is the current symbol
        Object baseIndicator = subgraphModel.getBaseIndicator();
        Object symbolIndicator = context.getCurrentSymbol();
        Object symbolDelegate = context.getCurrentSymbolDelegate();

        // Consistency check: the price flag must equal whether the base indicator is the same
        // object as the current symbol or its delegate. For example, a subgraph flagged as price
        // whose base indicator is a study throws here and aborts the paint.
        if (subgraphModel.isPriceSubgraph() != ((baseIndicator == symbolIndicator) || (baseIndicator == symbolDelegate))) {
            throw new IllegalStateException("is_base_subgraph = " + subgraphModel.isPriceSubgraph() +
                " while getBaseIndicator() = " + baseIndicator +
                " and context.getBaseModel().getSymbol() = " + symbolIndicator);
        }

        // Rebuilt on every paint, so drawings and mixin painters added since the last paint take
        // effect immediately.
        refillQuickLayers();
        // Each painter's time is recorded under its class's simple name, and the loop total under
        // the "all" key.
        long now = System.currentTimeMillis();
        final VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
        for (final Prioritized<? extends ForegroundPainter<? super ChartLookAndFeel>> layer : quickLayers) {
            long localNow = System.currentTimeMillis();
            final ForegroundPainter<? super ChartLookAndFeel> painter = layer.getValue();
            painter.paint(chartGraphics, visibleChartData, crosshairPoint);
            Histogram.addValue("IndicatorPanel foregroundPainter." + painter.getClass().getSimpleName(), System.currentTimeMillis() - localNow);
        }
        Histogram.addValue("IndicatorPanel foregroundPainter.all", System.currentTimeMillis() - now);

        // paint zoomed region
        if (context.getZooming() != null) {
            context.getZooming().paint(subgraphModel.getyModel(), g2, this);
        }

        g2.dispose();
    }

    /**
     * Three cases. With no chart point, the crosshair is outside all subgraphs. When the cross
     * subgraph owns this model, the full point with time and value is used. Otherwise only the x
     * coordinate and time are passed, because the value belongs to another subgraph's scale.
     */
    public static CrosshairPoint extractCrosshairPoint(SubgraphModel<?> subgraphModel, ChartContext context) {
        final CrossPointData mouseData = context.getMouseData();
        final SubGraph<?> crossSubgraph = mouseData.getCrossSubgraph();
        final Point point = mouseData.getCrossPoint();

        if (mouseData.getChartingPoint() == CrossPointData.NO_CHART_POINT) {
            return CrosshairPoint.outOfSubgraphs();
        } else if ((crossSubgraph != null) && crossSubgraph.isMyModel(subgraphModel)) {
            return CrosshairPoint.inCurrentSubgraph(point, mouseData.getChartingPoint().getTime(), mouseData.getChartingPoint().getValue());
        } else {
            return CrosshairPoint.inOtherSubgraph(point.x, mouseData.getChartingPoint().getTime());
        }
    }

    /**
     * Clips to the area inside the border. With the 1px line border on a 200x100 panel, the clip
     * is x=1, y=1, 198 wide and 98 high.
     */
    private void clipGraphicByBorder(Graphics g) {
        final Insets insets = getInsets();
        g.setClip(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
    }

    /**
     * Paints the background layers in list order, timing each one and the total, then draws the
     * logo on top.
     */
    protected void renderBackground(Graphics2D g) {
        final ChartGraphics<ChartLookAndFeel> chartGraphics = new ChartGraphics<>(
            getHeight(), getWidth(), g, this, context.getLookAndFeel(), imageCache);
        long now = System.currentTimeMillis();
        final VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
        for (final Prioritized<BackgroundPainter<? super ChartLookAndFeel>> layer : backgroundLayers) {
            long localNow = System.currentTimeMillis();
            final BackgroundPainter<? super ChartLookAndFeel> painter = layer.getValue();
            painter.paint(chartGraphics, visibleChartData);
            Histogram.addValue("IndicatorPanel backgroundPainter." + painter.getClass().getSimpleName(), System.currentTimeMillis() - localNow);
        }
        Histogram.addValue("IndicatorPanel backgroundPainter.all", System.currentTimeMillis() - now);
        paintLogo(chartGraphics);
    }

    /**
     * Draws over the full component size, so render calls it before the clip is applied.
     */
    protected void renderBorder(Graphics2D g) {
        getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }

    /**
     * Paint order is fixed. First come buffer layers below the scale lines, then the scale lines,
     * then layers up to the over-studies key. Next are indicator foregrounds and their visible
     * drawings, order/alert price lines, and the remaining layers. Last are shared drawings, order
     * pills and, for narrow charts, Y-axis labels. For example, priorities 100, 400, 700 and 1500
     * give index 1 and an over-studies index of 3, so 100 and 700 paint under the studies and 1500
     * over them.
     */
    protected void renderInternalArea(Graphics2D g) {
        refillBufferLayers();
        ChartContext context = subgraphModel.getContext();

        // ZeroLine
        if (subgraphModel instanceof SymbolSubgraphViewModel) {
            ZeroLine zeroLine = ((SymbolSubgraphViewModel) subgraphModel).getZeroLine();
            if (!zeroLine.isHiddenZ()) {
                zeroLine.paint(subgraphModel.getBaseIndicator().getYModel(), g, this);
            }
        }

        final ChartGraphics<ChartLookAndFeel> chartGraphics = new ChartGraphics<>(
            getHeight(), getWidth(), g, this, context.getLookAndFeel(), imageCache);
        final VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
        int index = Collections.binarySearch(bufferLayers, scaleLinesPainter, Prioritized.COMPARATOR);
        for (int i = 0; i < index; i++) {
            bufferLayers.get(i).getValue().paint(chartGraphics, visibleChartData);
        }
        scaleLinesPainter.getValue().paint(chartGraphics, visibleChartData);
        final int overStudiesIndex = findIndex(OVER_STUDIES);
        for (int i = index + 1; i < overStudiesIndex; i++) {
            bufferLayers.get(i).getValue().paint(chartGraphics, visibleChartData);
        }
        // Every indicator's foreground comes before any indicator's drawings.
        for (final Indicator indicator : subgraphModel.takeIndicators()) {
            indicator.paintForeground(g, this);
        }
        // Each drawing is placed with its own indicator's Y model; hidden drawings are skipped.
        for (final Indicator indicator : subgraphModel.takeIndicators()) {
            final Collection<Drawing> drawings = indicator.getBasedOnPaintables();
            if (drawings.isEmpty()) {
                continue;
            }
            for (final IndicatorBasedPaintable drawing : drawings) {
                if (!drawing.isHiddenZ()) {
                    drawing.paint(indicator.getYModel(), g, this);
                }
            }
        }

        // Price lines sit above studies and drawings but below the over-studies layers.
        paintAlertsAndOrdersPriceLines(g);

        for (int i = overStudiesIndex; i < bufferLayers.size(); i++) {
            bufferLayers.get(i).getValue().paint(chartGraphics, visibleChartData);
        }

        //paint drawings from other subgraphs that are shared
        final List<Drawing> sharedDrawings = subgraphModel.getSharedDrawings();
        for (final Drawing drawing : sharedDrawings) {
            // Same filters as the quick pass in paintComponent, plus a hidden check.
            boolean notActive = drawing != subgraphModel.getContext().getActiveDrawing();
            boolean parentSubgraphIsVisible = !drawing.getBasedOn().getSubgraph().getModel().isHidden();
            if (DrawingUtil.isValidDrawing(drawing) && !drawing.isHiddenZ() && parentSubgraphIsVisible && notActive) {
                drawing.paintShared(g, subgraphModel.getyModel(), this);
            }
        }

        // Drawn after shared drawings so the pills sit above them in the buffer.
        paintAlertsAndOrdersPills(g);

        if (context.isChartWidthSmall()) {
            paintYAxisLabelsInsideOfSubgraph(g);
        }
    }

    /**
     * Converts binarySearch's result into a split position. A miss returns -(insertion point)-1,
     * which is turned back into the insertion point; a hit returns the matching index. For
     * example, with priorities 400, 700 and 1500 and the key 1001, the search gives -3 and the
     * result is 2.
     */
    private int findIndex(Prioritized<Object> needle) {
        int overHlocIndex = Collections.binarySearch(bufferLayers, needle, Prioritized.COMPARATOR);
        if (overHlocIndex < 0) {
            return -overHlocIndex - 1;
        } else {
            return overHlocIndex;
        }
    }

    /**
     * The border is drawn before clipping so it is not cut off. Each mixin's beforeBackgroundPaint
     * hook runs with fresh converters before any background layer paints, and the internal area
     * follows the background.
     */
    @Override
    public void render(Graphics2D g) {
        final Graphics2D g2 = (Graphics2D) g.create();
        renderBorder(g2);
        clipGraphicByBorder(g2);
        mixins.forEach(mixin -> mixin.beforeBackgroundPaint(model, getConverters()));
        renderBackground(g2);
        renderInternalArea(g2);
        g2.dispose();
    }

    /**
     * Fills a transparent mat the size of the text, string width plus padding by font height, at
     * (x, y), then draws the text on its baseline. With a font height of 14 and a descent of 3,
     * the baseline is y+11.
     */
    public static void paintInternalLabel(Graphics g, ChartContext context, int x, int y, String label) {
        final Color insideLabelColor = UiUtils.getTransparentColor(context.getLookAndFeel().getInsideAxisLabelColor());
        final Color matColor = UiUtils.getTransparentColor(context.getColor(context.getCommonStyleSettings().getColorSettings().getBackgroundColor()));

        g.setColor(insideLabelColor);
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(matColor);
        g.fillRect(x, y, metrics.stringWidth(label) + YAXIS_LABEL_OFFSET, metrics.getHeight());
        g.setColor(insideLabelColor);
        g.drawString(label, x + YAXIS_LABEL_OFFSET, y + metrics.getHeight() - metrics.getDescent());
    }

    /**
     * The top label goes at the maximum value's coordinate, pushed down by the top panel's height.
     * The bottom label is lifted by its own height, and by one more label height when the chart is
     * short, leaving room for the X-axis label paintComponent draws in that case.
     */
    private void paintYAxisLabelsInsideOfSubgraph(Graphics g) {
        final ChartContext context = subgraphModel.getContext();
        g.setFont(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());
        final int labelHeight = g.getFontMetrics().getHeight();
        final YAxisModel yModel = subgraphModel.getyModel();
        final double topValue = yModel.getMaxY();
        final double bottomValue = yModel.getMinY();
        final boolean isPersentScale = yModel.isPersentScale();

        final int lowerOffset = context.isChartHeightSmall() ? labelHeight : 0;
        paintInternalLabel(g, context, 0,
            yModel.calcCoordByValue(topValue) + getTopPanel().getTopPanelHeight(),
            Utils.formatValue(topValue, context, isPersentScale, yModel, subgraphModel.getBaseIndicator()));

        paintInternalLabel(g, context, 0,
            yModel.calcCoordByValue(bottomValue) - labelHeight - lowerOffset,
            Utils.formatValue(bottomValue, context, isPersentScale, yModel, subgraphModel.getBaseIndicator()));
    }

    /**
     * Rendering waits until the subgraph has at least one indicator.
     */
    @Override
    public boolean isReadyForRendering() {
        return !subgraphModel.takeIndicators().isEmpty();
    }

    /**
     * Drawn only on the price subgraph with logos enabled and neither chart dimension small.
     * Offsets follow the text height: a string height of 12 gives yOffset 16 and xOffset 8. The
     * logo must fit inside the panel less these offsets or it is skipped.
     */
    private void paintLogo(ChartGraphics<ChartLookAndFeel> chartGraphics) {
        if (!subgraphModel.isPriceSubgraph() || !context.showSymbolLogo() || context.isChartHeightSmall() || context.isChartWidthSmall()) {
            return;
        }

        final Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();

        final Insets insets = getInsets();
        // Shifts the origin inside the border so the offsets count from the inner corner.
        g.translate(insets.left, insets.top);

        final ChartContext context = subgraphModel.getContext();
        final Color baseBackground = context.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor();
        final int yOffset = Utils.calculateStringHeight(context) + 4;
        final int xOffset = yOffset / 2;
        BufferedImage logo = context.getCommands().getChart().getMarketConfigurationController().getSymbolLogo();

        if (logo != null && logo.getWidth() < getWidth() - xOffset && logo.getHeight() < getHeight() - yOffset) {
            long now1 = System.currentTimeMillis();
            // Alpha follows the look-and-feel base background, 0.3 when dark and 0.5 otherwise.
            // The inversion below tests the context's background colour instead.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ColorUtils.isColorDark(baseBackground) ? 0.3f : 0.5f));
            GraphicsUtils.enableAntialiasing(g);
            if (ColorUtils.isColorDark(context.getBackgroundColor())) {
                // The logo is drawn into a new ARGB copy, and the invert and screen effects are
                // applied to that copy.
                BufferedImage copyImage = new BufferedImage(logo.getWidth(), logo.getHeight(), BufferedImage.TYPE_INT_ARGB);
                copyImage.createGraphics().drawImage(logo, null, null);
                logo = ColorUtils.applyEffectToImage(copyImage, context.getBackgroundColor().getRGB(), ColorUtils.Effect.INVERT, ColorUtils.Effect.SCREEN);
            }
            g.drawImage(logo, xOffset, yOffset, null);
            Histogram.addValue("SubGraph.paintLogo", System.currentTimeMillis() - now1);
        }

        g.dispose();
    }

    /**
     * Pills paint in list order, so later orders end up on top; findActivePaintable relies on this
     * by searching from the end.
     */
    private void paintAlertsAndOrdersPills(Graphics2D g) {
        for (TradingPaintable<?> order : subgraphModel.getTradeblePaintables()) {
            order.paint(subgraphModel.getyModel(), g, this);
        }
    }

    /**
     * Only the price lines; the pills are painted later by paintAlertsAndOrdersPills.
     */
    private void paintAlertsAndOrdersPriceLines(Graphics2D g) {
        for (TradingPaintable<?> order : subgraphModel.getTradeblePaintables()) {
            order.paintPriceLine(g);
        }
    }

    /**
     * Lookup order is orders first, searched from the end so the topmost pill wins, then each
     * indicator's drawings against that indicator's Y model, then shared drawings against the
     * subgraph's Y model. The first hit is returned; no hit gives null. A drawing without a
     * ChartContext throws.
     */
    @Nullable
    public IndicatorBasedPaintable findActivePaintable(Point e) {
        final List<TradingPaintable<?>> orders = subgraphModel.getTradeblePaintables();
        // start looking for the active order from the end of the list
        for (int i = orders.size() - 1; i >= 0; i--) {
            final TradingPaintable<?> order = orders.get(i);
            if (order.isMouseOver(e, order.getBasedOn().getYModel(), this)) {
                return order;
            }
        }

        for (final Indicator indicator : subgraphModel.takeIndicators()) {
            for (final IndicatorBasedPaintable drawing : indicator.getBasedOnPaintables()) {

                if (drawing.getContext() == null) {
                    throw new IllegalStateException("no ChartContext in " + drawing);
                }

                if (drawing.isMouseOver(e, indicator.getYModel(), this)) {
                    return drawing;
                }
            }
        }

        for (final Drawing drawing : subgraphModel.getSharedDrawings()) {
            if (drawing.isMouseOver(e, subgraphModel.getyModel(), this)) {
                return drawing;
            }
        }

        return null;
    }

    SubgraphElementPanel getTopPanel() {
        return topPanel;
    }

    /**
     * The previous view is removed as a child before the new one is added; passing null only
     * removes it.
     */
    public void setTickCounterView(TickCounterView<ChartLookAndFeel> tickCounterView) {
        if (this.tickCounterView != null) {
            remove(this.tickCounterView);
        }
        this.tickCounterView = tickCounterView;
        if (tickCounterView != null) {
            add(tickCounterView);
        }
    }

    /**
     * True when the Y model is undefined or the subgraph is in superimposition mode.
     */
    public boolean isUnableToPaintDrawing() {
        return subgraphModel.getyModel().isNotDefined() || subgraphModel.isSuperimpositionMode();
    }

    /**
     * Returns null when the subgraph under the mouse is shown by another panel or there is no
     * data. Otherwise slot 0 is reserved for a paintable's tooltip, each mixin's pieces are
     * appended, and HtmlPiece.fullFold combines them.
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        final Point point = e.getPoint();

        final SubgraphController<?> subgraph = context.getCommands().getChart().getSubGraphUnderMouse(e);
        if (subgraph.getView().getIndicatorPanel() != this) {
            return null;
        }

        if (!context.isDataExists()) {
            return null;
        }

        final List<HtmlPiece> htmlPieces = new ArrayList<>(); // 0th element is for Tooltip, from Drawing, or IndicatorBasedPaintable
        htmlPieces.add(null); // forcibly add one element at the beginning

        final IndicatorBasedPaintable active = findActivePaintable(point);
        // Slot 0 is filled only when nothing is active in the context and the paintable under the
        // mouse supplies non-null text; otherwise it stays null.
        if (context.getActivePaintable() == null && active != null && active instanceof TooltipProvider) {
            final String toolTipText = ((TooltipProvider) active).takeToolTipText();
            if (toolTipText != null) {
                htmlPieces.set(0, HtmlPiece.html(toolTipText));
            }
        }

        final VisibleChartData visibleChartData = context.getDataProvider().getVisibleData();
        final ConvertersAndFormatters converters = getConverters();

        for (SubgraphMixin<I, ChartLookAndFeel> mixin: mixins) {
            List<HtmlPiece> pieces = mixin.getTooltip(context.getLookAndFeel(), model, point, visibleChartData, converters);
            htmlPieces.addAll(pieces);
        }

        return HtmlPiece.fullFold(htmlPieces);
    }
}
