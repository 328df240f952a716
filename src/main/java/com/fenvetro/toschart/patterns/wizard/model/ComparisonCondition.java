/*
 * Models one immutable comparison rule between two candle points of a pattern, such as one item's
 * close being greater than another item's open. The nested ComparisonType supplies, for each
 * operator, the UI wording, a sign and a thinkScript format template, plus the operator that keeps
 * the meaning when the operands are swapped. reversed and withType return new conditions, and
 * equals and hashCode cover all three fields, so conditions can serve as set elements or map keys.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;

public final class ComparisonCondition {
    private final CandlePoint from;
    private final ComparisonType type;
    private final CandlePoint to;

    /**
     * All three arguments must be non-null, or a NullPointerException is thrown; type is checked
     * first.
     */
    public ComparisonCondition(CandlePoint from, ComparisonType type, CandlePoint to) {
        this.type = Objects.requireNonNull(type);
        this.from = Objects.requireNonNull(from);
        this.to = Objects.requireNonNull(to);
    }

    public CandlePoint getFrom() {
        return from;
    }

    public ComparisonType getType() {
        return type;
    }

    public CandlePoint getTo() {
        return to;
    }

    /**
     * Swaps the operands and flips the operator, so the result states the same rule: A < B becomes
     * B > A, while EQUAL, NOT_EQUAL and NEAR map to themselves.
     */
    public ComparisonCondition reversed() {
        return new ComparisonCondition(to, type.reversed(), from);
    }

    /**
     * Holds, for each operator, a short label (getText), a long label (toString), a display symbol
     * and a String.format template with two placeholders for thinkScript.
     */
    public enum ComparisonType {
        /**
         * Formatting "%s < %s" with "close[1]" and "open[0]" yields "close[1] < open[0]".
         */
        LESS_THAN(Constants.LESS_THAN_SHORT, Constants.LESS_THAN_FULL, "<", "%s < %s") {
            @Override
            public ComparisonType reversed() {
                return GREATER_THAN;
            }
        },
        GREATER_THAN(Constants.GREATER_THAN_SHORT, Constants.GREATER_THAN_FULL, ">", "%s > %s") {
            @Override
            public ComparisonType reversed() {
                return LESS_THAN;
            }
        },
        /**
         * The signs ≤ and ≥ are for display only; the templates use the thinkScript operators <=
         * and >=.
         */
        LESS_OR_EQUAL(Constants.LESS_OR_EQUAL_SHORT, Constants.LESS_OR_EQUAL_FULL, "≤", "%s <= %s") {
            @Override
            ComparisonType reversed() {
                return GREATER_OR_EQUAL;
            }
        },
        GREATER_OR_EQUAL(Constants.GREATER_OR_EQUAL_SHORT, Constants.GREATER_OR_EQUAL_FULL, "≥", "%s >= %s") {
            @Override
            ComparisonType reversed() {
                return LESS_OR_EQUAL;
            }
        },
        EQUAL(Constants.EQUAL_SHORT, Constants.EQUAL_FULL, "=", "%s == %s") {
            @Override
            ComparisonType reversed() {
                return EQUAL;
            }
        },
        NOT_EQUAL(Constants.NOT_EQUAL_SHORT, Constants.NOT_EQUAL_FULL, "≠", "%s != %s") {
            @Override
            ComparisonType reversed() {
                return NOT_EQUAL;
            }
        },
        /**
         * NEAR checks, through Between, that the difference of the two operands lies within plus
         * or minus avgRange, e.g. "Between(high[0] - low[1], -avgRange, avgRange)". Swapping the
         * operands only negates the difference, and the range is symmetric, so NEAR reverses to
         * itself.
         */
        NEAR(Constants.NEAR_SHORT, Constants.NEAR_FULL, "≈", "Between(%s - %s, -avgRange, avgRange)") {
            @Override
            ComparisonType reversed() {
                return NEAR;
            }
        };

        private final String text;
        private final String fullText;
        private final String sign;
        private final String thinkScriptTemplate;

        ComparisonType(String text, String fullText, String sign, @NonNls String thinkScriptTemplate) {
            this.text = text;
            this.fullText = fullText;
            this.sign = sign;
            this.thinkScriptTemplate = thinkScriptTemplate;
        }

        public String getText() {
            return text;
        }

        public String getSign() {
            return sign;
        }

        public String getThinkScriptTemplate() {
            return thinkScriptTemplate;
        }

        /**
         * Package-private; code outside the model reaches it through ComparisonCondition.reversed.
         */
        abstract ComparisonType reversed();

        /**
         * Returns the long localized phrase, such as "less than", so any display that relies on
         * toString shows that phrase; name() remains the stable identifier.
         */
        @Override
        public String toString() {
            return fullText;
        }

        /**
         * A holder class for the same reason as in CandlePointType: enum constructor arguments
         * cannot read the enum's own static fields.
         */
        private static class Constants {
            static final String LESS_THAN_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.LessThanShort", "Less");
            static final String LESS_THAN_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.LessThanFull", "less than");

            static final String GREATER_THAN_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.GreaterThanShort", "Greater");
            static final String GREATER_THAN_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.GreaterThanFull", "greater than");

            static final String LESS_OR_EQUAL_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.LessOrEqualShort", "Less than or equal");
            static final String LESS_OR_EQUAL_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.LessOrEqualFull", "less than or equal to");

            static final String GREATER_OR_EQUAL_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.GreaterOrEqualShort", "Greater than or equal");
            static final String GREATER_OR_EQUAL_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.GreaterOrEqualFull", "greater than or equal to");

            static final String EQUAL_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.EqualShort", "Equal");
            static final String EQUAL_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.EqualFull", "equal to");

            static final String NOT_EQUAL_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.NotEqualShort", "Not equal");
            static final String NOT_EQUAL_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.NotEqualFull", "not equal to");

            static final String NEAR_SHORT = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.NearShort", "Near");
            static final String NEAR_FULL = LocalizerHook.getString_u("toschart.patterns.wizard.model.ComparisonCondition.ComparisonType.NearFull", "near");
        }

        /**
         * All seven operators in menu order, with the greater-than forms first, which differs from
         * the declaration order that values() returns.
         */
        private static final ComparisonType[] ORDERED_COMPARISON_TYPES_FOR_UI = new ComparisonType[] {
                GREATER_THAN,
                GREATER_OR_EQUAL,
                LESS_THAN,
                LESS_OR_EQUAL,
                EQUAL,
                NOT_EQUAL,
                NEAR
        };

        public static ComparisonType[] valuesOrderedForUI() {
            return ORDERED_COMPARISON_TYPES_FOR_UI;
        }
    }

    /**
     * @param patternItem May be {@code null}
     * @return Whether the given pattern is connected to this condition
     */
    public boolean isPatternItemConnected(PatternItem patternItem) {
        // Compares item references with ==, not equals, so only the same item instance counts. A
        // null argument yields false, because a CandlePoint never holds a null item.
        return from.getPatternItem() == patternItem || to.getPatternItem() == patternItem;
    }

    /**
     * Keeps both points and replaces only the operator; a null type throws NullPointerException.
     */
    public ComparisonCondition withType(ComparisonType type) {
        return new ComparisonCondition(from, type, to);
    }

    /**
     * Equal when both points are equal and the operator is the same constant, so A < B and its
     * reversal B > A count as different conditions.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ComparisonCondition that = (ComparisonCondition) o;

        if (!from.equals(that.from)) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        return to.equals(that.to);

    }

    @Override
    public int hashCode() {
        int result = from.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + to.hashCode();
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "ComparisonCondition{" +
                "from=" + from +
                ", type=" + type +
                ", to=" + to +
                '}';
    }

    // <editor-fold defaultstate="collapsed" desc="think script">
    @NonNls
    public static final String BETWEEN_FUNCTION = "Between";
    /**
     * BETWEEN_FUNCTION and AVG_RANGE_VAR name the function and the variable that appear in the
     * NEAR template.
     */
    @NonNls
    public static final String AVG_RANGE_VAR = "avgRange";
    // </editor-fold>
}
