/*
 * Registers the storage every thinkscript-based indicator needs and tells the chart how many bars
 * of right-side space the studies want. registerMainData first runs the superclass bindings, then
 * binds shared main-agent slots: FPL values, strategy order history, price coloring, notification
 * lists and corporate-action holders. thinkscriptRegister walks the subgraph's indicators, binds
 * one storage object for each key their UI settings expose, and passes each indicator to a
 * StudyExpansionCalculator. The collected expansions become a StudyExpansionLoopback, or the fixed
 * no-expansion loopback when the map is empty. getDescription chooses the script description to
 * use for a model.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.ArrayObjectSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.ConstantDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.RawCorporateActionsKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptDynamicKeys;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptBubbleModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThinkscriptDataProvider extends ThinkscriptBasedDataProvider<ThinkscriptIndicatorModel> {

    /**
     * The key's type comes from the runtime class of Collections.emptyList(), because generic list
     * types cannot be written as class literals. registerMainData binds it to a MapObjectSeq on
     * the main agent.
     */
    public static final ItemObjectKey<List<StateRecord>> STRATEGIES_ORDER_HISTORY =
        new ItemObjectKey<>(Collections.<StateRecord>emptyList().getClass());

    /**
     * Descriptions are looked up by the id in a model's calculate settings.
     */
    private final ThinkscriptDescriptionStorage descriptionStorage;
    /**
     * Read on every expansion query, so toggling auto-expansion takes effect without registering
     * again.
     */
    private final StudiesAutoExpansionSetting expansionSetting;

    public ThinkscriptDataProvider(ThinkscriptCalculation<ThinkscriptCalculationAgent<ThinkscriptIndicatorModel>> calculation,
                                   ThinkscriptDescriptionStorage descriptionStorage, BufferTrigger newIndicTrigger, StudiesAutoExpansionSetting expansionSetting)
    {
        super(newIndicTrigger, calculation);
        this.descriptionStorage = descriptionStorage;
        this.expansionSetting = expansionSetting;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void registerMainData(DataStorageAgent mainAgent, CalculationData data) {
        // The superclass bindings must be in place before this method adds its extra main-agent
        // keys.
        super.registerMainData(mainAgent, data);
        data.bind(mainAgent, SymbolUtil.FPL, new ArrayDoubleSeq());
        data.bind(mainAgent, STRATEGIES_ORDER_HISTORY, new MapObjectSeq());
        data.bind(mainAgent, SymbolUtil.PRICE_COLORING_KEY, new MapObjectSeq());

        // Only this holder starts with a value, false; the other holders here start empty.
        data.bind(mainAgent, ThinkscriptDynamicKeys.MULTIPLE_PRICE_BAR_COLORING, new SimpleObjectHolder(false));

        // These three keys hold the same kinds of list that ThinkscriptNotifications collects:
        // error strings, not-enough-data messages and study names.
        data.bind(mainAgent, ThinkscriptNotificationKeys.THINKSCRIPT_ERRORS, new SimpleObjectHolder());
        data.bind(mainAgent, ThinkscriptNotificationKeys.NOT_ENOUGH_DATA_FOR_SCRIPT, new SimpleObjectHolder());
        data.bind(mainAgent, ThinkscriptNotificationKeys.NOT_FULLY_CALCULATED_STUDIES, new SimpleObjectHolder());

        // Binds one empty holder per RawCorporateActionsKey constant, so a new constant gets its
        // slot with no change here.
        for (RawCorporateActionsKey key : RawCorporateActionsKey.values()) {
            data.bind(mainAgent, key.getKey(), new SimpleObjectHolder());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> thinkscriptRegister(
        DataStorageAgent agent, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, CalculationData data)
    {
        // A new calculator on each call means the expansions reflect only this subgraph's
        // indicators.
        StudyExpansionCalculator expansionCalculator = new StudyExpansionCalculator();

        for (ThinkscriptIndicatorModel model : subgraphModel.getIndicators()) {

            // Every indicator goes through processStudy, including SYMBOL and VOLUME ones, which
            // skip the bindings below.
            expansionCalculator.processStudy(model);
            IndicatorType type = model.getType();

            // A SYMBOL indicator gets only a style map and a hiding set, both holding empty
            // collections from the start, so readers never see an unset value.
            if (type == IndicatorType.SYMBOL) {
                SimpleObjectHolder<Map<String, ChartHlocStyle>> hlocStyleHolder = new SimpleObjectHolder<>();
                hlocStyleHolder.putValue(Collections.<String, ChartHlocStyle>emptyMap());
                data.bind(agent, ThinkscriptDynamicKeys.SYMBOL_HLOC_STYLE, hlocStyleHolder);

                SimpleObjectHolder<Set<String>> hidingHolder = new SimpleObjectHolder<>();
                hidingHolder.putValue(Collections.<String>emptySet());
                data.bind(agent, ThinkscriptDynamicKeys.SYMBOL_HIDING, hidingHolder);
                continue;
            }
            // A VOLUME indicator binds nothing of its own.
            if (type == IndicatorType.VOLUME) continue;

            ThinkscriptIndicatorUISettings uiSettings = model.getUiSettings();

            for (ThinkscriptPlotModel plotModel : uiSettings.getPlots()) {
                data.bind(agent, plotModel.getValuesKey(), new ArrayDoubleSeq());
                data.bind(agent, plotModel.getHiddenDynamicKey(), new SimpleObjectHolder());
                ItemObjectKey<PaletteBasedColor> colorKey = plotModel.getColorKey();
                // A plot without a color key gets values and a hidden flag but no per-bar color
                // sequence.
                if (colorKey != null) {
                    data.bind(agent, colorKey, new ArrayObjectSeq(100));
                }
            }

            // Each cloud needs both boundary lines plus one common color holder for each side.
            for (CloudModel cloudModel : uiSettings.getClouds()) {
                data.bind(agent, cloudModel.getFirst(), new ArrayDoubleSeq());
                data.bind(agent, cloudModel.getSecond(), new ArrayDoubleSeq());
                data.bind(agent, cloudModel.getFirstColorCommonKey(), new SimpleObjectHolder());
                data.bind(agent, cloudModel.getSecondColorCommonKey(), new SimpleObjectHolder());
            }

            for (RegularHlocModel<PaletteBasedColor> hlocModel : uiSettings.getHlocs()) {
                data.bind(agent, hlocModel.getHighKey(), new ArrayDoubleSeq());
                data.bind(agent, hlocModel.getLowKey(), new ArrayDoubleSeq());
                data.bind(agent, hlocModel.getOpenKey(), new ArrayDoubleSeq());
                data.bind(agent, hlocModel.getCloseKey(), new ArrayDoubleSeq());
                // The hloc color, profile, monkey-bar and order-entry sequences use
                // GET_LAST_EXISTED_VALUE; the order exit and bubble sequences use the default
                // MapObjectSeq strategy.
                data.bind(agent, hlocModel.getColorKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
            }

            for (ProfileModel<SimpleChartProfileValue> profileModel : uiSettings.getProfiles()) {
                data.bind(agent, profileModel.getProfileKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
                data.bind(agent, profileModel.getOffsetKey(), new ArrayDoubleSeq());
            }

            // Each monkey-bars study binds the same profile and offset pair twice, once for its
            // values and once for its volume.
            for (MonkeyBarsStudyModel monkeyBars : uiSettings.getMonkeyBars()) {
                data.bind(agent, monkeyBars.getValues().getProfileKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
                data.bind(agent, monkeyBars.getValues().getOffsetKey(), new ArrayDoubleSeq());
                data.bind(agent, monkeyBars.getVolume().getProfileKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
                data.bind(agent, monkeyBars.getVolume().getOffsetKey(), new ArrayDoubleSeq());
            }

            for (OrderModel orderModel : uiSettings.getOrders()) {
                data.bind(agent, orderModel.getEntryKey(), new MapObjectSeq(MapObjectSeq.ValuesGettingStrategy.GET_LAST_EXISTED_VALUE));
                data.bind(agent, orderModel.getExitKey(), new MapObjectSeq());
            }

            ThinkscriptSwamiModel swamiModel = uiSettings.getSwamiModel();
            // NO_SWAMI is compared with equals; only a real swami model binds its two
            // extreme-point auto values and its plot lines.
            if(!swamiModel.equals(ThinkscriptSwamiModel.NO_SWAMI)) {
                data.bind(agent, swamiModel.getMinExtremePoint().getAutoValueKey(), new ConstantDoubleSeq());
                data.bind(agent, swamiModel.getMaxExtremePoint().getAutoValueKey(), new ConstantDoubleSeq());
                for (DoubleKey plotKey : swamiModel.getPlotKeys()) {
                    data.bind(agent, plotKey, new ArrayDoubleSeq());
                }
            }

            for (ThinkscriptBubbleModel bubbleModel : uiSettings.getBubbleModels()) {
                data.bind(agent, bubbleModel.getUpSeqKey(), new MapObjectSeq());
                data.bind(agent, bubbleModel.getDownSeqKey(), new MapObjectSeq());
            }

            // These five per-indicator slots are bound for every indicator that is neither SYMBOL
            // nor VOLUME, whatever its plots contain.
            data.bind(agent, uiSettings.getLabelsKey(), new SimpleObjectHolder());
            data.bind(agent, uiSettings.getCommonBackgroundKey(), new SimpleObjectHolder());
            data.bind(agent, uiSettings.getVerticalLinesKey(), new MapObjectSeq());
            data.bind(agent, uiSettings.getLastPriceBubblesKey(), new SimpleObjectHolder());
            data.bind(agent, uiSettings.getValueLabelsKey(), new MapObjectSeq());

        }
        // With no entries, the loopback is the shared NO_EXPANSION and no StudyExpansionLoopback
        // is created.
        Map<ThinkscriptIndicatorModel, Integer> expansionsMap = expansionCalculator.getExpansionsMap();
        return new CloseableValue<AdditionalDataProviderLoopbacks>(expansionsMap.isEmpty() ? FixedRightExpansionLoopbacks.NO_EXPANSION :
            new StudyExpansionLoopback(expansionsMap, chartData));
    }

    @Override
    protected ThinkscriptDescription getDescription(ThinkscriptIndicatorModel model) {
        IndicatorType type = model.getType();
        // Only STUDY, THERMO and STRATEGY indicators have scripts to look up; every other type
        // gets DESCRIPTION_FOR_INVALID.
        if (type != IndicatorType.STUDY && type != IndicatorType.THERMO  && type != IndicatorType.STRATEGY) return ThinkscriptDescription.DESCRIPTION_FOR_INVALID;
        return descriptionStorage.getDescription(model.getCalculateSettings().getId());
    }

    /**
     * Non-static, so each query reads the outer provider's current expansionSetting; the chart
     * data is used to check for zero volume.
     */
    private class StudyExpansionLoopback implements AdditionalDataProviderLoopbacks {

        private final Map<ThinkscriptIndicatorModel, Integer> expansions;
        private final CommonChartData data;

        public StudyExpansionLoopback(Map<ThinkscriptIndicatorModel, Integer> expansions, CommonChartData data) {
            this.expansions = expansions;
            this.data = data;
        }

        @Override
        public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) {
            // Neither lastTime nor fakeTimeCalculator affects the result; it is 0 whenever
            // auto-expansion is off.
            return expansionSetting.isStudiesAutoExpand() ? calculateExpansion() : 0;
        }

        /**
         * Takes the largest wanted expansion among visible studies. For example, visible studies
         * wanting 5 and 12 and a hidden one wanting 20 give 12; if none is visible, the result is
         * 0.
         */
        private int calculateExpansion() {
            int expansion = 0;
            for (Map.Entry<ThinkscriptIndicatorModel, Integer> entry : expansions.entrySet()) {
                ThinkscriptIndicatorModel expansionStudy = entry.getKey();
                if (isStudyVisible(expansionStudy)) {
                    expansion = Math.max(expansion, entry.getValue());
                }
            }
            return expansion;
        }

        private boolean isStudyVisible(ThinkscriptIndicatorModel study) {
            if (study.getUiSettings().isHidden()) return false;
            // A null ZERO_VOLUME counts as having volume, so a volume-dependent study stays
            // visible until zero volume is reported as true.
            Boolean zeroVolume = data.getCommonValue(SymbolUtil.ZERO_VOLUME);
            // A study that is not hidden is visible unless it is volume-dependent and the symbol
            // is known to have zero volume.
            return !study.getCalculateSettings().isVolumeDependant() || zeroVolume == null || !zeroVolume;
        }
    }
}
