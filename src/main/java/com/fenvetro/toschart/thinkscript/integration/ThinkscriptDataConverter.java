/*
 * Copies the results of compiled thinkScript studies, strategies and swami indicators into the
 * chart's data sequences and common objects. addIndicatorModel and addSwami compile each stored
 * script, pair it with a DataHoldersExtractor that collects its output, and register it with the
 * shared calculator; the removal methods unregister scripts and recount historical bars. A pass
 * through updateSeqs runs calculator.calculateAll, copies each regular script's plots, colors,
 * profiles, orders, alerts, bubbles and labels, then each swami sweep, then publishes
 * notifications, time, corporate actions and strategy data. scriptMap and swamiMap are concurrent
 * maps shared by the registration path and the calculation pass, and stopAll interrupts scripts in
 * both.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ISimpleHolder;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.data.PlainIDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ValueLabel;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.IMonkeyProfile;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.exceptions.UnexpectedThinkScriptException;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.ICorpActionHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrder;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.core.HistoricalBarsState;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.RawCorporateActionsKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.ProfilesConverter;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptDynamicKeys;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptNotificationKeys;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptNotifications;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.AlertModelBuilder;
import com.fenvetro.toschart.thinkscript.model.ChartLabelModel;
import com.fenvetro.toschart.thinkscript.model.ChartValueLabel;
import com.fenvetro.toschart.thinkscript.model.ChartVerticalLineModel;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptBubbleModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModelBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.model.orderitems.OrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.ThinkscriptEntryOrderConverter;
import com.fenvetro.toschart.thinkscript.model.orderitems.ThinkscriptExitOrderConverter;
import com.fenvetro.toschart.thinkscript.model.orderitems.ThinkscriptOrderConverter;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.util.tree.IntEntry;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

/**
 * Works on the inherited data store, time sequence, calculator and market data logic; every write
 * goes into sequences or holders looked up by key in data.
 */
public class ThinkscriptDataConverter extends ThinkscriptBasedDataConverter {
    private static final Logging log = Logging.getLogging(ThinkscriptDataConverter.class);

    static {
        // Debug output is off by default, so the timing and interruption messages in updateSeqs
        // are only logged if debug is switched on elsewhere.
        log.configureDebugEnabled(false);
    }

    /**
     * One entry per regular study or strategy, holding its script, its extracted data and its
     * display name. ConcurrentHashMap gives no fixed iteration order, so whichever script is met
     * first in a pass is not tied to the order the scripts were added.
     */
    private final ConcurrentMap<ThinkscriptIndicatorModel, ThinkscriptInfo> scriptMap = new ConcurrentHashMap<>();
    /**
     * For a swami indicator, maps each of its plot keys to a separate script instance that runs
     * with one value of the swept input.
     */
    private final Map<ThinkscriptIndicatorModel, Map<DoubleKey, ThinkscriptInfo>> swamiMap = new ConcurrentHashMap<>();

    private final ExternalNotificationService externalNotificationService;
    private final ProfilesConverter profilesConverter;
    private final ScriptCoreApi coreApi;

    public ThinkscriptDataConverter(ScriptCoreApi coreApi,
                                    ScriptsStorage scriptsStorage,
                                    TimeSeq timeSeq,
                                    MarketDataLogic dataLogic,
                                    HistoricalBarsState historicalBarsState,
                                    ThinkscriptCalculationListener listener,
                                    ExternalNotificationService externalNotificationService) {
        super(coreApi, scriptsStorage, timeSeq, dataLogic, historicalBarsState, listener);
        this.externalNotificationService = externalNotificationService;
        // Built from the inherited data store and dataLogic, so it writes profiles into the same
        // data that the rest of this converter fills.
        this.profilesConverter = new ProfilesConverter(data, this.dataLogic);
        this.coreApi = coreApi;
    }

    @Override
    public void updateSeqs(int from) {
        // Without usable time data the pass is skipped and the listener is not called at all.
        if (!hasDataForCalculation()) {
            return;
        }
        long time = System.currentTimeMillis();
        int totalSize = 0;
        try {
            totalSize = internalUpdateSeqs(from);
        }
        catch (ThinkScriptInterruptionException e) {
            if (log.debugEnabled()) {
                log.debug("Calculation interrupted: " + e.getMessage());
            }
        }
        catch (UnexpectedThinkScriptException e) {
            // Only an unexpected exception that wraps an interruption is swallowed; any other
            // cause propagates and skips afterCalculation.
            if (!(e.getCause() instanceof ThinkScriptInterruptionException)) {
                throw e;
            }
        }

        // Expansion is only reported when something was produced; for example, an interrupted pass
        // reports size 0 and expansion 0.
        listener.afterCalculation(totalSize, totalSize > 0 ? dataLogic.getExpansion() : 0);
        if (log.debugEnabled()) {
            log.debug("updateSeq took: " + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Returns the largest amount of data produced this pass, and 0 when there is no time data. The
     * calculation must finish before any copying, because every later step reads results held by
     * the scripts.
     */
    protected final int internalUpdateSeqs(int from) {
        if (!hasDataForCalculation()) {
            return 0;
        }

        int historicalBarsCount = dataLogic.getHistoricalBarsCount();

        // Shifts the requested index back by the historical bar count, clamped at zero; for
        // example, from 120 with 100 historical bars gives start 20, and from 50 gives 0.
        final int start = Math.max(0, from - historicalBarsCount);

        calculator.calculateAll();

        ThinkscriptNotifications notifications = new ThinkscriptNotifications();

        // Both passes start their running maximum at 0 and add messages to the same notifications
        // object, which is published once after both have run.
        final int dataAmount = updateScriptsSeqs(start, 0, notifications);
        final int swamiDataAmount = updateSwamiSeqs(start, 0, notifications);

        syncNotifications(notifications);

        // The time sequence is refreshed before the superclass update and before
        // syncStrategiesData, whose order history looks up bar indices by binary search in
        // timeSeq.
        syncTime(start);
        super.updateSeqs(start);

        syncCorpActions();

        syncStrategiesData(start, dataAmount);
        // For example, scripts with 500 bars, swamis with 480 and a time sequence of 510 give 510.
        return Math.max(Math.max(dataAmount, swamiDataAmount), timeSeq.length());
    }

    protected final boolean hasDataForCalculation() {
        ITimeMachine miData = dataLogic.getMiData();
        // Requires a time source that exists, reports no error and holds at least one bar.
        return miData != null && !miData.isHasError() && miData.getSize() >= 1;
    }

    /**
     * Returns the largest data amount among scripts that are not interrupted, including scripts
     * that had nothing new to copy.
     */
    private int updateScriptsSeqs(int start, int size, ThinkscriptNotifications notificationsProcessor) {
        // The hiding set is reset at the start of every pass and rebuilt by updatePricePlotHiding
        // after the loop, so scripts that no longer hide the price stop hiding it.
        clearPricePlotHidingSettings();

        // price bar coloring data
        NavigableMap<Integer, PaletteBasedColor> priceColors = null;
        for (Map.Entry<ThinkscriptIndicatorModel, ThinkscriptInfo> entry : scriptMap.entrySet()) {
            ThinkscriptInfo info = entry.getValue();
            // if script was forcibly interrupted
            if (info.script.isInterrupted()) {
                // An interrupted script adds nothing to size and none of its data or messages are
                // refreshed.
                continue;
            }
            ThinkscriptIndicatorModel indicatorModel = entry.getKey();
            ScriptPublicApi script = info.script;
            ScriptData scriptData = info.scriptData;

            // Data messages are checked before the early skip below, so they are refreshed even
            // when no new bars were produced.
            updateScriptDataMessages(notificationsProcessor, info.textRepresentation, script);

            final int dataAmount = script.getScriptDataAccessApi().getDataAmount();
            size = Math.max(size, dataAmount);
            // Nothing new since start, for example dataAmount 20 and start 20; the remaining
            // updates for this script, including errors and labels, are skipped too.
            if (dataAmount <= start) {
                continue;
            }
            ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();
            List<ThinkscriptPlotModel> plots = uiSettings.getPlots();
            Set<DoubleKey> processedPlotKeys = new HashSet<>();
            // UI plot models and the script's own plots are paired by index, and every script plot
            // is expected to be a ChartPlot.
            for (int i = 0; i < plots.size(); i++) {
                ChartPlot basePlot = (ChartPlot) script.providePlots().get(i);
                boolean approximation = basePlot.isApproximationEnabled();

                ThinkscriptPlotModel plotModel = plots.get(i);
                DoubleKey dataKey = plotModel.getValuesKey();
                updatePlotSeq(start, dataAmount, dataKey, scriptData.getDataHolders().get(dataKey), approximation);
                // Remembers plot-bound keys so the raw-holder loop below does not write the same
                // key again without approximation.
                processedPlotKeys.add(dataKey);

                ItemObjectKey<PaletteBasedColor> key = plotModel.getColorKey();
                // A plot with a color key gets one color per copied bar: the script's color array
                // is read by absolute bar index when present, otherwise each bar's value color is
                // converted. For start 10 and dataAmount 15 the array holds five colors for bars
                // 10 to 14.
                if (key != null) {
                    PaletteBasedColor[] colors = basePlot.getColors();
                    PaletteBasedColor[] values = new PaletteBasedColor[dataAmount - start];
                    for (int j = start; j < dataAmount; j++) {
                        values[j - start] = colors == null
                                ? ThinkscriptUiIntegrationUtil.convertToChartColor(basePlot.takeValueColor(j, 0))
                                : colors[j];
                    }
                    MutableObjectSeq<PaletteBasedColor> seq = data.getObjects(key);
                    // An unbound color key is logged and skipped instead of failing the pass.
                    if (seq == null) {
                        log.error("Unbind color sequence for " + key);
                    } else {
                        seq.addTillEnd(start, values);
                    }
                }
            }

            // plots according to raw values
            for (Map.Entry<DoubleKey, PlainIDataHolder> keyEntry : scriptData.getDataHolders().entrySet()) {
                if (!processedPlotKeys.contains(keyEntry.getKey())) {
                    updatePlotSeq(start, dataAmount, keyEntry.getKey(), keyEntry.getValue());
                }
            }

            List<ProfileModel<SimpleChartProfileValue>> profiles = uiSettings.getProfiles();
            List<MonkeyBarsStudyModel> monkeyBars = uiSettings.getMonkeyBars();
            // Profiles are synced only when the script reports no profile error. Script profiles
            // are matched in order to UI models, with separate counters for monkey bars and other
            // profiles; for example, script profiles P, M, P map to profiles 0, monkey bars 0 and
            // profiles 1.
            boolean hasProfileError = script.getProfilesState().hasProfileError(script);
            if (!hasProfileError) {
                // Iterates over a copy of the script's profile collection.
                List<IChartProfile> chartProfiles = new ArrayList<>(script.getProfilesState().getProfiles());
                int profilesIndex = 0;
                int monkeyBarsIndex = 0;
                for (IChartProfile chartProfile : chartProfiles) {
                    if (chartProfile instanceof IMonkeyProfile) {
                        profilesConverter.syncMonkeyBars((IMonkeyProfile) chartProfile, monkeyBars.get(monkeyBarsIndex++));
                    } else {
                        profilesConverter.syncProfile(chartProfile, profiles.get(profilesIndex++));
                    }
                }
            }
            updateOrders(script, uiSettings);
            updateAlerts(uiSettings.getAlerts(), script);
            updateBubbles(uiSettings.getBubbleModels(), scriptData);
            updateLabels(uiSettings.getLabelsKey(), scriptData);
            updateBackgroundColor(uiSettings.getCommonBackgroundKey(), script);
            updateVerticalLines(uiSettings.getVerticalLinesKey(), scriptData);
            updateCloudCommonValues(uiSettings.getClouds(), scriptData);
            updateHlocsCommonValues(uiSettings.getHlocs(), scriptData);
            updateLastPriceBubbles(uiSettings.getLastPriceBubblesKey(), scriptData, size);
            updatePlotHiding(uiSettings.getPlots(), scriptData);
            updateSystemLabels(uiSettings.getValueLabelsKey(), script);
            updateScriptErrors(notificationsProcessor, info.textRepresentation, script);

            // Only visible scripts take part in price bar coloring. The first one met writes its
            // colors from index 0, and any later one only raises the flag for multiple coloring.
            if (!uiSettings.isHidden() && !scriptData.getPriceColors().isEmpty()) {
                if (priceColors == null) {
                    priceColors = scriptData.getPriceColors();
                    // Sized to this script's data amount, so entries at or beyond it are dropped;
                    // colors at bars 3 and 40 with dataAmount 30 give an array of 30 with only
                    // slot 3 set.
                    PaletteBasedColor[] priceColorsArray = new PaletteBasedColor[dataAmount];
                    priceColors.entrySet().stream().
                            filter(e -> e.getKey() < dataAmount).
                            forEach(e -> priceColorsArray[e.getKey()] = e.getValue());
                    data.getObjects(SymbolUtil.PRICE_COLORING_KEY).addTillEnd(0, priceColorsArray);
                } else {
                    data.getCommonObject(ThinkscriptDynamicKeys.MULTIPLE_PRICE_BAR_COLORING).putValue(true);
                }
            }
        }
        // No visible script colored the price bars this pass, so any earlier coloring and the
        // multiple-coloring flag are cleared.
        if (priceColors == null) {
            clearPriceColoringData();
        }

        // Both run after the loop because they scan every script in scriptMap at once.
        updateSymbolHlocStyle();
        updatePricePlotHiding();
        return size;
    }

    /**
     * Rebuilds the per-bar value labels from scratch. Each displayed value is rounded to the
     * current symbol's tick size and formatted with that symbol's price format before conversion.
     */
    private void updateSystemLabels(ItemObjectKey<List<ChartValueLabel>> key, ScriptPublicApi script) {
        MutableObjectSeq<List<ChartValueLabel>> chartValueLabelsSeq = data.getObjects(key);
        // The key is not bound, so there is nowhere to write.
        if (chartValueLabelsSeq == null) {
            return;
        }
        // Cleared before the empty check, so a script with no labels leaves the sequence empty.
        chartValueLabelsSeq.clear();
        Set<IntEntry<List<ValueLabel>>> allLabels = script.getValueLabels().getAllLabels();
        if (allLabels.isEmpty()) {
            return;
        }
        String symbol = coreApi.getSymbol();
        double tickSize = coreApi.getTickSize(symbol);
        DoubleFormat priceFormat = coreApi.getPriceFormat(symbol);
        for (IntEntry<List<ValueLabel>> entry : allLabels) {
            int index = entry.getKey();
            List<ValueLabel> valueLabels = entry.getValue();
            List<ChartValueLabel> chartValueLabels = new ArrayList<>(valueLabels.size());
            for (ValueLabel valueLabel : valueLabels) {
                double roundedValue = UiUtils.roundByTickSize(valueLabel.getDisplayedValue(), tickSize);
                String formattedValue = priceFormat.format(roundedValue);
                chartValueLabels.add(ThinkscriptUiIntegrationUtil.convertToChartValueLabel(valueLabel, formattedValue));
            }
            // Each bar index receives the full list of labels for that bar.
            chartValueLabelsSeq.addTillEnd(index, chartValueLabels);
        }
    }

    private void clearPricePlotHidingSettings() {
        MutableObjectHolder<Set<String>> commonObject = data.getCommonObject(ThinkscriptDynamicKeys.SYMBOL_HIDING);
        // A missing holder means the key is not bound; nothing is reset then.
        if (commonObject != null) {
            commonObject.putValue(Collections.emptySet());
        }
    }

    private void clearPriceColoringData() {
        data.getObjects(SymbolUtil.PRICE_COLORING_KEY).clear();
        data.getCommonObject(ThinkscriptDynamicKeys.MULTIPLE_PRICE_BAR_COLORING).putValue(false);
    }

    private void updatePricePlotHiding() {
        MutableObjectHolder<Set<String>> commonObjectHolder = data.getCommonObject(ThinkscriptDynamicKeys.SYMBOL_HIDING);
        // With no regular scripts the holder keeps the empty set placed at the start of the pass.
        if (commonObjectHolder == null || scriptMap.isEmpty()) {
            return;
        }

        Set<String> setOfSymbolHidingStudies = new HashSet<>();
        for (Map.Entry<ThinkscriptIndicatorModel, ThinkscriptInfo> entry : scriptMap.entrySet()) {
            ThinkscriptIndicatorModel model = entry.getKey();
            ScriptData scriptData = entry.getValue().scriptData;
            boolean hidePrice = scriptData.isPricePlotHidden();
            if (hidePrice && !model.getUiSettings().isHidden()) {
                // The name comes from scriptsStorage by id, so the published set carries each
                // study's current name.
                String name = scriptsStorage.findById(model.getCalculateSettings().getId()).getCurrentName();
                setOfSymbolHidingStudies.add(name);
            }
        }
        // Published as an unmodifiable set, so readers cannot alter the shared value.
        commonObjectHolder.putValue(Collections.unmodifiableSet(setOfSymbolHidingStudies));
    }

    /**
     * Publishes the HLOC styles of visible scripts, keyed by script id; two scripts with the same
     * id leave only the one met later. With no scripts, the holder keeps its last value.
     */
    private void updateSymbolHlocStyle() {
        MutableObjectHolder<Map<String, ChartHlocStyle>> commonObjectHolder = data.getCommonObject(ThinkscriptDynamicKeys.SYMBOL_HLOC_STYLE);
        if (commonObjectHolder == null || scriptMap.isEmpty()) {
            return;
        }

        Map<String, ChartHlocStyle> styleMap = new LinkedHashMap<>();
        for (Map.Entry<ThinkscriptIndicatorModel, ThinkscriptInfo> entry : scriptMap.entrySet()) {
            ThinkscriptIndicatorModel model = entry.getKey();
            ScriptData scriptData = entry.getValue().scriptData;
            ChartHlocStyle hlocStyle = scriptData.getHlocStyle();
            if (hlocStyle != null && !model.getUiSettings().isHidden()) {
                String id = model.getCalculateSettings().getId();
                styleMap.put(id, hlocStyle);
            }
        }
        commonObjectHolder.putValue(Collections.unmodifiableMap(styleMap));
    }

    /**
     * Each plot's dynamic hidden state is copied into its common holder; the holder must be bound,
     * because its absence is not checked.
     */
    private void updatePlotHiding(List<ThinkscriptPlotModel> plots, ScriptData scriptData) {
        for (ThinkscriptPlotModel plot : plots) {
            CommonObjectKey<Boolean> dynamicHidingKey = plot.getHiddenDynamicKey();
            Boolean hidden = scriptData.isHidden(dynamicHidingKey);
            data.getCommonObject(dynamicHidingKey).putValue(hidden);
        }
    }

    /**
     * dataAmount receives the caller's running maximum over the scripts handled so far in this
     * pass.
     */
    private void updateLastPriceBubbles(CommonObjectKey<List<LastPriceBubbleModel>> bubblesKey, ScriptData scriptData, int dataAmount) {
        List<LastPriceBubbleModel> bubbles = scriptData.getLastPriceBubbles(dataAmount);
        MutableObjectHolder<List<LastPriceBubbleModel>> dataHolder = data.getCommonObject(bubblesKey);
        dataHolder.putValue(Collections.unmodifiableList(bubbles));
    }

    /**
     * Each HLOC color is written as a single value at index 0 of its color sequence.
     */
    private void updateHlocsCommonValues(List<RegularHlocModel<PaletteBasedColor>> hlocs, ScriptData scriptData) {
        for (RegularHlocModel<PaletteBasedColor> hloc : hlocs) {
            PaletteBasedColor color = scriptData.getHlocsColors().get(hloc.getColorKey());
            data.getObjects(hloc.getColorKey()).addTillEnd(0, new PaletteBasedColor[]{color});
        }
    }

    /**
     * A cloud's two colors are stored as common values, not per bar.
     */
    private void updateCloudCommonValues(List<CloudModel> clouds, ScriptData scriptData) {
        for (CloudModel cloud : clouds) {
            CommonObjectKey<PaletteBasedColor> firstKey = cloud.getFirstColorCommonKey();
            CommonObjectKey<PaletteBasedColor> secondKey = cloud.getSecondColorCommonKey();
            PaletteBasedColor firstColor = scriptData.getCloudColors().get(firstKey);
            PaletteBasedColor secondColor = scriptData.getCloudColors().get(secondKey);
            data.getCommonObject(firstKey).putValue(firstColor);
            data.getCommonObject(secondKey).putValue(secondColor);
        }
    }

    private void updateVerticalLines(ItemObjectKey<ChartVerticalLineModel> verticalLinesKey, ScriptData scriptData) {
        MutableObjectSeq<ChartVerticalLineModel> storage = data.getObjects(verticalLinesKey);
        if (storage == null) {
            return;
        }
        // Cleared first, so lines the script no longer draws disappear; each remaining line is
        // placed at its bar index.
        storage.clear();
        Map<Integer, ChartVerticalLineModel> verticalLines = scriptData.getVerticalLines();
        for (Map.Entry<Integer, ChartVerticalLineModel> lineEntry : verticalLines.entrySet()) {
            storage.addTillEnd(lineEntry.getKey(), new ChartVerticalLineModel[]{lineEntry.getValue()});
        }
    }

    private void updateBackgroundColor(CommonObjectKey<ChartColor> storeKey, ScriptPublicApi script) {
        CustomColor color = script.getBackgroundColor();
        ChartColor result = ThinkscriptUiIntegrationUtil.convertToChartColor(color);
        MutableObjectHolder<ChartColor> colorHolder = data.getCommonObject(storeKey);
        // A missing holder means the background key is not bound; the converted color is then
        // discarded.
        if (colorHolder != null) {
            colorHolder.putValue(result);
        }
    }

    private void updateLabels(CommonObjectKey<List<ChartLabelModel>> labelsKey, ScriptData scriptData) {
        List<ChartLabelModel> labels = scriptData.getLabels();
        MutableObjectHolder<List<ChartLabelModel>> dataHolder = data.getCommonObject(labelsKey);
        dataHolder.putValue(Collections.unmodifiableList(labels));
    }

    /**
     * Order models from the UI and order configurations from the script are paired by index, and
     * the assert checks the counts only when assertions are on. Disabled models leave their
     * sequences unchanged; enabled ones get entry and exit sequences built from the strategies'
     * position and the base symbol's dollar value.
     */
    private void updateOrders(ScriptPublicApi abstractThinkScript, ThinkscriptIndicatorUISettings uiSettings) {
        IntTreeMap<List<IEntryOrder>> entryOrders = abstractThinkScript.getEntryOrders();
        IntTreeMap<List<IExitOrder>> exitOrders = abstractThinkScript.getExitOrders();
        List<OrderConfiguration> orderInstances = abstractThinkScript.getOrderInstances();
        List<OrderModel> orderModels = uiSettings.getOrders();
        assert orderModels.size() == orderInstances.size();
        if (orderModels.isEmpty()) {
            return;
        }

        int size = orderModels.size();
        ISimpleHolder positionAmount = calculator.calculatedStrategiesState().getPosition();
        double dollarValue = coreApi.getDV(getKey().getSymbol().getBaseSymbol());
        for (int i = 0; i < size; i++) {
            OrderModel orderModel = orderModels.get(i);
            OrderConfiguration config = orderInstances.get(i);
            if (orderModel.isEnabled()) {
                fillOrderSeqs(entryOrders, config, orderModel.getEntryKey(), positionAmount, dollarValue, ThinkscriptEntryOrderConverter.INSTANCE);
                fillOrderSeqs(exitOrders, config, orderModel.getExitKey(), positionAmount, dollarValue, ThinkscriptExitOrderConverter.INSTANCE);
            }
        }
    }

    /**
     * Builds a dense per-bar array covering index 0 to the last bar with any order, keeping for
     * each bar only the active order created from this configuration; other slots stay null. For
     * orders at bars 3 and 7, the array has length 8 and only slots 3 and 7 can be filled.
     */
    private <O extends IOrder, I extends OrderItem> void fillOrderSeqs(IntTreeMap<List<O>> orders,
                                                                       OrderConfiguration config,
                                                                       ItemObjectKey<I> ordersKey,
                                                                       ISimpleHolder positionAmounts,
                                                                       double dollarValue,
                                                                       ThinkscriptOrderConverter<O, I, ?> converter) {
        MutableObjectSeq<I> objectsSeq = data.getObjects(ordersKey);
        Set<IntEntry<List<O>>> entries = orders.intEntrySet();
        // No orders at all clears the sequence, so stale markers do not remain.
        if (entries.isEmpty()) {
            objectsSeq.clear();
            return;
        }
        Integer lastIndex = orders.lastKey();
        OrderItem[] orderItems = new OrderItem[lastIndex + 1];
        for (IntEntry<List<O>> entry : entries) {
            O order = findOrderByConfiguration(entry.getValue(), config);
            if (order != null && order.isActive()) {
                int index = entry.getKey();
                // Each order item carries the position amount at its own bar.
                double positionAmount = positionAmounts.takeValue(index);
                I orderItem = converter.convertToOrderItem(order, positionAmount, dollarValue);
                orderItems[index] = orderItem;
            }
        }
        // Written from index 0 because the array covers the whole range up to the last order.
        objectsSeq.addTillEnd(0, (I[]) orderItems);
    }

    /**
     * Matches by identity against the parent instruction and returns the first match, or null when
     * none is found.
     */
    private static <O extends IOrder> O findOrderByConfiguration(List<O> orders, OrderConfiguration config) {
        for (O order : orders) {
            if (order.getParentInstruction() == config) {
                return order;
            }
        }
        return null;
    }

    /**
     * Copies bars start to dataAmount minus 1; when both are equal the array is empty and nothing
     * new is written.
     */
    private void updateSeq(int start, int dataAmount, DoubleKey key, ISimpleHolder dataHolder) {
        double[] values = new double[dataAmount - start];
        for (int j = start; j < dataAmount; j++) {
            double v = dataHolder.takeValue(j);
            values[j - start] = v;
        }
        checkAndAddTillEnd(key, start, values);
    }

    /**
     * Alert models and the script's local alerts are paired by index. A ONCE or CONDITIONAL alert
     * whose local alert is disabled and done has fired, so its model is switched off; other alert
     * types are never changed here.
     */
    private static void updateAlerts(List<AlertModel> alerts, ScriptPublicApi abstractThinkScript) {
        List<LocalAlert> localAlerts = abstractThinkScript.getAlertsConfiguration().getLocalAlerts();
        assert localAlerts.size() == alerts.size() : "number of alerts doesn't match";
        for (int i = 0; i < localAlerts.size(); i++) {
            LocalAlert localAlert = localAlerts.get(i);
            AlertModel alertModel = alerts.get(i);

            boolean mayBeTriggered = alertModel.getType() == AlertModel.Type.ONCE
                    || alertModel.getType() == AlertModel.Type.CONDITIONAL;
            boolean triggered = mayBeTriggered && !localAlert.getEnabled() && localAlert.getIsDone();
            if (triggered) {
                alertModel.setEnabled(false);
            }
        }
    }

    private void updateBubbles(List<ThinkscriptBubbleModel> bubbleModels, ScriptData scriptData) {
        // Scripts without bubble models skip fetching entirely.
        if (bubbleModels.isEmpty()) {
            return;
        }
        // TreeMaps keep bubbles in ascending bar order while they are written.
        SortedMap<Integer, List<BubbleInfo<PaletteBasedColor>>> upBubbles = new TreeMap<>();
        SortedMap<Integer, List<BubbleInfo<PaletteBasedColor>>> downBubbles = new TreeMap<>();
        scriptData.fetchBubbles(upBubbles, downBubbles);
        storeBubbles(upBubbles, downBubbles, bubbleModels);
    }

    private void storeBubbles(SortedMap<Integer, List<BubbleInfo<PaletteBasedColor>>> up, SortedMap<Integer, List<BubbleInfo<PaletteBasedColor>>> down, List<ThinkscriptBubbleModel> bubbleModels) {
        // Only the first bubble model's keys are used, so every bubble of the script goes into
        // those two sequences.
        ThinkscriptBubbleModel workingModel = bubbleModels.get(0);
        MutableObjectSeq<List<BubbleInfo<PaletteBasedColor>>> upSeq = data.getObjects(workingModel.getUpSeqKey());
        MutableObjectSeq<List<BubbleInfo<PaletteBasedColor>>> downSeq = data.getObjects(workingModel.getDownSeqKey());

        // Both sequences are rebuilt in full each pass, so bubbles that vanished are removed.
        upSeq.clear();
        downSeq.clear();

        for (Map.Entry<Integer, List<BubbleInfo<PaletteBasedColor>>> upBubble : up.entrySet()) {
            upSeq.addTillEnd(upBubble.getKey(), upBubble.getValue());
        }

        for (Map.Entry<Integer, List<BubbleInfo<PaletteBasedColor>>> downBubble : down.entrySet()) {
            downSeq.addTillEnd(downBubble.getKey(), downBubble.getValue());
        }
    }

    /**
     * Raw data holders are written without approximation.
     */
    private double[] updatePlotSeq(int start, int dataAmount, DoubleKey key, PlainIDataHolder dataHolder) {
        return updatePlotSeq(start, dataAmount, key, dataHolder, false);
    }

    /**
     * Returns the copied window so callers such as the swami pass can inspect it. Approximation
     * changes the array in place before it is stored, so the stored and returned values match.
     */
    private double[] updatePlotSeq(int start, int dataAmount, DoubleKey key, PlainIDataHolder dataHolder, boolean approximation) {
        double[] values = new double[dataAmount - start];
        for (int j = start; j < dataAmount; j++) {
            double v = dataHolder.takeValue(j);
            values[j - start] = v;
        }
        if (approximation) {
            Approximation.DefaultApproximation.INSTANCE.approximateSequence(values);
        }
        checkAndAddTillEnd(key, start, values);
        return values;
    }

    /**
     * An unbound key is logged and skipped instead of failing the pass.
     */
    private void checkAndAddTillEnd(DoubleKey key, int start, double... values) {
        ArrayDoubleSeq seq = data.getDoubles(key);
        if (seq == null) {
            log.error("Unbind double sequence for " + key);
        } else {
            seq.addTillEnd(start, values);
        }
    }

    /**
     * For each swami, refreshes every plot's copied window and tracks the smallest and largest
     * non-NaN value across all plots, which become the swami's extreme points. Messages are
     * reported under the stored script name, using the first plot's script for data messages. For
     * windows [NaN, 2.5, 4] and [1, NaN] the extremes are 1 and 4.
     */
    private int updateSwamiSeqs(int start, int size, ThinkscriptNotifications notifications) {
        for (Map.Entry<ThinkscriptIndicatorModel, Map<DoubleKey, ThinkscriptInfo>> swamiEntry : swamiMap.entrySet()) {
            ThinkscriptIndicatorModel swamiIndicatorModel = swamiEntry.getKey();
            ThinkscriptSwamiModel swamiModel = swamiIndicatorModel.getUiSettings().getSwamiModel();
            DoubleKey minExtremePointKey = swamiModel.getMinExtremePoint().getAutoValueKey();
            DoubleKey maxExtremePointKey = swamiModel.getMaxExtremePoint().getAutoValueKey();
            // Starting values act as sentinels; if no plot has a non-NaN value in its window,
            // these are what get stored.
            double minExtreme = Integer.MAX_VALUE;
            double maxExtreme = Integer.MIN_VALUE;
            // Not-positive-length errors are gathered across plots so the swami reports them once.
            boolean hasNegativeLengthError = false;
            String id = swamiIndicatorModel.getCalculateSettings().getId();

            String scriptName = scriptsStorage.findById(id).getCurrentName();
            List<DoubleKey> plotKeys = swamiModel.getPlotKeys();
            assert !plotKeys.isEmpty() : "Swami must have at least one plot";
            ThinkscriptInfo scriptInfo = swamiEntry.getValue().get(plotKeys.get(0));

            ScriptPublicApi script = scriptInfo.script;
            updateScriptDataMessages(notifications, scriptName, script);

            for (DoubleKey targetPlotKey : plotKeys) {
                ThinkscriptInfo info = swamiEntry.getValue().get(targetPlotKey);
                ScriptPublicApi abstractThinkScript = info.script;
                int dataAmount = abstractThinkScript.getScriptDataAccessApi().getDataAmount();
                size = Math.max(size, dataAmount);
                // A plot with no new data also contributes no errors and no extremes this pass.
                if (dataAmount <= start) {
                    continue;
                }
                PlainIDataHolder dataHolder = info.scriptData.getDataHolders().get(targetPlotKey);
                double[] values = updatePlotSeq(start, dataAmount, targetPlotKey, dataHolder);

                hasNegativeLengthError |= addSwamiThinkscriptErrors(notifications, scriptName, abstractThinkScript);

                List<Double> valuesList = new ArrayList<>(values.length);
                for (double value : values) {
                    valuesList.add(value);
                }

                // NaN values are dropped because Collections.min and max would otherwise mix NaN
                // into the comparison.
                List<Double> notNanValues = valuesList.stream()
                        .filter(d -> !Double.isNaN(d))
                        .collect(Collectors.toList());

                if (notNanValues.isEmpty()) {
                    continue;
                }

                // Extremes cover only the newly copied window from start, not the whole series.
                minExtreme = Math.min(minExtreme, Collections.min(notNanValues));
                maxExtreme = Math.max(maxExtreme, Collections.max(notNanValues));
            }

            // Added once per swami, however many of its plots failed with that error.
            if (hasNegativeLengthError) {
                notifications.addErrorMessage(scriptName, ThinkScriptArgumentException.NOT_POSITIVE_LENGTH_MSG);
            }

            data.getConstantSeq(minExtremePointKey).setValue(minExtreme);
            data.getConstantSeq(maxExtremePointKey).setValue(maxExtreme);
        }
        return size;
    }

    private void syncStrategiesData(int start, int dataAmount) {
        StrategiesCoreDataAccess allStrategiesData = calculator.calculatedStrategiesState();
        // The FPL is copied only when the scripts' data amount reaches start; dataAmount is the
        // regular scripts' maximum, not the swami one.
        if (dataAmount >= start) {
            updateSeq(start, dataAmount, SymbolUtil.FPL, allStrategiesData.getFpl());
        }
        updateOrderHistory(ThinkscriptDataProvider.STRATEGIES_ORDER_HISTORY, allStrategiesData.getTradeHistory());
    }

    /**
     * Rebuilds the trade history grouped by bar: each record's time is located in timeSeq by
     * binary search, and records at the same bar are collected into one list in the order they
     * appear in the input.
     */
    private void updateOrderHistory(ItemObjectKey<List<StateRecord>> key, List<StateRecord> list) {
        MutableObjectSeq<List<StateRecord>> seq = data.getObjects(key);
        seq.clear();
        for (StateRecord state : list) {
            int index = timeSeq.binarySearch(state.getTime());
            List<StateRecord> records = seq.getValue(index);
            // The first record at a bar starts a new list, which later records at that bar extend.
            if (records == null) {
                records = new ArrayList<>();
            }
            records.add(state);
            seq.addTillEnd(index, records);
        }
    }

    /**
     * All three notification holders are replaced each pass, so messages from earlier passes do
     * not carry over.
     */
    private void syncNotifications(ThinkscriptNotifications notifications) {
        data.getCommonObject(ThinkscriptNotificationKeys.THINKSCRIPT_ERRORS).putValue(notifications.getErrorMessages());
        data.getCommonObject(ThinkscriptNotificationKeys.NOT_ENOUGH_DATA_FOR_SCRIPT).putValue(notifications.getNotEnoughDataMessages());
        data.getCommonObject(ThinkscriptNotificationKeys.NOT_FULLY_CALCULATED_STUDIES).putValue(notifications.getNotFullyCalculatedStudies());
    }

    /**
     * Publishes four kinds of corporate actions from the time source, each under its own key.
     */
    private void syncCorpActions() {
        ITimeMachine miData = dataLogic.getMiData();
        syncCorporateActions(miData.provideEarningsActions(), RawCorporateActionsKey.EARNINGS);
        syncCorporateActions(miData.provideConferenceCallActions(), RawCorporateActionsKey.CONFERENCE_CALLS);
        syncCorporateActions(miData.provideDividendActions(), RawCorporateActionsKey.DIVIDENDS);
        syncCorporateActions(miData.provideSplitActions(), RawCorporateActionsKey.SPLITS);
    }

    private void syncCorporateActions(ICorpActionHolder actionsProvider,
                                                        RawCorporateActionsKey key) {
        // An unbound key means this kind of action is not shown; nothing is written.
        MutableObjectHolder<TreeSet<CorporateActionAdapter>> actionsHolder = data.getCommonObject(key.getKey());
        if (actionsHolder == null) {
            return;
        }
        // Copied into a new TreeSet, so records are ordered by their natural ordering and ones
        // that compare equal collapse into one.
        actionsHolder.putValue(new TreeSet<>(actionsProvider.getCorpActionRecords()));
    }

    private void syncTime(int from) {
        ITimeMachine miData = dataLogic.getMiData();
        int expansionSize = dataLogic.getExpansion();
        int historicalTimeSize = miData.getSize();
        int totalTimeSize = historicalTimeSize + expansionSize;

        // Clamps from to the range 0 to the last updated index; for example, 50 with updated index
        // 40 gives 40, and -3 gives 0.
        from = Math.max(0, Math.min(from, dataLogic.getUpdatedIndex()));

        // No historical bars and no expansion leaves the time sequence empty.
        boolean noData = totalTimeSize == 0;
        if (noData) {
            timeSeq.clear();
            return;
        }

        // Historical times are rewritten only from the first changed bar onward.
        if (from < historicalTimeSize) {
            updateHistoricalTimeData(miData, from, historicalTimeSize);
        }
        // Any change within the total range recomputes the expansion part of the time sequence.
        if (from < totalTimeSize) {
            calculateExpansionAndUpdateTimeSeq(historicalTimeSize, expansionSize, false);
        }
    }

    /**
     * Copies the times of bars from to historicalTimeSize minus 1; for example, from 95 with 100
     * bars writes five times starting at index 95.
     */
    private void updateHistoricalTimeData(ITimeMachine miData, int from, int historicalTimeSize) {
        long[] values = new long[historicalTimeSize - from];
        for (int i = 0; i < values.length; i++) {
            values[i] = miData.getTime(from + i);
        }
        timeSeq.addTillEnd(from, values);
    }

    /**
     * Runs one copy of the swami's script for each value of the target input from min to max,
     * assigning values to plot keys in order. With min 5 and max 7, the three plot keys get inputs
     * 5, 6 and 7. The map is put into swamiMap before it is filled.
     */
    public void addSwami(ThinkscriptIndicatorModel model, ThinkscriptDescription description) {
        Map<DoubleKey, ThinkscriptInfo> scriptsMap = new ConcurrentHashMap<>();
        swamiMap.put(model, scriptsMap);

        ThinkscriptSwamiModel swamiModel = model.getUiSettings().getSwamiModel();
        int targetPlotIndex = swamiModel.getTargetPlotIndex();
        assert targetPlotIndex >= 0 : "No target plot in swami indicator";
        int minInputValue = swamiModel.getMinInputValue();
        int maxInputValue = swamiModel.getMaxInputValue();
        String targetInputName = swamiModel.getTargetInputName();

        int inputsRange = maxInputValue - minInputValue + 1;
        List<DoubleKey> plotKeys = swamiModel.getPlotKeys();
        // Checked only when assertions are enabled; with fewer plot keys than values, the higher
        // input values get no script.
        assert inputsRange == plotKeys.size() : "number of plot keys doesn't match inputs range";
        int inputValue = minInputValue;
        for (DoubleKey plotKey : plotKeys) {
            ThinkscriptIndicatorModel indicatorModel = createIndicatorModelForSwami(
                    model, plotKey, targetPlotIndex, inputValue, targetInputName
            );

            ThinkscriptInfo info = processIndicatorModel(indicatorModel, description);
            scriptsMap.put(plotKey, info);
            inputValue++;
        }
    }

    /**
     * Builds a stand-alone study model for one input value: inputs are copied with the target
     * input overridden, alerts are copied disabled, and plots are rebuilt so that only the target
     * plot uses the swami's plot key.
     */
    private static ThinkscriptIndicatorModel createIndicatorModelForSwami(
            ThinkscriptIndicatorModel originalModel,
            DoubleKey plotKey,
            int plotIndex,
            int inputValue,
            String inputName
    ) {
        ThinkscriptCalculateSettings calculateSettings = originalModel.getCalculateSettings();
        Map<String, Object> oldInputs = calculateSettings.getInputs();
        Map<String, Object> newInputs = new HashMap<>(oldInputs);
        newInputs.put(inputName, inputValue);

        // Copied alerts are disabled so the sweep's many script copies do not raise the original
        // study's alerts.
        List<AlertModel> alertsForSwami = originalModel.getUiSettings().getAlerts().stream()
                .map(a -> AlertModelBuilder.from(a).withEnabled(false).build())
                .collect(Collectors.toList());

        List<ThinkscriptPlotModel> originalPlots = originalModel.getUiSettings().getPlots();
        List<ThinkscriptPlotModel> newPlots = new ArrayList<>(originalPlots.size());

        for (int i = 0; i < originalPlots.size(); i++) {
            ThinkscriptPlotModel originalPlot = originalPlots.get(i);
            boolean isTargetPlot = i == plotIndex;
            // Non-target plots get a fresh key built from the plot name and input value, for
            // example "Plot X of 6" for a plot named X at input 6.
            DoubleKey newPlotKey = isTargetPlot ? plotKey : new DoubleKey(String.format("Plot %s of %d", originalPlot.getName(), inputValue));
            ThinkscriptPlotModel newPlot = ThinkscriptPlotModelBuilder.from(originalPlot)
                    .withDataKey(newPlotKey)
                    .build();
            newPlots.add(newPlot);
        }

        // The copy is always a STUDY, so registerScript sends it to registerStudy, and its UI
        // settings carry only plots and alerts.
        return new ThinkscriptIndicatorModel(
                IndicatorType.STUDY,
                new ThinkscriptCalculateSettings(
                        calculateSettings.getId(),
                        newInputs,
                        calculateSettings.getIndicatorLocation(),
                        calculateSettings.isVolumeDependant()
                ),
                new ThinkscriptIndicatorUiSettingsBuilder()
                        .withPlots(newPlots)
                        .withAlerts(alertsForSwami)
                        .build(),
                originalModel.getDataBoxSettings()
        );
    }

    /**
     * The model must have been added with addSwami; each plot's script is unregistered from the
     * calculator and the historical bar count is recomputed.
     */
    public void removeSwami(ThinkscriptIndicatorModel model) {
        Map<DoubleKey, ThinkscriptInfo> scriptsMap = swamiMap.remove(model);
        for (DoubleKey plotKey : model.getUiSettings().getSwamiModel().getPlotKeys()) {
            calculator.removeScript(scriptsMap.remove(plotKey).script);
        }
        calculateHistoricalBarsCount();
    }

    /**
     * The model is stored against a newly built script that is already registered with the
     * calculator.
     */
    public void addIndicatorModel(ThinkscriptIndicatorModel model, ThinkscriptDescription description) {
        scriptMap.put(model, processIndicatorModel(model, description));
    }

    /**
     * The order matters: the stored essence is compiled, an extractor is created to collect
     * output, the script instance is built with both, and the script is then wired back into the
     * extractor. Configuration from the model is applied before registration, and the extractor is
     * kept as the script's ScriptData.
     */
    private ThinkscriptInfo processIndicatorModel(ThinkscriptIndicatorModel model, ThinkscriptDescription description) {
        String id = model.getCalculateSettings().getId();
        ScriptCode scriptCode = scriptsStorage.findById(id);
        GenerationResult result = ScriptHelper.compileEssenceWithAssertions(scriptCode.getEssence());

        String scriptRepresentation = ThinkscriptUiIntegrationUtil.getScriptText(model, scriptCode, description);
        DataHoldersExtractor builder = new DataHoldersExtractor(
                calculator, model,
                externalNotificationService, getKey(),
                scriptRepresentation
        );
        // The extractor also receives the current subscription key through getKey(); setKey later
        // updates existing extractors.
        ScriptPublicApi script = CompileUtils.newScriptInstance(result, calculator, builder);
        script.setRecalculationListener(builder);
        builder.setScriptPerformanceApi(script);
        builder.setErrorsApi(script);
        ThinkscriptApiIntegrationUtil.applyModelConfiguration(description, script, model);
        calculateHistoricalBarsCount();
        registerScript(model, script);
        return new ThinkscriptInfo(
                script, builder, model.getDisplayableTextRepresentation(scriptCode.getCurrentName(), description)
        );
    }

    @Override
    public void setKey(RegularSubscriptionKey key) {
        // The new key reaches the data of regular and swami scripts.
        super.setKey(key);
        scriptMap.forEach(
                (indicatorModel, info) -> info.scriptData.setSubscriptionKey(key)
        );
        swamiMap.values().forEach(scripts -> scripts.values().forEach(info -> info.scriptData.setSubscriptionKey(key)));
    }

    /**
     * STUDY and STRATEGY are registered with the calculator; any other type is left unregistered.
     */
    private void registerScript(ThinkscriptIndicatorModel model,
                                ScriptPublicApi script) {
        IndicatorType type = model.getType();
        switch (type) {
            case STUDY:
                calculator.registerStudy(script);
                break;
            case STRATEGY:
                calculator.registerStrategy(script);
        }
    }

    /**
     * Only regular scripts are looked up; an unknown model is ignored. Interrupted scripts are
     * skipped by later passes of updateScriptsSeqs.
     */
    public void stopModelCalculation(ThinkscriptIndicatorModel model) {
        final ThinkscriptInfo thinkscriptInfo = this.scriptMap.get(model);
        if (thinkscriptInfo == null) {
            return;
        }
        thinkscriptInfo.script.interrupt();
    }

    public void stopAll() {
        this.scriptMap.values().forEach(thinkscriptInfo -> thinkscriptInfo.script.interrupt());
        // concurrent maps: the executor may add or remove a swami meanwhile (Chart.close)
        this.swamiMap.values().forEach(scripts -> scripts.values().forEach(info -> info.script.interrupt()));
    }

    /**
     * The model must be present in scriptMap; its script is unregistered and the historical bar
     * count is recomputed.
     */
    public void removeIndicatorModel(ThinkscriptIndicatorModel model) {
        removeIndicatorModel(model, scriptMap);
    }

    /**
     * The parameter shadows the field of the same name.
     */
    private void removeIndicatorModel(ThinkscriptIndicatorModel model, Map<ThinkscriptIndicatorModel, ThinkscriptInfo> scriptMap) {
        ThinkscriptInfo remove = scriptMap.remove(model);
        calculator.removeScript(remove.script);
        calculateHistoricalBarsCount();
    }

    /**
     * The superclass cleanup runs first, then both maps are emptied.
     */
    @Override
    public void removeAll() {
        super.removeAll();
        swamiMap.clear();
        scriptMap.clear();
    }

    /**
     * Holds one script, the data extracted from it and the text used as the study's name in
     * notifications.
     */
    private static final class ThinkscriptInfo {
        private final ScriptPublicApi script;
        private final ScriptData scriptData;
        private final String textRepresentation;

        private ThinkscriptInfo(ScriptPublicApi script, ScriptData scriptData, String textRepresentation) {
            this.script = script;
            this.scriptData = scriptData;
            this.textRepresentation = textRepresentation;
        }
    }

    /**
     * Reports a script's runtime error, if any, under the given name.
     */
    private static void updateScriptErrors(ThinkscriptNotifications notificationsProcessor, String scriptName, ScriptPublicApi script) {
        ThinkScriptArgumentException error = script.getRuntimeError();
        if (error != null) {
            notificationsProcessor.addErrorMessage(scriptName, error.getMessage());
        }
    }

    /**
     * Returns true instead of reporting when the message contains the not-positive-length text, so
     * the caller can report it once per swami; other messages are added at once.
     */
    private static boolean addSwamiThinkscriptErrors(ThinkscriptNotifications notificationsProcessor, String scriptName, ScriptPublicApi script) {
        boolean hasNegativeLengthError = false;
        ThinkScriptArgumentException error = script.getRuntimeError();
        if (error != null) {
            String message = error.getMessage();
            if (message.contains(ThinkScriptArgumentException.NOT_POSITIVE_LENGTH_MSG)) {
                hasNegativeLengthError = true;
            } else {
                notificationsProcessor.addErrorMessage(scriptName, message);
            }
        }
        return hasNegativeLengthError;
    }

    /**
     * Compares the script's first visible bar to the number of bars. Past the end, a
     * not-enough-data message is added with the maximum past depth plus 1 and the bars available;
     * past the middle, the study is marked as not fully calculated. With 200 bars, bar 250 gives
     * the first case, 150 the second and 100 neither.
     */
    private void updateScriptDataMessages(ThinkscriptNotifications notifications, String studyName, ScriptPublicApi script) {
        int firstVisibleBar = script.getFirstVisibleBar();
        int size = dataLogic.size();
        if (firstVisibleBar > size) {
            int maxDepth = script.getIPastOffsetLogic().getMaxDepth(ScriptOffsetType.PAST) + 1;
            // For example, 50 historical bars and 200 bars give 251.
            int barsNumber = dataLogic.getHistoricalBarsCount() + size + 1;
            notifications.addNotEnoughDataMessage(new NotEnoughDataForStudyMessage(studyName, maxDepth, barsNumber));
        } else if (firstVisibleBar > size / 2) {
            notifications.addNotFullyCalculatedStudy(studyName);
        }
    }

}
