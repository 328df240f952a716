/*
 * Immutable value describing how patterns are drawn: when the predicted range is shown, and the
 * trendline, bullish-range and bearish-range colors. The constructor rejects null for the three
 * values this class stores, so equals and hashCode can call methods on them directly. The
 * trendline color is passed to the base class and read back from its field. The deprecated static
 * factory builds the same object and is the method the XML persistence delegate names when it
 * writes an instance.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.Named;

import org.jetbrains.annotations.NonNls;

/**
 * Parameters that determine how patterns are displayed on chart.
 */
public class PatternDisplayParameters extends BasePatternDisplayParameters {

    /**
     * Each constant carries a display name looked up through LocalizerHook by key, with English
     * text given beside the key; getName returns that name.
     */
    public enum ShowPredictedRange implements Named {
        ALWAYS(LocalizerHook.getString_u("toschart.patterns.model.PatternDisplayParameters.Always", "Always")),
        ON_HOVER(LocalizerHook.getString_u("toschart.patterns.model.PatternDisplayParameters.OnHover", "On hover")),
        NEVER(LocalizerHook.getString_u("toschart.patterns.model.PatternDisplayParameters.Never", "Never"));

        private final String name;

        ShowPredictedRange(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public static final ShowPredictedRange DEFAULT_SHOW_PREDICTED_RANGE = ShowPredictedRange.ON_HOVER;

    private final ShowPredictedRange showPredictedRange;
    private final CustomColor bullishRange;
    private final CustomColor bearishRange;

    public PatternDisplayParameters(
            ShowPredictedRange showPredictedRange,
            CustomColor trendlineColor,
            CustomColor bullishRange,
            CustomColor bearishRange) {
        super(trendlineColor);
        // These checks run after super, and a null throws NullPointerException with a message
        // naming the field.
        if (showPredictedRange == null) {
            throw new NullPointerException("Show predicted range can't be null.");
        }
        if (bullishRange == null) {
            throw new NullPointerException("Bullish range color can't be null.");
        }
        if (bearishRange == null) {
            throw new NullPointerException("Bearish range color can't be null.");
        }
        this.showPredictedRange = showPredictedRange;
        this.bullishRange = bullishRange;
        this.bearishRange = bearishRange;
    }

    public ShowPredictedRange getShowPredictedRange() {
        return showPredictedRange;
    }

    public CustomColor getBullishRange() {
        return bullishRange;
    }

    public CustomColor getBearishRange() {
        return bearishRange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance never equals a
        // PatternDisplayParameters, even when all four values match.
        if (o == null || getClass() != o.getClass()) return false;
        PatternDisplayParameters that = (PatternDisplayParameters) o;
        return bearishRange.equals(that.bearishRange) &&
                bullishRange.equals(that.bullishRange) &&
                showPredictedRange == that.showPredictedRange &&
                trendlineColor.equals(that.trendlineColor);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, using the usual multiplier 31, so
        // equal objects get equal hashes.
        int result = showPredictedRange.hashCode();
        result = 31 * result + trendlineColor.hashCode();
        result = 31 * result + bullishRange.hashCode();
        result = 31 * result + bearishRange.hashCode();
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return "PatternDisplayParameters{" +
                "showPredictedRange=" + showPredictedRange +
                ", trendlineColor=" + trendlineColor +
                ", bullishRange=" + bullishRange +
                ", bearishRange=" + bearishRange +
                '}';
    }

    /**
     * PatternDisplayParametersPersistenceDelegate encodes instances as a call to a static method
     * named createInstance with these four arguments in this order, so renaming it or reordering
     * its parameters breaks decoding of stored values.
     */
    @Deprecated
    public static PatternDisplayParameters createInstance(
            ShowPredictedRange showPredictedRange,
            CustomColor trendlineColor,
            CustomColor bullishRange,
            CustomColor bearishRange) {
        return new PatternDisplayParameters(
                showPredictedRange,
                trendlineColor,
                bullishRange,
                bearishRange);
    }
}
