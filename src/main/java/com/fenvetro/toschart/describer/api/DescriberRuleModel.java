/*
 * Immutable, serializable value tying a symbol rule and a time-frame rule to an ordered list of
 * DescriberConditionModel entries. All three parts are required and all take part in equality and
 * hashing. Two models are therefore equal only when both rules match and the conditions match in
 * the same order.
 */
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DescriberRuleModel implements Serializable {
    private static final long serialVersionUID = 1;

    private final SymbolRule symbolRule;

    private final TimeFrameRule timeFrameRule;

    private final List<DescriberConditionModel> conditions;

    public DescriberRuleModel(@NotNull SymbolRule symbolRule,
                              @NotNull TimeFrameRule timeFrameRule,
                              @NotNull List<DescriberConditionModel> conditions) {
        this.symbolRule = Objects.requireNonNull(symbolRule);
        this.timeFrameRule = Objects.requireNonNull(timeFrameRule);
        // The conditions are copied into a new list and then made read-only, so neither the
        // caller's list nor the list returned by getConditions can change the model afterwards.
        this.conditions = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(conditions)));
    }

    public SymbolRule getSymbolRule() {
        return symbolRule;
    }

    public TimeFrameRule getTimeFrameRule() {
        return timeFrameRule;
    }

    public List<DescriberConditionModel> getConditions() {
        return conditions;
    }

    @Override
    public String toString() {
        return "DescriberRuleModel{" +
                "symbolRule=" + symbolRule +
                ", timeFrameRule=" + timeFrameRule +
                ", conditions=" + conditions +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DescriberRuleModel that = (DescriberRuleModel) o;

        if (!symbolRule.equals(that.symbolRule)) return false;
        if (!timeFrameRule.equals(that.timeFrameRule)) return false;
        return conditions.equals(that.conditions);
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination of the same three fields that equals compares, which keeps
        // equal models on equal hashes.
        int result = symbolRule.hashCode();
        result = 31 * result + timeFrameRule.hashCode();
        result = 31 * result + conditions.hashCode();
        return result;
    }
}
