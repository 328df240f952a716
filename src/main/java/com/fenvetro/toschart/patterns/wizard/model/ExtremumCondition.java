/*
 * Models an immutable rule that a pattern item's high or low is the highest or lowest value over a
 * given length. Instances come only from the two static factories or from
 * Type.createExtremumCondition, and all of these pass through the private constructor. That
 * constructor enforces the minimum length derived from the target's candle span, and withLength
 * re-runs the same check. The nested Type supplies the price point, the icon and the thinkScript
 * call text.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLaf;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public final class ExtremumCondition {
    private final Type type;
    private final PatternItem.PatternItemWithHloc target;
    private final int length;

    /**
     * Rejects a null type or target with NullPointerException, and any length below
     * calculateMinLength with IllegalArgumentException. For example, a target whose
     * getCandleSpan() is 2 needs a length of at least 3, so a length of 2 throws.
     */
    private ExtremumCondition(Type type, PatternItem.PatternItemWithHloc target, int length) {
        this.type = Objects.requireNonNull(type);
        this.target = Objects.requireNonNull(target);
        if (length < calculateMinLength(target)) {
            throw new IllegalArgumentException("length is too small: " + length);
        }
        this.length = length;
    }

    public static int calculateMinLength(PatternItem.PatternItemWithHloc target) {
        return target.getCandleSpan() + 1;
    }

    public static ExtremumCondition createHighestCondition(PatternItem.PatternItemWithHloc target, int length) {
        return new ExtremumCondition(Type.HIGHEST, target, length);
    }

    public static ExtremumCondition createLowestCondition(PatternItem.PatternItemWithHloc target, int length) {
        return new ExtremumCondition(Type.LOWEST, target, length);
    }

    public int getLength() {
        return length;
    }

    public PatternItem.PatternItemWithHloc getTarget() {
        return target;
    }

    public Type getType() {
        return type;
    }

    /**
     * Builds a new condition with the same type and target; an invalid length throws, and this
     * condition stays unchanged.
     */
    public ExtremumCondition withLength(int newLength) {
        return new ExtremumCondition(type, target, newLength);
    }

    /**
     * LOWEST reads the low point and HIGHEST the high point, and each takes its icon from
     * PatternWizardLaf.
     */
    public enum Type {
        LOWEST(CandlePointType.LOW, "Lowest") {
            @Override
            public Icon getIcon(PatternWizardLaf laf) {
                return laf.getLowestIcon();
            }
        },
        HIGHEST(CandlePointType.HIGH, "Highest") {
            @Override
            public Icon getIcon(PatternWizardLaf laf) {
                return laf.getHighestIcon();
            }
        };

        private final CandlePointType candlePointType;
        private final String thinkScriptFunctionName;

        Type(CandlePointType candlePointType, @NonNls String thinkScriptFunctionName) {
            this.candlePointType = candlePointType;
            this.thinkScriptFunctionName = thinkScriptFunctionName;
        }

        public final CandlePointType getCandlePointType() {
            return candlePointType;
        }

        public final ExtremumCondition createExtremumCondition(PatternItem.PatternItemWithHloc target, int length) {
            return new ExtremumCondition(this, target, length);
        }

        public abstract Icon getIcon(PatternWizardLaf laf);

        /**
         * Builds a thinkScript call from the function name, the point's identifier and the two
         * numbers; for example, HIGHEST.thinkScript(2, 5) gives "Highest(high[2], 5)". No range
         * check is made here.
         */
        @NonNls
        public final String thinkScript(int index, int length) {
            return String.format("%s(%s[%d], %d)",
                    thinkScriptFunctionName,
                    candlePointType.getThinkScript(),
                    index,
                    length);
        }
    }

    /**
     * Equal when length, target (by the target's own equals) and type all match; hashCode mixes
     * the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExtremumCondition that = (ExtremumCondition) o;

        if (length != that.length) {
            return false;
        }
        if (!target.equals(that.target)) {
            return false;
        }
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = target.hashCode();
        result = 31 * result + length;
        result = 31 * result + type.hashCode();
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "ExtremumCondition{" +
                "type=" + type +
                ", target=" + target +
                ", length=" + length +
                '}';
    }
}
