/*
 * Holds one wizard condition and renders it as thinkScript text. The condition is an operator, two
 * operand models and an optional within model. Rendering joins the first operand and the
 * operator's text, then adds the second operand and the within model if the operator's flags allow
 * them. WizardModel joins these renderings with its global operator. All fields are final, so a
 * condition is built once and not changed afterwards.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.model;

import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandType;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class WizardCondition implements WizardThinkscriptable {
    @NotNull
    private final WizardOperator operator;
    private final WizardOperandType firstOperandType;
    private final WizardThinkscriptable firstOperandModel;
    private final WizardOperandType secondOperandType;
    private final WizardThinkscriptable secondOperandModel;
    private final WizardThinkscriptable withinModel;

    public WizardCondition(WizardOperator operator, WizardOperandType firstOperandType,
                           WizardThinkscriptable firstOperandModel, WizardOperandType secondOperandType,
                           WizardThinkscriptable secondOperandModel, WizardThinkscriptable withinModel) {
        // Only the operator is checked for null; the other arguments may be null, but rendering
        // dereferences the first operand always and the second whenever the operator requires it.
        if (operator == null) {throw new NullPointerException("operator");}
        this.operator = operator;
        this.firstOperandType = firstOperandType;
        this.firstOperandModel = firstOperandModel;
        this.secondOperandType = secondOperandType;
        this.secondOperandModel = secondOperandModel;
        this.withinModel = withinModel;
    }

    @Override
    public String getThinkscriptRepresentation() {
        StringBuilder result = new StringBuilder();
        // A space is appended ahead of time for the operator text; it is removed below if the
        // operator has no text.
        result.append(firstOperandModel.getThinkscriptRepresentation()).append(' ');
        String operatorText = operator.getThinkScriptText();
        // AS_VALUE has empty thinkScript text, so the speculative space is deleted and the
        // condition becomes just the first operand, e.g. "close " becomes "close".
        if (operatorText.length() > 0) {
            result.append(operatorText);
        } else {
            result.deleteCharAt(result.length() - 1);
        }
        // Operators built with a second operand produce text such as "close crosses above open";
        // FALSE and TRUE stop after "is false" or "is true".
        if (operator.hasSecondOperand()) {
            result.append(' ').append(secondOperandModel.getThinkscriptRepresentation());
        }
        // No space is inserted before the within text, so any separator has to come from the
        // within model's own representation; a null within model is skipped.
        if (operator.isWithWithin() && withinModel != null) {
            result.append(withinModel.getThinkscriptRepresentation());
        }
        return result.toString();
    }

    @Override
    public WizardCondition clone() throws CloneNotSupportedException {
        return (WizardCondition) super.clone();
    }

    @NotNull
    public WizardOperator getOperator() {
        return operator;
    }

    public WizardThinkscriptable getFirstOperandModel() {
        return firstOperandModel;
    }

    public WizardThinkscriptable getSecondOperandModel() {
        return secondOperandModel;
    }

    public WizardOperandType getFirstOperandType() {
        return firstOperandType;
    }

    public WizardOperandType getSecondOperandType() {
        return secondOperandType;
    }

    public WizardThinkscriptable getWithinModel() {
        return withinModel;
    }

    /**
     * Every operator except AS_VALUE yields a true or false result;
     * WizardModel.isBooleanExpression relies on this check.
     */
    public boolean isBoolean() {
        return operator != WizardOperator.AS_VALUE;
    }

    @NonNls
    public String toString() {
        return "WizardCondition{" +
                "operator=" + operator +
                ", firstOperandModel=" + firstOperandModel +
                ", secondOperandModel=" + secondOperandModel +
                ", secondOperandType=" + secondOperandType +
                ", firstOperandType=" + firstOperandType +
                '}';
    }
}
