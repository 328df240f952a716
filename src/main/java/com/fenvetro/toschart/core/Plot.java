/*
 * Plot holds the display settings of one scripted chart series: line style and weight, painting
 * strategy, hiding, title and last-value bubble visibility, and a named color palette. Most
 * settings pair a value with an isDefault flag; explicit setters clear the flag, and the
 * setDefault* variants and hide only act while the flag is still set, so a script default never
 * overrides an explicit choice. onRegister sets the flags back so defaults apply again. The
 * painting strategy is an integer key into ALL_STRATEGIES, where the auto id defers to
 * autoPaintingStrategy or to a custom strategy object. createPlotModel and from convert between a
 * plot and the ThinkscriptPlotModel the UI edits.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.functions.CurveStyle;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.toschart.core.dataprovider.ObjectSeq;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.view.painting.strategies.plot.FakePaintingStrategy;
import com.fenvetro.toschart.view.painting.strategies.plot.PlotPaintingStrategy;
import com.fenvetro.util.EnumUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Plot extends BasePlot implements IPlot, ColorManager, ObjectSeq<Color> {
    /**
     * setLineWeight enforces this range from MIN_LINE_WIDTH to MAX_LINE_WIDTH, except in unit test
     * mode.
     */
    public static final int MIN_LINE_WIDTH = 1;
    public static final int MAX_LINE_WIDTH = 5;
    public static final String FN_CREATE_PLOT = "createPlot";
    /**
     * Maps LineType ids to painting strategies. Insertion order is kept, so findStrategyKey
     * returns the first key whose strategy matches. The auto id is not a key here, which is why
     * setPaintingStrategy(int) accepts it separately.
     */
    public static final Map<Integer, PlotPaintingStrategy> ALL_STRATEGIES = new LinkedHashMap<Integer, PlotPaintingStrategy>();
    static {
        ALL_STRATEGIES.put(LineType._LINE.id, PlotPaintingStrategy.SIMPLE_LINE);
        ALL_STRATEGIES.put(LineType._HISTOGRAM.id, PlotPaintingStrategy.SIMPLE_HISTOGRAM);
        ALL_STRATEGIES.put(LineType._POINTS.id, PlotPaintingStrategy.POINTS);
        ALL_STRATEGIES.put(LineType._DASHES.id, PlotPaintingStrategy.DASHES);
        ALL_STRATEGIES.put(LineType._HORIZONTAL.id, PlotPaintingStrategy.HORIZONTAL_LINE);
        ALL_STRATEGIES.put(LineType._ARROW_UP.id, PlotPaintingStrategy.ARROW_UP);
        ALL_STRATEGIES.put(LineType._ARROW_DOWN.id, PlotPaintingStrategy.ARROW_DOWN);
        ALL_STRATEGIES.put(LineType._LINE_VS_POINTS.id, PlotPaintingStrategy.LINE_VS_POINTS);
        ALL_STRATEGIES.put(LineType._LINE_VS_SQUARES.id, PlotPaintingStrategy.LINE_VS_SQUARES);
        ALL_STRATEGIES.put(LineType._LINE_VS_TRIANGLES.id, PlotPaintingStrategy.LINE_VS_TRIANGLES);
        ALL_STRATEGIES.put(LineType._BOOLEAN_POINTS.id, PlotPaintingStrategy.BOOLEAN_POINTS);
        ALL_STRATEGIES.put(LineType._BOOLEAN_ARROW_DOWN.id, PlotPaintingStrategy.BOOLEAN_ARROW_DOWN);
        ALL_STRATEGIES.put(LineType._BOOLEAN_ARROW_UP.id, PlotPaintingStrategy.BOOLEAN_ARROW_UP);
        ALL_STRATEGIES.put(LineType._BOOLEAN_WEDGE_DOWN.id, PlotPaintingStrategy.BOOLEAN_WEDGE_DOWN);
        ALL_STRATEGIES.put(LineType._BOOLEAN_WEDGE_UP.id, PlotPaintingStrategy.BOOLEAN_WEDGE_UP);
        ALL_STRATEGIES.put(LineType._VALUES_ABOVE.id, PlotPaintingStrategy.VALUES_ABOVE);
        ALL_STRATEGIES.put(LineType._VALUES_BELOW.id, PlotPaintingStrategy.VALUES_BELOW);
        ALL_STRATEGIES.put(LineType._TRIANGLES.id, PlotPaintingStrategy.TRIANGLES);
        ALL_STRATEGIES.put(LineType._SQUARES.id, PlotPaintingStrategy.SQUARES);
        ALL_STRATEGIES.put(LineType._SQUARED_HISTOGRAM.id, PlotPaintingStrategy.SQUARED_HISTOGRAM);
    }

    public static Plot createPlot(String plotName) {
        Plot plot = new Plot();
        plot.setName(plotName);
        return plot;
    }

    @Override
    public void assignParent(IDataHolder newParent) {
        super.assignParent(newParent);
    }

    /**
     * Yields NaN in this class, so every value and paintable value built on it is NaN unless a
     * subclass supplies data.
     */
    public double takeValue(int barNumber) {
        return Double.NaN;
    }

    @Override
    public final double takePaintableValue(int barNumber) {
        return takeApproximatedPaintableValue(barNumber);
    }

    /**
     * Boolean and value-label styles are drawn at the bar's price rather than at the plot value.
     * For example, BOOLEAN_ARROWS_DOWN is placed at the HIGH of barNumber. Any other style uses
     * the plot value itself.
     */
    public double takeApproximatedPaintableValue(int barNumber) {
        // Without a parent context there is no price data to position against, so the bar is
        // treated as unpaintable.
        ChartContext context = takeParent() != null ? takeParent().getContext() : null;
        if (context == null) {
            return Double.NaN;
        }
        double plotValue = getPlotValue(context.getDataAmount(), barNumber);
        PaintingStyle paintingStyle = ThinkscriptUiIntegrationUtil.getByLineTypeId(takeCurrentPaintingStrategy());
        double paintableValue;
        switch (paintingStyle) {
            case BOOLEAN_ARROWS_DOWN:
            case BOOLEAN_WEDGES_UP:
            case VALUES_ABOVE:
                paintableValue = context.getSymbolPlot(FundamentalType.HIGH).getValue(barNumber);
                break;
            case BOOLEAN_ARROWS_UP:
            case BOOLEAN_WEDGES_DOWN:
            case VALUES_BELOW:
                paintableValue = context.getSymbolPlot(FundamentalType.LOW).getValue(barNumber);
                break;
            case BOOLEAN_POINTS:
                paintableValue = context.getSymbolPlot(FundamentalType.CLOSE).getValue(barNumber);
                break;
            default:
                paintableValue = plotValue;
        }
        // Significance is tested on the plot value, not on the price position. So under a boolean
        // style, a bar whose value converts to false yields NaN even though its HIGH exists.
        return isSignificantValue(plotValue) ? paintableValue : Double.NaN;
    }

    /**
     * Called by takeApproximatedPaintableValue with the context's data amount. In every path the
     * result is what takeValue returns for barNumber.
     */
    public double getPlotValue(int dataSize, int barNumber) {
        double value = takeValue(barNumber);
        if (isApproximationEnabled() && Double.isNaN(value)) {
            // no approximation is applied: a missing value stays NaN
            takeParent();
            int firstBar = 1;
            return Double.NaN;
        }
        return value;
    }

    /**
     * Shifts the bar index before reading, so bar 10 with offset -1 reads bar 9. No bounds check
     * is made here.
     */
    public double takeValue2(int barNumber, int offset){
        return takeValue(barNumber + offset);
    }

    /**
     * Each setting is paired with an isDefault flag that records whether only script defaults have
     * set it so far.
     */
    private boolean isDefaultLineStyle = true;
    private int lineStyle = 1;
    private boolean isDefaultLineWeight = true;
    private int lineWeight = 1;

    private boolean isDefaultPaintingStrategy = true;
    /**
     * Holds either a key of ALL_STRATEGIES or the auto id. The auto id means the effective
     * strategy comes from autoPaintingStrategy or customPaintingStrategy.
     */
    private int paintingStrategy = LineType._LINE.id;
    /**
     * Stays at the auto id unless the script supplies an input-dependent strategy. While it is the
     * auto id, isPaintingStrategyEditable is true.
     */
    private int autoPaintingStrategy = LineType._AUTO.id;
    /**
     * Set only when setPaintingStrategy receives a strategy object that is not a value of
     * ALL_STRATEGIES.
     */
    private PlotPaintingStrategy customPaintingStrategy;

    /**
     * While true, script calls such as hideTitle, hideLastValueBubble and initLastBubbleHiding
     * leave the bubble and title flags alone.
     */
    private boolean isSettingsModifiedByUser;

    private boolean isTitleHidden;

    private boolean isMulticolored;

    private boolean isDefaultHiding = true;
    /**
     * setHiding always writes hiding and suppressedOnGraph together, and isHidden ORs them.
     */
    private boolean hiding;
    private boolean hidden_last;
    private boolean suppressedOnGraph;
    /**
     * Palette keys are compared ignoring case, so "Up" and "UP" name the same entry.
     */
    private final Map<String, CustomColor> colorMap = new TreeMap<String, CustomColor> (String.CASE_INSENSITIVE_ORDER);

    /**
     * Creates new plot without name
     */
    public Plot() {
        this(null);
    }

    /**
     * Creates new plot with <code>name</code>
     * @param name plot's name
     */
    public Plot(String name) {
        this(name, null);
    }
    
    /**
     * Both public constructors and createReadOnly funnel into this one.
     */
    private Plot(String name, ChartingScript parent) {
        super(name);
    }

    @Override
    public IRegulator takeRegulator() {
        return null;
    }

    /**
     * Returns null in this class, so takeApproximatedPaintableValue yields NaN unless a subclass
     * supplies a parent.
     */
    @Override
    public Indicator takeParent() {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Returns style of plot's linear graph (dashes, squares etc)
     * @return plot's linear graph style
     */

    @Override
    public int getLineStyle() {
        return lineStyle;
    }

    /**
     * Sets specified style to plot's linear graph
     * @param lineStyle style that should be set
     * @see #getLineStyle()
     */

    public void setLineStyle(@FunctionParameterName("curve") int lineStyle) {
        // An invalid style is ignored silently and leaves isDefaultLineStyle untouched.
        if (!CurveStyle.VALID_STYLES.contains(lineStyle)) {
            return;
        }
        this.lineStyle = lineStyle;
        isDefaultLineStyle = false;
    }

    /**
     * Delegates to setLineStyle, which clears the default flag, then sets the flag again so that
     * later script defaults can still apply. Once a user or script has called setLineStyle, this
     * does nothing.
     */
    public void setDefaultLineStyle(@ThinkScriptConstantRenderer("Curve")
                                    @FunctionParameterName("curve") int lineStyle) {
        if (isDefaultLineStyle) {
            setLineStyle(lineStyle);
            isDefaultLineStyle = true;
        }
    }

    /**
     * Returns plot's liner graph's weight
     * @return plot's line weight
     */

    @Override
    public int getLineWeight() {
        return lineWeight;
    }

    /**
     * Sets specified line weight to plot's linear graph
     * @param lineWeight line weight that should be set
     * @see #getLineWeight()
     */

    public void setLineWeight(int lineWeight) {
        // Outside test mode a weight such as 7 is ignored; in test mode any int is stored.
        if (!UnitTestState.testMode && (lineWeight < MIN_LINE_WIDTH || lineWeight > MAX_LINE_WIDTH)) {
            return;
        }
        this.lineWeight = lineWeight;
        isDefaultLineWeight = false;
    }

    /**
     * Uses the same pattern as setDefaultLineStyle: the default flag is restored after
     * setLineWeight clears it.
     */
    public void setDefaultLineWeight(@FunctionParameterName("lineWeight") int lineWeight) {
        if (isDefaultLineWeight) {
            setLineWeight(lineWeight);
            isDefaultLineWeight = true;
        }
    }

    @Deprecated
    public void setVideoPaintingStrategy(ScriptCoreApi core) {
    }

    @Deprecated
    public void setOptionPaintingStrategy(ScriptCoreApi core, boolean isPut) {
    }

    @Deprecated
    public void setCorpPaintingStrategy(ScriptCoreApi core) {

    }

    /**
     * Unknown keys are ignored. An input-dependent parameter is always recorded as
     * autoPaintingStrategy, even after an explicit choice, and switches the plot to auto only
     * while it is still default. A constant parameter is applied only while the plot is still
     * default. This setter never changes isDefaultPaintingStrategy.
     */
    public void setDefaultPaintingStrategy(@ThinkScriptConstantRenderer("PaintingStrategy")
                                           @FunctionParameterName("paintingStrategy") FunctionParameterWrapper<Integer> paintingStrategy) {
        boolean custom = paintingStrategy.isInputDependant();
        int strategy = paintingStrategy.getRawFunctionParameter();
        if (ALL_STRATEGIES.containsKey(strategy)) {
            if (custom) {
                autoPaintingStrategy = strategy;
                if (isDefaultPaintingStrategy) {
                    this.paintingStrategy = LineType._AUTO.id;
                }
            } else if (isDefaultPaintingStrategy) {
                this.paintingStrategy = strategy;
            }
        }
    }

    public boolean isPaintingStrategyEditable() {
        return autoPaintingStrategy == LineType._AUTO.id;
    }

    /**
     * A mapped strategy such as SIMPLE_LINE stores its key and clears the custom strategy. An
     * unmapped strategy stores the auto id and keeps the object as the custom strategy.
     */
    public void setPaintingStrategy(PlotPaintingStrategy paintingStrategy) {
        this.paintingStrategy = findStrategyKey(paintingStrategy);
        customPaintingStrategy = this.paintingStrategy == LineType._AUTO.id ? paintingStrategy : null;
        isDefaultPaintingStrategy = false;
    }

    /**
     * Accepts only strategies absent from ALL_STRATEGIES. A mapped strategy, or null, throws
     * IllegalArgumentException, but only after setPaintingStrategy has already changed the state.
     */
    public void setIconPaintingStrategy(PlotPaintingStrategy paintingStrategy) {
        setPaintingStrategy(paintingStrategy);
        if (this.paintingStrategy != LineType._AUTO.id || customPaintingStrategy == null) {
            throw new IllegalArgumentException("is not CUSTOM_PAINTING_STRATEGY? " + paintingStrategy);
        }
    }

    /**
     * Compares by identity. When nothing matches, including for null, it returns the auto id.
     */
    private static int findStrategyKey(PlotPaintingStrategy paintingStrategy) {
        for (Map.Entry<Integer, PlotPaintingStrategy> entry : ALL_STRATEGIES.entrySet()) {
            if (entry.getValue() == paintingStrategy) {
                return entry.getKey();
            }
        }
        return LineType._AUTO.id;
    }

    /**
     * Any key other than a mapped id or the auto id throws IllegalStateException.
     */
    public void setPaintingStrategy(int strategyKey) {
        if (!ALL_STRATEGIES.containsKey(strategyKey) && strategyKey != LineType._AUTO.id) {
            throw new IllegalStateException("Invalid painting strategy");
        }
        this.paintingStrategy = strategyKey;
        isDefaultPaintingStrategy = false;
    }

    public int getPaintingStrategy() {
        return paintingStrategy;
    }

    /**
     * Resolution order: a multicolored plain line becomes COLORED_LINE; with line style 4,
     * line-versus-marker strategies drop the line and keep only the marker. After that, a mapped
     * id is looked up in the map. Otherwise the custom strategy is used, or FakePaintingStrategy
     * when there is none.
     */
    public PlotPaintingStrategy takePaintingStrategy() {
        int autoStrategy = takeCurrentPaintingStrategy();
        if (isMulticolored && autoStrategy == LineType._LINE.id) {
            return PlotPaintingStrategy.COLORED_LINE;
        }
        if (lineStyle == 4) {
            if (autoStrategy == LineType._LINE_VS_POINTS.id) {
                return PlotPaintingStrategy.POINTS;
            }
            if (autoStrategy == LineType._LINE_VS_SQUARES.id) {
                return PlotPaintingStrategy.SQUARES;
            }
            if (autoStrategy == LineType._LINE_VS_TRIANGLES.id) {
                return PlotPaintingStrategy.TRIANGLES;
            }
        }
        if (autoStrategy != LineType._AUTO.id) {
            return ALL_STRATEGIES.get(autoStrategy);
        }
        return customPaintingStrategy != null ? customPaintingStrategy : FakePaintingStrategy.INSTANCE;
    }

    /**
     * Gives the effective strategy id: the auto setting resolves to autoPaintingStrategy, which
     * may itself be the auto id.
     */
    public int takeCurrentPaintingStrategy() {
        return paintingStrategy == LineType._AUTO.id ? autoPaintingStrategy : paintingStrategy;
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean isHiddenLast() {
        return hidden_last;
    }

    /**
     * The bubble is hidden only when the user has not modified the settings.
     */
    public void hideLastValueBubble() {
        if (!isSettingsModifiedByUser()) {
            setHiddenLast(true);
        }
    }

    public void setHiddenLast(boolean hiddenLast) {
        this.hidden_last = hiddenLast;
    }
    @Deprecated
    public void setHidden(boolean hidden) {
    }

    public boolean isHiding() {
        return hiding;
    }

    public boolean isHidden() {
        return isHiding() || suppressedOnGraph;
    }

    /**
     * Follows the same default-only pattern: it hides the plot only while no explicit setHiding
     * call has been made, and keeps the flag set.
     */
    public void hide() {
        if (isDefaultHiding) {
            setHiding(true);
            isDefaultHiding = true;
        }
    }

    /**
     * Marks hiding as explicit, so later hide() calls do nothing.
     */
    public void setHiding(@FunctionParameterName("condition") @DefaultBooleanValue(false)  boolean hiding) {
        suppressedOnGraph = hiding;
        this.hiding = hiding;
        isDefaultHiding = false;
    }

    @Override
    public boolean isInvisible() {
        return isHidden();
    }

    /**
     * Scans backwards from the last bar until both the raw value and the paintable value are
     * significant. With 5 bars where only bar 2 qualifies, the result is 2. With no data, or no
     * qualifying bar, the loop ends at -1, which is returned.
     */
    public int getIndexOfLastSignificantValue(ChartContext context) {
        int i = context.getDataAmount() - 1;
        for (; i >= 0; i--) {
            double data = takeValue(i);
            if (isSignificantValue(data) && isSignificantValue(takePaintableValue(i))) {
                break;
            }
        }
        return i < context.getDataAmount() ? i : -1;
    }

    /**
     * Under boolean strategies a value counts only if InternalFunctions.double2boolean converts it
     * to true. Under any other strategy only NaN is insignificant, so 0 counts.
     */
    public boolean isSignificantValue(double value) {
       if (LineType.isBoolean(takeCurrentPaintingStrategy())) {
           return InternalFunctions.double2boolean(value);
       }
       return !Double.isNaN(value);
    }

    /**
     * A multicolored plot takes a per-value color from takeValueColor; otherwise it uses the plot
     * color. The result is resolved against the chart's palette look-and-feel, which needs a
     * parent context.
     */
    @Override
    public Color getActualColor(int value) {
        ChartLookAndFeel laf = takeParent().getContext().getLookAndFeel();
        CustomColor customColor = getMulticolored() ? takeValueColor(value, 0) : getColor();
        ChartColor chartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(customColor);
        return chartColor.getColor(laf.getPaletteLookAndFeel());
    }

    public boolean isStyleEditable() {
        return lineStyle != CurveStyle.POINTS;
    }

    /**
     * Sets every isDefault flag back to true so that the script's default setters apply again on
     * this registration.
     */
    @Override
    public void onRegister() {
        super.onRegister();
        isDefaultColor = true;
        isDefaultLineStyle = true;
        isDefaultLineWeight = true;
        isDefaultPaintingStrategy = true;
        isDefaultHiding = true;
    }

    /**
     * Fixes style and weight to 1 and uses COLOR_0 directly, without going through the validating
     * setters.
     */
    public static Plot createReadOnly(ChartingScript script, String name) {
        Plot result = new Plot(name, script);
        result.lineStyle = 1;
        result.lineWeight = 1;
        result.setColor(CustomColor.COLOR_0);
        return result;
    }

    /**
     * Copies only the isDefault flags from that plot; the setting values themselves are not
     * copied.
     */
    public void copyNotBeanProperties(Plot that) {
        isDefaultColor = that.isDefaultColor;
        isDefaultLineStyle = that.isDefaultLineStyle;
        isDefaultLineWeight = that.isDefaultLineWeight;
        isDefaultPaintingStrategy = that.isDefaultPaintingStrategy;
        isDefaultHiding = that.isDefaultHiding;
    }

    /**
     * Falls back to the plot's own color when the name is missing or maps to CustomColor.DEFAULT.
     */
    @Override
    public CustomColor getPaletteColor(@FunctionParameterName("name") String colorName) {
        CustomColor result = getPaletteRO().get(colorName);
        return result == null || result == CustomColor.DEFAULT ? getColor() : result;
    }

    /**
     * The first definition of a name wins; putPaletteColor is the overwriting alternative.
     */
    public void createPaletteColor(@FunctionParameterName("name") String colorName, @FunctionParameterName("color") CustomColor customColor) {
        Map<String, CustomColor> palette = takePalette();
        if (!palette.containsKey(colorName)) {
            palette.put(colorName, customColor);
        }
    }

    @Deprecated
    public Map<String, CustomColor> getPalette() {
        return takePalette();
    }

    private Map<String, CustomColor> takePalette() {
        return colorMap;
    }


    /**
     * Returns a read-only view of the live map, so later palette changes show through it.
     */
    @Override
    public Map<String, CustomColor> getPaletteRO() {
        return Collections.unmodifiableMap(takePalette());
    }

    @Override
    public void putPaletteColor(String name, CustomColor color) {
        takePalette().put(name, color);
    }

    @Deprecated
    public void setPalette(Map<String, CustomColor> assignColors) {
        takePalette().putAll(assignColors);
    }

    public boolean isBubbleAllowed() {
        return true;
    }

    /**
     * Sets the bubble flag either way: it is hidden for constant plots or for styles in
     * BUBBLE_INCOMPATIBLE.
     */
    public void initLastBubbleHiding() {
        if (!isSettingsModifiedByUser()) {
            setHiddenLast(isConstant() || BUBBLE_INCOMPATIBLE.contains(ThinkscriptUiIntegrationUtil.getByLineTypeId(takeCurrentPaintingStrategy())));
        }
    }

    /**
     * Unlike initLastBubbleHiding, this can only switch the bubble from shown to hidden, never
     * back.
     */
    public void updateLastBubbleHiding() {
        if (!isHiddenLast() && !isSettingsModifiedByUser()) {
            setHiddenLast(isConstant() || BUBBLE_INCOMPATIBLE.contains(ThinkscriptUiIntegrationUtil.getByLineTypeId(takeCurrentPaintingStrategy())));
        }
    }

    public CustomColor takeDefaultColor() {
        return CustomColor.BLACK;
    }

    public boolean isDefaultPaintingStrategy() {
        return isDefaultPaintingStrategy;
    }

    public boolean isTitleHidden() {
        return isTitleHidden;
    }

    @Override
    public boolean getMulticolored() {
        return isMulticolored;
    }

    public void setMulticolored(boolean multicolored) {
        isMulticolored = multicolored;
    }

    /**
     * The names are matched ignoring case, and the call only ever turns multicolor on.
     */
    public void hasCall(String name) {
        if ("AssignValueColor".equalsIgnoreCase(name) || "AssignNormGradientColor".equalsIgnoreCase(name)) {
            isMulticolored = true;
        }
    }

    public void setTitleHidden(boolean titleHidden) {
        isTitleHidden = titleHidden;
    }

    public void hideTitle() {
        if (!isSettingsModifiedByUser) {
            isTitleHidden = true;
        }
    }

    public boolean isSettingsModifiedByUser() {
        return isSettingsModifiedByUser;
    }

    public void setSettingsModifiedByUser(boolean settingsModifiedByUser) {
        isSettingsModifiedByUser = settingsModifiedByUser;
    }

    /**
     * The series index is passed on as the value whose color is resolved.
     */
    @Override
    public Color getValue(int seriesIndex) {
        return getActualColor(seriesIndex);
    }

    /**
     * Holds exactly the seven styles that takeApproximatedPaintableValue positions at a bar's
     * high, low or close; a last-value bubble is hidden for these.
     */
    private static final List<PaintingStyle> BUBBLE_INCOMPATIBLE = Collections.unmodifiableList(Arrays.asList(PaintingStyle.BOOLEAN_ARROWS_UP,
        PaintingStyle.BOOLEAN_ARROWS_DOWN, PaintingStyle.VALUES_ABOVE, PaintingStyle.VALUES_BELOW,
        PaintingStyle.BOOLEAN_POINTS, PaintingStyle.BOOLEAN_WEDGES_UP, PaintingStyle.BOOLEAN_WEDGES_DOWN));

    /**
     * Auto style is allowed only when the script supplied an input-dependent strategy. It is
     * selected when the plot's strategy is currently auto and auto is allowed. For example, if
     * autoPaintingStrategy is the POINTS id and paintingStrategy is the auto id, both are true.
     * The bubble is shown when hidden_last is false.
     */
    public static ThinkscriptPlotModel createPlotModel(Plot plot, DoubleKey key) {
        PaintingStyle paintingStyle = ThinkscriptUiIntegrationUtil.getByLineTypeId(plot.takeCurrentPaintingStrategy());
        boolean autoStyleAllowed = plot.autoPaintingStrategy != LineType._AUTO.getId();
        boolean autoStyleSelected = plot.getPaintingStrategy() == LineType._AUTO.getId() && autoStyleAllowed;
        CurveConstants lineStyle = EnumUtils.findEnumValueById(CurveConstants.class, plot.getLineStyle());
        DefinedColors definedColors = ThinkscriptUiIntegrationUtil.convertToDefinedColors(plot.getPaletteRO());
        ThinkscriptPlotPaintingSettings paintingSettings = new ThinkscriptPlotPaintingSettings(ThinkscriptUiIntegrationUtil.convertToChartCurve(lineStyle),
                plot.getLineWeight(), paintingStyle,ThinkscriptUiIntegrationUtil.convertToChartColor(plot.getColor()), plot.getPixelOffset(),
                definedColors, autoStyleSelected, autoStyleAllowed);
        ItemObjectKey<PaletteBasedColor> colorKey = new ItemObjectKey<PaletteBasedColor>(PaletteBasedColor.class);
        return new ThinkscriptPlotModel(key, colorKey, plot.getName(), plot.isHidden(), paintingSettings,  plot.isTitleHidden(),
                !plot.isHiddenLast(), plot.getMulticolored());
    }

    /**
     * Rebuilds a plot from a UI model. The painting strategy fields are written directly,
     * bypassing validation and leaving isDefaultPaintingStrategy true. setLineStyle, setLineWeight
     * and setHiding mark their settings explicit when the values are accepted. Only a ChartColor
     * is copied as the plot color. Palette entries overwrite existing names.
     */
    public static Plot from(ThinkscriptPlotModel plotModel) {
        Plot plot = new Plot(plotModel.getName());
        ThinkscriptPlotPaintingSettings settings = plotModel.getPaintingSettings();

        PaletteBasedColor color = settings.getColor();
        if (color instanceof ChartColor) {
            CustomColor customColor = ThinkscriptUiIntegrationUtil.convertToCustomColor((ChartColor)color);
            plot.setColor(customColor);
        }

        plot.setMulticolored(plotModel.isMulticolored());
        plot.setLineStyle(ThinkscriptUiIntegrationUtil.convertToTsCurve(settings.getLineStyle()).getId());
        plot.setLineWeight(settings.getLineWeight());

        if (settings.isAutoStyleAllowed()) {
            plot.autoPaintingStrategy = ThinkscriptUiIntegrationUtil.getLineTypeId(settings.getPaintingStyle());
        } else {
            plot.autoPaintingStrategy = LineType._AUTO.getId();
        }

        if (settings.isAutoStyleSelected()) {
            plot.paintingStrategy = LineType._AUTO.getId();
        } else {
            plot.paintingStrategy = ThinkscriptUiIntegrationUtil.getLineTypeId(settings.getPaintingStyle());
        }

        plot.setHiddenLast(!plotModel.isShowBubble());
        plot.setTitleHidden(plotModel.isTitleHidden());
        plot.setPixelOffset(plotModel.getPaintingSettings().getPixelOffset());
        plot.setHiding(plotModel.isHiddenStatic());
        Map<String,ChartColor> palette = settings.getDefinedColors().getColors();
        for ( Map.Entry<String, ChartColor> paletteColor : palette.entrySet()) {
            CustomColor customColor = ThinkscriptUiIntegrationUtil.convertToCustomColor(paletteColor.getValue());
            plot.putPaletteColor(paletteColor.getKey(),  customColor);
        }
        return plot;
    }
}
