/*
 * Collects wizard conditions in insertion order and joins their thinkScript renderings with one
 * global operator, "and" or "or", into a single expression. If the plot name is set and is not
 * "defaultPlot", the expression is wrapped as a plot declaration ending in a semicolon. Conditions
 * can only be appended, read by index and counted. The global operator can be replaced after
 * construction and is read at render time.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class WizardModel implements WizardThinkscriptable {
    @NonNls
    private static final String THINKSCRIPT_OR_KEYWORD = "or";
    @NonNls
    private static final String THINKSCRIPT_AND_KEYWORD = "and";
    /**
     * Pairs the thinkScript keyword placed between conditions with a localized label; toString
     * returns the label, so a component listing these constants shows "all" or "any" rather than
     * the keyword.
     */
    public enum WizardGlobalOperator {
        AND(THINKSCRIPT_AND_KEYWORD, ALL_CONDITIONS), OR(THINKSCRIPT_OR_KEYWORD, ANY_CONDITION);

        private final String comboBoxText;
        private final String thinkScriptName;

        WizardGlobalOperator(String thinkScriptName, String comboBoxText) {
            this.thinkScriptName = thinkScriptName;
            this.comboBoxText = comboBoxText;
        }

        public String toString() {
            return comboBoxText;
        }

        public String getThinkScriptName() {
            return thinkScriptName;
        }
    }
    /**
     * Localized labels for the two global operators, with "all" and "any" as the English defaults.
     */
    public static final String ALL_CONDITIONS = LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardModel.AllConditions", "all");
    public static final String ANY_CONDITION = LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.model.WizardModel.AnyCondition", "any");
    private final String plotName;
    /**
     * The capacity of 5 is only the starting size; the list grows as conditions are added.
     */
    private final List<WizardCondition> conditions = new ArrayList<WizardCondition>(5);
    /**
     * Read whenever at least one condition is rendered, so it must be non-null at that point.
     */
    private WizardGlobalOperator wizardGlobalOperator;

    public WizardModel(WizardGlobalOperator wizardGlobalOperator, String plotName) {
        this.plotName = plotName;
        this.wizardGlobalOperator = wizardGlobalOperator;
    }

    public WizardGlobalOperator getWizardGlobalOperator() {
        return wizardGlobalOperator;
    }

    public void setWizardGlobalOperator(WizardGlobalOperator wizardGlobalOperator) {
        this.wizardGlobalOperator = wizardGlobalOperator;
    }

    public int getSize() {
        return conditions.size();
    }

    public WizardCondition getElementAt(int index) {
        return conditions.get(index);
    }

    public void addElement(WizardCondition condition) {
        conditions.add(condition);
    }

    @NonNls
    public String getThinkscriptRepresentation() {
        // With no conditions the result is empty, not a plot declaration with nothing on the
        // right-hand side.
        if (conditions.isEmpty()) {return "";}
        StringBuilder result = new StringBuilder();
        // A plot name of "defaultPlot", in any letter case, or a null name gives the bare
        // expression; any other name gives "plot Name = ...;".
        boolean isFullSyntax = plotName != null && ! "defaultPlot".equalsIgnoreCase(plotName);
        if (isFullSyntax) {
            result.append("plot ").append(plotName).append(" = ");
        }
        // Every condition is followed by the padded keyword, and the trailing one is cut off
        // below, e.g. "close is true or open is false or " becomes "close is true or open is
        // false".
        String operatorText = ' ' + wizardGlobalOperator.getThinkScriptName() + ' ';
        for (WizardCondition condition : conditions) {
            result.append(condition.getThinkscriptRepresentation()).append(operatorText);
        }
        int length = result.length();
        int operatorLength = operatorText.length();
        if (length < operatorLength) {
            return result.toString();
        }
        // Removes the operator text that follows the last condition.
        result.delete(length - operatorLength, length);
        if (isFullSyntax) {
            result.append(';');
        }
        // The trim removes any whitespace left at either end by the condition renderings.
        return result.toString().trim();
    }

    @Override
    public WizardModel clone() throws CloneNotSupportedException {
        return (WizardModel) super.clone();
    }

    public String getPlotName() {
        return plotName;
    }

    /**
     * An empty model counts as boolean; a single AS_VALUE condition makes the whole expression
     * non-boolean.
     */
    public boolean isBooleanExpression() {
        for (WizardCondition condition : conditions) {
            if (! condition.isBoolean()) {
                return false;
            }
        }
        return true;
    }
}
