/*
 * Abstract base for chart studies that keeps a mutable palette of named colors next to the
 * thinkscript indicator model, together with data-box flags, a read-only flag and a highlight
 * flag. Building a study with a model, or assigning one later, runs init: it merges the model's
 * defined colors into the palette and derives the show-inputs and show-plot-names flags.
 * applyUserDefaults rebuilds the model from a default study's model, with hidden and left-axis
 * cleared. isDisplayable and chooseYModel decide visibility and which Y axis to paint on. After
 * deserialization, initAfterDeserialization works the other way, building a fresh model from the
 * restored fields.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.ChartLabelDescription;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.runtime.PaletteMap;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.ColorManager;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.model.persistence.AfterDeserialization;
import com.fenvetro.toschart.model.persistence.RequiresAfterDeserializationAction;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixin;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.integration.AlertExtractor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.AlertModel;
import com.fenvetro.toschart.thinkscript.model.DataBoxSettings;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.awt.Point;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * Base class for chart studies backed by a thinkscript indicator model; also manages the study's color palette.
 */
@RequiresAfterDeserializationAction
public abstract class Study extends ChartingScript implements ColorManager {

    /**
     * copyPlotProperties compares bean property names with this value ignoring case, so a Plot
     * palette is merged by name instead of being passed whole to its setter.
     */
    @NonNls
    private static final String PALETTE_PROPERTY_NAME = "palette";
    protected ChartLabelDescription headerLabel;

    /**
     * Introspected once when the class loads, then reused by every copyPlotProperties call.
     */
    public static final PropertyDescriptor[] PLOT_PROPERTIES =
        BaseUtils.getBeanInfo(Plot.class).getPropertyDescriptors();


    private boolean isReadOnlyFlag;
    private CustomColor color;
    /**
     * NaN until setThinkBackPLTodayValue stores a value.
     */
    private double thinkBackPlTodayValue = Double.NaN;

    /**
     * Transient, so serialization that honours the keyword leaves it out, and a restored study
     * starts with highlighted false.
     */
    private transient boolean highlighted;
    private Point cachedPointForCorporateActions;
    private static final ActionItem[] CORPORATE_ACTION_ITEMS = {
        ActionItem.GO_TO_SITE, ActionItem.READ_PRESS_RELEASE, ActionItem.LISTEN_ONLINE
    };
    private static final ActionItem DEFAULT_ACTION_ITEM = ActionItem.GO_TO_SITE;
    private boolean showPlotNames;
    /**
     * Defaults to true until init derives it from a model's data-box settings.
     */
    private boolean showInputs = true;
    private final PaletteMap palette = new PaletteMap();
    /**
     * A live unmodifiable view of palette: later puts to palette show through it, but callers
     * cannot change the palette through it.
     */
    private final Map<String, CustomColor> readOnlyPalette = Collections.unmodifiableMap(palette);

    /**
     * Does not run init, so the palette stays empty and the data-box flags keep their field
     * defaults until assignIndicatorModel is called.
     */
    protected Study() {
        constructor();
    }

    protected Study(ChartContext context, ThinkscriptIndicatorModel indicatorModel) {
        super(context, indicatorModel);
        init(indicatorModel);
        constructor();
    }

    /**
     * Only adds or overwrites palette entries and never clears them. If the palette holds Up and
     * Down and the new model defines only Up, Up is replaced and Down stays.
     */
    private void init(ThinkscriptIndicatorModel model) {
        DefinedColors definedColors = model.getUiSettings().getDefinedColors();
        Set<Map.Entry<String, ChartColor>> entries = definedColors.getColors().entrySet();
        for (Map.Entry<String, ChartColor> colorEntry : entries) {
            palette.put(colorEntry.getKey(), ThinkscriptUiIntegrationUtil.convertToCustomColor(colorEntry.getValue()));
        }
        DataBoxSettings dataBoxSettings = model.getDataBoxSettings();
        // Any representation other than NONE turns inputs on, so ONLY_VALUES and NAMES_AND_VALUES
        // both give true.
        setShowInputs(dataBoxSettings.getInputRepresentation() != InputTextRepresentation.NONE);
        // Only VALUES_AND_NAMES turns plot names on; ONLY_VALUES gives false.
        setShowPlotNames(dataBoxSettings.getPlotRepresentation() == PlotTextRepresentation.VALUES_AND_NAMES);
    }

    @Override
    public void assignIndicatorModel(ThinkscriptIndicatorModel model) {
        // The superclass takes the model first; init then merges its colors and resets the
        // data-box flags from it.
        super.assignIndicatorModel(model);
        init(model);
    }

    private void constructor() {
    }

    @Deprecated
    public void setMultiColored(boolean multiColored) {

    }

    @Override
    public Study applyUserDefaults() {
        // getDefault may return null; setDefaultsForStudy then rebuilds from this study's own
        // model.
        ThinkscriptBasedIndicator defaultForStudy = getDefault();
        setDefaultsForStudy(defaultForStudy);
        return this;
    }

    /**
     * A default that is not a Study must be a Swami whose origin script is a Study, or the casts
     * throw ClassCastException.
     */
    void setDefaultsForStudy(ThinkscriptBasedIndicator defaultForStudy) {
        Study defaultScript = null;
        if (defaultForStudy != null) {
            if (defaultForStudy instanceof Study) {
                defaultScript = (Study) defaultForStudy;
            } else {
                defaultScript = (Study) ((Swami) defaultForStudy).getOriginScript();
            }
        }
        // With no default study, the current indicatorModel field is the source.
        ThinkscriptIndicatorModel defaultIndicatorModel = defaultScript == null ? indicatorModel :
                defaultScript.getIndicatorModel();
        // The builder starts from a copy, not from the default study's own settings object.
        ThinkscriptIndicatorUISettings defaultSettingsCopy = defaultIndicatorModel.getUiSettings().copy();
        ThinkscriptIndicatorUiSettingsBuilder uiSettingsBuilder =
                ThinkscriptIndicatorUiSettingsBuilder.from(defaultSettingsCopy);
        // Hidden and left-axis are cleared whatever the default had. The type, calculate settings
        // and data-box settings carry over unchanged.
        uiSettingsBuilder.withHidden(false);
        uiSettingsBuilder.withLeftAxis(false);
        // Going through assignIndicatorModel re-runs init, so the default's colors merge into the
        // palette and the data-box flags follow the default.
        assignIndicatorModel(new ThinkscriptIndicatorModel(defaultIndicatorModel.getType(),
                defaultIndicatorModel.getCalculateSettings(), uiSettingsBuilder.build(),
                defaultIndicatorModel.getDataBoxSettings()));
    }

    /**
     * Copies each bean property that has both a getter and a setter through reflection and skips
     * read-only or write-only ones. The palette goes through copyPalette, and reflection failures
     * are rethrown as unchecked IllegalStateException.
     */
    public static void copyPlotProperties(Plot sourcePlot, Plot targetPlot) {
        for (PropertyDescriptor property : PLOT_PROPERTIES) {
            Method readMethod = property.getReadMethod();
            Method writeMethod = property.getWriteMethod();
            if (readMethod != null && writeMethod != null) {
                // Matches "palette" in any letter case.
                if (PALETTE_PROPERTY_NAME.equalsIgnoreCase(property.getName())) {
                    copyPalette(sourcePlot.getPaletteRO(), targetPlot);
                } else {
                    try {
                        Object sourceValue = readMethod.invoke(sourcePlot);
                        writeMethod.invoke(targetPlot, sourceValue);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Runs after every bean property is copied, so it also covers state that has no getter and
        // setter pair.
        targetPlot.copyNotBeanProperties(sourcePlot);
    }

    /**
     * Overwrites only colors whose names the target already has, so the target's set of names
     * never changes. With source {Up, Down, Extra} and target {Up, Down}, Up and Down are
     * overwritten and Extra is dropped.
     */
    private static void copyPalette(Map<String, CustomColor> sourcePaletteMap, Plot targetPlot) {
        Map<String, CustomColor> targetPaletteMap = targetPlot.getPaletteRO();
        for (Map.Entry<String, CustomColor> newColor : sourcePaletteMap.entrySet()) {
            if (targetPaletteMap.containsKey(newColor.getKey())) {
                targetPlot.putPaletteColor(newColor.getKey(), newColor.getValue());
            }
        }

    }

    /**
     * The checks run in a fixed order. An invalid script is never shown. A symbol or internal
     * study is always shown, even when studies are hidden. After that come the chart mode, the
     * common show-studies switch, the aggregation period and zero volume.
     */
    @Override
    public boolean isDisplayable() {
        ChartContext context = getContext();
        if (isInvalidScript()) {
            return false;
        }
        if (SymbolHelper.isSymbolOrInternalStudy(this)) {
            return true;
        }
        // Runs before the base-study exemption below, so a chart mode that hides studies hides
        // base studies too.
        if (!context.getChartMode().getConfiguration().showStudies()) {
            return false;
        }
        boolean withCustomUIComponents = hasCustomUIComponents();
        // Base studies ignore the common show-studies switch.
        if (!context.getCommonStyleSettings().isShowStudies() && !SymbolHelper.isBaseStudy(this)) {
            return false;
        }
        if (shouldHideOnAggregationPeriod()) {
            return false;
        }
        boolean volumeDependant = getIndicatorModel().getCalculateSettings().isVolumeDependant();
        OldApiDataProvider dataProvider = context.getDataProvider();
        // An absent zero-volume flag counts as false, so volume-dependent studies stay visible.
        Boolean zeroVolume = dataProvider.getChartData().getCommonValue(SymbolUtil.ZERO_VOLUME);
        zeroVolume = zeroVolume == null ? Boolean.FALSE : zeroVolume;
        // A volume-dependent study on data flagged zero-volume is hidden. Unboxing is safe here
        // because null was replaced just above.
        if (volumeDependant && zeroVolume) {
            return false;
        }
        // Custom UI components make the study displayable even when the superclass says no. This
        // class reports none, so subclasses must override hasCustomUIComponents to use this path.
        return withCustomUIComponents || super.isDisplayable();
    }

    protected boolean hasCustomUIComponents() {
        return false;
    }

    @Override
    public ThinkscriptIndicatorModel getIndicatorModel() {
        return super.getIndicatorModel();
    }

    /**
     * Maps the script to the target sub-graph where it should be shown.
     *
     * @return flag showing that this {@link Study study} should be painted on the volume subgraph
     */
    public abstract boolean isStudyForVolumeData();

    /**
     *
     * Determines whether the point is over this study's plots.
     *
     * @param point for calculating comparing
     * @param yModel Y-axis model
     * @param host corresponding JComponent (HostView)
     * @param visibleChartData visible chart data
     * @param converters object containing info of mathematical conversions
     * @return is mouse over the study
     */
    public boolean isMouseOver(Point point,
        YAxisModel yModel, JComponent host,
        VisibleChartData visibleChartData, ConvertersAndFormatters converters) {
        // A hidden, Z-hidden or erroring study never counts as under the mouse, so those cases
        // skip the hit test.
        if (isHiddenStudy()) {
            return false;
        }
        if (isHiddenZ() || hasRuntimeErrors()) {
            return false;
        }
        ChartContext context = getContext();
        // The hit test itself is delegated, using the painters and look-and-feel the chart context
        // supplies.
        return ThinkscriptMixin.isMouseOver(point, getIndicatorModel(), visibleChartData, converters, context.getLookAndFeel(),
            HLOC_PAINTER_MAP, context.getOrderPainter(), context.getPlotPainters());
    }

    @Override
    public boolean isUserStorable() {
        return true;
    }

    public boolean isShowPlotNames() {
        return showPlotNames;
    }

    public void setShowPlotNames(boolean showPlotNames) {
        this.showPlotNames = showPlotNames;
    }

    @Override
    public boolean isEditable() {
        // Editable is exactly the opposite of the read-only flag.
        return !takeReadOnlyFlag();
    }

    /**
     * Returns preferred location on the chart based on model settings.
     *
     */
    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return getIndicatorModel().getIndicatorLocation();
    }

    @Override
    /**
     * Returns YAxisModel that should be used for drawing
     */
    protected YAxisModel chooseYModel(YAxisModel defaultYAxisModel, YAxisModel volumeYModel,
                                      boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        // A study that is not superimposed and not on the price or volume subgraph always uses the
        // default axis.
        if (!isOnPriceSubgraph && !isOnVolumeSubgraph && !superimpose) {
            return defaultYAxisModel;
        }
        ChartContext context = getContext();
        if (isStudyForVolumeData()) {
            // Volume studies take the volume axis only when volume is overlapped; otherwise they
            // use the default one.
            return context.isOverlappedVolume() ? volumeYModel : defaultYAxisModel;
        }
        // hasRealSize without superimpose keeps the default axis; superimposed studies go on to
        // the checks below.
        if (hasRealSize() && !superimpose) {
            return defaultYAxisModel;
        }
        if (SymbolHelper.isSymbolOrInternalStudy(this)) {
            return defaultYAxisModel;
        }
        // need to use left axis if this study uses it
        if (isLeftAxis() && context.getCommonStyleSettings().isLeftAxisEnabled()) {
            return defaultYAxisModel;
        }

        // Reaching here means the study is scaled on its own axis. A new model is made for the
        // subgraph, and only its height is taken from the default.
        YAxisModel newModel = context.createYModel(isOnPriceSubgraph);
        newModel.setHeight(defaultYAxisModel.getHeight());
        newModel.setManualRegulator(null); // no need copy manual adjustments
        return newModel;
    }

    private boolean isHiddenStudy() {
        if (isClosed() || getSubgraph() == null) {
            return true; // if closed or deleted
        }

        // Only a study that is open and attached to a subgraph reaches this check.
        return getHidden();
    }

    // *********************************************************************
    // ************************** Specific Help *****************************
    // *********************************************************************

    /**
     * Retrieve explicitly set ChartProfile, if any.
     *
     * @return Explicitly set ChartProfile
     */
    public IChartProfile takeFirstProfile() {
        // The base class never has an explicit profile.
        return null;
    }


    public boolean takeReadOnlyFlag() {
        return isReadOnlyFlag;
    }

    public void setReadOnlyFlag(boolean readOnlyFlag) {
        isReadOnlyFlag = readOnlyFlag;
    }

    public double getThinkBackPLTodayValue() {
        return thinkBackPlTodayValue;
    }

    // *********************************************************************
    // ************************* ColorManager impl **************************
    // *********************************************************************

    /**
     * @return the study color, or {@link CustomColor#COLOR_0} if none is set.
     */
    @Override
    @Deprecated
    public CustomColor getColor() {
        return color != null ? color : CustomColor.COLOR_0;
    }

    @Deprecated
    public void setColor(CustomColor color) {
        // Changes only an existing "Color" palette entry. A null color, or a palette without that
        // key, leaves everything as it was. The color field that getColor reads is not written.
        if (null != color && palette.containsKey("Color")) {
            putPaletteColor("Color", color);
        }
    }

    @Deprecated
    public Map<String, CustomColor> getPalette() {
        // Returns the mutable map itself, so writes through it also show in getPaletteRO.
        return palette;
    }

    @Override
    public Map<String, CustomColor> getPaletteRO() {
        return readOnlyPalette;
    }

    @Override
    @Deprecated
    public void putPaletteColor(String name, CustomColor value) {
        palette.put(name, value);
    }

    @Override
    public CustomColor getPaletteColor(String name) {
        // Resolving the color is delegated to CompiledStudy, with this study as the color source.
        return CompiledStudy.getPaletteColor(name, this);
    }

    public void assignPalette(Map<String, CustomColor> palette) {
        // Merges by key: matching names are overwritten and others are kept, because the palette
        // is never cleared first.
        this.palette.putAll(palette);
    }

    @Override
    public boolean getMulticolored() {
        return false;
    }

    /**
     * this is not a part of ColorManager
     *
     * @param thinkBackPLTodayValue today thinkback P/L value
     */
    public void setThinkBackPLTodayValue(double thinkBackPLTodayValue) {
        this.thinkBackPlTodayValue = thinkBackPLTodayValue;
    }

    public void setShowInputs(final boolean showInputs) {
        this.showInputs = showInputs;
    }

    public boolean isShowInputs() {
        return showInputs;
    }

    public void setInternalStudy(Study internalStudy) {
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean takeHighlighted() {
        return highlighted;
    }

    /**
     * Rebuilds the indicator model from fields restored by deserialization. The palette becomes
     * the defined colors, each plot model is rebuilt from its matching Plot, stored alerts and
     * orders overwrite model entries by position, and the left-axis, hidden and data-box settings
     * come from the flags.
     */
    @AfterDeserialization
    @Deprecated
    public final void initAfterDeserialization() {
        ThinkscriptIndicatorModel oldIndicatorModel = getIndicatorModel();
        ThinkscriptIndicatorUISettings oldUiSettings = oldIndicatorModel.getUiSettings();
        ThinkscriptIndicatorUiSettingsBuilder uiSettingsBuilder = ThinkscriptIndicatorUiSettingsBuilder.from(oldUiSettings);
        // The whole palette replaces the model's defined colors.
        DefinedColors studyPalette = ThinkscriptUiIntegrationUtil.convertToDefinedColors(palette);
        uiSettingsBuilder.withDefinedColors(studyPalette);
        List<ThinkscriptPlotModel> newPlots = new ArrayList<>(oldUiSettings.getPlots());
        for (int i = 0; i < newPlots.size(); i++) {
            ThinkscriptPlotModel plotModel = newPlots.get(i);
            // Lookup uses the lowercased plot name. A plot with no match keeps its old model.
            String plotName = plotModel.getName().toLowerCase();
            Plot plot = findPlot(plotName);
            if (plot != null) {
                // The old plot model's values key is kept on the rebuilt model.
                ThinkscriptPlotModel newPlotModel = Plot.createPlotModel(plot, plotModel.getValuesKey());
                newPlots.set(i, newPlotModel);
            }
        }
        uiSettingsBuilder.withPlots(newPlots);
        LocalAlert[] storedAlerts = getStoredAlerts();
        // Null or empty stored alerts leave the model's alerts unchanged.
        if (storedAlerts != null && storedAlerts.length > 0) {
            List<AlertModel> newAlerts = new ArrayList<>(oldUiSettings.getAlerts());
            // Only positions present in both lists are replaced. With 3 stored and 2 model alerts,
            // indexes 0 and 1 are replaced and the third stored alert is ignored. With 1 stored
            // and 2 model alerts, index 1 keeps its model alert.
            int minAlertsAmount = Math.min(storedAlerts.length, newAlerts.size());
            for (int i = 0; i < minAlertsAmount; i++) {
                AlertModel restoredAlert = AlertExtractor.extractAlertModel(storedAlerts[i]);
                newAlerts.set(i, restoredAlert);
            }
            uiSettingsBuilder.withAlerts(newAlerts);
        }
        OrderConfiguration[] storedOrders = getOrderConfigurations();
        if (storedOrders != null && storedOrders.length > 0) {
            List<OrderModel> newOrders = new ArrayList<>(oldUiSettings.getOrders());
            // Same positional rule as alerts: the new list keeps the model's length, and extra
            // stored orders are dropped.
            int minOrdersAmount = Math.min(storedOrders.length, newOrders.size());
            for (int i = 0; i < minOrdersAmount; i++) {
                // Each order is converted with this study's name.
                OrderModel restoredOrder = ThinkscriptUiIntegrationUtil.convertToOrderModel(takeName(), storedOrders[i]);
                newOrders.set(i, restoredOrder);
            }
            uiSettingsBuilder.withOrders(newOrders);
        }
        uiSettingsBuilder.withLeftAxis(isLeftAxis());
        uiSettingsBuilder.withHidden(getHidden());
        // The reverse of init's mapping: plot names on gives VALUES_AND_NAMES, off gives
        // ONLY_VALUES.
        PlotTextRepresentation plotTextRepresentation = isShowPlotNames() ? PlotTextRepresentation.VALUES_AND_NAMES :
                PlotTextRepresentation.ONLY_VALUES;
        // Inputs off gives NONE. Otherwise isShowInputNames picks NAMES_AND_VALUES or ONLY_VALUES,
        // both of which init reads back as inputs on.
        InputTextRepresentation inputTextRepresentation = !isShowInputs() ? InputTextRepresentation.NONE :
                isShowInputNames() ? InputTextRepresentation.NAMES_AND_VALUES :
                        InputTextRepresentation.ONLY_VALUES;
        DataBoxSettings dataBoxSettings = new DataBoxSettings(plotTextRepresentation, inputTextRepresentation);
        // Assigns the field directly instead of calling assignIndicatorModel, so init does not run
        // again and the palette is not re-merged.
        indicatorModel = new ThinkscriptIndicatorModel(oldIndicatorModel.getType(),
                oldIndicatorModel.getCalculateSettings(), uiSettingsBuilder.build(), dataBoxSettings);
    }
}
