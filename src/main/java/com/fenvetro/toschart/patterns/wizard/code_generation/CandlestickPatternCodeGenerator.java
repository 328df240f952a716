/*
 * Turns a candlestick pattern model into a thinkScript study whose single boolean plot is true on
 * bars where the pattern ends. createIndex first gives each pattern item a bars-ago offset counted
 * back from the newest bar. The private generateCode then joins three kinds of sub-expression with
 * "and": candle shapes, price comparisons and extremum checks. Each sub-expression finds its bars
 * through those offsets. The result is a header with a timestamp, the helper defs, the plot, and
 * then the painting-strategy and colour calls.
 */
package com.fenvetro.toschart.patterns.wizard.code_generation;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.patterns.wizard.model.BooleanPaintingType;
import com.fenvetro.toschart.patterns.wizard.model.CandlePoint;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.utils.PatternWizardColorUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Generates thinkScript code for a candlestick pattern.
 */
@NonNls
public final class CandlestickPatternCodeGenerator {
    /**
     * Every joined condition starts on its own line, indented four spaces, under the plot
     * declaration.
     */
    private static final String AND = " and\n    ";
    private static final String PLOT_NAME = "PatternPlot";
    static final String IS_UP = "IsUp";
    private static final String IS_UP_DEF = "def IsUp = close > open;";
    static final String IS_DOWN = "IsDown";
    private static final String IS_DOWN_DEF = "def IsDown = close < open;";
    static final String IS_DOJI = "IsDoji";
    static final String IS_DOJI_FUNCTION = IS_DOJI;
    private static final String IS_DOJI_DEF = "def IsDoji = IsDoji();";
    private static final String AVERAGE_CANDLE_RANGE_DEF = "def avgRange = 0.05 * Average(high - low, 20);";

    static final String SET_PAINTING_STRATEGY = "SetPaintingStrategy";
    static final String SET_DEFAULT_COLOR = "SetDefaultColor";
    static final String GET_COLOR = "GetColor";
    static final String CREATE_COLOR = "CreateColor";

    private CandlestickPatternCodeGenerator() {
    }

    @NonNls
    public static String generateCode(CandlestickPattern pattern) {
        // An empty pattern yields only a thinkScript comment line, so the editor still holds text
        // that parses.
        if (pattern.isEmpty()) {
            return "# Add candles and conditions to pattern to generate thinkScript\u00AE";
        }

        List<PatternItem> patternItems = pattern.getPatternItems();
        assert !patternItems.isEmpty();

        // Every later step looks up a pattern item's offset in this map, so the map must hold
        // every item before any code is produced.
        Map<PatternItem, Integer> index = createIndex(patternItems);
        return generateCode(index, patternItems, pattern.getComparisons(), pattern.getExtremumConditions(),
                pattern.getPaintingType(), pattern.getColor());
    }

    /**
     * Walks from the last (newest) item back to the first. Each item's offset is the total candle
     * span of all items after it, so the offset points at that item's newest candle. For example,
     * items A(span 1), B(span 3), C(span 1) give C=0, B=1 and A=4.
     */
    private static Map<PatternItem, Integer> createIndex(List<PatternItem> patternItems) {
        Map<PatternItem, Integer> index = new HashMap<>();
        int thinkScriptIndex = 0;
        for (int i = patternItems.size() - 1; i >= 0; i--) {
            PatternItem patternItem = patternItems.get(i);
            index.put(patternItem, thinkScriptIndex);
            thinkScriptIndex += patternItem.getCandleSpan();
        }
        return index;
    }

    @NonNls
    @NotNull
    private static String generateCode(Map<PatternItem, Integer> index,
                                       List<PatternItem> patternItems,
                                       Iterable<ComparisonCondition> comparisons,
                                       Set<ExtremumCondition> extremumConditions,
                                       BooleanPaintingType paintingType, CustomColor color) {
        // Because of the timestamp, two calls on an unchanged pattern return different text.
        String when = "# Generation time: " + Instant.now().toString() + "\n";
        String comments = "# Generated with Candlestick Pattern Editor\n" + when;
        String candleTypesCode = generateCandleTypesCode(index, patternItems);
        String comparisonsCode = generateComparisonsCode(index, comparisons);
        String extremumCode = generateExtremumCode(index, extremumConditions);
        // The defs come before the plot because the plot refers to IsUp, IsDown and IsDoji.
        // Candle-type code always comes first and needs no leading "and". Comparison and extremum
        // code get one only when they are non-empty, so the expression never holds a dangling
        // "and".
        return comments + "\n" + IS_UP_DEF + "\n" + IS_DOWN_DEF + "\n" +
                IS_DOJI_DEF + "\n" + AVERAGE_CANDLE_RANGE_DEF + "\n" +
                "plot " + PLOT_NAME + " = \n    " + candleTypesCode +
                (comparisonsCode.isEmpty() ? "" : AND + comparisonsCode) +
                (extremumCode.isEmpty() ? "" : AND + extremumCode) +
                ";\n" + generateCallCode(PLOT_NAME, SET_PAINTING_STRATEGY, paintingType.getLineType().getConstantName()) +
                generateColorSetupCode(color);
    }

    /**
     * Conditions are joined in the iteration order of the given set.
     */
    private static String generateExtremumCode(Map<PatternItem, Integer> index, Set<ExtremumCondition> extremumConditions) {
        return extremumConditions.stream()
                .map(extremumCondition -> extremumConditionThinkScript(index, extremumCondition))
                .collect(Collectors.joining(AND));
    }

    /**
     * Builds a price point on the target item, using the point type the extremum kind asks for
     * (for example high). It states that this price equals the extremum expression, computed from
     * the item's offset and the condition's length.
     */
    private static String extremumConditionThinkScript(Map<PatternItem, Integer> index, ExtremumCondition condition) {
        CandlePoint target = new CandlePoint(condition.getTarget(), condition.getType().getCandlePointType());
        return priceThinkScript(index, target) + " is equal to " +
                condition.getType().thinkScript(index.get(target.getPatternItem()), condition.getLength());
    }

    /**
     * Keeps the pattern's original item order. Each item becomes one sub-expression at its offset,
     * for example IsUp[4] for an up candle at offset 4.
     */
    private static String generateCandleTypesCode(Map<PatternItem, Integer> index, List<PatternItem> patternItems) {
        List<String> thinkScript = new ArrayList<>();
        for (PatternItem patternItem : patternItems) {
            int i = index.get(patternItem);
            String patternItemThinkScript = patternItem.match(
                    candle -> {
                        switch (candle.getCandleType()) {
                            case UP:
                                return IS_UP + indexToString(i);
                            case DOWN:
                                return IS_DOWN + indexToString(i);
                            case DOJI:
                                return isDoji(i);
                            default:
                                throw new IllegalStateException("Unhandled CandleType value: " + candle.getCandleType());
                        }
                    },
                    mixedCandles -> generateMixedCandlesCode(i, mixedCandles),
                    trend -> generateTrendCode(i, trend)
            );
            thinkScript.add(patternItemThinkScript);
        }
        return thinkScript.stream().collect(Collectors.joining(AND));
    }

    /**
     * Checks that within the group's total bars, ending at offset i, there are at least the
     * requested numbers of up, down and doji candles. Only non-zero counts add a check.
     */
    private static String generateMixedCandlesCode(int i, PatternItem.MixedCandles mixedCandles) {
        int total = mixedCandles.getTotal();
        int upCount = mixedCandles.getUpCount();
        int downCount = mixedCandles.getDownCount();
        int dojiCount = mixedCandles.getDojiCount();
        String upCandlesCheck = generateConditionCountCode(i, IS_UP, total, upCount);
        List<String> checks = new ArrayList<>();
        // When every count is zero, the up check with a count of zero is still emitted, so the
        // group always gives an expression.
        if (upCount + downCount + dojiCount == 0) {
            checks.add(upCandlesCheck);
        } else {
            if (upCount != 0) {
                checks.add(upCandlesCheck);
            }
            if (downCount != 0) {
                checks.add(generateConditionCountCode(i, IS_DOWN, total, downCount));
            }
            if (dojiCount != 0) {
                checks.add(generateConditionCountCode(i, IS_DOJI, total, dojiCount));
            }
        }
        assert !checks.isEmpty() : "at least one check must be added";
        // The checks are wrapped in parentheses so the group reads as one term of the outer "and"
        // chain.
        return checks.stream().collect(Collectors.joining(AND, "(", ")"));
    }

    /**
     * For example, i=3, IsUp, total 5 and count 2 give "(Sum(IsUp, 5)[3] >= 2)". The sum covers
     * the 5 bars ending 3 bars ago.
     */
    private static String generateConditionCountCode(int i, String condition, int total, int count) {
        return "(Sum(" + condition + ", " + total + ")" + indexToString(i) + " >= " + count + ")";
    }

    /**
     * The trend type's function is applied to close over the trend's length and shifted to the
     * item's offset. For example, length 10 at offset 2 gives function(close, 10)[2].
     */
    private static String generateTrendCode(int i, PatternItem.Trend trend) {
        String function = trend.getTrendType().getThinkScriptFunction();
        return function + "(close, " + trend.getLength() + ")" + indexToString(i);
    }

    private static String generateComparisonsCode(Map<PatternItem, Integer> index, Iterable<ComparisonCondition> conditions) {
        List<String> thinkScript = new ArrayList<>();
        for (ComparisonCondition comparison : conditions) {
            thinkScript.add(comparisonThinkScript(index, comparison));
        }
        return thinkScript.stream().collect(Collectors.joining(AND));
    }

    /**
     * A palette-index colour becomes GetColor(n), and any other colour becomes CreateColor(r, g,
     * b) from its RGB parts.
     */
    private static String generateColorSetupCode(CustomColor customColor) {
        return generateCallCode(PLOT_NAME, SET_DEFAULT_COLOR, PatternWizardColorUtils.match(customColor,
                index -> GET_COLOR + String.format("(%d)", index),
                color -> CREATE_COLOR + String.format("(%d, %d, %d)", color.getRed(), color.getGreen(), color.getBlue())
        ));
    }

    /**
     * The leading newline puts each call on its own line after the previous statement's semicolon.
     */
    private static String generateCallCode(String obj, String method, String args) {
        return "\n" + obj + "." + method + "(" + args + ");";
    }

    private static String comparisonThinkScript(Map<PatternItem, Integer> index, ComparisonCondition comparison) {
        String fromPrice = priceThinkScript(index, comparison.getFrom());
        String toPrice = priceThinkScript(index, comparison.getTo());
        return String.format(comparison.getType().getThinkScriptTemplate(), fromPrice, toPrice);
    }

    /**
     * Resolves a price point to an expression according to the kind of item it sits on.
     */
    private static String priceThinkScript(Map<PatternItem, Integer> index, CandlePoint candlePoint) {
        return candlePoint.getPatternItem().match(
                candle -> candlePriceThinkScript(index, candle, candlePoint.getType()),
                mixedCandles -> mixedCandlesPriceThinkScript(index, mixedCandles, candlePoint.getType()),
                trend -> {
                    // A trend has no open, high, low or close, so a point that references one is
                    // treated as an impossible state.
                    throw new AssertionError("Trends do not have HLOC");
                }
        );
    }

    private static String candlePriceThinkScript(Map<PatternItem, Integer> index, PatternItem.Candle candle,
                                                 CandlePointType type) {
        int thinkScriptIndex = index.get(candle);
        return type.getThinkScript() + indexToString(thinkScriptIndex);
    }

    /**
     * Offset i is the group's newest candle, and the group covers total bars from i back to i +
     * total - 1.
     */
    private static String mixedCandlesPriceThinkScript(Map<PatternItem, Integer> index,
                                                       PatternItem.MixedCandles mixedCandles, CandlePointType type) {
        int lastCandleIndex = index.get(mixedCandles);
        switch (type) {
            case HIGH:
                // Highest and Lowest are shifted to i and span total bars, so they cover exactly
                // the group's candles.
                return "Highest(high" + indexToString(lastCandleIndex) + ", "
                        + mixedCandles.getTotal() + ")";
            case LOW:
                return "Lowest(low" + indexToString(lastCandleIndex) + ", "
                        + mixedCandles.getTotal() + ")";
            case OPEN:
                // The group's open is the open of its oldest candle. For example, i=2 and total 3
                // give open[4], while close gives close[2].
                return "open" + indexToString(lastCandleIndex + mixedCandles.getTotal() - 1);
            case CLOSE:
                return "close" + indexToString(lastCandleIndex);
            default:
                throw new IllegalStateException("Unhandled CandlePointType value: " + type);
        }
    }

    /**
     * Formats a bars-ago offset as the thinkScript history subscript, such as [3].
     */
    private static String indexToString(int tsIndex) {
        assert tsIndex >= 0;
        return "[" + tsIndex + "]";
    }

    private static String isDoji(int index) {
        return IS_DOJI + indexToString(index);
    }
}
