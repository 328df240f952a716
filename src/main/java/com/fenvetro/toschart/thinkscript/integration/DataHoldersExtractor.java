/*
 * Collects what one ThinkScript indicator run paints into collections the chart reads afterwards.
 * While the script calculates, it calls back into addCloud, addChart, createPlot,
 * assignPriceColor, addVerticalLine and similar methods. Each callback finds the matching cloud,
 * hloc or plot entry in the indicator model's UI settings and stores wrapped data holders or
 * converted chart colors under that entry's keys. Clouds and hlocs are matched purely by call
 * order through two counters, which onReinitData resets; onReset drops per-bar vertical lines and
 * price colors from a given bar onward. Most getters return the stored collections themselves
 * rather than building new ones.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.ScriptPerformanceApi;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.ChartLabel;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.PlainIDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ThinkscriptBubble;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkscriptBubbleHelper;
import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.model.ChartLabelModel;
import com.fenvetro.toschart.thinkscript.model.ChartVerticalLineModel;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.util.Pair;

import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A helper GUI which saves plots, colors and other painting data produced by a ThinkScript indicator.
 *
 * <p> In order to connect a ThinkScript indicator implementation and a chart across all chart/strategy types we may
 * consider the external view on the chart's internal data and settings. The reason why this class appears is to
 * extract data which needed on the chart implementation point of view (subscription typeKey, plots).
 */
public class DataHoldersExtractor extends ChartThinkScriptGui implements ScriptData {
    /**
     * Every vertical line gets this width; only the stroke code passed by the script varies
     * between lines.
     */
    private static final int DEFAULT_VERTICAL_LINE_WIDTH = 1;
    /**
     * Used for price-range aggregation, which has no period, so it takes four arguments: range,
     * symbol, script text and alert text.
     */
    private static final String PRICE_RANGE_MESSAGE_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.integration.DataHoldersExtractor.PriceRangeMessageTemplate",
                "CHART ALERT\n%1$s Price Range chart for %2$s\n%3$s\n%4$s");
    /**
     * Takes five arguments in this order: range, period, symbol, script text and alert text.
     */
    private static final String MESSAGE_TEMPLATE =
        LocalizerHook.getString_u("toschart.thinkscript.integration.DataHoldersExtractor.MessageTemplate",
                "CHART ALERT\n%1$s %2$s chart for %3$s\n%4$s\n%5$s");
    /**
     * Formatted with the unknown color name and passed to handleThinkscriptError, which reports it
     * or throws.
     */
    private static final String COLOR_NOT_DEFINED =
        LocalizerHook.getString_u("toschart.thinkscript.integration.DataHoldersExtractor.ColorNotDefined",
                "Color `%s` isn't defined");

    private final ThinkscriptIndicatorModel model;
    /**
     * Colors defined in the model's UI settings, built once in the constructor. Lookups try this
     * map before the extracted global colors.
     */
    private final Map<String, CustomColor> userDefinedPalette;
    /**
     * Keyed by the model's DoubleKeys for plot values, cloud bounds and hloc fields. A second
     * holder for the same key replaces the first.
     */
    private final Map<DoubleKey, PlainIDataHolder> dataHolders = new HashMap<>();
    private final Map<CommonObjectKey<PaletteBasedColor>, PaletteBasedColor> cloudColors = new HashMap<>();
    private final Map<ItemObjectKey<PaletteBasedColor>, PaletteBasedColor> hlocsColors = new HashMap<>();
    /**
     * Bar index to price color. It is a sorted map so that onReset can cut off everything from a
     * bar onward with tailMap.
     */
    private final NavigableMap<Integer, PaletteBasedColor> priceColors = new TreeMap<>();
    private final List<ThinkscriptBubbleHelper> bubbleProviders = new ArrayList<>();
    private final ThinkScriptCalculator calculator;
    private final List<ChartLabelHelper> labelProviders = new ArrayList<>();
    /**
     * At most one line per bar; a later visible line on the same bar overwrites the earlier one.
     */
    private final NavigableMap<Integer, ChartVerticalLineModel> verticalLines = new TreeMap<>();
    /**
     * Wrapped holder and color pairs, kept in the order of addLastPriceBubble calls; that order
     * becomes the order of the bubbles.
     */
    private final List<Pair<IDataHolder, CustomColor>> lastPriceData = new ArrayList<>();
    /**
     * Maps a plot's hidden-dynamic key to the runtime extractor created for that plot, so isHidden
     * can ask the extractor.
     */
    private final Map<CommonObjectKey<Boolean>, PlotRuntimeDataExtractor> hidingInfoMap = new HashMap<>();

    /** External notifications service. */
    private final ExternalNotificationService externalNotificationService;
    private final String scriptTextRepresentation;

    /**
     * May stay null. While it is null, an undefined color name throws instead of being reported.
     */
    private ScriptErrorsApi errorsApi;
    private ScriptPerformanceApi scriptPerformanceApi;

    private RegularSubscriptionKey subscriptionKey;
    /**
     * Index of the next model cloud to bind. It advances once per addCloud call that finds a free
     * model entry.
     */
    private int clouds;
    /**
     * Index of the next model hloc to bind. It advances on every addChart call.
     */
    private int hlocs;
    /**
     * Stays null until the script calls setChartType.
     */
    private ChartHlocStyle currentHlocStyle;
    private boolean hidePricePlot;

    /**
     * The model must already carry UI settings, because the user palette is read from them here.
     */
    public DataHoldersExtractor(final ThinkScriptCalculator calculator,
            final ThinkscriptIndicatorModel model,
            final ExternalNotificationService externalNotificationService,
            final RegularSubscriptionKey subscriptionKey,
            final String scriptTextRepresentation)
    {
        this.model = model;
        this.calculator = calculator;
        this.externalNotificationService = externalNotificationService;
        this.subscriptionKey = subscriptionKey;
        this.scriptTextRepresentation = scriptTextRepresentation;
        this.userDefinedPalette = ThinkscriptUiIntegrationUtil.convertToCustomColors(model.getUiSettings().getDefinedColors());
    }

    /**
     * Call this before the script adds data holders. Each wrapper receives the reference current
     * at wrap time, so a later call doesn't reach wrappers that already exist.
     */
    public void setErrorsApi(final ScriptErrorsApi errorsApi) {
        this.errorsApi = errorsApi;
    }

    public void setScriptPerformanceApi(final ScriptPerformanceApi scriptPerformanceApi) {
        this.scriptPerformanceApi = scriptPerformanceApi;
    }

    @Override
    public void setSubscriptionKey(final RegularSubscriptionKey subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }

    /**
     * Returns COLOR_0 for an unknown name after reporting it, and also for DEFAULT. Whenever this
     * method returns normally, the result is neither null nor DEFAULT.
     */
    @Override
    public CustomColor getPaletteColor(final String name) {
        CustomColor result = getPaletteColorFromAnySource(name);

        if (result == null) {
            handleThinkscriptError(String.format(COLOR_NOT_DEFINED, name));
        }
        return result != null && result != CustomColor.DEFAULT ? result : CustomColor.COLOR_0;
    }

    /**
     * If both sources define the same name, the user-defined color wins.
     */
    private CustomColor getPaletteColorFromAnySource(final String name) {
        final CustomColor color = userDefinedPalette.get(name);
        return color != null ? color : getExtractedGlobalColors().get(name);
    }

    /**
     * The n-th addCloud call binds to the n-th CloudModel. Calls beyond the model's cloud count
     * are ignored: with two model clouds, a third call sees this.clouds == 2 and size 2, and
     * returns. A null color falls back to yellow for the first bound and red for the second.
     */
    @Override
    public void addCloud(final IDataHolder first, final IDataHolder second, CustomColor color1, CustomColor color2, final boolean showBorder) {
        List<CloudModel> clouds = model.getUiSettings().getClouds();
        if (clouds.size() <= this.clouds) {
            return;
        }

        CloudModel cloudModel = clouds.get(this.clouds++);

        if (color1 == null) {
            color1 = CustomColor.YELLOW; // set default value
        }
        ChartColor firstColor = ThinkscriptUiIntegrationUtil.convertToChartColor(color1);
        if (color2 == null) {
            color2 = CustomColor.RED; // set default value
        }
        ChartColor secondColor = ThinkscriptUiIntegrationUtil.convertToChartColor(color2);

        cloudColors.put(cloudModel.getFirstColorCommonKey(), firstColor);
        cloudColors.put(cloudModel.getSecondColorCommonKey(), secondColor);

        addDataHolder(cloudModel.getFirst(), first);
        addDataHolder(cloudModel.getSecond(), second);
    }

    @Override
    public void addChart(final IDataHolder high, final IDataHolder low,
            final IDataHolder open, final IDataHolder close,
            final int typeOrdinal,
            final CustomColor grow, final CustomColor fall, final CustomColor neutral)
    {
        // The index advances on every call, pairing the n-th addChart with the n-th model hloc.
        RegularHlocModel<PaletteBasedColor> hlocModel = model.getUiSettings().getHlocs().get(hlocs++);
        addDataHolder(hlocModel.getHighKey(), high);
        addDataHolder(hlocModel.getLowKey(), low);
        addDataHolder(hlocModel.getOpenKey(), open);
        addDataHolder(hlocModel.getCloseKey(), close);
        // Colors are stored only when all three are given. Even then, only the grow color is kept,
        // under the hloc's single color key.
        if (grow != null && fall != null && neutral != null) {
            ChartColor color = ThinkscriptUiIntegrationUtil.convertToChartColor(grow);
            hlocsColors.put(hlocModel.getColorKey(), color);
        }
    }

    private void addDataHolder(final DoubleKey key, final IDataHolder dataHolder) {
        dataHolders.put(key, wrapDataHolder(dataHolder));
    }

    /**
     * The wrapper receives the performance and errors APIs as they are at this moment, which is
     * why their setters must run first.
     */
    private DataHolderWrapper wrapDataHolder(final IDataHolder dataHolder) {
        return new DataHolderWrapper(dataHolder, scriptPerformanceApi, errorsApi);
    }

    /**
     * plotIndex selects the model plot. The new extractor starts with that plot's painting color,
     * which the cast requires to be a ChartColor. The parent holder is then registered under the
     * plot's values key, and the extractor is registered under the plot's hidden key for isHidden.
     */
    @Override
    public BasePlot createPlot(final ScriptPublicApi script, final String name, final IDataHolder parent, final int plotIndex) {
        PlotRuntimeDataExtractor result = new PlotRuntimeDataExtractor(name, parent, script);

        ThinkscriptPlotModel plotModel = model.getUiSettings().getPlots().get(plotIndex);
        final PaletteBasedColor defaultColor = plotModel.getPaintingSettings().getColor();
        result.setColor(ThinkscriptUiIntegrationUtil.convertToCustomColor((ChartColor) defaultColor));
        addDataHolder(plotModel.getValuesKey(), parent);
        hidingInfoMap.put(plotModel.getHiddenDynamicKey(), result);

        return result;
    }

    /**
     * Reads the calculator's strategy state at the summed index: bar 10 with offset 2 reads index
     * 12.
     */
    public double getFpl(final int barIndex, final int offset) {
        return calculator.calculatedStrategiesState().getFpl().takeValue(barIndex + offset);
    }

    public double getPosition(final int barIndex, final int offset) {
        return calculator.calculatedStrategiesState().getPosition().takeValue(barIndex + offset);
    }

    @Override
    public void rememberThinkscriptBubbles(final ThinkscriptBubbleHelper helper) {
        bubbleProviders.add(helper);
    }

    /**
     * The first bubble at a position creates a list for it; later bubbles at the same position are
     * appended in arrival order.
     */
    private static void putBubble(
            final Map<Integer, List<BubbleInfo<PaletteBasedColor>>> dst,
            final Integer pos,
            final BubbleInfo<PaletteBasedColor> value)
    {
        if (!dst.containsKey(pos)) {
            dst.put(pos, new ArrayList<>(1));
        }

        dst.get(pos).add(value);
    }

    private static BubbleInfo<PaletteBasedColor> convertToBubbleInfo(final ThinkscriptBubble bubble) {
        final PaletteBasedColor color = ThinkscriptUiIntegrationUtil.convertToChartColor(bubble.getColor());
        return new BubbleInfo<>(bubble.getText(), color, bubble.getLocation());
    }

    /**
     * Chooses the template by aggregation type. Price-range charts leave out the period.
     */
    public void sendMessage(final String alertText, final String scriptId) {
        String symbolName = subscriptionKey.getSymbol().getBaseSymbol();
        String range = subscriptionKey.getRange().getShortName();
        String period = subscriptionKey.getPeriod().getShortName();
        boolean isPriceRange = subscriptionKey.getType() == ChartAggregationType.PRICE_RANGE;
        String message = isPriceRange ?
            String.format(PRICE_RANGE_MESSAGE_TEMPLATE, range, symbolName, scriptTextRepresentation, alertText) :
            String.format(MESSAGE_TEMPLATE, range, period, symbolName, scriptTextRepresentation, alertText);
        externalNotificationService.sendMessage(message);
    }

    public void playSound(final String sound) {
        externalNotificationService.playSound(sound);
    }

    public void rememberChartLabel(final ChartLabelHelper helper) {
        labelProviders.add(helper);
    }

    /**
     * An invisible call records nothing, so any line already stored for that bar stays. Lines are
     * keyed by cur_bar alone.
     */
    public void addVerticalLine(int cur_bar, final int offset, final boolean isVisible,
                                final Any text, final CustomColor color, final int strokeCode)
    {
        if (isVisible) {
            Stroke stroke = CurveStyle.createStroke(DEFAULT_VERTICAL_LINE_WIDTH, strokeCode);
            ChartColor chartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(color);
            ChartVerticalLineModel line = new ChartVerticalLineModel(chartColor, text.getString(), stroke);
            verticalLines.put(cur_bar, line);
        }
    }

    public void addLastPriceBubble(final IDataHolder data, final CustomColor color) {
        lastPriceData.add(new Pair<>(wrapDataHolder(data), color));
    }

    /**
     * The value is resolved by id through ChartPaintingType. The style applies to the whole chart,
     * and the last call wins.
     */
    public void setChartType(final int curBar, final int offset,
                             final ScriptCoreApi core,
                             @FunctionParameterName("chart type")
                                     @ThinkScriptConstantRenderer("ChartType") final double value)
    {
        currentHlocStyle = ThinkscriptUiIntegrationUtil.convertHlocStyle(
                (ChartPaintingType) ChartPaintingType.RESOLVER.findById(value));
    }

    /**
     * Only positive values hide the price plot; zero, negative values and NaN all leave it shown,
     * because NaN > 0 is false.
     */
    public void hidePricePlot(final double hide) {
        hidePricePlot = hide > 0;
    }

    /**
     * Negative bars are ignored. With a hidden indicator or a DEFAULT color nothing is stored, so
     * a color set earlier for that bar remains.
     */
    @SuppressWarnings("UnusedParameters")
    public void assignPriceColor(
            int curBar,
            int offset,
            CustomColor customColor)
    {
        if (curBar < 0) {
            return;
        }

        if (!model.getUiSettings().isHidden() && customColor != CustomColor.DEFAULT) {
            ChartColor color = ThinkscriptUiIntegrationUtil.convertToChartColor(customColor);
            priceColors.put(curBar, color);
        }
    }

    public boolean isStrategy() {
        return model.getType() == IndicatorType.STRATEGY;
    }

    /**
     * Builds a new list on each call. Providers whose label is null are skipped, so the result can
     * be shorter than the provider list.
     */
    @Override
    public List<ChartLabelModel> getLabels() {
        if (labelProviders.isEmpty()) {
            return Collections.emptyList();
        }

        List<ChartLabelModel> result = new ArrayList<>(labelProviders.size());
        for (final ChartLabelHelper labelProvider : labelProviders) {
            ChartLabel label = labelProvider.getLabel();
            if (label != null) {
                ChartColor color = ThinkscriptUiIntegrationUtil.convertToChartColor(label.getColor());
                result.add(new ChartLabelModel(label.getText(), color));
            }
        }

        return result;
    }

    @Override // public read access
    public SortedMap<Integer, ChartVerticalLineModel> getVerticalLines() {
        return verticalLines;
    }

    /**
     * Takes the current bubbles from each provider and sorts them into the up or down map by their
     * own flag. Lists already present in the destination maps are appended to, not replaced.
     */
    @Override
    public void fetchBubbles(
            final Map<Integer, List<BubbleInfo<PaletteBasedColor>>> upDest,
            final Map<Integer, List<BubbleInfo<PaletteBasedColor>>> downDest)
    {
        for (ThinkscriptBubbleHelper bubbleProvider : bubbleProviders) {
            Map<Integer, ThinkscriptBubble> curBubbles = bubbleProvider.takeBubbles();

            for (Map.Entry<Integer, ThinkscriptBubble> entry : curBubbles.entrySet()) {
                ThinkscriptBubble bubble = entry.getValue();
                Integer pos = entry.getKey();
                final BubbleInfo<PaletteBasedColor> bubbleInfo = convertToBubbleInfo(bubble);
                if (bubble.isUp()) {
                    putBubble(upDest, pos, bubbleInfo);
                } else {
                    putBubble(downDest, pos, bubbleInfo);
                }
            }
        }
    }

    @Override
    public Map<DoubleKey, PlainIDataHolder> getDataHolders() {
        return dataHolders;
    }

    @Override
    public Map<CommonObjectKey<PaletteBasedColor>, PaletteBasedColor> getCloudColors() {
        return cloudColors;
    }

    @Override
    public Map<ItemObjectKey<PaletteBasedColor>, PaletteBasedColor> getHlocsColors() {
        return hlocsColors;
    }

    /**
     * For each holder, scans backwards from the last bar to the first non-NaN value. With
     * dataAmount 5, NaN at indexes 4 and 3, and 101.5 at index 2, the bubble carries 101.5. A
     * holder that is NaN throughout adds no bubble.
     */
    @Override
    public List<LastPriceBubbleModel> getLastPriceBubbles(final int dataAmount) {
        if (lastPriceData.isEmpty()) {
            return Collections.emptyList();
        }

        List<LastPriceBubbleModel> lastPriceBubbles = new ArrayList<>();

        for (Pair<IDataHolder, CustomColor> lastPriceBubbleData : lastPriceData) {
            IDataHolder data = lastPriceBubbleData.first;

            for (int i = dataAmount - 1; i >= 0; i--) {
                double value = data.takeValue(i);

                if (!Double.isNaN(value)) {
                    CustomColor customColor = lastPriceBubbleData.getSecond();
                    ChartColor chartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(customColor);
                    lastPriceBubbles.add(new LastPriceBubbleModel(chartColor, value));
                    break;
                }
            }
        }

        return lastPriceBubbles;
    }

    /**
     * Returns null when no plot registered this key, which callers can tell apart from false.
     */
    @Override
    public Boolean isHidden(final CommonObjectKey<Boolean> plotHiddenKey) {
        PlotRuntimeDataExtractor hidingInfo = hidingInfoMap.get(plotHiddenKey);
        return hidingInfo == null ? null : hidingInfo.isHidden();
    }

    @Override
    public ChartHlocStyle getHlocStyle() {
        return currentHlocStyle;
    }

    @Override
    public boolean isPricePlotHidden() {
        return hidePricePlot;
    }

    @Override
    public NavigableMap<Integer, PaletteBasedColor> getPriceColors() {
        return priceColors;
    }

    /**
     * Reports through the errors API when one is set; otherwise the error is thrown to the caller.
     */
    private void handleThinkscriptError(final String error) {
        if (errorsApi == null) {
            throw new ThinkScriptArgumentException(error);
        }

        errorsApi.addError(error);
    }

    /**
     * Resetting the counters makes the next calculation bind clouds and hlocs from the first model
     * entry again.
     */
    @Override
    public void onReinitData() {
        super.onReinitData();

        this.clouds = 0;
        this.hlocs = 0;
        lastPriceData.clear();
        priceColors.clear();
    }

    /**
     * tailMap includes from itself: with from = 50, entries for bars 50, 51 and onward are
     * removed, and bars before 50 keep theirs.
     */
    @Override
    public void onReset(final int from) {
        verticalLines.tailMap(from).clear();
        priceColors.tailMap(from).clear();
    }
}
