// Stand-in for the run-time base of compiled scripts of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ValueLabelsConfiguration;
import com.fenvetro.tos.thinkscript.constants.AlertType;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ISubscriptionLogic;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.data.LocalAlertController;
import com.fenvetro.tos.thinkscript.data.ProfilesState;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.ThinkScriptInternalScriptAPI;
import com.fenvetro.tos.thinkscript.data.ValueLabel;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.gui.ThinkscriptBubbleHelper;
import com.fenvetro.tos.thinkscript.parameter.PriceScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.StringScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.util.tree.IntTreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A running script: it finds the bars of its calculator's symbol and period, runs the compiled program over them
 * with {@link ScriptEvaluator} and keeps the values of its plots, which the GUI's plots read.
 */
public abstract class ScriptInstance implements ScriptPublicApi, ThinkScriptInternalScriptAPI {
    private static final Logging log = Logging.getLogging(ScriptInstance.class);

    /** The values of one plot per bar. */
    private static final class PlotValues implements IDataHolder {
        private double[] values = new double[0];

        void set(int bar, double value) {
            if (bar >= values.length) {
                int old = values.length;
                values = Arrays.copyOf(values, Math.max(bar + 1, old * 2));
                Arrays.fill(values, old, values.length, Double.NaN);
            }
            values[bar] = value;
        }

        void clear() {
            Arrays.fill(values, Double.NaN);
        }

        @Override
        public double takeValue(int index) {
            return index < 0 || index >= values.length ? Double.NaN : values[index];
        }

        @Override
        public double takeValue2(int index, int offset) {
            return takeValue(index - offset);
        }
    }

    protected final ThinkScriptCalculator calculator;
    protected final ThinkScriptGui gui;
    private final GenerationResult generationResult;
    private final ScriptEvaluator evaluator;
    private final List<PlotValues> plotValues = new ArrayList<>();
    private final List<BasePlot> plots = new ArrayList<>();
    private final TimeMachineUpdateListener<ITimeMachine> timeMachineListener = (key, tm) -> timeMachine = tm;
    @Nullable
    private TimeMachineSubscription subscription;
    @Nullable
    private volatile ITimeMachine timeMachine;
    private volatile int lastCalculatedIndex = -1;
    /** The number of bars of the calculation going on. */
    private int calculatedSize;
    private volatile boolean interrupted;
    @Nullable
    private ThinkScriptArgumentException runtimeError;
    private final ScriptProperties scriptProperties = new ScriptProperties();
    private final AlertsConfiguration alertsConfiguration = new AlertsConfiguration();
    private final ValueLabelsConfiguration valueLabels = new ValueLabelsConfiguration();
    private final StrategyOrders orders = new StrategyOrders();
    @Nullable
    private TSRecalculationListener recalculationListener;
    /** What each chart call site of the script keeps (label and bubble helpers, cloud values). */
    private final Map<Integer, Object> sites = new HashMap<>();
    @Nullable
    private volatile CustomColor backgroundColor;
    @Nullable
    private volatile CustomColor titleColor;
    @Nullable
    private ProfilesState profilesState;
    /** The subscriptions to the bars of the other symbols the script reads (<code>close("MSFT")</code>). */
    private final Set<TimeMachineSubscription> otherSubscriptions = ConcurrentHashMap.newKeySet();
    private final Map<TimeMachineSubscription, ITimeMachine> otherTimeMachines = new ConcurrentHashMap<>();
    private final TimeMachineUpdateListener<ITimeMachine> otherTimeMachineListener = otherTimeMachines::put;
    /** Where the calculations put the plots' values and the script's calls. */
    private final ScriptEvaluator.Output output = new ScriptEvaluator.Output() {
        @Override
        public void setPlot(int plotIndex, int bar, double value) {
            plotValues.get(plotIndex).set(bar, value);
        }

        @Override
        public void onAction(@Nullable String target, String method, int site, int bar, Object[] args,
                             String[] argNames) {
            onScriptAction(target, method, site, bar, args, argNames);
        }
    };

    /** Style calls of plots and the methods of the plots that do them. */
    private static final Map<String, String> PLOT_METHODS = new HashMap<>();

    /** Calls that the GUI answers under another name, and its methods. */
    private static final Map<String, String> GUI_METHODS = new HashMap<>();

    /** Calls that the instance itself answers, and its methods. */
    private static final Map<String, String> INTERNAL_METHODS = new HashMap<>();

    static {
        GUI_METHODS.put("defineglobalcolor", "createPaletteColor");
        INTERNAL_METHODS.put("systemaddvaluelabel", "addValueLabel");
        INTERNAL_METHODS.put("assignbackgroundcolor", "assignBackgroundColor");
        INTERNAL_METHODS.put("settitlecolor", "assignTitleColor");
        PLOT_METHODS.put("setdefaultcolor", "setDefaultColor");
        PLOT_METHODS.put("setlineweight", "setDefaultLineWeight");
        PLOT_METHODS.put("setstyle", "setDefaultLineStyle");
        PLOT_METHODS.put("setpaintingstrategy", "setDefaultPaintingStrategy");
        PLOT_METHODS.put("setpixeloffset", "setPixelOffset");
        PLOT_METHODS.put("assignvaluecolor", "assignValueColor");
        PLOT_METHODS.put("definecolor", "createPaletteColor");
        PLOT_METHODS.put("hide", "hide");
        PLOT_METHODS.put("hidetitle", "hideTitle");
    }

    protected ScriptInstance(ThinkScriptCalculator calculator, ThinkScriptGui gui, GenerationResult generationResult) {
        if (generationResult.getProgram() == null)
            throw new IllegalArgumentException("Script " + generationResult.getScriptDefinition().getName()
                + " is not compiled: " + generationResult.getErrors());
        this.calculator = calculator;
        this.gui = gui;
        this.generationResult = generationResult;
        this.evaluator = new ScriptEvaluator(generationResult.getProgram());
        List<String> names = generationResult.getPlotNames();
        for (int i = 0; i < names.size(); i++) {
            PlotValues values = new PlotValues();
            plotValues.add(values);
            BasePlot plot = gui.createPlot(this, names.get(i), values, i);
            plot.setConstant(generationResult.getProgram().isConstantPlot(i));
            plots.add(plot);
        }
        for (ScriptProgram.Action call : generationResult.getProgram().orderCalls()) {
            Object[] args = call.constants();
            for (int i = 0; i < args.length; i++)
                args[i] = paletteColor(args[i]);
            orders.register(call.site, args, call.argNames);
        }
        Set<String> declares = generationResult.getProgram().getDeclares();
        scriptProperties.put(ScriptProperty.IS_SHOW_INPUTS, true);
        scriptProperties.put(ScriptProperty.HAS_FORCE_MIN_Y, declares.contains("zerobase"));
        scriptProperties.put(ScriptProperty.HAS_REAL_SIZE, declares.contains("real_size"));
        scriptProperties.put(ScriptProperty.ON_VOLUME_DECLARED, declares.contains("on_volume"));
        scriptProperties.put(ScriptProperty.IS_WEAK_VOLUME_DEPENDENCY, declares.contains("weak_volume_dependency"));
        scriptProperties.setHideOnDaily(declares.contains("hide_on_daily"));
        scriptProperties.setHideOnIntraday(declares.contains("hide_on_intraday"));
        scriptProperties.setOwnYModel(declares.contains("lower"));
    }

    @Override
    public GenerationResult takeGenerationResult() {
        return generationResult;
    }

    @Override
    public String takeScriptName() {
        return generationResult.getScriptDefinition().getName();
    }

    /** The evaluator that holds the values of the script's inputs. */
    protected ScriptEvaluator getEvaluator() {
        return evaluator;
    }

    @Override
    public IInputsAndValues takeMetaInfo() {
        InputsMetaInfoModel meta = generationResult.getMetaInfo();
        return new IInputsAndValues() {
            @Override
            public ScriptParameterValue<?> getInputValue(String inputName) {
                return ScriptInstance.this.getInputValue(inputName);
            }

            @Override
            public InputType getType(String name) {
                return meta.getType(name);
            }

            @Override
            public Map<String, InputType> getInputTypes() {
                return meta.getInputTypes();
            }

            @Override
            public String[] getOrderedInputNames() {
                return meta.getOrderedInputNames();
            }

            @Override
            public String findSameBeanName(String name, boolean useSameMethod) {
                return meta.findSameBeanName(name, useSameMethod);
            }
        };
    }

    @Override
    public ScriptParameterValue<?> getInputValue(String inputName) {
        ScriptProgram.Input input = evaluator.getProgram().getInput(inputName);
        if (input == null)
            return null;
        Object v = evaluator.getInputValue(inputName);
        switch (input.getType()) {
            case INTEGER:
                return ScriptParameterValue.of(((Number) v).intValue());
            case DOUBLE:
                return ScriptParameterValue.of(((Number) v).doubleValue());
            case BOOLEAN:
                return ScriptParameterValue.of((boolean) (Boolean) v);
            case PRICE:
                return new PriceScriptParameterValue((FundamentalType) v);
            case SYMBOL:
                return ScriptParameterValue.ofSymbol((String) v);
            case ENUM:
                return ScriptParameterValue.ofEnum((String) v);
            case TEXT:
                return ScriptParameterValue.of((String) v);
            default:
                return new StringScriptParameterValue(input.getType(), String.valueOf(v));
        }
    }

    @Override
    public void setInputValue(String inputName, ScriptParameterValue<?> value) {
        evaluator.setInputValue(inputName, value == null ? null : value.getValue());
        reinitData();
    }

    @Override
    public ScriptProperties getScriptProperties() {
        return scriptProperties;
    }

    @Override
    public synchronized IProfilesState getProfilesState() {
        if (profilesState == null)
            profilesState = new ProfilesState(this, calculator.coreApi());
        return profilesState;
    }

    @Override
    public ValueLabelsConfiguration getValueLabels() {
        return valueLabels;
    }

    @NotNull
    @Override
    public AlertsConfiguration getAlertsConfiguration() {
        return alertsConfiguration;
    }

    @Override
    public ISubscriptionLogic getSubscriptionLogic() {
        boolean volume = evaluator.getProgram().usesVolume();
        boolean onlyVolume = volume && evaluator.getProgram().usesOnlyVolume();
        return new ISubscriptionLogic() {
            @Override
            public boolean hasVolumeDependency() {
                return volume;
            }

            @Override
            public boolean hasVolumeDependencyOnly() {
                return onlyVolume;
            }
        };
    }

    @Override
    public ScriptDataAccessApi getScriptDataAccessApi() {
        return new ScriptDataAccessApi() {
            @Override
            public int getDataAmount() {
                ITimeMachine tm = getTimeMachine();
                return tm == null ? 0 : tm.size();
            }

            @Override
            public int getLastRealIndex() {
                return getDataAmount() - 1;
            }

            @Override
            public long getTime(int index) {
                ITimeMachine tm = getTimeMachine();
                return tm == null ? 0 : tm.getTime(index);
            }
        };
    }

    @Override
    public CustomColor getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void addValueLabel(int curBar, int offset, double level, double value, boolean above, CustomColor color) {
        valueLabels.addLabel(curBar + offset, new ValueLabel(level, value, above, color));
    }

    @Override
    public void assignBackgroundColor(int curBar, int offset, CustomColor color) {
        backgroundColor = color;
    }

    @Override
    public CustomColor createColor(double red, double green, double blue) {
        return new CustomColor(new java.awt.Color((int) red & 0xFF, (int) green & 0xFF, (int) blue & 0xFF));
    }

    @Override
    public void assignTitleColor(CustomColor color) {
        titleColor = color;
    }

    /** The colour of the script's title that SetTitleColor assigned, or null. */
    public CustomColor takeTitleColor() {
        return titleColor;
    }

    @Override
    public String testString(String text) {
        return text;
    }

    @Override
    public int getFirstVisibleBar() {
        return 0;
    }

    @Override
    public void resetByPrimarySignal(int primaryIndex) {
        lastCalculatedIndex = Math.min(lastCalculatedIndex, primaryIndex - 1);
        valueLabels.reset(primaryIndex);
        gui.onReset(primaryIndex);
        if (recalculationListener != null)
            recalculationListener.onReset(primaryIndex);
    }

    @Override
    public void setRecalculationListener(TSRecalculationListener recalculationListener) {
        this.recalculationListener = recalculationListener;
    }

    @Override
    public void addError(String message) {
        log.warn("Script " + takeScriptName() + ": " + message);
        runtimeError = new ThinkScriptArgumentException(message);
        if (recalculationListener != null)
            recalculationListener.onError(message);
    }

    @Override
    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        return orders.entries;
    }

    @Override
    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        return orders.exits;
    }

    @Override
    public List<OrderConfiguration> getOrderInstances() {
        return new ArrayList<>(orders.instructions.values());
    }

    @Override
    public IPastOffsetLogic getIPastOffsetLogic() {
        return evaluator::getPastOffset;
    }

    @Override
    public List<? extends IBasePlot> providePlots() {
        return Collections.unmodifiableList(plots);
    }

    @Override
    public int takeLastCalculatedIndex() {
        return lastCalculatedIndex;
    }

    /**
     * The bars of the calculator's symbol and period, or null while there are none; when the chart changes its
     * symbol or period, the script subscribes to the new bars instead.
     */
    @Nullable
    protected ITimeMachine getTimeMachine() {
        ScriptCoreApi core = calculator.coreApi();
        TimeMachineSubscription wanted = new TimeMachineSubscription(core.getCompositeCandleSymbol(),
            core.getAggregationPeriod());
        if (!wanted.equals(subscription)) {
            if (subscription != null)
                repository().unsubscribe(subscription, timeMachineListener);
            subscription = wanted;
            timeMachine = repository().subscribe(subscription, timeMachineListener);
        } else if (timeMachine == null) {
            timeMachine = repository().getTimeMachine(subscription);
        }
        return timeMachine;
    }

    @SuppressWarnings("unchecked")
    private DataRepository<ITimeMachine> repository() {
        return (DataRepository<ITimeMachine>) calculator.coreApi().getDataRepository();
    }

    @Override
    public void calculateScriptAndProfiles() {
        ITimeMachine tm = getTimeMachine();
        if (tm != null)
            calculateBarsUntil(tm.size() - 1);
    }

    @Override
    public void calculateBarsUntil(int curBar) {
        if (interrupted)
            throw new ThinkScriptInterruptionException("Script " + takeScriptName() + " is interrupted");
        ITimeMachine tm = getTimeMachine();
        if (tm == null)
            return;
        int size = Math.min(tm.size(), curBar + 1);
        calculatedSize = size;
        Map<FundamentalType, IFundamentalDataHolder> holders = new EnumMap<>(FundamentalType.class);
        ScriptEvaluator.Bars bars = new ScriptEvaluator.Bars() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public double get(FundamentalType type, int index) {
                return holders.computeIfAbsent(type, tm::provide).take(index);
            }

            @Override
            public double get(String symbol, FundamentalType type, int index) {
                return otherSymbolValue(tm, symbol, type, index);
            }
        };
        orders.reset();
        evaluator.calculate(bars, 0, size, output);
        lastCalculatedIndex = size - 1;
    }

    /**
     * The value of a type of another symbol at the time of a bar: of its last bar at or before that time, from its
     * own subscription of the same period in the repository (made on the first read; NaN until its bars come).
     */
    private double otherSymbolValue(ITimeMachine tm, String symbol, FundamentalType type, int index) {
        TimeMachineSubscription key = new TimeMachineSubscription(CompositeCandleSymbol.parseComposite(symbol),
            calculator.coreApi().getAggregationPeriod());
        if (otherSubscriptions.add(key)) {
            ITimeMachine subscribed = repository().subscribe(key, otherTimeMachineListener);
            if (subscribed != null)
                otherTimeMachines.put(key, subscribed);
        }
        ITimeMachine other = otherTimeMachines.get(key);
        long time = tm.getTime(index);
        int low = 0;
        int high = other == null ? -1 : other.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (other.getTime(mid) <= time)
                low = mid + 1;
            else
                high = mid - 1;
        }
        return high < 0 ? Double.NaN : other.provide(type).take(high);
    }

    /**
     * A style call of a plot (<code>x.SetDefaultColor(...)</code>, on the plot of that name) or a chart call of the
     * script (<code>AddLabel</code>, <code>AddChartBubble</code>, <code>AddCloud</code>, else the GUI's method of
     * that name, e.g. <code>AssignPriceColor</code>), at one call site and bar. Calls the GUI does not have are
     * ignored.
     */
    protected void onScriptAction(@Nullable String target, String method, int site, int bar, Object[] args,
                                  String[] argNames) {
        String m = method.toLowerCase(Locale.ROOT);
        for (int i = 0; i < args.length; i++)
            args[i] = paletteColor(args[i]);
        if (recalculationListener != null)
            recalculationListener.onCall(method);
        if (target != null) {
            for (BasePlot plot : plots) {
                if (plot.getName().equalsIgnoreCase(target)) {
                    String javaName = PLOT_METHODS.get(m);
                    plot.hasCall(method);
                    if (javaName != null)
                        ScriptCalls.invoke(plot, javaName, m.startsWith("assign") ? bar : -1, args);
                }
            }
            return;
        }
        switch (m) {
            case "addlabel": {
                ChartLabelHelper helper = (ChartLabelHelper) sites.computeIfAbsent(site, k -> {
                    ChartLabelHelper h = new ChartLabelHelper();
                    gui.rememberChartLabel(h);
                    return h;
                });
                helper.addLabel(bar, 0, ScriptCalls.bool(arg(args, 0)), ScriptCalls.any(arg(args, 1)),
                    ScriptCalls.color(args.length > 2 ? args[2] : "Color.RED"));
                break;
            }
            case "addchartbubble": {
                ThinkscriptBubbleHelper helper = (ThinkscriptBubbleHelper) sites.computeIfAbsent(site, k -> {
                    ThinkscriptBubbleHelper h = new ThinkscriptBubbleHelper();
                    gui.rememberThinkscriptBubbles(h);
                    return h;
                });
                helper.addChartBubble(bar, 0, ScriptCalls.bool(arg(args, 0)), ScriptCalls.number(arg(args, 1)),
                    ScriptCalls.any(arg(args, 2)), ScriptCalls.color(args.length > 3 ? args[3] : "Color.RED"),
                    args.length <= 4 || ScriptCalls.bool(args[4]));
                break;
            }
            case "addorder": {
                ITimeMachine tm = getTimeMachine();
                double next = tm == null ? Double.NaN : tm.provide(FundamentalType.OPEN).take(bar + 1);
                if (Double.isNaN(next) && tm != null)
                    next = tm.provide(FundamentalType.CLOSE).take(bar);
                orders.addOrder(site, bar, args, argNames, next);
                break;
            }
            case "alert": {
                Object[] alert = (Object[]) sites.computeIfAbsent(site, k -> {
                    LocalAlert local = new LocalAlert();
                    local.setEnabled(true);
                    local.setSendMessage(true);
                    local.setMessage(ScriptCalls.text(arg(args, 1)));
                    local.setType(args.length > 2 ? ScriptCalls.integer(args[2]) : AlertType.ONCE.getId());
                    local.setSound(args.length > 3 ? ScriptCalls.text(args[3]) : "Sound.NoSound");
                    local.setPlaySound(!local.getSound().endsWith("NoSound"));
                    alertsConfiguration.rememberAlert(local);
                    return new Object[]{new LocalAlertController(local), new PlotValues(), local};
                });
                PlotValues condition = (PlotValues) alert[1];
                condition.set(bar, ScriptCalls.number(arg(args, 0)));
                LocalAlert local = (LocalAlert) alert[2];
                if (bar == calculatedSize - 1 && ((LocalAlertController) alert[0]).alert(bar, 0, condition,
                    ScriptCalls.any(arg(args, 1)), local.getType(), local.getSound())) {
                    if (local.isSendMessage())
                        ScriptCalls.invoke(gui, "sendMessage", -1, new Object[]{local.getMessage(), takeScriptName()});
                    if (local.isPlaySound())
                        ScriptCalls.invoke(gui, "playSound", -1, new Object[]{local.getSound()});
                }
                break;
            }
            case "addcloud": {
                PlotValues[] cloud = (PlotValues[]) sites.computeIfAbsent(site, k -> {
                    PlotValues[] c = {new PlotValues(), new PlotValues()};
                    gui.addCloud(c[0], c[1], ScriptCalls.color(args.length > 2 ? args[2] : "Color.YELLOW"),
                        ScriptCalls.color(args.length > 3 ? args[3] : "Color.RED"),
                        args.length > 4 && ScriptCalls.bool(args[4]));
                    return c;
                });
                cloud[0].set(bar, ScriptCalls.number(arg(args, 0)));
                cloud[1].set(bar, ScriptCalls.number(arg(args, 1)));
                break;
            }
            default:
                if (!ScriptCalls.invoke(gui, GUI_METHODS.getOrDefault(m, m), bar, args, calculator.coreApi()))
                    ScriptCalls.invoke(this, INTERNAL_METHODS.getOrDefault(m, m), bar, args);
                break;
        }
    }

    /** A colour of the GUI's palette (<code>GlobalColor</code>) or of a plot's (<code>x.Color</code>); else the value. */
    private Object paletteColor(Object value) {
        if (!(value instanceof String))
            return value;
        String s = (String) value;
        if (s.startsWith("global:"))
            return gui.getPaletteColor(s.substring("global:".length()));
        if (s.startsWith("plotcolor:")) {
            String[] parts = s.split(":", 3);
            for (BasePlot plot : plots) {
                if (plot.getName().equalsIgnoreCase(parts[1]))
                    return plot.getPaletteColor(parts[2]);
            }
        }
        return value;
    }

    private static Object arg(Object[] args, int i) {
        if (i >= args.length)
            throw new ThinkScriptArgumentException("Missing argument " + (i + 1));
        return args[i];
    }

    @Override
    public void reinitData() {
        for (PlotValues values : plotValues)
            values.clear();
        sites.clear();
        orders.reset();
        valueLabels.reset(0);
        backgroundColor = null;
        gui.onReinitData();
        if (recalculationListener != null)
            recalculationListener.onReinitData();
        lastCalculatedIndex = -1;
        runtimeError = null;
        // an interrupted calculation (of the chart's previous symbol) starts anew
        interrupted = false;
        // the style calls of the plots (colour, painting strategy) hold before any bar is calculated
        evaluator.calculate(new ScriptEvaluator.Bars() {
            @Override
            public int size() {
                return 0;
            }

            @Override
            public double get(FundamentalType type, int index) {
                return Double.NaN;
            }
        }, 0, 0, output);
    }

    @Override
    public void onClose() {
        if (recalculationListener != null)
            recalculationListener.onScriptClose();
        if (subscription != null) {
            repository().unsubscribe(subscription, timeMachineListener);
            subscription = null;
            timeMachine = null;
        }
        for (TimeMachineSubscription other : otherSubscriptions)
            repository().unsubscribe(other, otherTimeMachineListener);
        otherSubscriptions.clear();
        otherTimeMachines.clear();
    }

    @Override
    public ThinkScriptArgumentException getRuntimeError() {
        return runtimeError;
    }

    @Override
    public void handleRuntimeError(int from, ThinkScriptArgumentException e) {
        log.warn("Script " + takeScriptName() + " failed from bar " + from + ": " + e.getMessage());
        runtimeError = e;
        if (recalculationListener != null)
            recalculationListener.onError(e.getMessage());
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }
}
