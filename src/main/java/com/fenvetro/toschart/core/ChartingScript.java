/*
 * Base for compiled thinkscript indicators: it turns a ThinkscriptIndicatorModel into plots,
 * per-plot palettes, alerts and order configurations, and rebuilds them in init whenever a model
 * is assigned. The static factories compile a ScriptEssence into a CompiledStudy or
 * CompiledStrategy; compile errors produce a special model flagged invalid, and that flag then
 * shapes display, ordering and the arrays returned to callers. Input edits never change the model
 * in place but swap in a new model, after converting values to the types given in the stored
 * description. createCopy recompiles an essence and then copyProperties migrates this instance's
 * settings onto the new one.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.runtime.PaletteMap;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.strategies.CompiledStrategy;
import com.fenvetro.toschart.thinkscript.description.HidingMode;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.integration.AlertExtractor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptIndicatorModelBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.awt.Color;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is base class for all compiled scripts.
 */
public abstract class ChartingScript
    extends
        ThinkscriptBasedIndicator
    implements
        Comparable<ChartingScript>
{

    @NonNls
    public static final String LAX_TOSCHART_STUDYPERF_OPTION_KEY = "lax.toschart.studyperf";

    /**
     * Twenty default alerts, filled in the static block and shared by every instance; getAlerts
     * returns this array for SPECIAL-type models.
     */
    private static final LocalAlert[] LOCAL_ALERT_ARRAY_STUB = new LocalAlert[20];
    /**
     * Twenty default order configurations, shared by every instance and returned by
     * getOrderConfigurations while the script is invalid.
     */
    private static final OrderConfiguration[] ORDER_CONFIGURATION_ARRAY_STUB = new OrderConfiguration[20];

    static {
        // Each slot gets an instance so callers of the shared arrays never see null elements.
        for (int i = 0; i < LOCAL_ALERT_ARRAY_STUB.length; i++)
            LOCAL_ALERT_ARRAY_STUB[i] = new LocalAlert();

        for (int i = 0; i < ORDER_CONFIGURATION_ARRAY_STUB.length; i++) {
            ORDER_CONFIGURATION_ARRAY_STUB[i] = new OrderConfiguration();
        }
    }

    public static final ScriptPublicApi INVALID = null;

    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * Initial storedOrders, so getOrderConfigurations returns an empty array rather than null when
     * no model has supplied orders.
     */
    private static final OrderConfiguration[] EMPTY_ORDER_CONFIGURATIONS = new OrderConfiguration[0];
    /**
     * Returned by the list from getPlots for any index at or past its size.
     */
    private static final Plot NULL_PLOT = new Plot();

    /**
     * Built around this instance and closed in close() before the superclass closes.
     */
    private final ChartContextGuard chartContextGuard = new ChartContextGuard(this);

    /**
     * Set by the factories when compilation had errors; while true, getOrderConfigurations returns
     * the stub, isDisplayable and canBeMovedToUpperListCategory return false, hasRuntimeErrors
     * returns true and copyProperties does nothing.
     */
    protected boolean invalidScript;

    private int futureLength;
    /**
     * Keys are lowercased plot names; registerPlot adds one empty PaletteMap per plot, and init
     * clears the map before re-registering plots.
     */
    protected HashMap<String, PaletteMap> paletteByPlotName = new HashMap<String, PaletteMap>();

    /**
     * Stays null until a model with at least one alert is processed.
     */
    protected LocalAlert[] storedAlerts;
    protected OrderConfiguration[] storedOrders = EMPTY_ORDER_CONFIGURATIONS;

    /**
     * Set by init from the data box settings; the setter can override it afterwards.
     */
    private boolean showInputNames;

    /**
     * Derives an entity name from the runtime class name and, if a predefined script with that
     * name exists, compiles it and initialises from the resulting model; if none exists, no plots,
     * alerts or orders are set up here.
     */
    @Deprecated
    protected ChartingScript() {
        String simpleName = ScriptUtils.className2EntityName(getClass().getName());
        ScriptEssence script = GuiUtils.getPreDefinedScript(simpleName);
        if (script != null) {
            GenerationResult generationResult = ScriptHelper.compileEssence(script);
            ThinkscriptIndicatorModel indicatorModel = ThinkscriptIndicatorModelBuilder
                .create(generationResult, script)
                .build();
            init(indicatorModel);
            setEssence(script);
        }
    }

    /**
     * init runs after the superclass has stored the context and model, so plots and palettes come
     * from that model.
     */
    protected ChartingScript(ChartContext context, ThinkscriptIndicatorModel model) {
        super(context, model);

        init(model);
    }

    /**
     * Clearing plots and palettes first keeps a reassigned model from leaving the previous model's
     * plots behind; registerPlot then adds a fresh palette for each new plot.
     */
    private void init(ThinkscriptIndicatorModel model) {
        plots.clear();
        paletteByPlotName.clear();

        ThinkscriptIndicatorUISettings uiSettings = model.getUiSettings();

        for (ThinkscriptPlotModel plotModel : uiSettings.getPlots()) {
            Plot plot = Plot.from(plotModel);
            registerPlot(plot);
        }

        setHidden(uiSettings.isHidden());
        setLeftAxis(uiSettings.isLeftAxis());

        DataBoxSettings dataBoxSettings = model.getDataBoxSettings();
        // True only for NAMES_AND_VALUES; every other representation turns input names off.
        setShowInputNames(dataBoxSettings.getInputRepresentation() == InputTextRepresentation.NAMES_AND_VALUES);

        initStoredAlerts(uiSettings.getAlerts());

        List<OrderModel> orderModels = uiSettings.getOrders();
        // An empty order list leaves storedOrders unchanged: the empty array on a new instance, or
        // the previous orders after a reassignment. Three order models give an array of length
        // three in list order.
        if (!orderModels.isEmpty()) {
            storedOrders = new OrderConfiguration[orderModels.size()];

            for (int i = 0; i < orderModels.size(); i++) {
                OrderModel orderModel = orderModels.get(i);
                storedOrders[i] = ThinkscriptUiIntegrationUtil.convertToOrderConfiguration(orderModel);
            }
        }
    }

    /**
     * As with orders, an empty list leaves storedAlerts as it was, which is null on a fresh
     * instance; otherwise each alert model is converted in list order.
     */
    private void initStoredAlerts(List<AlertModel> alertModels) {
        if (!alertModels.isEmpty()) {
            storedAlerts = new LocalAlert[alertModels.size()];

            for (int i = 0; i < alertModels.size(); i++)
                storedAlerts[i] = AlertExtractor.createAlert(alertModels.get(i));
        }
    }

    @Override
    public void assignIndicatorModel(ThinkscriptIndicatorModel indicatorModel) {
        // The superclass stores the new model first; init then rebuilds plots, palettes, flags,
        // alerts and orders from it.
        super.assignIndicatorModel(indicatorModel);
        init(indicatorModel);
    }

    @NotNull
    public static CompiledStudy createCompiledStudy(GenerationResult result, ScriptEssence essence,
        ChartContext context)
    {
        // No custom input overrides and not a strategy.
        return createCompiledStudy(result, essence, context, null, false);
    }

    @NotNull
    protected static CompiledStudy createCompiledStudy(GenerationResult result, ScriptEssence essence,
        ChartContext context, ThinkscriptCalculateSettings customSettings, boolean strategy)
    {
        // Fails fast with an exception naming the argument.
        if (context == null)
            throw new NullPointerException("context");

        CompiledStudy study;
        // With compile errors, a special model named after the essence is used and the study is
        // flagged invalid; customSettings and the strategy flag are ignored in that branch.
        if (result.hasErrors()) {
            study = new CompiledStudy(context, createSpecialModel(essence.getName()));
            study.setInvalidScript(true);
        } else {
            ThinkscriptIndicatorModelBuilder builder = ThinkscriptIndicatorModelBuilder.create(result, essence, strategy);
            // Inputs in customSettings replace the compiled defaults; the public overload passes
            // null.
            builder.overrideInputs(customSettings);
            study = new CompiledStudy(context, builder.build());
        }

        // Both branches attach the essence, so takeName and getEssence work even for invalid
        // studies.
        study.setEssence(essence);

        return study;
    }

    public static CompiledStrategy createCompiledStrategy(ScriptEssence essence, ChartContext context) {
        GenerationResult generationResult = ScriptHelper.compileEssence(essence);
        // A temporary study built with the strategy flag; only its model and invalid flag are
        // needed.
        CompiledStudy compiledStudy = createCompiledStudy(generationResult, essence, context, null, true);

        ThinkscriptIndicatorModel indicatorModel;
        boolean invalidStrategy;
        try {
            indicatorModel = compiledStudy.getIndicatorModel();
            invalidStrategy = compiledStudy.isInvalidScript();
        } finally {
            // The temporary study is closed even if reading its model throws.
            compiledStudy.close();
        }
        // A compile error yields a SPECIAL type and an invalid strategy; otherwise STRATEGY, with
        // the study's calculate, UI and data box settings carried over unchanged.
        IndicatorType type = invalidStrategy ? IndicatorType.SPECIAL : IndicatorType.STRATEGY;
        ThinkscriptIndicatorModel strategyModel = new ThinkscriptIndicatorModel(
            type, indicatorModel.getCalculateSettings(), indicatorModel.getUiSettings(), indicatorModel.getDataBoxSettings());

        CompiledStrategy strategy = new CompiledStrategy(context, strategyModel);
        strategy.setInvalidScript(invalidStrategy);
        strategy.setEssence(essence);

        return strategy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String takeNameForDefaults() {
        // Uses the essence's name, whereas takeName uses the script code's current name.
        return scriptCode.getEssence().getName();
    }

    public void setInvalidScript(boolean isInvalidScript) {
        invalidScript = isInvalidScript;
    }

    /**
     * Returns whether the script is invalid or not.
     * @return the invalid flag
     */
    public boolean isInvalidScript() {
        return invalidScript;
    }

    @Nullable
    protected ThinkscriptDescription loadDescription() {
        // The description is found by the calculate-settings id in the context's description
        // storage; a null result means no description is stored for that id, and every caller
        // treats it as "no information".
        ThinkscriptCalculateSettings calculateSettings = getIndicatorModel().getCalculateSettings();
        String id = calculateSettings.getId();
        ConfigurationProviderWrapper configurationProvider = getContext().getConfigurationProvider();
        return configurationProvider.getDescriptionStorage().getDescription(id);
    }

    protected boolean shouldHideOnAggregationPeriod() {
        ThinkscriptDescription description = loadDescription();
        if (description == null) {
            return false;
        }

        Set<HidingMode> hidingModes = description.getHidingModes();
        // An intraday aggregation period selects INTRADAY, any other period DAILY; the study is
        // hidden only when the description lists that mode, and never when there is no
        // description.
        HidingMode currentMode = CandlePeriodUtil.isIntraday(getContext().takeAggregationPeriod().getPeriod())
            ? HidingMode.INTRADAY : HidingMode.DAILY;
        return hidingModes.contains(currentMode);
    }

    /**
     * Returns {@code true} if an indicator can be moved in the list to initial fixed position.
     */
    @Override
    public boolean canBeMovedToUpperListCategory() {
        return !isInvalidScript();
    }

    @NotNull
    public Map<String, Object> getInputsMap() {
        // A new case-insensitive TreeMap, so "Length" finds "length" and edits to the result leave
        // the model untouched; if two inputs differ only in case, one entry keeps both the first
        // key and the value of whichever came last.
        Map<String, Object> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        result.putAll(getIndicatorModel().getCalculateSettings().getInputs());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String takeName() {
        // Without script code, the calculate-settings id stands in as the name.
        if (scriptCode == null)
            return getIndicatorModel().getCalculateSettings().getId();

        return scriptCode.getCurrentName();
    }

    @NotNull
    public static GenerationResult getScriptClass(ScriptEssence essence, ScriptCollection scriptCollection)
    {
        // The language strategy depends on the essence, and ScriptCache.generate produces the
        // result with it.
        LanguageStrategy languageStrategy = ScriptHelper.getLanguageStrategy(essence);
        return ScriptCache.generate(essence, languageStrategy, scriptCollection);
    }

    public String[] getOrderedInputNames() {
        // Always empty here; subclasses may override it.
        return EMPTY_STRING_ARRAY;
    }

    public boolean hasRuntimeErrors() {
        return isInvalidScript();
    }

    @Override
    public boolean isShowInputNames() {
        return showInputNames;
    }

    @Override
    public void setShowInputNames(boolean showInputNames) {
        this.showInputNames = showInputNames;
    }

    /**
     * Same flag as getHidden and setHidden.
     */
    public boolean getHideStudy() {
        return getHidden();
    }

    public void setHideStudy(boolean toHide) {
        setHidden(toHide);
    }

    public void assignInputValue(String inputName, Object value) {
        ThinkscriptIndicatorModel indicatorModel = getIndicatorModel();
        Object migratedInputValue = value;

        // When a description lists this input, the value is converted to its declared type;
        // otherwise, or when conversion returns empty, the value is stored as given. For an
        // INTEGER input, 14.7 becomes 14.
        ThinkscriptDescription description = loadDescription();
        if (description != null) {
            Map<String, OneInputDescription> inputTypes = description.getInputDescriptions().getInputTypes();
            OneInputDescription inputDescription = inputTypes.get(inputName);
            if (inputDescription != null) {
                Optional<Object> optionalMigrationResult = migrateInputValue(value, inputDescription.getType());
                if (optionalMigrationResult.isPresent()) {
                    migratedInputValue = optionalMigrationResult.get();
                }
            }
        }

        ThinkscriptCalculateSettings calculateSettings = indicatorModel.getCalculateSettings()
            .changeInput(inputName, migratedInputValue);
        // Only the calculate settings change; type, UI and data box settings are reused, and init
        // is not called, so plots and alerts stay as they are.
        this.indicatorModel = new ThinkscriptIndicatorModel(indicatorModel.getType(), calculateSettings,
            indicatorModel.getUiSettings(), indicatorModel.getDataBoxSettings());
    }

    public void setInputValue(String inputName, ScriptParameterValue<?> value) {
        // Only the wrapped value is used; it goes through the same type conversion.
        assignInputValue(inputName, value.getValue());
    }

    public Object takeInputValue(String inputName) {
        // The lookup is case-sensitive, unlike getInputsMap; an unknown name yields null.
        return getIndicatorModel().getCalculateSettings().getInputs().get(inputName);
    }

    @Deprecated
    public int getInvalidIndex() {
        // Always 0; the setter below ignores its argument, as do setHideSignalName and
        // setOnBaseSubgraph.
        return 0;
    }

    @Deprecated
    public void setInvalidIndex(int invalidIndex) {
    }

    /**
     * Returning boolean which indicates whether signal's name should be hidden from the study code.
     * @return hide signal name
     */
    @Deprecated
    public boolean isHideSignalName() {
        return false;
    }

    @Deprecated
    public void setHideSignalName(boolean hideSignalName) {
    }

    /**
     * Copies all properties from another instance to this instance.
     */
    public final void copyProperties(ChartingScript oldInstance) {
        // Nothing is copied when the old instance is null or either side is invalid.
        if (oldInstance == null || oldInstance.isInvalidScript() || isInvalidScript())
            return;

        // create default instance based on the newest script
        CompiledStudy defInstance = null;
        try {
            ScriptEssence oldEssence = oldInstance.getEssence();
            // A default instance from the old essence gives migrate a baseline to compare the old
            // settings against; it is closed in the finally block.
            defInstance = (CompiledStudy) CompiledStudy.resolveStudy(oldEssence);
            copyPropertiesInternal(oldInstance.getIndicatorModel(), defInstance.getIndicatorModel());
        } finally {
            if (defInstance != null) {
                defInstance.close();
            }
        }
    }

    protected void copyPropertiesInternal(ThinkscriptIndicatorModel oldInstance, ThinkscriptIndicatorModel defInstance) {
        // The migrated model goes through assignIndicatorModel, so init rebuilds plots, palettes,
        // alerts and orders from it.
        ThinkscriptIndicatorModel newModel = getIndicatorModel().migrate(oldInstance, defInstance);
        assignIndicatorModel(newModel);
    }

    public Plot findPlot(String plotName) {
        // Case-insensitive linear search; the first match wins and no match returns null.
        for (Plot plot : providePlots())
            if (plot.getName().equalsIgnoreCase(plotName))
                return plot;
        return null;
    }

    @Override
    protected ChartingScript createCopy(ScriptEssence essence, ChartContext context) {
        Utils.fixScriptBodyModification(essence);
        GenerationResult result = ScriptHelper.compileEssence(essence);

        ChartingScript newInstance;
        // The strategy path compiles the essence again inside createCompiledStrategy.
        if (essence.isStrategy()) {
            newInstance = createCompiledStrategy(essence, context);
        } else {
            ThinkscriptCalculateSettings customSettings = null;
            // When the essence equals this one, the current inputs are passed as overrides; for a
            // different essence the new compile's defaults are used.
            if (getEssence().equals(essence)) {
                // only need to restore overridden settings if essence is the same
                customSettings = getIndicatorModel().getCalculateSettings();
            }
            newInstance = createCompiledStudy(result, essence, context, customSettings, false);
        }

        // Settings migrate only when both the new instance and this one are valid.
        newInstance.copyProperties(this);
        return newInstance;
    }

    /**
     * Returns true for compiled strategies.
     * @return true for compiled strategies
     */
    public boolean isStrategy() {
        return false;
    }

    public ScriptDefinition getScriptDefinition() {
        return getEssence();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScriptEssence getEssence() {
        // Resolves lazily from the runtime class name through predefined or deprecated scripts and
        // caches the result in scriptCode, so later calls skip the lookup; if nothing is found,
        // null is returned and scriptCode stays null.
        if (scriptCode == null) {
            String className = getClass().getName();
            String scriptName = ScriptUtils.className2EntityName(className);
            ScriptEssence deprecatedScript = ScriptHelper.getPredefinedOrDeprecatedScript(scriptName);
            if (deprecatedScript == null) {
                return null;
            }
            scriptCode = new ScriptCode(deprecatedScript.getName(), deprecatedScript);
        }
        return scriptCode.getEssence();
    }

    @Deprecated
    public LocalAlert[] getAlerts() {
        ThinkscriptIndicatorModel indicatorModel = getIndicatorModel();
        // SPECIAL models get the shared array of twenty default alerts.
        if (indicatorModel.getType() == IndicatorType.SPECIAL) {
            return LOCAL_ALERT_ARRAY_STUB;
        }

        List<AlertModel> alerts = indicatorModel.getUiSettings().getAlerts();
        // Non-empty model alerts rebuild storedAlerts on every call; an empty list returns
        // whatever was stored before, possibly null.
        if (!alerts.isEmpty()) {
            initStoredAlerts(alerts);
        }

        return storedAlerts;
    }

    public LocalAlert[] getStoredAlerts() {
        // Returns the field as is, with no rebuild; it may be null.
        return storedAlerts;
    }

    public OrderConfiguration[] getOrderConfigurations() {
        if (isInvalidScript())
            return ORDER_CONFIGURATION_ARRAY_STUB;
        return storedOrders;
    }

    public void setInputsMap(Map<String, Object> map) {
        ThinkscriptIndicatorModel indicatorModel = getIndicatorModel();
        ThinkscriptCalculateSettings calculateSettings = indicatorModel.getCalculateSettings();

        // Merges into a copy of the current inputs: keys absent from the argument keep their
        // values, and a null argument rebuilds the model with unchanged inputs. With current
        // inputs {length=10, price=close}, a map {length=20.0} and an INTEGER description for
        // length, the result is {length=20, price=close}.
        Map<String, Object> inputs = new HashMap<>(calculateSettings.getInputs());
        if (map != null) {
            inputs.putAll(migrateInputValues(map));
        }

        // The new model reuses the id, location, volume flag, type, UI and data box settings, and
        // init is not called.
        ThinkscriptCalculateSettings newCalculateSettings = new ThinkscriptCalculateSettings(
            calculateSettings.getId(), inputs, calculateSettings.getIndicatorLocation(), calculateSettings.isVolumeDependant());
        this.indicatorModel = new ThinkscriptIndicatorModel(
            indicatorModel.getType(), newCalculateSettings, indicatorModel.getUiSettings(), indicatorModel.getDataBoxSettings());
    }

    private Map<String, Object> migrateInputValues(Map<String, Object> map) {
        ThinkscriptDescription description = loadDescription();
        // With no description, the argument map is returned itself, keeping every key and value
        // unconverted.
        if (description == null) {
            return map;
        }

        Map<String, OneInputDescription> inputTypes = description.getInputDescriptions().getInputTypes();
        Map<String, Object> migratedInputs = new HashMap<>();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String inputName = entry.getKey();

            OneInputDescription inputDescription = inputTypes.get(inputName);
            // With a description, inputs it does not list are dropped instead of merged.
            if (inputDescription == null) {
                continue;
            }

            InputType inputType = inputDescription.getType();
            Optional<Object> optionalMigrationResult = migrateInputValue(entry.getValue(), inputType);
            // An empty conversion result, from a null value or a null type, drops the entry.
            if (optionalMigrationResult.isPresent()) {
                Object inputValue = optionalMigrationResult.get();
                migratedInputs.put(inputName, inputValue);
            }
        }

        return migratedInputs;
    }

    private static Optional<Object> migrateInputValue(Object inputValue, InputType inputType) {
        // Empty tells callers to keep the original value (assignInputValue) or to drop the entry
        // (migrateInputValues).
        if (inputType == null || inputValue == null) {
            return Optional.empty();
        }

        switch (inputType) {
            case INTEGER:
                // intValue truncates, so 14.9 becomes 14; INTEGER and DOUBLE values must be
                // Numbers and SYMBOL values Strings, or the cast throws.
                return Optional.of(((Number)inputValue).intValue());
            case DOUBLE:
                return Optional.of(((Number)inputValue).doubleValue());
            case SYMBOL:
                String symbol = SymbolUtil.toTwoDigitNotation((String) inputValue);
                return Optional.of(symbol);

            default:
                // Every other input type passes through unchanged.
                return Optional.of(inputValue);
        }
    }

    @Override
    public String toString() {
        // Both paths return the script code's current name, which compareTo uses for ordering.
        if (isInvalidScript())
            return scriptCode.getCurrentName();

        assert scriptCode != null;
        return scriptCode.getCurrentName();
    }

    /**
     * Returns whether the script should be drawn on base subgraph.
     */
    @Deprecated
    public boolean isOnBaseSubgraph() {
        return false;
    }

    @Deprecated
    public void setOnBaseSubgraph(boolean onBaseSubgraph) {
    }

    @Override
    public void close() {
        // Invalid undo edits are discarded and the guard is closed before the superclass closes.
        getContext().getUndoManager().discardInvalidEdits();
        chartContextGuard.close();
        super.close();
    }

    @Override
    public boolean isUserStorable() {
        // Never user-storable.
        return false;
    }

    /**
     * Registers the plot and creates an empty palette for it.
     */
    @Override
    public Plot registerPlot(Plot plot) {
        super.registerPlot(plot);
        // Keyed by the lowercased name, so registering a plot whose name matches an existing one
        // ignoring case replaces that palette with an empty one.
        paletteByPlotName.put(plot.getName().toLowerCase(), new PaletteMap());

        return plot;
    }

    /**
     * Returns a copy of the plots list. Indexes past the end return the special dummy plot "NULL".
     */
    @Deprecated
    public final List<Plot> getPlots() {
        // A snapshot, so plots registered later do not appear in it; on three plots, get(5)
        // returns NULL_PLOT instead of throwing.
        return new ArrayList<Plot>(plots) {
            private static final long serialVersionUID = 7783931831779674966L;

            @Override
            public Plot get(int index) {
                if (size() > index) {
                    return super.get(index);
                } else {
                    return NULL_PLOT;
                }
            }
        };
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public final void setPlots(List<Plot> plots) {
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public final void setPlots(Plot[] plots) {
    }

    /**
     * Always orange; the colour and mode setters below ignore their arguments.
     */
    @Deprecated
    public Color getUncoloredColor() {
        return Color.ORANGE;
    }

    @Deprecated
    public void setUncoloredColor(Color uncolored_color)
    {
    }

    @Deprecated
    public void setSymbolDownColor(Color symbol_down_color)
    {
    }

    @Deprecated
    public void setSymbolUpColor(Color symbol_up_color)
    {
    }

    @Deprecated
    public void setBaseSymbol(boolean base_symbol)
    {
    }

    @Deprecated
    public void setPriceMode(boolean price_mode)
    {
    }

    @Deprecated
    public void setComparisonChart(boolean comparison_chart)
    {
    }

    @Deprecated
    public Plot getPlot(int index) {
        // Reads the live list directly and throws for an index outside it, unlike getPlots.
        return plots.get(index);
    }

    @Override
    public boolean isDisplayable() {
        // Invalid scripts are never displayable; otherwise one visible plot is enough even if the
        // superclass says no, and with no plots the superclass decides.
        if (isInvalidScript()) {
            return false;
        }
        boolean allPlotsInvisible = true;
        for (Plot plot : plots) {
            allPlotsInvisible &= plot.isInvisible();
        }
        return super.isDisplayable() || !allPlotsInvisible;
    }

    public Plot[] getDepends()
    {
        // ten empty slots
        return new Plot[10];
    }

    /**
     * Uses the toString method for comparing.
     */
    @Override
    public int compareTo(ChartingScript o) {
        // Orders by current script name using case-sensitive String.compareTo.
        return toString().compareTo(o.toString());
    }

    /**
     *  Default ChartingScript implementations do not have its own y-model.
     */
    @Deprecated
    public boolean useOwnYModel() {
        return false;
    }

    /**
     *  Returns whether the script's description marks it as real-size.
     */
    public boolean hasRealSize() {
        // False when no description is stored.
        ThinkscriptDescription description = loadDescription();
        return description != null && description.isRealSize();
    }

    @Deprecated
    public HashMap<String, PaletteMap> getPaletteByPlotName() {
        // A new map with the same PaletteMap values; lookups never yield null and keySet returns a
        // detached set.
        return new PaletteMapForSerialization(paletteByPlotName);
    }

    @Deprecated
    public void setPaletteByPlotName(HashMap<String, PaletteMap> palette) {
        // A copy whose get returns a fresh empty PaletteMap for missing plot names instead of
        // null.
        paletteByPlotName = new PaletteHashMap(palette);
    }

    @Deprecated
    public static class InputMapStub extends AbstractMap<String, Object> {
        /** {@inheritDoc} */
        public Set<Entry<String, Object>> entrySet() {
            return Collections.emptySet();
        }

        /** {@inheritDoc} */
        public Object put(String key, Object value) {
            return null;
        }
    }

    /**
     * This is {@link HashMap HashMap&lt;String, PaletteMap&gt;} whose {@link #get(Object)} always returns not null instance.
     */
    private static class PaletteHashMap extends HashMap<String, PaletteMap> {
        private static final long serialVersionUID = -925349806326693280L;

        private PaletteHashMap(Map<String, PaletteMap> baseMap) {
            super(baseMap);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public PaletteMap get(Object key) {
            // A missing key, or one mapped to null, gets a new PaletteMap that is not stored, so
            // two such lookups return different objects.
            PaletteMap result = super.get(key);

            if (result != null)
                return result;
            return new PaletteMap();
        }
    }

    /**
     * This is for {@link PaletteHashMap PaletteHashMap&lt;String, PaletteMap&gt;} serialization;
     * its key set is returned as a detached copy.
     */
    private static class PaletteMapForSerialization extends PaletteHashMap {
        private PaletteMapForSerialization(Map<String, PaletteMap> baseMap) {
            super(baseMap);
        }

        @Override
        public Set<String> keySet() {
            // Removing from the returned set leaves the map's entries in place.
            return new HashSet<String>(super.keySet());
        }
    }

}
