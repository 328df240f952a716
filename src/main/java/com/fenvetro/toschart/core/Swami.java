/*
 * Turns an ordinary thinkScript study into a Thermo indicator that sweeps one integer input of the
 * study across a range and shows one of its plots, keeping the wrapped study as the origin script.
 * The constructor and init(ChartContext) build a THERMO indicator model from the origin script's
 * model, with a default input range and red/green extreme points. Settings parsed out of the
 * essence body then override those defaults. Model assignments through the constructor and
 * assignIndicatorModel run init(model), which re-registers plots, mirrors the swami model into
 * plain fields and pushes calculate settings, the hidden flag and input display back into the
 * origin script. initAfterDeserialization goes the other way and rebuilds the model from those
 * mirror fields; every path needs the origin script set first.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.thinkscript.ThinkScriptCalculatorListener;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.persistence.AfterDeserialization;
import com.fenvetro.toschart.model.persistence.RequiresAfterDeserializationAction;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.swami.SwamiCustomSettings;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptInputsDescription;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.ExtremePointModel;
import com.fenvetro.toschart.thinkscript.model.ExtremePointModelBuilder;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModelBuilder;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Swami indicator
 */
@RequiresAfterDeserializationAction
public class Swami extends ThinkscriptBasedIndicator implements ThinkScriptCalculatorListener {

    /**
     * Prefix of every name and description string this class builds, and the whole result of
     * toString when there is no origin script.
     */
    public static final @NonNls String THERMO_MODE = "Thermo";

    /**
     * Auto-value keys for the lower and upper extreme points; migrateIndicatorModel and
     * initAfterDeserialization reset the keys to these names, so each point keeps a fixed key
     * whatever the source model carried.
     */
    public static final @NonNls String MIN_EXTREME_POINT_NAME = "Min extreme point";
    public static final @NonNls String MAX_EXTREME_POINT_NAME = "Max extreme point";

    /**
     * The wrapped study whose inputs and plots this indicator displays; many methods dereference
     * it, so the constructor, setOriginScript or init(ChartContext) must set it before they run.
     */
    private ChartingScript originScript;

    /**
     * Mirror fields for the swami model's target input, target plot name and input range;
     * init(model) refreshes them and initAfterDeserialization reads them back to rebuild the
     * model.
     */
    private String inputName;
    private String plotName;
    private int minInputValue;
    private int maxInputValue;
    /**
     * Start with the same 0/100, red/green, auto-mode values as the default extreme points, so an
     * object that never receives plot data still holds those values.
     */
    private PlotData maxPlotData = createDefaultMaxPlotData();
    private PlotData minPlotData = createDefaultMinPlotData();

    /**
     * Constructs an empty swami object
     */
    public Swami() {

    }

    /**
     * Rejects scripts that isSwamiAllowed refuses, so later steps can rely on an integer input and
     * at least one plot; essence and origin script are set before the model is built because
     * mergeWithCustomSettings reads the essence body and init(model) writes into the origin
     * script.
     */
    public Swami(ChartContext context, ChartingScript script) {
        super(context, script.getIndicatorModel());
        final ThinkscriptDescriptionStorage descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();
        if (!isSwamiAllowed(script, descriptionStorage)) {
            throw new IllegalArgumentException("Swami is not allowed for " + script.takeName());
        }

        final ScriptEssence essence = script.getEssence();
        setEssence(essence);
        setOriginScript(script);
        final ThinkscriptIndicatorModel indicatorModelFromScript = createIndicatorModelFromScript(script, descriptionStorage);
        // The model passed to super is the origin script's own; it is replaced by the THERMO model
        // before init(model), so plots and swami fields come from the new model.
        indicatorModel = indicatorModelFromScript;
        init(indicatorModelFromScript);
        rename(script.getScriptCode().getCurrentName());
    }

    /**
     * After the parent stores the model, init(model) re-derives plots, mirror fields and the
     * origin script's model from it, so each reassignment keeps them in step.
     */
    @Override
    public void assignIndicatorModel(final ThinkscriptIndicatorModel indicatorModel) {
        super.assignIndicatorModel(indicatorModel);
        init(indicatorModel);
    }

    private void init(final ThinkscriptIndicatorModel indicatorModel) {
        // Clears the registered plots and registers one Plot per plot model, so the list matches
        // the new model instead of growing on each call.
        plots.clear();
        final ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();
        List<ThinkscriptPlotModel> plots = uiSettings.getPlots();
        for (ThinkscriptPlotModel plotModel : plots) {
            Plot plot = Plot.from(plotModel);
            registerPlot(plot);
        }
        setHidden(uiSettings.isHidden());
        final ThinkscriptSwamiModel swamiModel = uiSettings.getSwamiModel();
        this.setInputName(swamiModel.getTargetInputName());
        // The target plot index must lie inside the model's plot list or get() throws
        // IndexOutOfBoundsException; migrateIndicatorModel falls back to index 0 when the index is
        // too large.
        this.setPlotName(uiSettings.getPlots().get(swamiModel.getTargetPlotIndex()).getName());
        this.getMinPlotData().migrateProperties(swamiModel.getMinExtremePoint());
        this.getMaxPlotData().migrateProperties(swamiModel.getMaxExtremePoint());
        this.setMaxInputValue(swamiModel.getMaxInputValue());
        this.setMinInputValue(swamiModel.getMinInputValue());
        // Input names are shown only for NAMES_AND_VALUES; the flag is written through to the
        // origin script.
        setShowInputNames(indicatorModel.getDataBoxSettings().getInputRepresentation() == InputTextRepresentation.NAMES_AND_VALUES);
        updateOriginScriptModel(indicatorModel);
    }

    /**
     * Builds a new model for the origin script that keeps its own type, UI settings and plot
     * data-box representation but takes calculate settings, the hidden flag and input data-box
     * representation from the swami model, so input edits and visibility changes made on the swami
     * reach the wrapped study.
     */
    private void updateOriginScriptModel(final ThinkscriptIndicatorModel indicatorModel) {
        final ThinkscriptIndicatorModel oldOriginalScriptModel = getOriginScript().getIndicatorModel();
        final ThinkscriptIndicatorModel newOriginalScriptModel = new ThinkscriptIndicatorModel(
                oldOriginalScriptModel.getType(),
                indicatorModel.getCalculateSettings(),
                ThinkscriptIndicatorUiSettingsBuilder.from(oldOriginalScriptModel.getUiSettings())
                        .withHidden(indicatorModel.getUiSettings().isHidden())
                        .build(),
                new DataBoxSettings(oldOriginalScriptModel.getDataBoxSettings().getPlotRepresentation(),
                        indicatorModel.getDataBoxSettings().getInputRepresentation()));
        getOriginScript().assignIndicatorModel(newOriginalScriptModel);
    }

    /**
     * Builds the default THERMO model for a script: first integer input and plot 0 as targets, an
     * input range around the input's current value, extreme points 0 red and 100 green in auto
     * mode, left axis off and only plot values in the data box; plots, alerts, hidden flag,
     * calculate settings and input representation come from the script's own model.
     */
    private ThinkscriptIndicatorModel createIndicatorModelFromScript(final ChartingScript script,
                                                                     final ThinkscriptDescriptionStorage descriptionStorage) {
        final ThinkscriptIndicatorModel originalIndicatorModel = script.getIndicatorModel();
        final ThinkscriptIndicatorUISettings originalUiSettings = originalIndicatorModel.getUiSettings();
        final List<ThinkscriptPlotModel> plots = originalUiSettings.getPlots();
        final List<AlertModel> alerts = originalUiSettings.getAlerts();
        String firstIntInputName = getFirstIntInputName(originalIndicatorModel, descriptionStorage);
        // The range starts 10 below the current value but never under 1 and spans 20: a value of
        // 14 gives 4..24, a value of 5 gives max(-5, 1) = 1, so 1..21.
        int minInputValue = Math.max((int) script.takeInputValue(firstIntInputName) - 10, 1);
        int maxInputValue = minInputValue + 20;

        final ThinkscriptSwamiModel defaultSwamiModel = new ThinkscriptSwamiModelBuilder()
                .withTargetInputName(firstIntInputName)
                .withTargetPlotIndex(0)
                .withMinInputValue(minInputValue)
                .withMaxInputValue(maxInputValue)
                .withMinExtremePoint(new ExtremePointModel(0.0, true, new DoubleKey(MIN_EXTREME_POINT_NAME), new ChartColor(Color.RED)))
                .withMaxExtremePoint(new ExtremePointModel(100.0, true, new DoubleKey(MAX_EXTREME_POINT_NAME), new ChartColor(Color.GREEN)))
                .build();
        final ThinkscriptIndicatorUISettings defaultUISettings = new ThinkscriptIndicatorUiSettingsBuilder()
                .withPlots(plots)
                .withAlerts(alerts)
                .withHidden(originalUiSettings.isHidden())
                .withLeftAxis(false)
                .withSwamiModel(defaultSwamiModel)
                .build();
        final DataBoxSettings dataBoxSettings = new DataBoxSettings(PlotTextRepresentation.ONLY_VALUES, originalIndicatorModel.getDataBoxSettings().getInputRepresentation());
        final ThinkscriptIndicatorModel defaultIndicatorModel = new ThinkscriptIndicatorModel(IndicatorType.THERMO,
                originalIndicatorModel.getCalculateSettings(), defaultUISettings, dataBoxSettings);
        // Settings encoded in the essence body take priority over these defaults.
        return mergeWithCustomSettings(defaultIndicatorModel);
    }

    /**
     * @param context thinkscript chart context
     */
    public void init(ChartContext context) {
        // Re-resolves the origin study when there is none, when its essence differs from this
        // indicator's or when it belongs to another context, and then rebuilds the default model;
        // otherwise nothing changes.
        final ScriptEssence essence = getEssence();
        final ThinkscriptDescriptionStorage descriptionStorage = context.getConfigurationProvider().getDescriptionStorage();
        boolean originScriptChanged = originScript == null || !originScript.getEssence().equals(essence)
                || !context.equals(originScript.getContext());
        if (originScriptChanged) {
            // The display name survives the swap: the old origin script's current name if one
            // exists, else the essence name.
            String currentName = (originScript == null) ? essence.getName() : originScript.getScriptCode().getCurrentName();
            originScript = CompiledStudy.resolveStudy(essence, getContext());
            originScript.rename(currentName);
            // assignIndicatorModel runs init(model), which writes into the origin script, so the
            // new script must already be in the field.
            assignIndicatorModel(createIndicatorModelFromScript(originScript, descriptionStorage));
        }
    }

    public ChartingScript getOriginScript() {
        return originScript;
    }

    /**
     * Closes the previous origin script only when a different instance replaces it; the first
     * assignment and reassigning the same instance close nothing.
     */
    public final void setOriginScript(ChartingScript originScript) {
        if (this.originScript != null && this.originScript != originScript)
            this.originScript.close();
        this.originScript = originScript;
    }

    @Override
    public boolean isDisplayable() {
        // Hidden when studies are off in the chart mode's configuration or in the common style
        // settings, when the origin script hides itself on the current aggregation period, or when
        // the study depends on volume and the chart data reports zero volume.
        final ChartContext context = getContext();
        final boolean chartModeSupportStudies = context.getChartMode().getConfiguration().showStudies();
        final boolean showStudies = chartModeSupportStudies && context.getCommonStyleSettings().isShowStudies();
        if (!showStudies) {
            return false;
        }
        if (originScript.shouldHideOnAggregationPeriod()) {
            return false;
        }

        final boolean volumeDependant = getIndicatorModel().getCalculateSettings().isVolumeDependant();
        final boolean zeroVolume = context.getDataProvider().getChartData().getCommonValue(SymbolUtil.ZERO_VOLUME);
        // Only the combination of volume dependence and zero volume returns false here.
        return !volumeDependant || !zeroVolume;
    }

    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return IndicatorLocation.LOWER;
    }

    @Override
    protected YAxisModel chooseYModel(YAxisModel defaultYAxisModel, YAxisModel volumeYModel, boolean superimpose,
                                      boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        // The vertical offset is forced to 0 when the default axis model is a YAxisModelImpl; the
        // volume model and the subgraph flags are not used.
        if (defaultYAxisModel instanceof YAxisModelImpl)
            ((YAxisModelImpl) defaultYAxisModel).setVerticalOffsetPercent(0);
        return defaultYAxisModel;
    }

    @Override
    public String toString() {
        // Collects readable input names, current values and declared types of the origin study,
        // then formats them with the static toString.
        if (originScript == null)
            return THERMO_MODE;
        String[] inputNames = originScript.getOrderedInputNames();
        final int length = inputNames.length;
        Map<String, OneInputDescription> inputTypesMap = new HashMap<>();
        final ThinkscriptDescription description = originScript.loadDescription();
        // Without a description every type stays null, so boolean values print through their own
        // toString instead of bool2string.
        if (description != null) {
            inputTypesMap.putAll(description.getInputDescriptions().getInputTypes());
        }

        InputType[] inputTypes = new InputType[length];
        final Object[] inputValues = new Object[length];
        for (int i = 0; i < length; i++) {
            final String input = inputNames[i];
            inputValues[i] = originScript.takeInputValue(input);
            final OneInputDescription inputDescription = inputTypesMap.get(input);
            inputTypes[i] = inputDescription == null ? null : inputDescription.getType();
            // Names are converted only after the value is read, because takeInputValue is given
            // the raw input name.
            inputNames[i] = IdentifierUtils.convertInputNameToReadableName(input);
        }

        return toString(inputNames, inputValues, inputTypes, originScript.takeName(), originScript.isShowInputNames(),
                inputName, minInputValue, maxInputValue);
    }

    /**
     * Formats "Thermo <study> (...)", listing inputs in order and replacing the swept input's
     * value with its range; with names A and B, values 14 and close, a swept name converting to A,
     * range 4..24 and names hidden, study RSI gives "Thermo RSI (4..24, close)", and with names
     * shown "Thermo RSI (A: 4..24, B: close)".
     */
    public static String toString(String[] inputNames, Object[] inputValues, InputType[] inputTypes, String studyName,
                                  boolean showInputNames, String swamiInputName, int minInputValue,
                                  int maxInputValue) {
        // inputNames arrive in readable form, as the instance toString passes them, so the swept
        // name is converted the same way before the equals check.
        swamiInputName = IdentifierUtils.convertInputNameToReadableName(swamiInputName);
        StringBuilder buf = new StringBuilder(THERMO_MODE);
        buf.append(' ').append(studyName);
        // With no inputs there are no parentheses at all, giving just "Thermo RSI".
        if (inputNames.length != 0) {
            buf.append(" (");
            boolean isFirst = true;
            for (int i = 0; i < inputNames.length; i++) {
                if (!isFirst)
                    buf.append(", ");
                isFirst = false;
                if (showInputNames) {
                    buf.append(inputNames[i]).append(": ");
                }
                if (swamiInputName.equals(inputNames[i]))
                    buf.append(minInputValue).append("..").append(maxInputValue);
                else if (inputTypes[i] == InputType.BOOLEAN && inputValues[i] instanceof Boolean) {
                    buf.append(ThinkScriptUtils.bool2string((Boolean) inputValues[i]));
                } else
                    buf.append(inputValues[i]);
            }
            buf.append(')');
        }
        return buf.toString();
    }

    @Override
    public boolean hasOnlyIntegerOnYAxis() {
        return true;
    }

    @Override
    public String takeName() {
        // Gives "Thermo" alone when no origin script is set, otherwise "Thermo " followed by the
        // study's name.
        StringBuilder buf = new StringBuilder(THERMO_MODE);
        if (originScript != null) {
            buf.append(' ');
            buf.append(originScript.takeName());
        }
        return buf.toString();
    }

    @Override
    public String takeNameForDefaults() {
        // Returns the origin study's defaults name, not the Thermo-prefixed name.
        return originScript.takeNameForDefaults();
    }

    @Override
    protected ThinkscriptBasedIndicator createCopy(ScriptEssence newEssence, ChartContext context) {
        // copy origin study
        ChartingScript newOriginScript = (ChartingScript) originScript.copy(newEssence, context);
        // When the copied study does not qualify, the plain study copy is returned instead of a
        // Swami, so callers may receive either type.
        if (!isSwamiAllowed(newOriginScript, context.getConfigurationProvider().getDescriptionStorage())) {
            return newOriginScript;
        } else {
            Swami result = new Swami(context, newOriginScript);
            result.setEssence(newEssence);
            // This swami's model is migrated onto the copy, then the essence-body settings are
            // merged again because the migration replaced the model the constructor had merged
            // them into.
            result.setDefaultsForSwami(this);
            result.assignIndicatorModel(mergeWithCustomSettings(result.getIndicatorModel()));
            return result;
        }
    }

    @Override
    public void close() {
        // The origin script is closed after the parent and must be non-null here.
        super.close();
        originScript.close();
    }

    @Override
    public boolean canBeMovedToUpperListCategory() {
        return false;
    }

    @Override
    public void onClone(final Indicator indicator) {
        super.onClone(indicator);
        final Swami swami = (Swami) indicator;
        final ScriptEssence essence = swami.getEssence();
        // The clone gets its own ScriptEssence built from the source's name, body and script type
        // rather than the source's essence object; assigning the source's model then runs
        // init(model), which also rewrites this clone's origin script model.
        final ScriptEssence cloneEssence = new ScriptEssence(essence.getName(), essence.getBody(), essence.takeScriptType());
        setEssence(cloneEssence);
        assignIndicatorModel(indicator.getIndicatorModel());
    }

    /**
     * Overrides the swami part of the model with whatever SwamiCustomSettings parses from the
     * essence body; each setting applies only when present, and a null parse result returns the
     * model unchanged.
     */
    private ThinkscriptIndicatorModel mergeWithCustomSettings(ThinkscriptIndicatorModel indicatorModel) {
        final SwamiCustomSettings settings = SwamiCustomSettings.parse(getEssence().getBody());
        if (settings == null) {
            return indicatorModel;
        }

        final ThinkscriptSwamiModel swamiModel = indicatorModel.getUiSettings().getSwamiModel();
        ThinkscriptSwamiModelBuilder builder = ThinkscriptSwamiModelBuilder.from(swamiModel);
        final String inputName = settings.getInputName();
        if (inputName != null) {
            builder.withTargetInputName(inputName);
        }
        final Integer minInput = settings.getMinValue();
        if (minInput != null) {
            builder.withMinInputValue(minInput);
        }
        final Integer maxInput = settings.getMaxValue();
        if (maxInput != null) {
            builder.withMaxInputValue(maxInput);
        }
        final String plotName = settings.getPlotName();
        if (plotName != null) {
            final List<ThinkscriptPlotModel> plots = indicatorModel.getUiSettings().getPlots();
            // The plot name is resolved to an index in this model's own plot list.
            builder.withTargetPlotIndex(ThinkscriptPlotModel.getPlotIndex(plots, plotName));
        }
        final Color minColor = settings.getMinColor();
        if (minColor != null) {
            // Only the colour changes; the extreme point's value, auto flag and key are kept.
            final ExtremePointModel minExtremePoint = ExtremePointModelBuilder.from(swamiModel.getMinExtremePoint()).withColor(new ChartColor(minColor)).build();
            builder.withMinExtremePoint(minExtremePoint);
        }
        final Color maxColor = settings.getMaxColor();
        if (maxColor != null) {
            final ExtremePointModel maxExtremePoint = ExtremePointModelBuilder.from(swamiModel.getMaxExtremePoint()).withColor(new ChartColor(maxColor)).build();
            builder.withMaxExtremePoint(maxExtremePoint);
        }

        // Apart from the swami model, the UI settings, calculate settings and data box settings
        // are taken from the given model.
        final ThinkscriptIndicatorUISettings uiSettings = ThinkscriptIndicatorUiSettingsBuilder.from(indicatorModel.getUiSettings())
                .withSwamiModel(builder.build()).build();
        // The type is forced to THERMO whatever the input model's type was.
        return new ThinkscriptIndicatorModel(IndicatorType.THERMO, indicatorModel.getCalculateSettings(), uiSettings,
                indicatorModel.getDataBoxSettings());
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Migrates another swami's model onto the origin script's current model and assigns the
     * result, which also runs init(model).
     */
    private void setDefaultsForSwami(Swami defaultSwami) {
        final ThinkscriptIndicatorModel defaultIndicatorModel = defaultSwami.getIndicatorModel();
        assignIndicatorModel(migrateIndicatorModel(getOriginScript().getIndicatorModel(), defaultIndicatorModel));
    }

    @Override
    public Swami applyUserDefaults() {
        // Only a stored default that is itself a Swami is applied; any other default leaves this
        // indicator unchanged, and this is returned either way.
        final ThinkscriptBasedIndicator defaults = getDefault();
        if (defaults instanceof Swami) {
            setDefaultsForSwami((Swami) defaults);
        }
        return this;
    }


    /**
     * Merges a default model into this indicator's model against the origin script's model, then
     * repairs the swami part so its target input, target plot and keys fit the origin study.
     */
    private ThinkscriptIndicatorModel migrateIndicatorModel(ThinkscriptIndicatorModel originalModel, ThinkscriptIndicatorModel newDefaultModel) {
        List<ThinkscriptPlotModel> originalPlots = originalModel.getUiSettings().getPlots();
        // With no plots no target plot index could be valid, and the fallback to index 0 below
        // relies on at least one plot.
        if (originalPlots.isEmpty()) {
            throw new IllegalStateException("Swami original script must have plots");
        }

        ThinkscriptIndicatorModel migratedModel = getIndicatorModel().migrate(newDefaultModel, originalModel);
        final ThinkscriptSwamiModel swamiModel = newDefaultModel.getUiSettings().getSwamiModel();

        // Auto-value keys are reset to the fixed min and max names whatever keys the default model
        // carried.
        ExtremePointModel minExtremePoint = ExtremePointModelBuilder.from(swamiModel.getMinExtremePoint())
                .withAutoValueKey(new DoubleKey(MIN_EXTREME_POINT_NAME))
                .build();

        ExtremePointModel maxExtremePoint = ExtremePointModelBuilder.from(swamiModel.getMaxExtremePoint())
                .withAutoValueKey(new DoubleKey(MAX_EXTREME_POINT_NAME))
                .build();

        // A default taken from a study with more plots may point past this study's plots; index 2
        // with only two plots falls back to 0.
        boolean cantUseDefaultTargetPlotIndex = swamiModel.getTargetPlotIndex() >= originalPlots.size();
        int targetPlotIndex = cantUseDefaultTargetPlotIndex ? 0 : swamiModel.getTargetPlotIndex();
        // The default's target input survives only if this study declares it as an integer input.
        ThinkscriptSwamiModelBuilder swamiModelBuilder = ThinkscriptSwamiModelBuilder.from(swamiModel)
                .withTargetInputName(findSuitableTargetInputName(migratedModel, swamiModel))
                .withMinExtremePoint(minExtremePoint)
                .withMaxExtremePoint(maxExtremePoint)
                .withTargetPlotIndex(targetPlotIndex);
        final ThinkscriptIndicatorUISettings uiSettings = ThinkscriptIndicatorUiSettingsBuilder
                .from(migratedModel.getUiSettings())
                .withSwamiModel(swamiModelBuilder.build())
                .withLeftAxis(false)
                .build();
        return new ThinkscriptIndicatorModel(IndicatorType.THERMO, migratedModel.getCalculateSettings(), uiSettings, migratedModel.getDataBoxSettings());
    }

    private String findSuitableTargetInputName(final ThinkscriptIndicatorModel originalScriptModel, final ThinkscriptSwamiModel swamiModel) {
        // Keeps the swami model's target input when the description stored for the model's
        // calculate settings id declares it as INTEGER; otherwise it falls back to the first
        // integer input in declared order, which is null when there is none.
        final ThinkscriptDescriptionStorage descriptionStorage = getContext().getConfigurationProvider().getDescriptionStorage();
        final ThinkscriptCalculateSettings calculateSettings = originalScriptModel.getCalculateSettings();
        final ThinkscriptDescription description = descriptionStorage.getDescription(calculateSettings.getId());
        final Map<String, OneInputDescription> inputTypes = description.getInputDescriptions().getInputTypes();
        final OneInputDescription targetInputDescription = inputTypes.get(swamiModel.getTargetInputName());
        boolean canUseTargetInput = targetInputDescription != null && targetInputDescription.getType() == InputType.INTEGER;
        return canUseTargetInput ? swamiModel.getTargetInputName() : getFirstIntInputName(originalScriptModel, descriptionStorage);
    }

    /**
     * Calculation callbacks from ThinkScriptCalculatorListener; this indicator does nothing on
     * either.
     */
    @Override
    public void beforeCalculation() {
    }

    @Override
    public void afterCalculation() {
    }

    private static ExtremePointModel createExtremePointModel(PlotData loadedData) {
        // Converts mirrored PlotData into an extreme point, with the value as user value, auto
        // mode as use-auto flag and the colour converted to a chart colour; the generic key is
        // replaced by callers with the min or max name.
        return new ExtremePointModelBuilder()
                .withUserValue(loadedData.getValue())
                .withAutoValueKey(new DoubleKey("Extreme point key"))
                .withUseAutoValue(loadedData.isAutoMode())
                .withColor(ThinkscriptUiIntegrationUtil.convertToChartColor(loadedData.getColor()))
                .build();
    }

    public static boolean isSwamiAllowed(Indicator indicator, ThinkscriptDescriptionStorage descriptionStorage) {
        // A Swami always qualifies; otherwise only a valid ChartingScript not named "thinkBackPL"
        // qualifies, and only if it has an integer input and a plot and is not a strategy, a
        // profile study or a candlestick pattern.
        if (indicator instanceof Swami) {
            return true;
        }

        if (!(indicator instanceof ChartingScript)) {
            return false;
        }

        ChartingScript script = (ChartingScript) indicator;

        if (script.isInvalidScript() || "thinkBackPL".equals(script.getEssence()
                .getName())) {
            return false;
        }

        boolean hasIntInput = getFirstIntInputName(script.getIndicatorModel(), descriptionStorage) != null;
        boolean hasPlot = getFirstPlotName(script) != null;
        boolean notStrategy = !(script instanceof CompiledStrategy);
        boolean notProfile = !StudiesGroups.PROFILES.contains(indicator.takeName());
        boolean notCandlestick = !StudiesGroups.getSortedCandlestickPatterns().contains(indicator.takeName());
        return hasIntInput && hasPlot && notStrategy && notProfile && notCandlestick;
    }

    private static String getFirstIntInputName(ThinkscriptIndicatorModel originalScriptModel, final ThinkscriptDescriptionStorage descriptionStorage) {
        // Walks inputs in declared order and returns the first typed INTEGER, so with three inputs
        // of which only the second is INTEGER it returns the second name; null when no description
        // is stored for the settings id or no integer input exists.
        final ThinkscriptCalculateSettings calculateSettings = originalScriptModel.getCalculateSettings();
        final ThinkscriptDescription description = descriptionStorage.getDescription(calculateSettings.getId());
        if (description == null) {
            return null;
        }

        final ThinkscriptInputsDescription inputDescriptions = description.getInputDescriptions();
        final List<String> orderedInputNames = inputDescriptions.getOrderedInputNames();
        final Map<String, OneInputDescription> inputTypes = inputDescriptions.getInputTypes();
        for (String inputName : orderedInputNames) {
            if (inputTypes.get(inputName).getType() == InputType.INTEGER) {
                return inputName;
            }
        }

        return null;
    }

    private static String getFirstPlotName(ChartingScript script) {
        final List<Plot> plots = script.providePlots();
        // Null when the script provides no plot list or an empty one.
        return plots != null && !plots.isEmpty() ? plots.get(0).getName() : null;
    }

    /**
     * @deprecated
     */
    @AfterDeserialization
    @Deprecated
    public final void initAfterDeserialization() {
        // Rebuilds the THERMO model from the mirror fields: plots and calculate settings come from
        // the origin script, the target plot index is looked up by plotName, extreme points come
        // from the stored PlotData with min and max keys, and the data box shows input names only
        // when the origin script does; the field is set directly, so init(model) does not run.
        List<ThinkscriptPlotModel> plots = getOriginScript().getIndicatorModel().getUiSettings().getPlots();
        final ThinkscriptSwamiModel swamiModel = new ThinkscriptSwamiModelBuilder()
                .withTargetInputName(getInputName())
                .withTargetPlotIndex(ThinkscriptPlotModel.getPlotIndex(plots, getPlotName()))
                .withMinInputValue(getMinInputValue())
                .withMaxInputValue(getMaxInputValue())
                .withMinExtremePoint(ExtremePointModelBuilder.from(createExtremePointModel(getMinPlotData()))
                        .withAutoValueKey(new DoubleKey(MIN_EXTREME_POINT_NAME)).build())
                .withMaxExtremePoint(ExtremePointModelBuilder.from(createExtremePointModel(getMaxPlotData()))
                        .withAutoValueKey(new DoubleKey(MAX_EXTREME_POINT_NAME)).build())
                .build();
        final ThinkscriptIndicatorUISettings uiSettings = new ThinkscriptIndicatorUiSettingsBuilder()
                .withPlots(plots)
                .withHidden(getHidden())
                .withSwamiModel(swamiModel)
                .build();
        final DataBoxSettings dataBoxSettings = new DataBoxSettings(PlotTextRepresentation.ONLY_VALUES, isShowInputNames() ? InputTextRepresentation.NAMES_AND_VALUES : InputTextRepresentation.ONLY_VALUES);
        indicatorModel = new ThinkscriptIndicatorModel(IndicatorType.THERMO, originScript.getIndicatorModel().getCalculateSettings(),
                uiSettings, dataBoxSettings);
    }

    /**
     * @deprecated {@link ThinkscriptSwamiModel#getMaxExtremePoint()} should be used instead
     */
    @Deprecated
    public void setMaxPlotData(PlotData maxPlotData) {
        this.maxPlotData = maxPlotData;
    }

    /**
     * @deprecated {@link ThinkscriptSwamiModel#getMaxExtremePoint()} should be used instead
     */
    @Deprecated
    public PlotData getMaxPlotData() {
        return maxPlotData;
    }

    /**
     * @deprecated {@link ThinkscriptSwamiModel#getMinExtremePoint()} should be used instead
     */
    @Deprecated
    public void setMinPlotData(PlotData minPlotData) {
        this.minPlotData = minPlotData;
    }

    /**
     * @deprecated {@link ThinkscriptSwamiModel#getMinExtremePoint()} should be used instead
     */
    @Deprecated
    public PlotData getMinPlotData() {
        return minPlotData;
    }

    /**
     * @deprecated Use {@link DataBoxSettings} instead
     */
    @Override
    @Deprecated
    public boolean isShowInputNames() {
        // The flag lives on the origin script, so it reads false while none is set.
        if (originScript == null)
            return false;
        return originScript.isShowInputNames();
    }

    /**
     * @deprecated Use {@link DataBoxSettings} instead
     */
    @Override
    @Deprecated
    public void setShowInputNames(boolean showInputNames) {
        // Writes are dropped while no origin script is set.
        if (originScript != null)
            originScript.setShowInputNames(showInputNames);
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getTargetInputName()}
     */
    @Deprecated
    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getTargetInputName()}
     */
    @Deprecated
    public String getInputName() {
        return inputName;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getMinInputValue()}
     */
    @Deprecated
    public int getMinInputValue() {
        return minInputValue;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getMinInputValue()}
     */
    @Deprecated
    public void setMinInputValue(int minInputValue) {
        this.minInputValue = minInputValue;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getMaxInputValue()}
     */
    @Deprecated
    public int getMaxInputValue() {
        return maxInputValue;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getMaxInputValue()}
     */
    @Deprecated
    public void setMaxInputValue(int maxInputValue) {
        this.maxInputValue = maxInputValue;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getTargetPlotIndex()}
     */
    @Deprecated
    public String getPlotName() {
        return plotName;
    }

    /**
     * @deprecated usages should be replaced by
     * {@link ThinkscriptIndicatorUISettings#getSwamiModel()}{@link ThinkscriptSwamiModel#getTargetPlotIndex()}
     */
    @Deprecated
    public void setPlotName(String plotName) {
        this.plotName = plotName;
    }

    /**
     * These match the 0 red and 100 green auto-mode extreme points that
     * createIndicatorModelFromScript builds.
     */
    public static PlotData createDefaultMinPlotData() {
        return new PlotData(0.0, CustomColor.RED, true);
    }

    public static PlotData createDefaultMaxPlotData() {
        return new PlotData(100.0, CustomColor.GREEN, true);
    }

    /**
     * Mirrored per-extreme-point settings (value, colour, auto mode); init(model) fills them from
     * the swami model and createExtremePointModel turns them back into an ExtremePointModel.
     */
    public static class PlotData {

        private double value;
        private CustomColor color;
        private boolean autoMode;

        protected PlotData() {
        }

        public PlotData(double value, CustomColor color, boolean autoMode) {
            setValue(value);
            setColor(color);
            setAutoMode(autoMode);
        }

        public void setValue(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        public CustomColor getColor() {
            return color;
        }

        public void setColor(CustomColor color) {
            this.color = color;
        }

        public Color calcRealColor(ChartContext context) {
            // Resolves the stored CustomColor to an AWT colour through the chart context.
            return context.getColor(color);
        }

        public boolean isAutoMode() {
            return autoMode;
        }

        public void setAutoMode(boolean autoMode) {
            this.autoMode = autoMode;
        }

        public void migrateProperties(PlotData from) {
            setColor(from.getColor());
            setAutoMode(from.isAutoMode());
            setValue(from.getValue());
        }

        public void migrateProperties(ExtremePointModel model) {
            // Fills this object from an extreme point: colour converted to CustomColor, auto mode
            // from useAutoValue and value from the user value; the point's auto-value key is not
            // kept.
            setColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(model.getColor()));
            setAutoMode(model.isUseAutoValue());
            setValue(model.getUserValue());
        }
    }
}
