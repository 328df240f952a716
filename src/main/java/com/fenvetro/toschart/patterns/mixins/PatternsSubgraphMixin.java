/*
 * Extends a chart subgraph with pattern recognition results. It paints classic and Fibonacci
 * patterns on the buffer and quick layers, lists them in tooltips, offers edit actions on double
 * click and in a context menu, and widens the Y axis to fit them. Results live in two runtime
 * holders that the agent listener replaces wholesale on the Swing event thread, followed by a full
 * repaint; painters, the data box provider and the price bounds calculator all read those same
 * holders. A symbol or timeframe change clears the classic holder and asks the agent for data for
 * the new symbol and time frame. Painters, tooltips, click actions, Y data and the context menu
 * each first check that patterns are shown, that the chart state supports them and that a SYMBOL
 * indicator is present, and contribute nothing otherwise.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.contextmenu.DefaultMenuItemsCreator;
import com.fenvetro.toschart.contextmenu.MenuItemsCreator;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ContextEvent;
import com.fenvetro.toschart.core.Named;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.PriceBounds;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.databox.PatternDataBoxProvider;
import com.fenvetro.toschart.patterns.dialog.EditClassicPatternSettingsAction;
import com.fenvetro.toschart.patterns.dialog.EditFibonacciPatternSettingsAction;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;
import com.fenvetro.toschart.patterns.model.ClassicPattern;
import com.fenvetro.toschart.patterns.model.ClassicPatternQueryModel;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternPredictedRange;
import com.fenvetro.toschart.patterns.model.PatternsModel;
import com.fenvetro.toschart.patterns.service.PatternAgent;
import com.fenvetro.toschart.patterns.service.PatternAgentListener;
import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;
import com.fenvetro.util.Pair;
import com.dxfeed.event.candle.CandlePeriod;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import static com.fenvetro.toschart.facade.HtmlPiece.rawText;

public class PatternsSubgraphMixin<I extends IndicatorModel, L extends PatternsLafOwner> extends SubgraphMixin<I, L>
    implements ContextMenuProvider<I, L> {

    /**
     * Turns a pattern model's name into menu text; menuItemsCreator uses it to label each pattern
     * it puts into a menu item.
     */
    public static final Function<BasePatternStorableModel<?, ?, ?, ?, ?, ?>, String> PATTERN_NAME_CREATOR =
        m -> m.getName().toString();

    /**
     * Classic pattern results keyed by query model. They are replaced as a whole on each
     * dataAvailable callback and shared with the painters, the data box provider and the price
     * bounds calculator.
     */
    private final ClassicPatternsRuntimeData runtimeData;
    /**
     * Fibonacci counterpart of runtimeData, replaced as a whole on each fibDataAvailable callback.
     */
    private final FibonacciPatternsRuntimeData fibRuntimeData;
    private final ChartContext context;
    private final PatternsUiNotificationService notificationService;
    /**
     * Answers whether the chart supports patterns and whether it shows trading hours only. It is
     * created once here and handed to the classic holder, the painters, the data box and the
     * bounds calculator, so all of them see the same chart state.
     */
    private final PatternsChartStateOwner chartStateOwner;
    private final PatternsModel model;

    private final MenuItemsCreator<BasePatternStorableModel<?, ?, ?, ?, ?, ?>> menuItemsCreator =
        new DefaultMenuItemsCreator<>(PATTERN_NAME_CREATOR);

    /**
     * Registers two listeners. One on the chart context asks the agent for fresh data when the
     * symbol or timeframe changes, and one on the agent swaps new results into the holders.
     */
    public PatternsSubgraphMixin(ChartContext context, PatternsModel model, PatternAgent agent) {
        this.context = context;
        this.model = model;
        this.notificationService = context.getExclamation();
        this.chartStateOwner = context.createPatternsChartStateOwner();
        this.runtimeData = new ClassicPatternsRuntimeData(this.model.getLocalModel(), chartStateOwner);
        this.fibRuntimeData = new FibonacciPatternsRuntimeData(this.model.getLocalModel());
        context.addListener(event -> {
            switch (event.getType()) {
                case SYMBOL_CHANGED:
                case TIMEFRAME_CHANGED: {
                    // The aggregation period and the date range together define the time frame the
                    // agent is asked to scan.
                    CandlePeriod aggregationPeriod = context.takeAggregationPeriod().getPeriod();
                    ChartRange chartRange = context.takeDateRange();
                    // Dropping the classic results first keeps patterns of the old symbol off the
                    // chart until the agent answers; the Fibonacci holder is only replaced by the
                    // next fibDataAvailable.
                    this.runtimeData.clear();
                    agent.setRuntimeData(context.getSymbolName(), TimeFrame.valueOf(chartRange, aggregationPeriod));
                }
            }
        });
        agent.addListener(new PatternAgentListener() {

            @Override
            public void dataAvailable(Map<ClassicPatternQueryModel, List<ClassicPattern>> patternData) {
                // invokeLater moves the swap onto the Swing event thread, where Swing painting
                // runs, so a paint on that thread cannot see the holder between clear and putAll.
                SwingUtilities.invokeLater(() -> {
                    // Clearing before putAll removes queries that are absent from the new map
                    // instead of leaving their old patterns behind.
                    runtimeData.clear();
                    runtimeData.putAll(patternData);
                    // Repaints the whole chart so the buffer and quick layer painters both draw
                    // the new results.
                    context.getCommands().fullChartRepaint();
                });
            }

            @Override
            public void fibDataAvailable(Map<FibonacciQueryModel, List<FibonacciPattern>> patternData) {
                SwingUtilities.invokeLater(() -> {
                    fibRuntimeData.clear();
                    fibRuntimeData.putAll(patternData);
                    context.getCommands().fullChartRepaint();
                });
            }
        });
    }

    /**
     * Passes the same holders and chart state owner, so the data box reads the same results the
     * painters draw.
     */
    public PatternDataBoxProvider<I, L> createDataBoxProvider() {
        return new PatternDataBoxProvider<>(chartStateOwner, model.getLocalModel(), runtimeData, fibRuntimeData);
    }

    public PatternsModel getModel() {
        return model;
    }

    /**
     * Classic patterns come first, then Fibonacci ones.
     */
    public Stream<? extends BasePattern> allPatterns() {
        return Stream.concat(runtimeData.allPatterns(), fibRuntimeData.allPatterns());
    }

    @Override
    public void beforeBackgroundPaint(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        super.beforeBackgroundPaint(subgraphModel, converters);
        // Notifications are refreshed on every background paint, so they follow changes of the
        // show flag, the stored models and the chart state without extra listeners.
        updateNotifications();
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {
        // An empty set means no pattern painters at all, for example after Hide all patterns turns
        // the show flag off.
        if (!isValidExecutionContext(subgraphModel)) {
            return Collections.emptySet();
        }
        // only one symbol
        Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();
        // The first SYMBOL indicator yields two painters, classic and Fibonacci, both at priority
        // 100 and sharing one Y converter fetched with a null argument, so patterns are drawn once
        // per subgraph.
        for (I model : subgraphModel.getIndicators()) {
            if (model.getType() == IndicatorType.SYMBOL) {
                YAxisConverter yAxisConverter = converters.getYConverter(null);
                BackgroundPainter<? super L> painter =
                    new PatternBackgroundPainter(runtimeData, chartStateOwner, converters, yAxisConverter);
                BackgroundPainter<? super L> fibPainter =
                    new FibonacciPatternBackgroundPainter(fibRuntimeData, converters, yAxisConverter);
                result.add(Prioritized.create(100, painter));
                result.add(Prioritized.create(100, fibPainter));
                return result;
            }
        }
        return super.createBufferLayerPainters(subgraphModel, converters);
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {

        if (!isValidExecutionContext(subgraphModel)) {
            return Collections.emptySet();
        }
        Set<Prioritized<? extends ForegroundPainter<? super L>>> result = new HashSet<>();
        for (I model : subgraphModel.getIndicators()) {
            if (model.getType() == IndicatorType.SYMBOL) {
                // The quick layer mirrors the buffer layer: one classic and one Fibonacci painter
                // for the first SYMBOL indicator, and only the Fibonacci painter also receives the
                // chart context.
                ForegroundPainter<? super L> painter = new PatternForegroundPainter(runtimeData, chartStateOwner, converters);
                ForegroundPainter<? super L> fibPainter = new FibonacciPatternForegroundPainter(fibRuntimeData, converters, context);
                result.add(Prioritized.create(100, painter));
                result.add(Prioritized.create(100, fibPainter));
                return result;
            }
        }
        return super.createQuickLayerPainters(subgraphModel, converters);
    }

    /**
     * Localized tooltip templates with English defaults; their %s and %1$s/%2$s placeholders are
     * filled by String.format in getTooltip.
     */
    private static final String NAME_TOOLTIP_LINE =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.NameTooltipLine",
            "Name: %s");
    private static final String DIRECTION_TOOLTIP_LINE =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.DirectionTooltipLine",
            "Direction: %s");
    private static final String PREDICTED_PRICE_RANGE_TOOLTIP_LINE =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.PredictedPriceRangeTooltipLine",
            "Predicted price range: %1$s .. %2$s");
    private static final String PREDICTION_PERIOD_TOOLTIP_LINE =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.PredictionPeriodTooltipLine",
            "Prediction period:");
    private static final String FROM_TOOLTIP_LINE =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.FromTooltipLine",
            "From: %s");
    private static final String TO_TOOLTIP_LINE =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.ToTooltipLine",
            "To: %s");
    private static final String EDIT_PATTERN_MENU_ITEM =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.EditPatternMenuItem",
            "Edit pattern");
    private static final String REMOVE_PATTERN_MENU_ITEM =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.RemovePatternMenuItem",
            "Remove pattern");
    private static final String HIDE_ALL_PATTERNS =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.HideAllPatterns",
            "Hide all patterns");

    /**
     * Fibonacci tooltip section: this header is followed by one row per visible curve, each row
     * being the coefficient and then its price.
     */
    private static final String COEFFICIENT_PRICES_LABEL =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.CoefficientPricesLabel",
            "Coefficient prices:");
    private static final String COEFFICIENT_PRICE_ROW =
        LocalizerHook.getString_u("toschart.patterns.mixins.PatternsSubgraphMixin.CoefficientPriceRow",
            "%1$s: %2$s");

    /**
     * Builds tooltip lines for patterns under the mouse. Classic ones come first, each with name,
     * direction and, when it has a predicted range, its price band and period. Fibonacci ones
     * follow, each with name, direction and the prices of its visible coefficients.
     */
    @Override
    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<I> subgraphModel, Point2D mousePoint,
        VisibleChartData visibleData, ConvertersAndFormatters converters) {
        if (!isValidExecutionContext(subgraphModel)) {
            return Collections.emptyList();
        }
        // Prices and times in every line are formatted with the Y formatter obtained with a null
        // argument.
        ChartFormatter formatter = converters.getYFormatter(null);
        List<HtmlPiece> result = new ArrayList<>();
        List<Pair<ClassicPatternStorableModel, ClassicPattern>> patternsUnderMouse = runtimeData.getPatternsUnderMouse(mousePoint, converters);
        for (Pair<ClassicPatternStorableModel, ClassicPattern> pair : patternsUnderMouse) {
            ClassicPatternStorableModel patternModel = pair.getFirst();
            result.add(rawText(String.format(NAME_TOOLTIP_LINE, patternModel.getName().getName())));
            result.add(rawText(String.format(DIRECTION_TOOLTIP_LINE, patternModel.getParameters().getDirection())));
            PatternPredictedRange predictedRange = pair.getSecond().getPredictedRange();
            if (predictedRange != null) {
                double startPrice = predictedRange.getStartPoint().getValue();
                double endPrice = predictedRange.getEndPoint().getValue();
                // The range's start and end prices are ordered before formatting; for example,
                // start 105.2 and end 98.7 give "Predicted price range: 98.7 .. 105.2".
                String min = formatter.formatValue(Math.min(startPrice, endPrice)).getFullValue();
                String max = formatter.formatValue(Math.max(startPrice, endPrice)).getFullValue();
                result.add(rawText(String.format(PREDICTED_PRICE_RANGE_TOOLTIP_LINE, min, max)));
                result.add(rawText(PREDICTION_PERIOD_TOOLTIP_LINE));
                // Times are not ordered: From always shows the start point and To the end point.
                long startTime = predictedRange.getStartPoint().getTime();
                long endTime = predictedRange.getEndPoint().getTime();
                result.add(rawText(String.format(FROM_TOOLTIP_LINE, formatter.formatTime(startTime))));
                result.add(rawText(String.format(TO_TOOLTIP_LINE, formatter.formatTime(endTime))));
            }
        }
        List<Pair<FibonacciPatternStorableModel, FibonacciPattern>> fibPatternsUnderMouse =
            this.fibRuntimeData.getPatternsUnderMouse(mousePoint, converters);
        for (Pair<FibonacciPatternStorableModel, FibonacciPattern> pair : fibPatternsUnderMouse) {
            FibonacciPatternStorableModel patternModel = pair.getFirst();
            result.add(rawText(String.format(NAME_TOOLTIP_LINE, patternModel.getName().getName())));
            result.add(rawText(String.format(DIRECTION_TOOLTIP_LINE, patternModel.getParameters().getDirection())));
            List<HtmlPiece> coefPricesHtml = new ArrayList<>();
            // Levels are indexed in step with curves, so level i belongs to curve i and the curves
            // array must be at least as long as the level list.
            List<Double> ratioPriceLevels =
                PatternsUtil.calculateRatioLevels(pair.second, patternModel.getPatternDisplayParameters());
            FibonacciCurve[] curves = patternModel.getPatternDisplayParameters().getFibonacciCurves();
            for (int i = 0; i < ratioPriceLevels.size(); i++) {
                if (!curves[i].isHidden()) {
                    // Hidden curves are skipped, but i still advances, which keeps levels and
                    // curves aligned. The "% ,1.3f" format pads a positive coefficient with a
                    // space, groups thousands and keeps three decimals; for example, 0.618 becomes
                    // " 0.618" and -0.5 becomes "-0.500".
                    coefPricesHtml.add(rawText(
                        String.format(COEFFICIENT_PRICE_ROW, String.format("% ,1.3f", curves[i].getKoeff()),
                            formatter.formatValue(ratioPriceLevels.get(i)).getFullValue())));
                }
            }
            // The header is written only when at least one curve is visible, so a pattern whose
            // curves are all hidden shows just its name and direction.
            if (!coefPricesHtml.isEmpty()) {
                result.add(rawText(COEFFICIENT_PRICES_LABEL));
                result.addAll(coefPricesHtml);
            }
        }
        return result;
    }

    /**
     * Only a double left click yields actions, and null means no contribution for any other event
     * or failed gate. Each distinct pattern model under the point gets one edit action, classic
     * ones before Fibonacci ones, returned at priority 400.
     */
    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner, SubgraphModel<I> subgraphModel,
        ClickEventType eventType, MouseEvent mouseEvent, VisibleChartData visibleData,
        ConvertersAndFormatters converters) {
        if (!isValidExecutionContext(subgraphModel)) {
            return null;
        }
        switch (eventType) {
            case DOUBLE_LEFT_CLICK: {
                List<Pair<FibonacciPatternStorableModel, FibonacciPattern>> fibPatternsUnderMouse =
                    this.fibRuntimeData.getPatternsUnderMouse(mouseEvent.getPoint(), converters);
                List<Pair<ClassicPatternStorableModel, ClassicPattern>> patternsUnderMouse =
                    runtimeData.getPatternsUnderMouse(mouseEvent.getPoint(), converters);

                // The LinkedHashMap drops repeated hits of the same model while keeping the order
                // in which the holder reported them.
                Map<ClassicPatternStorableModel, Action> actionsByModel = new LinkedHashMap<>();
                for (Pair<ClassicPatternStorableModel, ClassicPattern> pair : patternsUnderMouse) {
                    ClassicPatternStorableModel patternModel = pair.getFirst();
                    if (actionsByModel.containsKey(patternModel)) {
                        // considered already
                        continue;
                    }
                    // The thinkScript reference URL is read from configuration for each action and
                    // passed into it.
                    actionsByModel.put(patternModel, new EditClassicPatternSettingsAction(patternModel, model,
                        context.getConfigurationProvider().getThinkscriptReferenceUrl(), lafOwner));
                }
                Map<FibonacciPatternStorableModel, Action> fibActionsByModel = new LinkedHashMap<>();
                for (Pair<FibonacciPatternStorableModel, FibonacciPattern> pair : fibPatternsUnderMouse) {
                    FibonacciPatternStorableModel patternModel = pair.getFirst();
                    if (fibActionsByModel.containsKey(patternModel)) {
                        // considered already
                        continue;
                    }
                    fibActionsByModel.put(patternModel, new EditFibonacciPatternSettingsAction(patternModel, model,
                        context.getConfigurationProvider().getThinkscriptReferenceUrl(), lafOwner));
                }
                List<Action> result = new ArrayList<>();
                result.addAll(actionsByModel.values());
                result.addAll(fibActionsByModel.values());
                return new Prioritized<>(400, result);
            }
            default:
                return null;
        }
    }

    /**
     * Adds the lowest and highest pattern price within the visible time span, so the Y axis range
     * covers the drawn patterns.
     */
    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<I> indicators, VisibleChartData visibleChartData,
        ChartData chartData, TimeAxisConverter timeAxisConverter, L lafOwner) {
        if (!isValidExecutionContext(indicators)) {
            return;
        }
        ReadOnlyList<ChartItem> visibleItems = visibleChartData.getVisibleItems();
        // With no visible bars there is no time span to measure, so nothing is added.
        if (visibleItems.size() <= 0) {
            return;
        }
        long firstTime = visibleItems.get(0).getTime();
        // Index size - 0.5 reaches half a bar past the last visible item; for example, with 10
        // visible items at indices 0..9 the span ends at index 9.5.
        long lastTime =
            timeAxisConverter.convertVisibleIndexToTime(visibleItems.size() - 0.5);
        PatternPriceBoundsCalculator calculator =
            new PatternPriceBoundsCalculator(chartStateOwner, timeAxisConverter, firstTime, lastTime);
        PriceBounds priceBounds = calculator.calculate(runtimeData, fibRuntimeData);
        // NO_BOUNDS means the calculator found no pattern prices in the span, so the axis range is
        // left to other contributors.
        if (PriceBounds.NO_BOUNDS.equals(priceBounds)) {
            return;
        }
        // Two YData entries, one for the minimum and one for the maximum, let the accumulator
        // widen its range to the pattern band.
        result.add(new YData(priceBounds.getMin()));
        result.add(new YData(priceBounds.getMax()));
    }

    /**
     * Instance shortcut that applies the static check with this mixin's local model and chart
     * state.
     */
    private boolean isValidExecutionContext(SubgraphModel<? extends I> subgraphModel) {
        return isValidExecutionContext(model.getLocalModel(), subgraphModel.getIndicators(), chartStateOwner);
    }

    private boolean isValidExecutionContext(Iterable<I> indicators) {
        return isValidExecutionContext(model.getLocalModel(), indicators, chartStateOwner);
    }

    /**
     * Starts by clearing all pattern notices, then posts at most one, and "not supported" wins
     * over "trading hours only". Nothing is posted while patterns are hidden or no pattern model
     * is stored.
     */
    private void updateNotifications() {
        notificationService.clearPatternsNotifications();
        if (!model.getLocalModel().isShowPatterns() || model.getLocalModel().isAllModelsEmpty()) {
            return;
        }
        if (!chartStateOwner.arePatternsSupported()) {
            notificationService.notifyPatternsNotSupported();
        } else if (chartStateOwner.isTradingHoursOnly()) {
            notificationService.notifyDisabledExtendedTradingSessions();
        }
    }

    /**
     * Checks, in order, the show flag, chart support for patterns and then at least one SYMBOL
     * indicator; an empty indicator collection gives false.
     */
    public static boolean isValidExecutionContext(LocalPatternsModel patternsModel,
        Iterable<? extends IndicatorModel> indicators, PatternsChartStateOwner stateOwner) {
        if (!patternsModel.isShowPatterns()) {
            return false;
        }
        if (!stateOwner.arePatternsSupported()) {
            return false;
        }

        for (IndicatorModel model : indicators) {
            // only one symbol
            if (model.getType() == IndicatorType.SYMBOL) {
                return true;
            }
        }
        return false;
    }

    // BEGIN: context menu.
    @Override
    public List<ContextMenuBlock> createContextMenuItems(L lafOwner, SubgraphModel<I> subgraphModel,
        MouseEvent mouseEvent, VisibleChartData visibleData, ConvertersAndFormatters converters) {
        // Offers one PATTERN block with edit, remove and hide-all items when at least one pattern
        // lies under the clicked point.
        if (!isValidExecutionContext(subgraphModel)) {
            return Collections.emptyList();
        }

        // Merges hits from both holders, casts each model to the shared base type, removes
        // duplicates by equals and sorts by name text, so the menu lists each pattern once in
        // alphabetical order.
        List<BasePatternStorableModel<?, ?, ?, ?, ?, ?>> allModelsUnderMouse =
            Stream.of(this.runtimeData, this.fibRuntimeData)
                .map(m -> m.getPatternsUnderMouse(mouseEvent.getPoint(), converters))
                .flatMap(Collection::stream).map(pair -> (BasePatternStorableModel<?, ?, ?, ?, ?, ?>)pair.first).distinct()
                .sorted(Comparator.comparing(m -> ((Named) m.getName()).getName()))
                .collect(Collectors.toList());

        // With no pattern under the point no block is added, so Hide all patterns is not offered
        // there either.
        if (allModelsUnderMouse.isEmpty()) {
            return Collections.emptyList();
        }
        List<ContextMenuBlock> result = new ArrayList<>();
        String tlcUrl = context.getConfigurationProvider().getThinkscriptReferenceUrl();

        // Built once from the mouse event's source and id, and reused by the edit function on each
        // call.
        ActionEvent actionEvent = new ActionEvent(mouseEvent.getSource(), mouseEvent.getID(), "right click");
        // match sends a classic model to the classic settings action and a Fibonacci model to the
        // Fibonacci one, then runs that action at once with the prepared event.
        JMenuItem editPattern = menuItemsCreator.createFunctionMenuItem(new ArrayList<>(allModelsUnderMouse),
            pat -> pat
                .match(a -> new EditClassicPatternSettingsAction(a, model, tlcUrl, lafOwner),
                    b -> new EditFibonacciPatternSettingsAction(b, model, tlcUrl, lafOwner))
                .actionPerformed(actionEvent),
            EDIT_PATTERN_MENU_ITEM);
        // Marks Edit pattern as the menu's default action.
        RegularContextMenuLogic.markMenuItemAsDefaultAction(editPattern);
        // Removal acts on the local pattern model only; the runtime holders are not touched here.
        JMenuItem removePattern = menuItemsCreator.createFunctionMenuItem(new ArrayList<>(allModelsUnderMouse),
            pat -> model.getLocalModel().removeModel(pat), REMOVE_PATTERN_MENU_ITEM);
        // Items in the block appear in the order edit, remove, hide all.
        result.add(new SimpleContextMenuBlock("PATTERN",
            Arrays.asList(editPattern, removePattern, new JMenuItem(new HideAllPatternsAction()))));

        return result;
    }
    // END: context menu.

    private class HideAllPatternsAction extends AbstractAction {
        private static final long serialVersionUID = -2782895432564258663L;

        public HideAllPatternsAction() {
            super(HIDE_ALL_PATTERNS);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Turning the show flag off makes every isValidExecutionContext check fail, so
            // painters, tooltips, click actions, Y data and this menu all contribute nothing until
            // the flag is switched on again.
            PatternsSubgraphMixin.this.model.getLocalModel().setShowPatterns(false);
        }
    }
}
