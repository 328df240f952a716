/*
 * Resolves values while stored charts in older layouts are decoded through java.beans Expression
 * objects. Each public ValueResolver receives an expression before it is evaluated and does one of
 * two things. It may return a substitute: the target itself when a setter is to be skipped, null,
 * a replacement constant or a new object. Otherwise it rewrites the expression's arguments in
 * place and lets the private getValue evaluate it. The three resolvers share the static tables of
 * class names, average-type input renames and enum renames, and the private migrate helpers, which
 * mostly rename or remove keys in an inputs Map passed as the first argument. Matching is by fully
 * qualified class-name strings and by bean property or method names, and anything unmatched is
 * evaluated unchanged.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.MExpression;
import com.fenvetro.evolution.utils.configencoder.ValueResolver;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.functions.AverageType;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.strategies.IOrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderPosEffectMode;
import com.fenvetro.toschart.control.subgraph.SubgraphLayoutInfo;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ChartType;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.drawings.Curve;
import com.fenvetro.toschart.drawings.FibonacciRetracements;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.persistence.deprecated.OldChart;
import com.fenvetro.toschart.model.persistence.deprecated.OldStrategies;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;

import java.beans.Expression;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The {@code Resolver} resolves potential problems in Beans
 * migration from the old chart to the new chart.
 * The problems might arise from type difference between old chartings and new chartings types.
 */
@NonNls
public class MigrationValueResolver {
    /**
     * Study class names and their property names, compared against target.getClass().getName() and
     * the expression's property rather than against class literals.
     */
    private static final String SYMBOL_CLASS = "com.fenvetro.toschart.elstudies.SymbolStudy";
    private static final String SYMBOL_RELATION_CLASS = "com.fenvetro.toschart.elstudies.SymbolRelationStudy";
    private static final String DOJI_CLASS = "com.fenvetro.toschart.elstudies.DojiStudy";
    private static final String PRICE_PROPERTY = "price";
    private static final String PERCENT_PROPERTY = "percent";
    private static final String BODY_FACTOR_PROPERTY = "bodyFactor";

    /**
     * CHART_TYPE is a StyleSettings property that the V1 resolver drops, and the four class names
     * below identify static or constructor targets given as Class objects.
     */
    private static final String CHART_TYPE = "chartType";
    private static final String CHART_RANGE = "com.fenvetro.tos.chartdata.ChartRange";
    private static final String CHART_AGG_PERIOD_CLASS = "com.fenvetro.tos.chartdata.ChartAggregationPeriod";
    private static final String TIME_FRAME_AGGREGATION_SETTINGS_CLASS = "com.fenvetro.toschart.model.TimeFrameAggregationSettings";
    private static final String SUBGRAPH_CLASS = "com.fenvetro.toschart.control.subgraph.SubGraph";
    public static final String OLD_STRATEGIES_CLASS = "com.fenvetro.toschart.model.Strategies";
    private static final String VOLUME = "volume";
    private static final String COLOR = "color";
    /**
     * Old ChartRange constant name that the V1 resolver maps to ChartRange.DAY3.
     */
    private static final String MONKEY_DEFAULT = "MONKEY_DEFAULT";

    /**
     * HistoricalVolatility inputs: the long length is discarded and the short length is carried
     * over under the plain length key.
     */
    private static final String HISTORICAL_VOLATILITY_CLASS = "com.fenvetro.toschart.elstudies.HistoricalVolatilityStudy";
    private static final String HISTORICAL_VOLAILITY_LONG_LENGTH = "longLength";
    private static final String HISTORICAL_VOLATILITY_SHORT_LENGTH = "shortLength";
    private static final String HISTORICAL_VOLATILITY_LENGTH = "length";
    /**
     * Old and new input keys for the range indicator's smoothing length, renamed by
     * migrateRangeIndicator.
     */
    private static final String RANGE_INDICATOR_CLASS = "com.fenvetro.toschart.elstudies.RangeIndicatorStudy";
    private static final String RANGE_INDICATOR_OLD_INPUT = "smootingLength";
    private static final String RANGE_INDICATOR_NEW_INPUT = "smoothingLength";

    /**
     * Volume oscillator input keys whose case or underscore differs between the old and new names.
     */
    private static final String VOLUME_OSC_CLASS = "com.fenvetro.toschart.elstudies.VolumeOscStudy";
    private static final String VOLUME_OSC_FAST_LENGTH_OLD = "FastLength";
    private static final String VOLUME_OSC_FAST_LENGTH_NEW = "fastLength";
    private static final String VOLUME_OSC_SLOW_LENGTH_OLD = "slow_Length";
    private static final String VOLUME_OSC_SLOW_LENGTH_NEW = "slowLength";

    /**
     * Both the current and the old sequence counter class names get the same two key renames.
     */
    private static final String SEQUENCE_COUNTER_CLASS = "com.fenvetro.toschart.elstudies.SequenceCounterStudy";
    private static final String SEQUENCE_COUNTER_CLASS_OLD = "com.fenvetro.toschart.elstudies.SequentialStudy";
    private static final String SEQUENCE_COUNTER_COUNTDOWN_OLD = "countdownPeriod";
    private static final String SEQUENCE_COUNTER_COUNTDOWN_NEW = "arrayPeriod";
    private static final String SEQUENCE_COUNTER_FORMATION_OLD = "setupPeriod";
    private static final String SEQUENCE_COUNTER_FORMATION_NEW = "formationPeriod";
    /**
     * Arrow-size inputs removed from both FW_MOBO study classes.
     */
    private static final String FW_MOBO_ADVANCED_CLASS = "com.fenvetro.toschart.elstudies.FW_MOBO_AdvancedStudy";
    private static final String FW_MOBO_CLASS = "com.fenvetro.toschart.elstudies.FW_MOBOStudy";
    private static final String FW_MOBO_ADVANCED_PATTERN_BREAK = "patternBreakArrowSize";
    private static final String FW_MOBO_ADVANCED_FISHER_BREAK = "fisherBreakArrowSize";

    /**
     * A Plot property named hidden is translated into setHiddenLast(true).
     */
    private static final String PLOT_CLASS = "com.fenvetro.toschart.core.Plot";
    private static final String PLOT_HIDDEN_LAST_OLD = "hidden";

    /**
     * ArrowColor and TickColor are property names derived from setter names, so they start with an
     * upper-case letter; the style names are PriceLevel and FibonacciRetracements bean properties.
     */
    private static final String ARROW_COLOR = "ArrowColor";
    private static final String TICK_COLOR = "TickColor";
    private static final String NAME_STYLE_ONLY = "nameStyleOnly";
    private static final String PRICE_STYLE = "priceStyle";
    private static final String STYLE = "style";

    private static final String RSI_STUDY_NEW_NAME = "com.fenvetro.toschart.elstudies.RSIStudy";

    /**
     * Compared with the expression's method name to detect a whole inputs map being set on a
     * charting script.
     */
    private static final String SET_INPUTS_MAP_METHOD_NAME = "setInputsMap";

    /**
     * Bean properties of a charting script that are never matched against script inputs, even if
     * an input with a similar name exists; isSystemProperty checks the raw property against this
     * set.
     */
    private static final Set<String> SYSTEM_GETTERS = new HashSet<>();

    static {
        SYSTEM_GETTERS.add("alerts");
        SYSTEM_GETTERS.add("palette");
        SYSTEM_GETTERS.add("subgraph");
        SYSTEM_GETTERS.add("inputsMap");
        SYSTEM_GETTERS.add("orderConfigurations");
    }

    /**
     * Maps a study or strategy class name to pairs of inputs-map keys. The value under the old key
     * is an average-type name that is normalised and stored under the new key. Only classes
     * present as keys are passed to migrateMAInputs, so its lookup never returns null.
     */
    private static final Map<String, List<MAMigrationDescriptor>> MA_MIGRATED_STUDY_CLASSES = new HashMap<>();

    static {
        // Prefixes joined with simple class names; most entries are studies, while a few use the
        // strategies package.
        String studyPackageName = "com.fenvetro.toschart.elstudies.";
        String strategyPackageName = "com.fenvetro.toschart.strategies.";

        // Two descriptors whose old and new names are equal still rewrite the value: the key is
        // removed and put back with the normalised average-type name.
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "MovingAvgCrossoverStudy",
                Arrays.asList(
                        new MAMigrationDescriptor("averageType1", "averageType1"),
                        new MAMigrationDescriptor("averageType2", "averageType2")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "PriceAverageCrossoverStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("averageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "ErgodicOscStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("averageType", "averageType")
                )
        );
        // Here the key only changes case, from AverageType to averageType.
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "KeltnerChannelsStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "MACDHistogramCrossoverStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "MACDHistogramStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "MACDStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "MACDTwoLinesStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                strategyPackageName + "MACDStratStidy",
                Collections.singletonList(
                        new MAMigrationDescriptor("averageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "MovAvgTwoLinesStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "TrueStrengthIndexStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("averageType", "averageType")
                )
        );
        // The stochastic studies keep their smoothing choice under smoothingType and move it to
        // averageType.
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "StochasticFastStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("smoothingType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "StochasticSlowStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("smoothingType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "StochasticFullStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("smoothingType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                strategyPackageName + "StochasticStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("smoothingType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "BollingerBandwidthStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "BollingerPercentBStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("AverageType", "averageType")
                )
        );
        // The rsiChoice key becomes rsiAverageType for the RSI-based strategy and the long-haul
        // classes below.
        MA_MIGRATED_STUDY_CLASSES.put(
                strategyPackageName + "RSIStratStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("rsiChoice", "rsiAverageType")
                )
        );
        // StochRSI carries two independent average-type inputs, and each is migrated separately.
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "StochRSIStudy",
                Arrays.asList(
                        new MAMigrationDescriptor("RSI_choice", "RSI_average_type"),
                        new MAMigrationDescriptor("smoothingType", "averageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                studyPackageName + "LongHaulFilterStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("rsiChoice", "rsiAverageType")
                )
        );
        MA_MIGRATED_STUDY_CLASSES.put(
                strategyPackageName + "LongHaulStudy",
                Collections.singletonList(
                        new MAMigrationDescriptor("rsiChoice", "rsiAverageType")
                )
        );
    }

    /**
     * Public property names that migrateTextNote recognises on TextNote targets.
     */
    public static final String ARROW_LOCATION = "arrowLocation";
    public static final String ARROW = "arrow";

    /**
     * Enum renamers tried in list order for Class targets; the first non-null replacement wins.
     */
    private static final List<EnumResolver> ENUM_RESOLVERS = new LinkedList<>();

    static {
        // Maps old MessageType constant names to current constants. getNewEnumConst only answers
        // when the expression's target is the MessageType class itself, as for a valueOf call on
        // it.
        EnumResolver enumMessageTypeResolver = new EnumResolver(BuiltinExplanationMessage.MessageType.class.getName());
        enumMessageTypeResolver.addNewOld("EF_HIDDEN_FOR_WEEK_OR_MONTH", BuiltinExplanationMessage.MessageType.PERIOD_MARK_HIDDEN_FOR_WEEK_OR_MONTH);
        enumMessageTypeResolver.addNewOld("STUDIES_HIDDEN_FOR_CHART_MODE", BuiltinExplanationMessage.MessageType.STUDIES_HIDDEN_FOR_MONKEY_BARS);
        enumMessageTypeResolver.addNewOld("STUDIES_HIDDEN_FOR_CHART_MODE", BuiltinExplanationMessage.MessageType.STUDIES_HIDDEN_FOR_SEASONALITY);
        enumMessageTypeResolver.addNewOld("DRAWINGS_HIDDEN_FOR_CHART_MODE", BuiltinExplanationMessage.MessageType.DRAWINGS_HIDDEN_FOR_MONKEY_BARS);
        enumMessageTypeResolver.addNewOld("DRAWINGS_HIDDEN_FOR_CHART_MODE", BuiltinExplanationMessage.MessageType.DRAWINGS_HIDDEN_FOR_SEASONALITY);
        enumMessageTypeResolver.addNewOld("PRODUCT_CURVE_HIDE_DELTA", BuiltinExplanationMessage.MessageType.PDC_HIDE_DELTA_ON_FIXED_X_AXIS);
        enumMessageTypeResolver.addNewOld("PRODUCT_CURVE_HIDE_DELTA", BuiltinExplanationMessage.MessageType.PDC_HIDE_DELTA_ON_MULTI_INSTRUMENTS);
        enumMessageTypeResolver.addNewOld("VOLUME_ZERO", BuiltinExplanationMessage.MessageType.PROFILES_VOLUME_UNAVAILABLE);
        enumMessageTypeResolver.addNewOld("VOLUME_ZERO", BuiltinExplanationMessage.MessageType.PROFILES_VOLUME_UNAVAILABLE);
        enumMessageTypeResolver.addNewOld("NOT_ENOUGH_DATA_FOR_STUDY", BuiltinExplanationMessage.MessageType.NOT_ENOUGH_DATA_FOR_WHOLE_STUDY);
        enumMessageTypeResolver.addNewOld("NOT_ENOUGH_PLACE_FOR_EF", BuiltinExplanationMessage.MessageType.NOT_ENOUGH_PLACE_FOR_PERIOD_MARK);
        enumMessageTypeResolver.addNewOld("CHART_TYPE_CHAGED_BY_RENKO", BuiltinExplanationMessage.MessageType.CHART_TYPE_CHANGED_BY_RENKO);
        enumMessageTypeResolver.addNewOld("CHART_TYPE_CHAGED_BY_STUDY", BuiltinExplanationMessage.MessageType.CHART_TYPE_CHANGED_BY_STUDY);
        // The registered resolver is shared by the V2/3 and V1 resolvers.
        ENUM_RESOLVERS.add(enumMessageTypeResolver);
    }

    /**
     * Handles Class targets first: the SubGraph class is returned as is, and enum names are
     * renamed. For instance targets it renames keys in the inputs map of the moving-average and
     * RSI study classes. Plot targets get the hidden flag translated, and everything else is then
     * evaluated normally.
     */
    public static final ValueResolver RESOLVER_V2_AND_3 = new ValueResolver() {
        @Override
        public Object getValue(Expression exp) throws Exception {
            // A null expression resolves to null without evaluation.
            if (exp == null)
                return null;

            Object target = exp.getTarget();
            Object[] arguments = exp.getArguments();
            // The expression must be an MExpression, otherwise this cast throws
            // ClassCastException; the property it carries drives the Plot case.
            MExpression mexp = (MExpression) exp;
            Object p = mexp.getProperty();

            if (target != null) {
                Class<?> targetClass = target.getClass();

                // A Class target means a static call or constructor on that class, such as an enum
                // valueOf.
                if (targetClass == Class.class && target.toString() != null) {
                    // For the SubGraph class the expression is not evaluated; the Class object
                    // itself is returned as the result.
                    if (((Class) target).getName().equals(SUBGRAPH_CLASS)) {
                        return target;
                    }
                    // Only calls with at least one argument can carry an old constant name; with
                    // no match the call falls through to normal evaluation.
                    if (arguments.length != 0) {
                        for (EnumResolver enumResolver : ENUM_RESOLVERS) {
                            Object newEnumValue = enumResolver.getNewEnumConst(target, arguments[0]);
                            if (newEnumValue != null) {
                                return newEnumValue;
                            }
                        }
                    }
                } else if (MA_MIGRATED_STUDY_CLASSES.keySet().contains(targetClass.getName())) {
                    migrateMAInputs(targetClass.getName(), arguments);
                } else if (RSI_STUDY_NEW_NAME.equals(targetClass.getName())) {
                    migrateRsiEmaInputs(arguments);
                }

                // Independent of the chain above: a Plot target still has its hidden flag
                // translated, and the expression is then evaluated as usual.
                if (targetClass.getName().equals(PLOT_CLASS)) {
                    migratePlotParameters((Plot) target, p);
                }
            }

            // Every case that returns no substitute ends here, evaluating the possibly rewritten
            // expression.
            return MigrationValueResolver.getValue(exp);
        }
    };

    /**
     * Only renames inputs-map keys for the moving-average and RSI study classes; Class targets,
     * drawings and script inputs pass straight to evaluation.
     */
    public static final ValueResolver RESOLVER_V4 = new ValueResolver() {
        @Override
        public Object getValue(Expression exp) throws Exception {
            if (exp == null)
                return null;

            Object target = exp.getTarget();
            Object[] arguments = exp.getArguments();
            MExpression mexp = (MExpression) exp;
            Object p = mexp.getProperty();

            if (target != null) {
                Class<?> targetClass = target.getClass();

                if (MA_MIGRATED_STUDY_CLASSES.keySet().contains(targetClass.getName())) {
                    migrateMAInputs(targetClass.getName(), arguments);
                } else if (RSI_STUDY_NEW_NAME.equals(targetClass.getName())) {
                    migrateRsiEmaInputs(arguments);
                }
            }

            return MigrationValueResolver.getValue(exp);
        }
    };

    /**
     * The most extensive resolver. Calls with arguments are treated as setters or static calls:
     * some are skipped by returning target or null, some are redirected to other setters, and some
     * are replaced by a computed value. Calls without arguments are treated as getters that may be
     * served from a script's inputs or order configurations. Anything unmatched falls to normal
     * evaluation.
     */
    public static final ValueResolver RESOLVER_V1 = new ValueResolver() {
        @Override
        public Object getValue(Expression exp) throws Exception {
            // A null expression yields null before any cast.
            if (exp == null)
                return null;

            Object target = exp.getTarget();
            Object[] arguments = exp.getArguments();
            // Unlike the V2/3 resolver, the SubGraph shortcut is the only Class check made before
            // the argument split.
            MExpression mexp = (MExpression) exp;
            Object p = mexp.getProperty();
            if (target != null) {
                Class<?> targetClass = target.getClass();

                // Old naming for subgraph class
                if (targetClass == Class.class && target.toString() != null) {
                    if (((Class) target).getName().equals(SUBGRAPH_CLASS)) {
                        return target;
                    }
                }

                // Calls with arguments are handled by the setter branch; a call without arguments
                // goes to the getter branch at the end.
                if (arguments.length > 0) {
                    // The method name selects the skipped setters that follow. Skipped are the
                    // listed OldChart setters, and setSubgraph on any class whose name merely
                    // contains Study or Indicator or that extends OldStrategies. All of them
                    // return target without invoking the method.
                    String methodName = exp.getMethodName();

                    // chart
                    if (OldChart.class.getName().equals(targetClass.getName())) {
                        // OldChart setters that are skipped
                        if ("setCategoryString".equals(methodName) ||
                                "setSearchString".equals(methodName) ||
                                "setSearchStrategyString".equals(methodName) ||
                                "setSubgraphs".equals(methodName) ||
                                "setHeight".equals(methodName) ||
                                "setWidth".equals(methodName) ||
                                "setXcoord".equals(methodName))
                            return target;
                    }

                    // ScriptingTool/Study methods
                    if ((targetClass.getName().contains("Study") ||
                            targetClass.getName().contains("Indicator") ||
                            OldStrategies.class.isAssignableFrom(targetClass)) &&
                            "setSubgraph".equals(methodName))
                        return target;

                    // CommonStyleSetings
                    if (targetClass == CommonStyleSettings.class) {
                        // The bubble-hiding setter on CommonStyleSettings is not invoked.
                        if ("setForceHideBubles".equals(methodName)) {
                            return target;
                        }

                        // A null chart type skips this block and falls through to the later checks
                        // and normal evaluation.
                        if ("setChartType".equals(methodName) && arguments[0] != null) {
                            CommonStyleSettings commonStyleSettings = (CommonStyleSettings) target;
                            // The painting type of the old ChartType decides the chart mode, and
                            // arguments[0] must be a ChartType.
                            ChartPaintingType chartPaintingType = ((ChartType) arguments[0]).getChartPaintingType();
                            // Both monkey profile types only select a mode name, and their
                            // painting type is not stored.
                            switch (chartPaintingType) {
                                case MONKEY_PROFILE:
                                    commonStyleSettings.setChartModeName(ChartModeName.MONKEY_BARS);
                                    break;
                                case EXPANDED_MONKEY_PROFILE:
                                    commonStyleSettings.setChartModeName(ChartModeName.MONKEY_BARS_EXPANDED);
                                    break;
                                default:
                                    // Every other painting type keeps the regular mode, and its
                                    // painting type is copied into the chart mode.
                                    commonStyleSettings.setChartModeName(ChartModeName.REGULAR);
                                    commonStyleSettings.getChartMode().setChartPaintingType(chartPaintingType);
                                    break;
                            }
                            // The old setChartType itself is never invoked.
                            return target;
                        }
                    }

                    // ColorStyleSettings
                    if (targetClass == ColorStyleSettings.class && "setAreaTypeColor".equals(methodName)) {
                        ColorStyleSettings colorStyleSettings = (ColorStyleSettings) target;
                        // The old area-type colour setter is redirected to the area-type palette
                        // of the same settings object.
                        colorStyleSettings.getAreaTypePalette().setAreaTypeColor((CustomColor) arguments[0]);
                        return target;
                    }

                    // Curve class
                    if (Curve.class.isAssignableFrom(targetClass) && "setColor".equals(methodName) && arguments[0] == null) {
                        // Only a null colour is replaced; a non-null colour on a Curve goes
                        // through normal evaluation.
                        Curve curve = (Curve) target;
                        curve.setColor(CustomColor.DRAWING_COLOR);
                        // Returns null rather than target, with the default drawing colour already
                        // applied directly.
                        return null;
                    }

                    // A null style on a PriceLevel becomes DO_NOT_SHOW for either the
                    // nameStyleOnly or the priceStyle property; any other null property continues
                    // down.
                    if (targetClass == PriceLevel.class) {
                        if (arguments[0] == null) {
                            PriceLevel priceLevel = (PriceLevel) target;
                            if (NAME_STYLE_ONLY.equals(p)) {
                                priceLevel.setNameStyleOnly(PriceLevel.NameStyle.DO_NOT_SHOW);
                                return null;
                            }
                            if (PRICE_STYLE.equals(p)) {
                                priceLevel.setPriceStyle(PriceLevel.NameStyle.DO_NOT_SHOW);
                                return null;
                            }
                        }
                    }

                    // FibonacciRetracements
                    if (targetClass == FibonacciRetracements.class) {
                        // A null style on a Fibonacci retracement gets different defaults:
                        // AT_RIGHT_EDGE for priceStyle and AT_LEFT_EDGE for style.
                        if (arguments[0] == null) {
                            FibonacciRetracements fr = (FibonacciRetracements) target;
                            if (PRICE_STYLE.equals(p)) {
                                fr.setPriceStyle(PriceLevel.NameStyle.AT_RIGHT_EDGE);
                                return null;
                            }
                            if (STYLE.equals(p)) {
                                fr.setStyle(PriceLevel.NameStyle.AT_LEFT_EDGE);
                                return null;
                            }
                        }
                    }

                    if (targetClass == TextNote.class) {
                        // migrateTextNote returns true only for the arrowLocation and arrow
                        // properties, which it has already applied.
                        if (migrateTextNote((TextNote) target, arguments, p)) {
                            return null;
                        }
                    }

                    // others
                    InputsMetaInfoModel info = null;
                    // cs and info are set only for charting scripts other than OldStrategies and
                    // are used by the input handling near the end of the setter branch.
                    ChartingScript cs = null;

                    if (target instanceof ChartingScript && targetClass != OldStrategies.class) {
                        cs = (ChartingScript) target;
                        // The script essence is compiled on each such call to obtain its input
                        // metadata.
                        info = ScriptHelper.compileEssence(cs.getEssence()).getMetaInfo();
                    }

                    // Most cases below read only the first argument; arguments.length is at least
                    // one here.
                    Object argument = arguments[0];

                    // Static calls and constructors on particular classes are rebuilt or renamed
                    // here.
                    if (targetClass == Class.class && target.toString() != null) {
                        if (((Class) target).getName().equals(CHART_AGG_PERIOD_CLASS)) {
                            if ("valueOf".equals(methodName)) {
                                // valueOf on ChartAggregationPeriod is looked up by code instead
                                // of by constant name, so the argument must be a String.
                                return ChartAggregationPeriod.findByCode((String) argument);
                            }
                        } else if (((Class) target).getName().equals(TIME_FRAME_AGGREGATION_SETTINGS_CLASS)) {
                            if ("new".equals(methodName)) {
                                // The first constructor argument is ignored; the range and period
                                // at indexes 1 and 2 create the aggregation settings.
                                return TimeFrameAggregationSettings.createTickOrTimeAggregation(
                                        (ChartRange) arguments[1],
                                        (ChartAggregationPeriod) arguments[2]);
                            }
                        } else if (target.equals(SubgraphLayoutInfo.class) && "new".equals(exp.getMethodName()) && arguments.length == 4) {
                            // The four-argument SubgraphLayoutInfo constructor keeps only its
                            // first two arguments, an Integer and a Boolean.
                            return new SubgraphLayoutInfo(
                                    (Integer) arguments[0],
                                    (Boolean) arguments[1]);
                        }
                        // Runs for any Class target not handled above. An EnumResolver answers
                        // only for its own enum class, and only then is argument dereferenced.
                        for (EnumResolver enumResolver : ENUM_RESOLVERS) {
                            Object newEnumValue = enumResolver.getNewEnumConst(target, argument);
                            if (newEnumValue != null) {
                                return newEnumValue;
                            }
                        }
                        if (((Class) target).getName().equals(CHART_RANGE)) {
                            // Checked after the enum resolvers, so a ChartRange valueOf with this
                            // name yields DAY3 instead of failing.
                            if (MONKEY_DEFAULT.equals(argument)) {
                                return ChartRange.DAY3;
                            }
                        }
                    }

                    // StyleSettings
                    if (targetClass.equals(StyleSettings.class)) {
                        // The StyleSettings chartType property is dropped by returning target.
                        if (p != null && p.equals(CHART_TYPE)) {
                            return target;
                        }
                    } else if (targetClass.getName().equals(SYMBOL_RELATION_CLASS)) {
                        // An old price given as a named data holder becomes a FundamentalType
                        // input; the target is returned and the setter is not invoked.
                        if (p instanceof String && argument instanceof INamedDataHolder && p.equals(PRICE_PROPERTY)) {
                            return migrateSymbolRelationPrice((ChartingScript) target, (INamedDataHolder) argument);
                        }
                    } else if (targetClass.getName().equals(DOJI_CLASS)) {
                        // The old integer percent is converted to the bodyFactor input, and the
                        // converted double is returned as the value.
                        if (p instanceof String && argument instanceof Integer && p.equals(PERCENT_PROPERTY)) {
                            return migrateDojiPercent((ChartingScript) target, (Integer) argument);
                        }
                    } else if (targetClass.equals(VolumeName.class) && COLOR.equals(p)) {
                        // The colour property of VolumeName and the volume setter of SymbolStudy
                        // are both dropped.
                        return target;
                    } else if (targetClass.getName().equals(SYMBOL_CLASS) && VOLUME.equals(p)) {
                        return target;
                    } else if (targetClass.getName().equals(HISTORICAL_VOLATILITY_CLASS)) {
                        // The helpers in this chain only rename or remove keys in an inputs Map
                        // given as arguments[0]. Evaluation then proceeds with the changed map.
                        migrateHistoricalVolatility(arguments);
                    } else if (targetClass.getName().equals(RANGE_INDICATOR_CLASS)) {
                        migrateRangeIndicator(arguments);
                    } else if (targetClass.getName().equals(VOLUME_OSC_CLASS)) {
                        migrateVolumeOsc(arguments);
                    } else if (targetClass.getName().equals(SEQUENCE_COUNTER_CLASS) || targetClass.getName().equals(SEQUENCE_COUNTER_CLASS_OLD)) {
                        migrateSequenceCounter(arguments);
                    } else if (targetClass.getName().equals(FW_MOBO_ADVANCED_CLASS) || targetClass.getName().equals(FW_MOBO_CLASS)) {
                        migrateFwMoboAdvanced(arguments);
                    } else if (targetClass.getName().equals(PLOT_CLASS)) {
                        // The Plot case is tested here within the chain rather than separately as
                        // in the V2/3 resolver.
                        migratePlotParameters((Plot) target, p);
                    } else if (MA_MIGRATED_STUDY_CLASSES.keySet().contains(targetClass.getName())) {
                        migrateMAInputs(targetClass.getName(), arguments);
                    } else if (RSI_STUDY_NEW_NAME.equals(targetClass.getName())) {
                        migrateRsiEmaInputs(arguments);
                    }

                    // Setter calls on charting scripts can be served by script inputs or order
                    // configurations instead of a bean setter.
                    if (cs != null) {
                        // The property is the method name without its set prefix; for example,
                        // setArrowColor gives ArrowColor.
                        String property = getPropertyName(p, mexp);

                        String inputName;

                        // isSystemProperty tests the raw bean property, so for example inputsMap
                        // is never matched to an input and reaches the setInputsMap case below.
                        if (!isSystemProperty(p) && info != null && (inputName = info.findSameBeanName(property, true)) != null) {
                            // For an input of PRICE type, a named data holder is replaced by the
                            // FundamentalType of the same name before assignment.
                            if (info.getType(inputName) == InputType.PRICE && argument instanceof INamedDataHolder) {
                                String typeName = ((INamedDataHolder) argument).getName();
                                argument = FundamentalType.getFundamentalTypeByName(typeName);
                            }

                            // The value is assigned to the script input, and returning target
                            // keeps the bean setter from running.
                            cs.assignInputValue(inputName, argument);
                            return target;
                        } else if (ARROW_COLOR.equals(property)) {
                            // One old colour is applied to every order configuration; with none
                            // configured, nothing changes.
                            IOrderConfiguration[] orderConfigurations = cs.getOrderConfigurations();
                            for (IOrderConfiguration configuration : orderConfigurations) {
                                configuration.setArrowColor((CustomColor) arguments[0]);
                            }
                            return target;

                        } else if (TICK_COLOR.equals(property)) {
                            IOrderConfiguration[] orderConfigurations = cs.getOrderConfigurations();
                            for (IOrderConfiguration configuration : orderConfigurations) {
                                configuration.setTickColor((CustomColor) arguments[0]);
                            }
                            return target;

                        } else if ("StrategyExecutionMode".equals(property)) {
                            IOrderConfiguration[] orderConfigurations = cs.getOrderConfigurations();
                            // The argument is cast to String and lowercased, so it must be a
                            // non-null String, and matching ignores case.
                            String value = ((String) arguments[0]).toLowerCase();
                            for (IOrderConfiguration configuration : orderConfigurations) {
                                // Off disables each configuration but leaves its position effect
                                // unchanged.
                                if ("off".equals(value)) {
                                    configuration.setEnabled(false);

                                } else if ("exit only".equals(value)) {
                                    // Exit only restricts each configuration to closing orders.
                                    configuration.setMode(OrderPosEffectMode.TO_CLOSE);

                                } else if ("on".equals(value)) {
                                    // On restores the position effect that OrderConfiguration
                                    // detects as default for each configuration's strategy type.
                                    StrategyType type = configuration.getType();
                                    OrderPosEffectMode mode = OrderConfiguration.detectDefaultPosEffect(type);
                                    configuration.setMode(mode);
                                }
                            }
                            // Any other mode text leaves the configurations untouched but still
                            // skips the setter.
                            return target;
                        } else if (SET_INPUTS_MAP_METHOD_NAME.equals(methodName) && argument != null) {
                            // The argument is assumed to be a Map keyed by input name.
                            Map<String, Object> values = (Map<String, Object>) argument;
                            Map<String, Object> newValues = new HashMap<>(values.size());
                            for (Map.Entry<String, Object> entry : values.entrySet()) {
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                // Named data holders are replaced by the FundamentalType looked up
                                // by name, and all other values, including null, are copied
                                // unchanged; the setter is then called directly on a new map.
                                if (value != null && value instanceof INamedDataHolder) {
                                    String typeName = ((INamedDataHolder) value).getName();
                                    FundamentalType type = FundamentalType.getFundamentalTypeByName(typeName);
                                    newValues.put(key, type);
                                } else {
                                    newValues.put(key, value);
                                }
                            }
                            cs.setInputsMap(newValues);
                            return target;
                        }
                    }

                } else {
                    // no arguments: getter call
                    if (targetClass.getName().equals(SYMBOL_CLASS) && VOLUME.equals(p)) {
                        // A getter for volume on SymbolStudy returns a placeholder plot named for
                        // volume instead of reading the bean.
                        return migrateSymbolVolume();
                    }
                    else if (target instanceof ChartingScript && p != null && p instanceof String) {
                        // In the getter branch the property comes directly from the expression,
                        // and it is compared ignoring case.
                        String property = (String) p;
                        ChartingScript cs = (ChartingScript) target;
                        if (ARROW_COLOR.equalsIgnoreCase(property)) {
                            IOrderConfiguration[] orderConfigurations = cs.getOrderConfigurations();
                            // The first order configuration supplies the colour, and with none
                            // configured the result is CustomColor.COLOR_0.
                            if (orderConfigurations.length > 0) {
                                return orderConfigurations[0].getArrowColor();
                            }
                            //TODO: what will be retrieved if there are no config at all?
                            return CustomColor.COLOR_0;
                        } else if (TICK_COLOR.equalsIgnoreCase(property)) {
                            IOrderConfiguration[] orderConfigurations = cs.getOrderConfigurations();
                            if (orderConfigurations.length > 0) {
                                return orderConfigurations[0].getTickColor();
                            }
                            // The same fallback applies to the tick colour when there are no order
                            // configurations.
                            return CustomColor.COLOR_0;
                        } else {
                            ScriptEssence essence = cs.getEssence();
                            // Unlike the setter branch, a missing essence is tolerated here and
                            // simply leaves info null.
                            InputsMetaInfoModel info = essence == null ? null : ScriptHelper.compileEssence(essence).getMetaInfo();

                            String inputName;
                            // A property matching a script input is read from the script;
                            // otherwise the getter is evaluated normally.
                            if (!isSystemProperty(p) && info != null && (inputName = info.findSameBeanName(property, true)) != null)
                                return cs.takeInputValue(inputName);
                        }
                    }
                }
            }

            // Every case that returns no substitute ends here, evaluating the possibly rewritten
            // expression.
            return MigrationValueResolver.getValue(exp);
        }

        // With a non-null expression, the name comes from the method name: setTickColor gives
        // TickColor, and a method name without the set prefix gives null. The raw property p is
        // used only when no expression is given.
        private String getPropertyName(Object p, Expression mexp) {
            if (mexp != null) {
                String name = mexp.getMethodName();
                return name.startsWith("set") ?
                        name.substring("set".length()) :
                        null;
            } else {
                return p instanceof String ? (String) p : null;
            }
        }
    };

    /**
     * Evaluates the expression and lets any exception propagate, with a suppressed exception added
     * that records the target and the arguments.
     */
    private static Object getValue(@NotNull Expression exp) throws Exception {
        Object target;
        try {
            return exp.getValue();
        } catch (Exception e) {
            target = exp.getTarget();
            Object[] arguments = exp.getArguments();
            String arg = "no arguments";
            // Arguments are joined with a trailing space each, so [5, null] reads as "5 null ".
            // Null or empty arguments read as "no arguments".
            if (arguments != null && arguments.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (Object o : arguments)
                    builder.append(o).append(' ');
                arg = builder.toString();
            }
            String message = "target: " + target + "\n"
                    + " args: " + arg;
            // The original exception and its stack are rethrown; the context only travels as a
            // suppressed entry.
            e.addSuppressed(new Exception(message));
            throw e;
        }
    }

    /**
     * Renames the RSI overbought and oversold keys to their mixed-case forms in the inputs map, if
     * the first argument is a Map.
     */
    private static void migrateRsiEmaInputs(Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }
        migrateInput(inputsMap, "over_bought", "over_Bought");
        migrateInput(inputsMap, "over_sold", "over_Sold");
    }

    /**
     * For each descriptor of the class, any value under the old key is removed and its normalised
     * average-type name is stored under the new key.
     */
    private static void migrateMAInputs(String className, Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }

        List<MAMigrationDescriptor> descriptors = MA_MIGRATED_STUDY_CLASSES.get(className);
        for (MAMigrationDescriptor descriptor : descriptors) {
            // The old value must be a String, or this cast throws ClassCastException; a missing
            // key leaves the map as it was.
            String oldName = (String) inputsMap.remove(descriptor.oldInputName);
            if (oldName != null) {
                inputsMap.put(descriptor.newInputName, migrateOldAverageTypeName(oldName));
            }
        }
    }

    /**
     * Resolves an average-type name through AverageType.findByName and returns the constant's
     * canonical name(). An unknown name trips the assert when assertions are enabled, and
     * otherwise falls back to SIMPLE.
     */
    private static String migrateOldAverageTypeName(String oldName) {
        AverageType averageType = AverageType.findByName(oldName);
        assert averageType != null;
        if (averageType != null) {
            return averageType.name();
        }
        return AverageType.SIMPLE.name();
    }

    /**
     * Translates an old arrow setting into the newer pair of showArrow and text alignment. The
     * defaults are a shown arrow and LEFT alignment. It returns true only when the property was
     * one it handled, and the caller then returns null without evaluating the expression.
     */
    private static boolean migrateTextNote(TextNote textNote, Object[] arguments, Object p) {
        boolean showArrow = true;
        TextNote.TextAlignment textAlignment = TextNote.TextAlignment.LEFT;
        // For arrowLocation, the first argument must be a TextNote.ArrowLocation.
        if (ARROW_LOCATION.equals(p)) {
            TextNote.ArrowLocation arrow = (TextNote.ArrowLocation) arguments[0];
            switch (arrow) {
                case DO_NOT_SHOW:
                    showArrow = false;
                    break;
                case AT_RIGHT_EDGE:
                    textAlignment = TextNote.TextAlignment.RIGHT;
                    break;
                case ABOVE:
                    // The text sits on the opposite side of the arrow: ABOVE gives BOTTOM
                    // alignment and BELOW gives TOP. AT_RIGHT_EDGE gives RIGHT.
                    textAlignment = TextNote.TextAlignment.BOTTOM;
                    break;
                case BELOW:
                    textAlignment = TextNote.TextAlignment.TOP;
                    break;
                default:
                    break;
            }
            // Both fields are always written, so for example DO_NOT_SHOW also resets the alignment
            // to LEFT.
            textNote.setShowArrow(showArrow);
            textNote.setTextAlignment(textAlignment);
            return true;
        }
        // For arrow, a PriceLevel.NameStyle is mapped in the same way, with only DO_NOT_SHOW and
        // AT_RIGHT_EDGE changing the defaults.
        if (ARROW.equals(p)) {
            PriceLevel.NameStyle style = (PriceLevel.NameStyle) arguments[0];
            switch (style) {
                case DO_NOT_SHOW:
                    showArrow = false;
                    break;
                case AT_RIGHT_EDGE:
                    textAlignment = TextNote.TextAlignment.RIGHT;
                    break;
                default:
                    break;
            }
            textNote.setShowArrow(showArrow);
            textNote.setTextAlignment(textAlignment);
            return true;
        }
        return false;
    }

    /**
     * True only when p is one of the SYSTEM_GETTERS names; non-String values never match.
     */
    private static boolean isSystemProperty(Object p) {
        return SYSTEM_GETTERS.contains(p);
    }

    /**
     * Holds only static members and the resolvers, so no instance is created.
     */
    private MigrationValueResolver() {
    }

    /**
     * Returns the first argument as a mutable inputs map when it is a Map, and returns null for
     * missing arguments or any other type, so the callers do nothing.
     */
    private static Map<String, Object> getInputsMap(Object... arguments) {
        if (arguments == null || arguments.length < 1) {
            return null;
        }

        Object argument1 = arguments[0];
        if (!(argument1 instanceof Map)) {
            return null;
        }
        return (Map<String, Object>) argument1;
    }

    /**
     * Moves a value from the old key to the new key. For example, {smootingLength=10} becomes
     * {smoothingLength=10}. An absent key or a null value only removes the old key.
     */
    private static void migrateInput(Map<String, Object> inputsMap, String oldInputName, String newInputName) {
        Object oldInputValue = inputsMap.remove(oldInputName);
        if (oldInputValue == null) {
            return;
        }
        inputsMap.put(newInputName, oldInputValue);
    }

    /**
     * Only the property name counts here: hidden sets hiddenLast to true whatever value was
     * stored.
     */
    private static void migratePlotParameters(Plot target, Object param) {
        if (PLOT_HIDDEN_LAST_OLD.equals(param)) {
            target.setHiddenLast(true);
        }
    }

    private static void migrateRangeIndicator(Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }
        migrateInput(inputsMap, RANGE_INDICATOR_OLD_INPUT, RANGE_INDICATOR_NEW_INPUT);
    }

    private static void migrateVolumeOsc(Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }
        migrateInput(inputsMap, VOLUME_OSC_FAST_LENGTH_OLD, VOLUME_OSC_FAST_LENGTH_NEW);
        migrateInput(inputsMap, VOLUME_OSC_SLOW_LENGTH_OLD, VOLUME_OSC_SLOW_LENGTH_NEW);
    }

    /**
     * Drops the long length and moves the short length to length. For example, {longLength=30,
     * shortLength=10} becomes {length=10}.
     */
    private static void migrateHistoricalVolatility(Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }
        inputsMap.remove(HISTORICAL_VOLAILITY_LONG_LENGTH);
        Object prevValue = inputsMap.remove(HISTORICAL_VOLATILITY_SHORT_LENGTH);
        if (prevValue != null) {
            inputsMap.put(HISTORICAL_VOLATILITY_LENGTH, prevValue);
        }
    }

    /**
     * Converts a whole-number percent to a fraction, so 25 becomes 0.25, and stores it as the
     * bodyFactor script input. The caller returns this double as the expression's value.
     */
    private static Object migrateDojiPercent(ChartingScript target, Integer argument) {
        double result = argument / 100.0;
        target.setInputValue(BODY_FACTOR_PROPERTY, ScriptParameterValue.of(result));
        return result;
    }

    /**
     * Looks up the FundamentalType by the holder's name, sets it as the price input and returns
     * the script, so the old setter is not invoked.
     */
    private static Object migrateSymbolRelationPrice(ChartingScript target, INamedDataHolder price) {
        FundamentalType type = FundamentalType.getFundamentalTypeByName(price.getName());
        target.setInputValue(PRICE_PROPERTY, ScriptParameterValue.of(type));
        return target;
    }

    /**
     * Renames the countdown and setup period keys to arrayPeriod and formationPeriod.
     */
    private static void migrateSequenceCounter(Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }
        migrateInput(inputsMap, SEQUENCE_COUNTER_COUNTDOWN_OLD, SEQUENCE_COUNTER_COUNTDOWN_NEW);
        migrateInput(inputsMap, SEQUENCE_COUNTER_FORMATION_OLD, SEQUENCE_COUNTER_FORMATION_NEW);
    }

    /**
     * Removes both arrow-size inputs, so their stored values are discarded.
     */
    private static void migrateFwMoboAdvanced(Object... arguments) {
        Map<String, Object> inputsMap = getInputsMap(arguments);
        if (inputsMap == null) {
            return;
        }
        inputsMap.remove(FW_MOBO_ADVANCED_FISHER_BREAK);
        inputsMap.remove(FW_MOBO_ADVANCED_PATTERN_BREAK);
    }

    /**
     * Each call builds a new placeholder plot.
     */
    private static INamedDataHolder migrateSymbolVolume() {
        return new VolumeName();
    }

    /**
     * A Plot named after the volume fundamental type that carries no data: takeValue returns NaN
     * for every index.
     */
    public static class VolumeName extends Plot {
        public VolumeName() {
            super(FundamentalType.VOLUME.getName());
        }

        @Override
        public double takeValue(int index) {
            return Double.NaN;
        }
    }

    /**
     * Renames old constant names of one enum class, matching the target by its Class.toString()
     * form.
     */
    private static class EnumResolver {

        /**
         * Stored with the class prefix, for example "class " followed by the enum's binary name,
         * so it can be compared with a Class target's toString().
         */
        @NonNls
        private String enumClassName;
        /**
         * Maps the old constant name to the replacement constant. Because it is a HashMap, adding
         * the same old name again replaces the earlier value.
         */
        private Map<String, Object> oldAndNewPair = new HashMap<>();

        EnumResolver(String enumClassName) {
            this.enumClassName = "class " + enumClassName;
        }

        private void addNewOld(String oldName, Object newValue) {
            oldAndNewPair.put(oldName, newValue);
        }

        /**
         * Returns the replacement for argument's text when target is this enum class, and null
         * otherwise, including for unknown names. When the class matches, the argument must be
         * non-null.
         */
        public Object getNewEnumConst(Object target, Object argument) {
            if (target.toString().equals(enumClassName)) {
                return oldAndNewPair.get(argument.toString());
            }
            return null;
        }
    }

    /**
     * One old and new inputs-map key pair for an average-type input.
     */
    private static class MAMigrationDescriptor {
        final String oldInputName;
        final String newInputName;

        private MAMigrationDescriptor(String oldInputName, String newInputName) {
            this.oldInputName = oldInputName;
            this.newInputName = newInputName;
        }
    }
}
