/*
 * Converts a compiled thinkscript GenerationResult into a ThinkscriptIndicatorModel. The chained
 * override calls only store values, and build does all the work. build compiles the script against
 * a private ModelExtractor, which acts as the chart GUI for the script and collects the plots,
 * hloc charts, clouds and bubble helpers the script registers. Input overrides are applied to the
 * compiled script before the extractor is attached as recalculation listener and the data is
 * reinitialised. The extractor then reads inputs, profiles, alerts and orders back from the script
 * and combines them with what it collected into calculate and UI settings.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.IMonkeyProfile;
import com.fenvetro.tos.thinkscript.gui.ThinkscriptBubbleHelper;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ThinkscriptCompiler;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptBubbleModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class is used as converter from thinkscript-api compiled script into {@link ThinkscriptIndicatorModel}.
 *
 * @see ThinkscriptApiIntegrationUtil
 * @see ThinkscriptUiIntegrationUtil
 * */
public class ThinkscriptIndicatorModelBuilder {

    private final GenerationResult generationResult;
    private final ScriptEssence scriptEssence;
    private final boolean strategy;
    /**
     * Null means no input override; build also ignores settings whose input map is empty.
     */
    private ThinkscriptCalculateSettings overriddenCalculateSettings;
    /**
     * Empty unless overrideGlobalColors is called, so build always hands ModelExtractor a non-null
     * map.
     */
    private Map<String, CustomColor> overriddenGlobalColors = Collections.emptyMap();

    /**
     * Constructs builder without overridden modifiers for inputs and colors.
     *
     * @param generationResult extracted thinkscript-structure
     * */
    private ThinkscriptIndicatorModelBuilder(GenerationResult generationResult, ScriptEssence scriptEssence, boolean strategy) {
        // Private, so instances come only from the create factories; the override fields keep
        // their defaults until the chained setters run.
        this.generationResult = generationResult;
        this.scriptEssence = scriptEssence;
        this.strategy = strategy;
    }

    /**
     * Gives possibility to define input values to override default inputs of the script.
     *
     * @param overriddenCalculateSettings settings whose inputs override the script defaults,
     *                                    may be null or have empty inputs
     * */
    public ThinkscriptIndicatorModelBuilder overrideInputs(ThinkscriptCalculateSettings overriddenCalculateSettings) {
        // Only stored here; build reads it later, and a later call replaces an earlier one.
        this.overriddenCalculateSettings = overriddenCalculateSettings;
        return this;
    }

    /**
     * Gives possibility to define global colors to override default colors methods in {@link com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel}
     *
     * @param definedColors used to override defaults color constants in {@link com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel},
     *                      can't be null but can be empty
     * */
    public ThinkscriptIndicatorModelBuilder overrideGlobalColors(DefinedColors definedColors) {
        // Converted at once into a name-to-CustomColor map, so a second call replaces the earlier
        // colors rather than merging with them.
        this.overriddenGlobalColors = ThinkscriptUiIntegrationUtil.convertToCustomColors(definedColors);
        return this;
    }

    /**
     * Constructs model from prepared structures with possible modifications (overriding some fields).
     * If empty or null {@link ThinkscriptCalculateSettings} passed, uses default values from script.
     * If defined colors are pass, than override corresponding values from script.
     *
     * @return built model
     * */
    public ThinkscriptIndicatorModel build() {
        // The extractor is handed to compile so that it receives the script's GUI callbacks, such
        // as createPlot, addChart, addCloud and rememberThinkscriptBubbles, and records what they
        // register.
        ModelExtractor modelExtractor = new ModelExtractor(overriddenGlobalColors, strategy);
        ThinkScriptExtractor script = ThinkscriptCompiler.compile(generationResult, modelExtractor);

        // The description is extracted only when there are inputs to apply, because
        // applyInputValues needs it to match the overridden values to the script's inputs.
        if (overriddenCalculateSettings != null && !overriddenCalculateSettings.getInputs().isEmpty()) {
            ThinkscriptDescription thinkscriptDescription = ThinkscriptApiIntegrationUtil.extractDescription(scriptEssence, generationResult, script);
            ThinkscriptApiIntegrationUtil.applyInputValues(thinkscriptDescription, script, overriddenCalculateSettings.getInputs());
        }

        // Inputs are applied first and the data is reinitialised only after the extractor listens.
        // The model therefore reflects the final input values, and onReinitData can clear the
        // hlocs and clouds gathered before the reinit.
        script.setRecalculationListener(modelExtractor);
        script.reinitData();

        // Reads the state the extractor collected during compile and reinit, together with
        // metadata taken from the script.
        return modelExtractor.build(script);
    }

    /**
     * @param generationResult extracted thinkscript-structure
     *
     * @return default builder without overrides
     * */
    public static ThinkscriptIndicatorModelBuilder create(GenerationResult generationResult, ScriptEssence essence) {
        // Shorthand for a non-strategy builder.
        return new ThinkscriptIndicatorModelBuilder(generationResult, essence, false);
    }

    /**
     * The strategy flag is only passed on to ModelExtractor, where isStrategy exposes it.
     */
    public static ThinkscriptIndicatorModelBuilder create(GenerationResult generationResult, ScriptEssence essence, boolean strategy) {
        return new ThinkscriptIndicatorModelBuilder(generationResult, essence, strategy);
    }

    /**
     * Chart GUI that records the chart elements a script registers through callbacks. build reads
     * that state once to produce the model.
     */
    private static class ModelExtractor extends ChartThinkScriptGui {
        private final boolean strategy;
        /**
         * A TreeMap keyed by plot index, so plot models come out in index order whatever the
         * registration order. A repeated index replaces the earlier plot.
         */
        private final Map<Integer, ChartPlot> plots = new TreeMap<Integer, ChartPlot>();
        private final List<RegularHlocModel<PaletteBasedColor>> hlocs = new ArrayList<RegularHlocModel<PaletteBasedColor>>(1);
        private final List<CloudModel> clouds = new ArrayList<CloudModel>(1);
        private final List<ThinkscriptBubbleHelper> bubbleHelpers = new ArrayList<ThinkscriptBubbleHelper>();
        private Map<String, CustomColor> overriddenGlobalColors = Collections.emptyMap();

        ModelExtractor(Map<String, CustomColor> overriddenGlobalColors, boolean strategy) {
            // Copied into a new HashMap, so later changes to the caller's map do not reach the
            // extractor.
            this.overriddenGlobalColors = new HashMap<String, CustomColor>(overriddenGlobalColors);
            this.strategy = strategy;
        }

        ThinkscriptIndicatorModel build(ThinkScriptExtractor script) {
            // Read after reinitData, so the values include any overrides applied in build.
            // Collecting them into a HashMap keeps the values by name but drops the order of the
            // names.
            IInputsAndValues inputsAndValues = script.takeMetaInfo();
            Map<String, Object> inputs = new HashMap<String, Object>();
            for (String name : inputsAndValues.getOrderedInputNames()) {
                inputs.put(name, inputsAndValues.getInputValue(name).getValue());
            }

            List<ThinkscriptPlotModel> plotModels = new ArrayList<ThinkscriptPlotModel>(plots.size());
            for (ChartPlot plot : plots.values()) {
                ThinkscriptPlotModel model = createPlotModel(script, plot);
                plotModels.add(model);
            }

            // Each profile goes to exactly one list: IMonkeyProfile instances become
            // MonkeyBarsStudyModel and all others become ProfileModel. Both keep the onExpansion
            // flag.
            List<IChartProfile> chartProfiles = new ArrayList<IChartProfile>(script.getProfilesState().getProfiles());
            int profilesCount = chartProfiles.size();

            List<ProfileModel<SimpleChartProfileValue>> profiles = new ArrayList<ProfileModel<SimpleChartProfileValue>>(profilesCount);
            List<MonkeyBarsStudyModel> monkeyBars = new ArrayList<MonkeyBarsStudyModel>(profilesCount);
            boolean volumeDependantProfile = false;
            for (int i = 0; i < profilesCount; i++) {
                IChartProfile chartProfile = chartProfiles.get(i);
                boolean onExpansion = chartProfile.isOnExpansion();
                ChartProfileType type = chartProfile.getProfileType();
                // A single VOLUME or MONKEY_PROFILE_WITH_VOLUME profile is enough to mark the
                // whole indicator volume dependant.
                if (type == ChartProfileType.VOLUME || type == ChartProfileType.MONKEY_PROFILE_WITH_VOLUME) {
                    volumeDependantProfile = true;
                }
                if (chartProfile instanceof IMonkeyProfile) {
                    monkeyBars.add(new MonkeyBarsStudyModel(onExpansion));
                } else {
                    profiles.add(new ProfileModel<SimpleChartProfileValue>(onExpansion, new ItemObjectKey<SimpleChartProfileValue>(SimpleChartProfileValue.class)));
                }
            }

            // The script name serves as the id for both the calculate settings and every order
            // model.
            String id = script.takeScriptName();
            List<ThinkscriptBubbleModel> bubbleModels = new ArrayList<ThinkscriptBubbleModel>();
            // At most one bubble model is created, however many helpers were remembered; the
            // helpers themselves are not passed into the model.
            if (!bubbleHelpers.isEmpty()) {
                bubbleModels.add(createBubbleModel());
            }

            ThinkscriptIndicatorUISettings uiSettings = new ThinkscriptIndicatorUiSettingsBuilder()
                    .withPlots(plotModels)
                    .withHlocs(hlocs)
                    .withProfiles(profiles)
                    .withMonkeyBars(monkeyBars)
                    .withClouds(clouds)
                    .withAlerts(script.getAlertExtractor().getAlerts())
                    .withOrders(extractOrderModels(id, script.getOrderInstances()))
                    .withDefinedColors(prepareColorsForModel())
                    .withBubbles(bubbleModels)
                    .build();
            IndicatorLocation indicatorLocation = ThinkscriptApiIntegrationUtil.extractIndicatorLocation(script);
            // True when either the script itself or any collected profile depends on volume.
            boolean volumeDependant = ThinkscriptApiIntegrationUtil.isVolumeDependant(script) || volumeDependantProfile;
            // The indicator type is STUDY whatever the strategy flag, and the data box shows only
            // values for both plots and inputs.
            return new ThinkscriptIndicatorModel(
                    IndicatorType.STUDY,
                    new ThinkscriptCalculateSettings(id, inputs, indicatorLocation, volumeDependant),
                    uiSettings,
                    new DataBoxSettings(PlotTextRepresentation.ONLY_VALUES, InputTextRepresentation.ONLY_VALUES)
            );
        }

        /**
         * Converts each order configuration in list order, tagging each with the script id.
         */
        private static List<OrderModel> extractOrderModels(String id, List<OrderConfiguration> orderConfigs) {
            List<OrderModel> orderModels = new ArrayList<OrderModel>(orderConfigs.size());
            for (OrderConfiguration config : orderConfigs) {
                orderModels.add(ThinkscriptUiIntegrationUtil.convertToOrderModel(id, config));
            }
            return orderModels;
        }

        private static ThinkscriptPlotModel createPlotModel(ThinkScriptExtractor script, ChartPlot plot) {
            // The painting style comes from the plot's line type id. The pixel offset is then
            // derived from the plot's raw offset together with that style, so the two must be
            // computed in this order.
            PaintingStyle paintingStyle = ThinkscriptUiIntegrationUtil.getByLineTypeId(plot.getLineType().id);
            int pixelOffset = ThinkscriptUiIntegrationUtil.calculatePixelOffset(plot.getPixelOffset(), paintingStyle);

            // The plot's auto painting strategy flag sets both autoStyleSelected and
            // autoStyleAllowed.
            ThinkscriptPlotPaintingSettings paintingSettings = new ThinkscriptPlotPaintingSettingsBuilder()
                    .withLineStyle(ThinkscriptUiIntegrationUtil.convertToChartCurve(plot.getCurveStyle()))
                    .withLineWeight(plot.getLineWeight())
                    .withPaintingStyle(paintingStyle)
                    .withDefaultColor(ThinkscriptUiIntegrationUtil.convertToChartColor(plot.getColor()))
                    .withPixelOffset(pixelOffset)
                    .withDefinedColors(plot.createDefinedColors())
                    .withAutoStyleSelected(plot.isAutoPaintingStrategy())
                    .withAutoStyleAllowed(plot.isAutoPaintingStrategy())
                    .build();
            // A fresh color key per plot, holding PaletteBasedColor values.
            ItemObjectKey<PaletteBasedColor> colorKey = new ItemObjectKey<PaletteBasedColor>(PaletteBasedColor.class);

            String name = plot.getName();
            // The value key joins the plot name with the script's name and inputs. A plot named
            // Avg gets "plot Avg of " followed by script.getNameAndInputs(), so the same plot
            // under different inputs gets a distinct key.
            return new ThinkscriptPlotModel(
                    new DoubleKey("plot " + name +  " of " + script.getNameAndInputs()),
                    colorKey,
                    name,
                    plot.isHidden(),
                    paintingSettings,
                    plot.isHiddenTitle(),
                    plot.isShowBubble(),
                    plot.isMulticolored()
            );
        }

        private static ThinkscriptBubbleModel createBubbleModel() {
            // Generic types are erased at runtime, so the class of an empty list is cast to the
            // typed List class that ItemObjectKey needs; the unchecked warning is suppressed for
            // that cast.
            @SuppressWarnings("unchecked")
            Class<List<BubbleInfo<PaletteBasedColor>>> clazz = (Class<List<BubbleInfo<PaletteBasedColor>>>) Collections.emptyList().getClass();
            // The up and down bubbles get separate keys built from the same class.
            ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> upKey = new ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>>(clazz);
            ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>> downKey = new ItemObjectKey<List<BubbleInfo<PaletteBasedColor>>>(clazz);
            return new ThinkscriptBubbleModel(upKey, downKey);
        }

        private DefinedColors prepareColorsForModel() {
            // Overrides are put after the extracted colors, so a shared name takes the override.
            // For example, extracted {Up: green} plus override {Up: red} gives {Up: red}, while
            // extracted-only names stay as they are.
            Map<String, CustomColor> result = new HashMap<String, CustomColor>(getExtractedGlobalColors());
            result.putAll(overriddenGlobalColors);
            return ThinkscriptUiIntegrationUtil.convertToDefinedColors(result);
        }

        @Override
        public BasePlot createPlot(ScriptPublicApi script, String name, IDataHolder data, int plotIndex) {
            // A default color is picked by 1-based position, so plotIndex 0 gets
            // CustomColor.getSomeColor(1). The plot is registered before it is stored by index.
            ChartPlot plot = new ChartPlot(name, data, script);
            plot.setColor(CustomColor.getSomeColor(plotIndex + 1));
            plot.onRegister();
            plots.put(plotIndex, plot);
            return plot;
        }

        @Override
        public void addChart(IDataHolder high, IDataHolder low, IDataHolder open, IDataHolder close, int typeOrdinal, CustomColor upColor, CustomColor downColor, CustomColor noChangeColor) {
            // The base GUI handles the chart first; the extractor only adds a matching model.
            super.addChart(high, low, open, close, typeOrdinal, upColor, downColor, noChangeColor);
            // The ordinal is widened to double for the RESOLVER lookup, and the result is cast
            // back to ChartPaintingType.
            ChartHlocStyle hlocStyle = ThinkscriptUiIntegrationUtil.convertHlocStyle((ChartPaintingType) ChartPaintingType.RESOLVER.findById((double) typeOrdinal));
            ChartColor upChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(upColor);
            ChartColor downChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(downColor);
            ChartColor noChangeChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(noChangeColor);
            // The keys have fixed names, so every hloc model added here uses the same four key
            // names.
            RegularHlocModel<PaletteBasedColor> hloc = new RegularHlocModel<PaletteBasedColor>(
                    hlocStyle,
                    new ComparisonHlocSettings(upChartColor, downChartColor, noChangeChartColor),
                    new DoubleKey("hloc open"),
                    new DoubleKey("hloc high"),
                    new DoubleKey("hloc low"),
                    new DoubleKey("hloc close"),
                    PaletteBasedColor.class
            );
            // This list is cleared on each onReinitData, so only charts added after the latest
            // reinit survive into build.
            hlocs.add(hloc);
        }

        @Override
        public void addCloud(IDataHolder first, IDataHolder second, CustomColor upColor, CustomColor downColor, boolean showBorder) {
            super.addCloud(first, second, upColor, downColor, showBorder);
            // Only the border flag reaches the model; the data holders and colors go only to the
            // base class.
            CloudModel cloudModel = new CloudModel(showBorder);
            clouds.add(cloudModel);
        }

        public Collection<ChartPlot> getPlots() {
            // A read-only view in plot index order, backed by the live map.
            return Collections.unmodifiableCollection(plots.values());
        }

        @Override
        public void onReinitData() {
            // Only hlocs and clouds are reset so a reinit does not duplicate them; plots and
            // bubble helpers are kept.
            super.onReinitData();
            hlocs.clear();
            clouds.clear();
        }

        @Override
        public void rememberThinkscriptBubbles(ThinkscriptBubbleHelper thinkscriptBubbleHelper) {
            super.rememberThinkscriptBubbles(thinkscriptBubbleHelper);
            // Only used by build to decide whether a bubble model is needed.
            this.bubbleHelpers.add(thinkscriptBubbleHelper);
        }

        @Override
        public CustomColor getPaletteColor(String name) {
            // Override colors take priority by name; names without an override fall back to the
            // base palette. prepareColorsForModel merges the same map, so script painting and the
            // model stay consistent.
            CustomColor color = overriddenGlobalColors.get(name);
            return color != null ? color : super.getPaletteColor(name);
        }

        /**
         * Exposes the flag given at construction; build itself never reads it.
         */
        public boolean isStrategy() {
            return strategy;
        }
    }
}
