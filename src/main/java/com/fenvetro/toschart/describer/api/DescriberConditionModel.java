package com.fenvetro.toschart.describer.api;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * One condition of a describer rule: the boolean test, the script that exposes it as a plot, and
 * the template for its description text.
 */
public final class DescriberConditionModel implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1;

    /**
     * Arithmetic boolean condition.
     * Example: "overIndTrend_D > 0".
     */
    private final String conditionThinkScript;

    /**
     * Think script assigned to a unique variable to be placed to the TOS-Plot Description for further identification
     * of the current description's status.
     * Example:
     * <pre>
     *  def overIndTrend_D = tosIndTrend1 > 0 or tosIndTrend2 > 0 or tosIndTrend3 > 0
     *  plot TOS_PLOT_DESCRIPTION_overIndTrend_D = overIndTrend_D
     * </pre>
     */
    private final String thinkScript;

    /**
     * Template for dynamically obtained values.
     * Example:
     * <pre>"Tests condition {0} to be true for at least one of the symbols"</pre>
     */
    private final String template;

    /**
     * All three are required. equals and hashCode rely on that and never check for null.
     */
    public DescriberConditionModel(@NotNull String conditionThinkScript, @NotNull String thinkScript, @NotNull String template) {
        this.conditionThinkScript = Objects.requireNonNull(conditionThinkScript);
        this.thinkScript = Objects.requireNonNull(thinkScript);
        this.template = Objects.requireNonNull(template);
    }

    public String getConditionThinkScript() {
        return conditionThinkScript;
    }

    public String getThinkScript() {
        return thinkScript;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        return "DescriberConditionModel{" +
                "conditionThinkScript='" + conditionThinkScript + '\'' +
                ", thinkScript='" + thinkScript + '\'' +
                ", template='" + template + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DescriberConditionModel that = (DescriberConditionModel) o;

        if (!conditionThinkScript.equals(that.conditionThinkScript)) return false;
        if (!thinkScript.equals(that.thinkScript)) return false;
        return template.equals(that.template);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order equals compares them, multiplying by 31 at each
        // step.
        int result = conditionThinkScript.hashCode();
        result = 31 * result + thinkScript.hashCode();
        result = 31 * result + template.hashCode();
        return result;
    }
}
