package com.fenvetro.toschart.describer;

import com.fenvetro.toschart.describer.template.DescriberTemplate;
import com.fenvetro.toschart.describer.template.DescriberTemplateParser;
import com.fenvetro.toschart.describer.template.TemplateParseException;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * This class reflects a condition mapping. This condition consists of two ThinkScripts and a piece of template.
 * If the boolean condition ThinkScript returns a non-zero value, the calculation ThinkScript is evaluated
 * and its values are used to fill the template.
 */
public final class DescriberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The boolean condition ThinkScript. This string contains the boolean ThinkScript code.
     */
    private final String conditionThinkScript;

    /**
     * The calculation ThinkScript. This string contains the ThinkScript code calculating the values for the template.
     */
    private final String thinkScript;

    /**
     * The matching description template.
     */
    private final String templateStr;

    /**
     * Compiled template. Not serialized. Lazy initialized. Volatile for safe publication between threads.
     */
    private transient volatile DescriberTemplate template;


    /**
     * Constructs DescriberCondition instance from given boolean ThinkScript, calculation ThinkScript
     * and template specification.
     */
    public DescriberCondition(
        @NotNull String conditionThinkScript,
        @NotNull String thinkScript,
        @NotNull String templateStr)
    {
        // Nulls are rejected here, so equals and hashCode can dereference all three fields without
        // checks.
        this.conditionThinkScript = Objects.requireNonNull(conditionThinkScript);
        this.thinkScript = Objects.requireNonNull(thinkScript);
        this.templateStr = Objects.requireNonNull(templateStr);
    }

    public String getConditionThinkScript() {
        return conditionThinkScript;
    }

    public String getThinkScript() {
        return thinkScript;
    }

    public String getTemplateStr() {
        return templateStr;
    }

    /**
     * Two threads may both parse the template, and either result is kept. volatile makes the
     * parsed object fully visible to other threads. A parse failure is not cached, so each later
     * call parses and throws again.
     */
    public DescriberTemplate getTemplate()
        throws TemplateParseException
    {
        if (template == null) {
            template = DescriberTemplateParser.parse(templateStr);
        }
        return template;
    }

    /**
     * Equality covers only the three source strings. The cached template is left out, and hashCode
     * uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DescriberCondition that = (DescriberCondition)o;
        if (!conditionThinkScript.equals(that.conditionThinkScript)) {
            return false;
        }
        if (!thinkScript.equals(that.thinkScript)) {
            return false;
        }
        return templateStr.equals(that.templateStr);
    }

    @Override
    public int hashCode() {
        int result = conditionThinkScript.hashCode();
        result = 31 * result + thinkScript.hashCode();
        result = 31 * result + templateStr.hashCode();
        return result;
    }
}
