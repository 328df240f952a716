/*
 * Lists the operators a wizard condition can use. Each operator pairs a localized label shown to
 * the user with fixed thinkScript text written into the code. Two flags control how
 * WizardCondition renders it: whether a second operand follows and whether a within clause may be
 * appended. The two-argument constructor sets both flags, so crossing and comparison operators
 * take both. FALSE and TRUE take no second operand but allow within. AS_VALUE takes neither and
 * has empty thinkScript text.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.model;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum WizardOperator {
    /**
     * The first argument goes through the localizer and can differ by language; the second is the
     * emitted thinkScript text and stays as written.
     */
    CROSSES(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.CrossesCondition", "crosses"), "crosses"),
    CROSSES_ABOVE(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.CrossesAboveCondition", "crosses above"), "crosses above"),
    CROSSES_BELOW(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.CrossesBelowCondition", "crosses below"), "crosses below"),
    GREATER(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsGreaterThanCondition", "is greater than"), "is greater than"),
    GREATER_OR_EQUALS(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsGreaterThanOrEqualToCondition", "is greater than or equal to"), "is greater than or equal to"),
    LESS(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsLessThanToCondition", "is less than"), "is less than"),
    LESS_OR_EQUALS(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsLessThanOrEqualToCondition", "is less than or equal to"), "is less than or equal to"),
    EQUALS(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsEqualToCondition", "is equal to"), "is equal to"),
    NOT_EQUALS(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsNotEqualToCondition", "is not equal to"), "is not equal to"),
    FALSE(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsFalseCondition", "is false"), "is false", false, true),
    TRUE(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.IsTrueCondition", "is true"), "is true", false, true),
    /**
     * Empty thinkScript text makes WizardCondition drop the operator and emit only the first
     * operand, as a value.
     */
    AS_VALUE(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardOperator.AsValueCondition", "as value"), "", false, false),
    ;

    /**
     * Lists every operator except AS_VALUE.
     */
    public static final WizardOperator[] ALL_BOOLEAN = {CROSSES, CROSSES_ABOVE, CROSSES_BELOW, GREATER, GREATER_OR_EQUALS, LESS, LESS_OR_EQUALS, EQUALS, NOT_EQUALS, FALSE, TRUE};

    /**
     * Localized label returned by toString, so components that display the enum show it instead of
     * the constant name.
     */
    private final String text;
    /**
     * Must be non-null: WizardCondition calls length() on it without a check.
     */
    private final String thinkScriptText;
    private final boolean withSecondOperand;
    private final boolean withWithin;

    WizardOperator(String text, @NonNls @NotNull String thinkScriptText) {
        this(text, thinkScriptText, true, true);
    }

    WizardOperator(String text, @NonNls @NotNull String thinkScriptText, boolean withSecondOperand, boolean withWithin) {
        this.text = text;
        this.thinkScriptText = thinkScriptText;
        this.withSecondOperand = withSecondOperand;
        this.withWithin = withWithin;
    }

    public String toString() {
        return text;
    }

    public boolean hasSecondOperand() {
        return withSecondOperand;
    }

    public boolean isWithWithin() {
        return withWithin;
    }

    public String getThinkScriptText() {
        return thinkScriptText;
    }
}
