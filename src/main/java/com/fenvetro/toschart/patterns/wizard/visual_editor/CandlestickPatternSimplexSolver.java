/*
 * Builds and solves a linear program that finds prices for a candlestick pattern, with one
 * variable per price point of each candle or mixed-candles item. The constructor gives each item
 * that has HLOC values a consecutive simplex slot, and gives every item, trends included, a
 * position. runSimplexMethod adds shape, comparison and extremum constraints from those maps and
 * solves with an iteration cap; doSolve routes the outcome to caller-supplied callbacks. On
 * success, createCalculatedPattern reads the solution vector back into calculated items,
 * comparisons and extremum conditions. Each calculated item also records whether any condition
 * binds it.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.patterns.wizard.model.CandlePoint;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem.PatternItemWithHloc;
import com.fenvetro.toschart.yaxis.simplexmethod.LinearConstraint;
import com.fenvetro.toschart.yaxis.simplexmethod.SimplexMethod;
import com.fenvetro.toschart.yaxis.simplexmethod.SimplexMethodResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import static com.fenvetro.toschart.yaxis.simplexmethod.LinearConstraint.Type.GEQ;

public final class CandlestickPatternSimplexSolver {

    /**
     * Outcome of solve. The private constructor limits subclasses to the nested Good and Bad.
     */
    public static abstract class Result {

        private Result()  {}

        /**
         * TOO_COMPLEX comes from hitting the iteration cap; INCONSISTENT comes from the solver
         * finding no feasible point.
         */
        public enum Type { TOO_COMPLEX, INCONSISTENT, CONSISTENT }

        public abstract Type getType();

        public abstract CalculatedCandlestickPattern getCalculatedPattern();

        /**
         * Successful outcome: its type is always CONSISTENT and it holds a non-null calculated
         * pattern.
         */
        static class Good extends Result {

            private final CalculatedCandlestickPattern calculatedPattern;

            Good(CalculatedCandlestickPattern calculatedPattern) {
                this.calculatedPattern = Objects.requireNonNull(calculatedPattern);
            }

            @Override
            public CalculatedCandlestickPattern getCalculatedPattern() {
                return calculatedPattern;
            }

            @Override
            public Result.Type getType() {
                return Type.CONSISTENT;
            }
        }

        /**
         * Failure outcome for TOO_COMPLEX or INCONSISTENT. Callers must check getType before
         * asking for the pattern, because getCalculatedPattern throws here.
         */
        static class Bad extends Result {

            private final Type type;

            Bad(Type type) {
                // The assertion runs only when assertions are enabled; otherwise a CONSISTENT Bad
                // would be accepted silently.
                assert type != Type.CONSISTENT;
                this.type = type;
            }

            @Override
            public Result.Type getType() {
                return type;
            }

            @Override
            public CalculatedCandlestickPattern getCalculatedPattern() {
                    throw new UnsupportedOperationException("Trying to get calculated model from where there is none.");
            }
        }

    }

    /**
     * Each item with HLOC owns this many consecutive variables, one per CandlePointType.
     */
    private static final int HLOC_POINTS = CandlePointType.values().length;
    /**
     * Simplex iteration cap; reaching it makes solve return TOO_COMPLEX and makes isConsistent
     * return false.
     */
    private static final int MAX_ITERATIONS = 400;
    private static final Logging log = Logging.getLogging(CandlestickPatternSimplexSolver.class);

    static {
        log.configureDebugEnabled(false);
    }
    /**
     * Minimum gap imposed by the LESS and GREATER comparison types, so the ordered points must
     * differ by at least 0.005.
     */
    private static final double DELTA = 0.005;
    /**
     * Margin by which the target's LOW or HIGH must beat every other item with HLOC in an extremum
     * range.
     */
    private static final double EXTREMUM_CONDITION_DELTA = 0.015;
    /**
     * Half-width for NEAR: the two paired constraints keep the compared points within 0.0025 of
     * each other in either direction.
     */
    private static final double NEAR_CONDITION_DELTA = 0.0025;

    /**
     * Minimum wick size for UP and DOWN candles; the next constant is their minimum body size.
     */
    private static final double UP_DOWN_WICK_PARTS = 0.01;
    private static final double UP_DOWN_BODY_PARTS = 0.05;
    /**
     * Minimum wick above and below the zero-size body of a DOJI candle.
     */
    private static final double DOJI_WICK_PARTS = 0.01075000047683716;

    /**
     * Minimum distance from HIGH down to both OPEN and CLOSE, and from both of them down to LOW,
     * for mixed candles.
     */
    private static final double MIXED_CANDLES_HALF_PARTS = 0.035;


    /**
     * Number of items with HLOC (candles and mixed candles, not trends); the variable count is
     * this times HLOC_POINTS.
     */
    private final int candleCount;

    /**
     * Simplex slot per item with HLOC, counted from 0 in pattern order and skipping trends.
     */
    private final Map<PatternItemWithHloc, Integer> simplexIndex = new HashMap<>();
    /**
     * Position of every item in the pattern, trends included; it is stored on each calculated
     * item.
     */
    private final Map<PatternItem, Integer> patternItemsIndex = new HashMap<>();
    private final List<PatternItem> patternItems;
    private final Iterable<ComparisonCondition> conditions;
    private final Collection<ExtremumCondition> extremumConditions;

    /**
     * Example: items [candle, trend, mixedCandles] give simplex slots 0 and 1, positions 0, 1 and
     * 2, and candleCount 2.
     */
    private CandlestickPatternSimplexSolver(CandlestickPattern pattern) {
        patternItems = pattern.getPatternItems();
        conditions = pattern.getComparisons();
        extremumConditions = pattern.getExtremumConditions();
        // The counters are one-element arrays because lambdas can only capture effectively final
        // locals but must still advance the counts.
        int[] simplexIndexCurrent = { 0 };
        int[] itemIndex = { 0 };
        for (PatternItem patternItem : patternItems) {
            patternItem.consume(
                    candle -> {
                        simplexIndex.put(candle, simplexIndexCurrent[0]++);
                        patternItemsIndex.put(candle, itemIndex[0]++);
                    },
                    mixedCandles -> {
                        simplexIndex.put(mixedCandles, simplexIndexCurrent[0]++);
                        patternItemsIndex.put(mixedCandles, itemIndex[0]++);
                    },
                    trend -> patternItemsIndex.put(trend, itemIndex[0]++));
        }

        candleCount = simplexIndex.size();
    }


    /**
     * Builds a solver for the pattern and maps a found solution to a Good result, and each failure
     * kind to a Bad result of matching type.
     */
    public static        Result solve(CandlestickPattern pattern) {
        CandlestickPatternSimplexSolver simplexSolver = new CandlestickPatternSimplexSolver(pattern);
        return simplexSolver.doSolve(
                goodResult -> simplexSolver.createCalculatedPattern(goodResult.getSolution()),
                () -> new Result.Bad(Result.Type.INCONSISTENT),
                () -> new Result.Bad(Result.Type.TOO_COMPLEX));
    }

    /**
     * True only when a solution is found; an infeasible pattern and an iteration-cap hit both give
     * false.
     */
    public static boolean isConsistent(CandlestickPattern pattern) {
        return new CandlestickPatternSimplexSolver(pattern).
                doSolve(goodResult -> true, () -> false, () -> false);
    }

    /**
     * Shared driver for solve and isConsistent: each outcome type selects one callback. An
     * unbounded outcome or an unknown result type throws IllegalStateException instead of
     * returning.
     */
    private <R> R doSolve(Function<SimplexMethodResult, R> good,
                      Supplier<R> noFeasible,
                      Supplier<R> tooManyIterations) {
        SimplexMethodResult result = runSimplexMethod();
        if (result.solutionFound()) {
            return good.apply(result);
        } else {
            switch (result.getType()) {
                case NO_FEASIBLE:
                    log.debug("Inconsistent model");
                    return noFeasible.get();
                case TOO_MANY_ITERATIONS:
                    log.debug("Simplex method couldn't calculate the model: too many iterations");
                    return tooManyIterations.get();
                case UNBOUNDED_SOLUTION:
                    log.error("Unbounded solution: optimization problem is not constructed properly");
                    throw new IllegalStateException("Could not calculate model - unbounded solution");
                default:
                    throw new IllegalStateException("Unhandled SimplexMethodResult.Type value: " + result.getType());
            }
        }
    }

    /**
     * Constraint rows come in a fixed order: candle shape first, then comparisons, then extremum
     * conditions. The objective has coefficient -1 on every variable. Example: three items with
     * HLOC give 3 * HLOC_POINTS variables.
     */
    private SimplexMethodResult runSimplexMethod() {
        final int variablesCount = candleCount * HLOC_POINTS;
        List<LinearConstraint> simplexConstraints = new ArrayList<>();
        final Iterable<PatternItemWithHloc> patternItemsWithHloc = getPatternItemsWithHloc(patternItems);
        addHlocSimplexConstraints(simplexConstraints, variablesCount, simplexIndex, patternItemsWithHloc);
        addConditionsSimplexConstraints(simplexConstraints, variablesCount, simplexIndex, conditions);
        addExtremumConstraints(simplexConstraints, variablesCount, simplexIndex, patternItems, extremumConditions);

        double[] coef = new double[variablesCount];
        Arrays.fill(coef, -1);
        return SimplexMethod.solve(coef, simplexConstraints, MAX_ITERATIONS);
    }

    /**
     * Drops trends, which have no price variables, keeping the others in pattern order.
     */
    private static Iterable<PatternItemWithHloc> getPatternItemsWithHloc(List<PatternItem> patternItems) {
        List<PatternItemWithHloc> result = new ArrayList<>();
        for (PatternItem patternItem : patternItems) {
            patternItem.ifWithHloc(result::add);
        }
        return result;
    }

    /**
     * Converts the solution vector back into calculated items, comparisons and extremum
     * conditions, reusing the slot and position maps built by the constructor.
     */
    private Result.Good createCalculatedPattern(double[] solution) {
        Map<PatternItemWithHloc, CalculatedPatternItemWithHloc> patternItemsWithHloc = new HashMap<>();

        // A LinkedHashMap keeps the insertion order, so the final item list follows pattern order.
        Map<PatternItem, CalculatedPatternItem> calculatedPatternItems = new LinkedHashMap<>();

        // Collects items referenced by either side of any comparison, or lying in any extremum
        // range; each calculated item records membership in this set.
        Set<PatternItemWithHloc> boundPatternItems = new HashSet<>();
        for (ComparisonCondition comparison : conditions) {
            boundPatternItems.add(comparison.getTo().getPatternItem());
            boundPatternItems.add(comparison.getFrom().getPatternItem());
        }

        for (ExtremumCondition extremumCondition : extremumConditions) {
            int targetIndex = patternItems.indexOf(extremumCondition.getTarget());
            int patternItemLength = calculatePatternItemLength(patternItems, extremumCondition, targetIndex);
            // The range runs from start to target inclusive. Example: targetIndex 4 with
            // patternItemLength 3 gives startIndex 2, covering items 2, 3 and 4. Trends in the
            // range are skipped by ifWithHloc.
            int startIndex = targetIndex - patternItemLength+1;
            for (int i = startIndex; i <= targetIndex; i++) {
                patternItems.get(i).ifWithHloc(boundPatternItems::add);
            }
        }

        for (PatternItem patternItem : patternItems) {
            patternItem.consume(candle -> {
                int patternItemIndex = patternItemsIndex.get(candle);
                // Each price is read at slot * HLOC_POINTS + point index, the same layout
                // calcIndex used when the constraints were built.
                double high = solution[calcIndex(simplexIndex, candle, CandlePointType.HIGH)];
                double low = solution[calcIndex(simplexIndex, candle, CandlePointType.LOW)];
                double open = solution[calcIndex(simplexIndex, candle, CandlePointType.OPEN)];
                double close = solution[calcIndex(simplexIndex, candle, CandlePointType.CLOSE)];
                CalculatedCandle calculatedCandle = new CalculatedCandle(patternItemIndex, candle, high, low, open, close, boundPatternItems.contains(candle));
                patternItemsWithHloc.put(candle, calculatedCandle);
                calculatedPatternItems.put(candle, calculatedCandle);
            }, mixedCandles -> {
                int patternItemIndex = patternItemsIndex.get(mixedCandles);
                double high = solution[calcIndex(simplexIndex, mixedCandles, CandlePointType.HIGH)];
                double low = solution[calcIndex(simplexIndex, mixedCandles, CandlePointType.LOW)];
                double open = solution[calcIndex(simplexIndex, mixedCandles, CandlePointType.OPEN)];
                double close = solution[calcIndex(simplexIndex, mixedCandles, CandlePointType.CLOSE)];
                CalculatedMixedCandles calculatedMixedCandles = new CalculatedMixedCandles(patternItemIndex, mixedCandles, high, low, open, close, boundPatternItems.contains(mixedCandles));
                patternItemsWithHloc.put(mixedCandles, calculatedMixedCandles);
                calculatedPatternItems.put(mixedCandles, calculatedMixedCandles);
            }, trend -> {
                int patternItemIndex = patternItemsIndex.get(trend);
                CalculatedTrend calculatedTrend = new CalculatedTrend(patternItemIndex, trend);
                calculatedPatternItems.put(trend, calculatedTrend);
            });
        }
        List<CalculatedComparison> calculatedComparisons = new ArrayList<>();
        for (ComparisonCondition comparison : conditions) {
            // Both ends of a comparison resolve to calculated items with HLOC built in the loop
            // above.
            CalculatedPatternItemWithHloc from = patternItemsWithHloc.get(comparison.getFrom().getPatternItem());
            CalculatedPatternItemWithHloc to = patternItemsWithHloc.get(comparison.getTo().getPatternItem());
            calculatedComparisons.add(new CalculatedComparison(comparison, from, to));
        }

        Collection<CalculatedExtremumCondition> calculatedExtremumConditions = new ArrayList<>();
        for (ExtremumCondition extremumCondition : extremumConditions) {
            CalculatedPatternItemWithHloc target = patternItemsWithHloc.get(extremumCondition.getTarget());
            // Recomputes the same range as addExtremumConstraints so the calculated condition
            // knows its first item.
            int targetIndex = patternItems.indexOf(extremumCondition.getTarget());
            int patternItemLength = calculatePatternItemLength(patternItems, extremumCondition, targetIndex);
            int startIndex = targetIndex - patternItemLength + 1;
            // The start item comes from the map of all calculated items, so it may be a trend.
            CalculatedPatternItem startItem = calculatedPatternItems.get(patternItems.get(startIndex));
            calculatedExtremumConditions.add(new CalculatedExtremumCondition(extremumCondition, target, startItem));
        }

        return new Result.Good(new CalculatedCandlestickPattern(new ArrayList<>(calculatedPatternItems.values()), calculatedComparisons,
                calculatedExtremumConditions));
    }

    /**
     * For every item with HLOC, forces HIGH to be at least LOW, OPEN and CLOSE, and forces OPEN
     * and CLOSE to be at least LOW. It then adds margins by item kind. An UP candle needs HIGH -
     * CLOSE >= 0.01, CLOSE - OPEN >= 0.05 and OPEN - LOW >= 0.01, and a DOWN candle mirrors this
     * with OPEN and CLOSE swapped. A DOJI candle has equal OPEN and CLOSE with 0.01075 wicks on
     * both sides.
     */
    private static void addHlocSimplexConstraints(List<LinearConstraint> simplexConstraints, int variablesCount,
                                                  Map<PatternItemWithHloc, Integer> index,
                                                  Iterable<PatternItemWithHloc> patternItemsWithHloc) {
        for (PatternItemWithHloc patternItem : patternItemsWithHloc) {
            int highIndex = calcIndex(index, patternItem, CandlePointType.HIGH);
            int lowIndex = calcIndex(index, patternItem, CandlePointType.LOW);
            int openIndex = calcIndex(index, patternItem, CandlePointType.OPEN);
            int closeIndex = calcIndex(index, patternItem, CandlePointType.CLOSE);

            addGEQConstraint(simplexConstraints, variablesCount, highIndex, lowIndex);
            addGEQConstraint(simplexConstraints, variablesCount, highIndex, openIndex);
            addGEQConstraint(simplexConstraints, variablesCount, highIndex, closeIndex);

            addGEQConstraint(simplexConstraints, variablesCount, openIndex, lowIndex);
            addGEQConstraint(simplexConstraints, variablesCount, closeIndex, lowIndex);

            patternItem.consume(candle -> {
                        // The switch has no default, so candle types other than UP, DOWN and DOJI
                        // get only the base ordering constraints.
                        switch (candle.getCandleType()) {
                            case UP:
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, highIndex, closeIndex, UP_DOWN_WICK_PARTS);
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, closeIndex, openIndex, UP_DOWN_BODY_PARTS);
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, openIndex, lowIndex, UP_DOWN_WICK_PARTS);
                                break;
                            case DOWN:
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, highIndex, openIndex, UP_DOWN_WICK_PARTS);
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, openIndex, closeIndex, UP_DOWN_BODY_PARTS);
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, closeIndex, lowIndex, UP_DOWN_WICK_PARTS);
                                break;
                            case DOJI:
                                // These two opposite zero-gap constraints together make OPEN equal
                                // CLOSE.
                                addGEQConstraint(simplexConstraints, variablesCount, openIndex, closeIndex);
                                addGEQConstraint(simplexConstraints, variablesCount, closeIndex, openIndex);
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, highIndex,
                                        closeIndex, DOJI_WICK_PARTS);
                                addGEQConstraintWithDelta(simplexConstraints, variablesCount, closeIndex,
                                        lowIndex, DOJI_WICK_PARTS);
                                break;
                        }
                    },
                    mixedCandles -> {
                        addGEQConstraintWithDelta(simplexConstraints, variablesCount, highIndex, openIndex,
                                MIXED_CANDLES_HALF_PARTS);
                        addGEQConstraintWithDelta(simplexConstraints, variablesCount, highIndex, closeIndex,
                                MIXED_CANDLES_HALF_PARTS);
                        addGEQConstraintWithDelta(simplexConstraints, variablesCount, openIndex, lowIndex,
                                MIXED_CANDLES_HALF_PARTS);
                        addGEQConstraintWithDelta(simplexConstraints, variablesCount, closeIndex, lowIndex,
                                MIXED_CANDLES_HALF_PARTS);
                    },
                    trend -> {});
        }
    }

    /**
     * Adds conditions as simplex constraints
     * Note: No constraints are made for NOT_EQUAL conditions.
     */
    private static void addConditionsSimplexConstraints(List<LinearConstraint> simplexConstraints, int variablesCount,
                                                        Map<PatternItemWithHloc, Integer> index,
                                                        Iterable<ComparisonCondition> conditions) {
        // Each condition becomes zero, one or two rows of the form x[a] - x[b] >= d, over the HLOC
        // variables of its two candle points.
        for (ComparisonCondition cond : conditions) {
            switch (cond.getType()) {
                // Both LESS types produce to - from >= DELTA, so from must lie at least 0.005
                // below to. LESS_OR_EQUAL therefore also requires that gap.
                case LESS_THAN:
                case LESS_OR_EQUAL:
                    addGreaterConstraint(simplexConstraints, variablesCount,
                            calcIndex(index, cond.getTo()), calcIndex(index, cond.getFrom()));
                    break;
                case GREATER_THAN:
                case GREATER_OR_EQUAL:
                    addGreaterConstraint(simplexConstraints, variablesCount,
                            calcIndex(index, cond.getFrom()), calcIndex(index, cond.getTo()));
                    break;
                // Two opposite zero-gap rows force from and to to be equal.
                case EQUAL:
                    addGEQConstraint(simplexConstraints, variablesCount,
                            calcIndex(index, cond.getFrom()), calcIndex(index, cond.getTo()));
                    addGEQConstraint(simplexConstraints, variablesCount,
                            calcIndex(index, cond.getTo()), calcIndex(index, cond.getFrom()));
                    break;

                // NOT_EQUAL adds no row, so it never makes the model infeasible.
                case NOT_EQUAL:
                    break;
                // Example: from 1.000 and to 1.002 satisfy both rows. With to 1.003, from - to is
                // -0.003, below -0.0025, so that pair is infeasible.
                case NEAR:
                    addGEQConstraintWithDelta(simplexConstraints, variablesCount,
                            calcIndex(index, cond.getFrom()), calcIndex(index, cond.getTo()),
                            -NEAR_CONDITION_DELTA);
                    addGEQConstraintWithDelta(simplexConstraints, variablesCount,
                            calcIndex(index, cond.getTo()), calcIndex(index, cond.getFrom()),
                            -NEAR_CONDITION_DELTA);
                    break;
                default:
                    throw new IllegalStateException("Unhandled ComparisonType value: " + cond.getType());
            }
        }
    }

    /**
     * Adds highest/lowest simplex constraints with delta of 0.015
     */
    private static void addExtremumConstraints(List<LinearConstraint> simplexConstraints, int variablesCount,
                                               Map<PatternItemWithHloc, Integer> simplexIndex,
                                               List<PatternItem> patternItems,
                                               Collection<ExtremumCondition> highestConditions) {
        // Condition types other than LOWEST and HIGHEST add no constraint, because the switch has
        // no default.
        for (ExtremumCondition extremumCondition : highestConditions) {
            PatternItemWithHloc targetPatternItem = extremumCondition.getTarget();
            final int targetIndex = patternItems.indexOf(targetPatternItem);
            final int patternItemLength = calculatePatternItemLength(patternItems, extremumCondition,
                    targetIndex);
            switch (extremumCondition.getType()) {
                case LOWEST:
                    addLowestSimplexConstraints(simplexConstraints, variablesCount, simplexIndex, patternItems,
                            targetPatternItem, targetIndex, patternItemLength);
                    break;
                case HIGHEST:
                    addHighestSimplexConstraints(simplexConstraints, variablesCount, simplexIndex, patternItems,
                            targetPatternItem, targetIndex, patternItemLength);
                    break;
            }
        }
    }

    /**
     * Starting at the target pattern item and going leftwards, counts how many pattern items are needed
     * to cover the condition's length in candles.
     */
    private static int calculatePatternItemLength(List<PatternItem> patternItems, ExtremumCondition extremumCondition, int targetIndex) {
        // Subtracts each item's candle span, walking left from the target until the condition's
        // length is covered or index 0 is passed. Example: length 3 with a target spanning 1 and a
        // previous item spanning 2 gives 2 items. The count includes the target and may cover more
        // candles than the length.
        int patternItemLength = 0;
        int candlesLeft = extremumCondition.getLength();
        for (int i = targetIndex; i >= 0 && candlesLeft > 0; i--) {
            PatternItem patternItem = patternItems.get(i);
            candlesLeft -= patternItem.getCandleSpan();
            patternItemLength++;
        }
        return patternItemLength;
    }

    /**
     * Adds the lowest condition as one constraint per preceding item with HLOC:
     * LOW[i] - LOW[target] >= 0.015
     */
    private static void addLowestSimplexConstraints(List<LinearConstraint> simplexConstraints, int variablesCount,
                                                    Map<PatternItemWithHloc, Integer> simplexIndex, List<PatternItem> patternItems,
                                                    PatternItemWithHloc targetPatternItem, int targetIndex, int patternItemLength) {

        // Example: targetIndex 4 with patternItemLength 3 visits items 3 and 2, each needing
        // LOW[i] - LOW[target] >= 0.015. With patternItemLength 1 the loop adds nothing.
        int lowestIndex = calcIndex(simplexIndex, targetPatternItem, CandlePointType.LOW);

        // The loop stops before targetIndex - patternItemLength, matching the start index used in
        // createCalculatedPattern, and excludes the target itself.
        for (int i = targetIndex-1; i > targetIndex-patternItemLength; i--) {
            patternItems.get(i).ifWithHloc(patternItemWithHloc ->
                addGEQConstraintWithDelta(simplexConstraints, variablesCount,
                        calcIndex(simplexIndex, patternItemWithHloc, CandlePointType.LOW), lowestIndex,
                        EXTREMUM_CONDITION_DELTA));
        }
    }

    /**
     * Adds the highest condition as one constraint per preceding item with HLOC:
     * HIGH[target] - HIGH[i] >= 0.015
     */
    private static void addHighestSimplexConstraints(List<LinearConstraint> simplexConstraints, int variablesCount,
                                                     Map<PatternItemWithHloc, Integer> simplexIndex, List<PatternItem> patternItems,
                                                     PatternItemWithHloc targetPatternItem, int targetIndex, int patternItemLength) {

        // Mirrors addLowestSimplexConstraints over the same range, using HIGH and putting the
        // target on the larger side.
        int highestIndex = calcIndex(simplexIndex, targetPatternItem, CandlePointType.HIGH);

        for (int i = targetIndex-1; i > targetIndex-patternItemLength; i--) {
            patternItems.get(i).ifWithHloc(patternItemWithHloc ->
                    addGEQConstraintWithDelta(simplexConstraints, variablesCount, highestIndex,
                    calcIndex(simplexIndex, patternItemWithHloc, CandlePointType.HIGH), EXTREMUM_CONDITION_DELTA));
        }
    }

    /**
     * Zero gap: the larger variable may equal the smaller one.
     */
    private static void addGEQConstraint(List<LinearConstraint> simplexConstraints, int variablesCount,
                                         int biggerIndex, int smallerIndex) {
        addGEQConstraintWithDelta(simplexConstraints, variablesCount, biggerIndex, smallerIndex, 0);
    }
    /**
     * Uses DELTA, so the larger variable must exceed the smaller one by at least 0.005.
     */
    private static void addGreaterConstraint(List<LinearConstraint> simplexConstraints, int variablesCount,
                                         int biggerIndex, int smallerIndex) {
        addGEQConstraintWithDelta(simplexConstraints, variablesCount, biggerIndex, smallerIndex, DELTA);
    }

    /**
     * Adds one row, x[bigger] - x[smaller] >= delta, with every other coefficient zero. A negative
     * delta lets smaller exceed bigger by up to |delta|, which is how NEAR is built.
     */
    private static void addGEQConstraintWithDelta(List<LinearConstraint> simplexConstraints, int variablesCount,
                                                  int biggerIndex, int smallerIndex, double delta) {
        double[] lhs = createLHS(variablesCount);
        lhs[biggerIndex] = 1;
        lhs[smallerIndex] = -1;
        simplexConstraints.add(new LinearConstraint(lhs, GEQ, delta));
    }


    private static double[] createLHS(int variablesCount) {
        return new double[variablesCount];
    }

    /**
     * Maps an item and a point type to a variable index, slot * HLOC_POINTS + point index; for
     * example, if HLOC_POINTS were 4, slot 2 with point index 1 gives 9. An item missing from the
     * map makes unboxing the null throw NullPointerException.
     */
    private static int calcIndex(Map<PatternItemWithHloc, Integer> index,
                                 PatternItemWithHloc patternItem, CandlePointType type) {
        return HLOC_POINTS * index.get(patternItem) + type.getIndex();
    }

    /**
     * Overload for a CandlePoint: resolves its item and point type, then uses the layout above.
     */
    private static int calcIndex(Map<PatternItemWithHloc, Integer> index, CandlePoint p) {
        return calcIndex(index, p.getPatternItem(), p.getType());
    }

}
