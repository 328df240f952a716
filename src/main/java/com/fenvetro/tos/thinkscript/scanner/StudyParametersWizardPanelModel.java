/*
 * Holds a study's name, body and language strategy, and from saved parameters and a plot builds
 * the parsed initial expression and a study instance with those parameters applied. The
 * constructor parses first and then applies, so a parse failure throws, while a rejected formula
 * only leaves the instance null, which hasError reports. createDefaultInstance compiles a fresh,
 * unconfigured study on each call and is used both by this class and by the panel's change
 * listener. validate checks the body's hint markup against the instance's input names.
 */
package com.fenvetro.tos.thinkscript.scanner;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.PlotSelector;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.exceptions.TSException;
import com.fenvetro.tos.thinkscript.runtime.ThinkScriptValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class StudyParametersWizardPanelModel {
    private final static String PLOT_SELECTOR_HINT_NOT_EXPECTED = LocalizerHook.getString_u(
            "toschart.thinkscript.scanner.StudyParametersWizardPanelModel.PlotSelectorHintNotExpected",
            "Plot selector hint not expected here"
    );

    private final static String INPUT_PARAMETER_NOT_FOUND = LocalizerHook.getString_u(
            "toschart.thinkscript.scanner.StudyParametersWizardPanelModel.InputParameterNotFound",
            "Corresponding input parameter for '%s' hint was not found"
    );

    private final String body;
    private final String studyName;
    private final AlertExpression initialExpression;
    private final ScriptPublicApi instance;
    private final LanguageStrategy strategy; 

    public StudyParametersWizardPanelModel(ScriptDefinition study, String parameters, String plot) {
        this(study, parameters, plot, ThinkScriptCompilingHelper.SCANNER_STRATEGY);
    }

    public StudyParametersWizardPanelModel(ScriptDefinition study, String parameters, String plot, LanguageStrategy strategy) {
        studyName = study.getName();
        body = study.getBody();
        this.strategy = strategy;

        // create initialExpression
        String expression = createExpression(studyName, parameters, plot);
        // The expression text is parsed back so the saved named and unnamed parameters and the
        // plot come out in one structure.
        initialExpression = ExpressionParser.parse(expression);
        if (initialExpression == null)
            throw new NullPointerException("study=" + studyName + ";parameters=" + parameters + ";plot=" + plot);

        // create instance
        instance = applyAndCheckParameters();
    }

    /**
     * For example, study "Avg" with parameters "length=10" yields "Avg(length=10)", followed by
     * whatever suffix PlotSelector makes for the plot.
     */
    public static String createExpression(String studyName, String parameters, String plot) {
        return studyName + "(" + parameters + ")" + PlotSelector.createPlotSuffix(plot);
    }

    /**
     * Compiles anew on each call, so callers get independent instances. A compile error becomes an
     * unchecked IllegalStateException, and because the constructor also calls this method, a body
     * that fails to compile makes construction fail.
     */
    public ScriptPublicApi createDefaultInstance() {
        try {
            return ThinkScriptValidationUtils.createInstanceByScriptNameAndBody(studyName, body, strategy, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION, false);
        } catch (TSException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean hasError() {
        return instance == null;
    }

    /**
     * Only InvalidFormulaException is turned into null; other failures propagate to the caller.
     */
    private ScriptPublicApi applyAndCheckParameters() {
        ScriptPublicApi study = createDefaultInstance();
        try {
            InputsHelper.applySavedParametersToStudy(study, initialExpression.unnamedParameters, initialExpression.parameters);
            return study;
        } catch (InspectorParameter.InvalidFormulaException e) {
            return null;
        }
    }

    /**
     * Requires a non-null instance, so call it only when hasError is false. It returns the
     * parser's message first, then a message for the first plot hint or for the first field hint
     * with no matching input, or null when every hint fits.
     */
    public String validate() {
        String[] inputNames = instance.takeMetaInfo().getOrderedInputNames();
        List<StudyParametersWizard.IField> fieldList = new ArrayList<>();
        String errorMessage = StudyParametersWizard.parseScript(body, fieldList);
        if (errorMessage != null)
            return errorMessage;

        for (StudyParametersWizard.IField item : fieldList) {
            if (item instanceof StudyParametersWizard.Plots) {
                return PLOT_SELECTOR_HINT_NOT_EXPECTED;
            } else if (item instanceof StudyParametersWizard.Field) {
                StudyParametersWizard.Field field = (StudyParametersWizard.Field) item;

                if (getInputIndex(inputNames, field.getPropertyName()) < 0)
                    return String.format(INPUT_PARAMETER_NOT_FOUND, field.getPropertyName());
            }
        }

        return null;
    }

    /**
     @return -1 if not found, else returns corresponding index of input name in inputNames (case-insensitive)
     */
    public static int getInputIndex(String[] inputNames, String name) {
        // The first match wins: names {"length", "price"} with "PRICE" give 1, and an empty array
        // gives -1.
        for (int i = 0; i < inputNames.length; i++)
            if (inputNames[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }


    public String getBody() {
        return body;
    }

    public String getStudyName() {
        return studyName;
    }

    public AlertExpression getInitialExpression() {
        return initialExpression;
    }

    public ScriptPublicApi getInstance() {
        return instance;
    }
}
