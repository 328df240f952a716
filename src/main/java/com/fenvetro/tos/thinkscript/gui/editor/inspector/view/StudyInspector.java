/*
 * Builds the inspector view for one study call: a study selector, a plot selector and an inputs
 * table, all placed in the inherited middlePanel. functionTextToModel turns a parsed call into a
 * StudyModel by resolving the script text, compiling it and copying the call's arguments into a
 * StudyInputsModel. onModelChange then rebuilds the inputs form through createStudyInputsForm and
 * refreshes the plot selector from the same model. getInputsModel reads the panel that
 * createStudyInputsForm creates, so it needs a model with a parameter model to have been shown
 * first.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.StudySelector;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationController;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.gui.editor.StudyModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.StudyInspectorController;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Script inspector implementation which shows the main parts of the inspector view which may be used to edit
 * study function calls - {@link StudyInspectorInputsPanel}
 */
public class StudyInspector extends CallInvocationInspector<ScriptEssence, StudyModel<StudyInputsModel>> {
    /**
     * Localized labels, resolved once when the class loads: STUDY titles the study selector and
     * INPUTS titles the inputs section.
     */
    private static final String STUDY = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.inspector.view.StudyInspector.Study", "Study:");
    private static final String INPUTS = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.inspector.view.StudyInspector.Inputs", "Inputs:");

    /**
     * Selector of the plot of the corresponding study call which is being edited in the inspector.
     */
    private final PlotSelectorWithHint plotSelector;

    /**
     * Panel containing the study inputs which can be edited
     */
    private StudyInspectorInputsPanel studyInspectorInputPanel;

    /**
     * Main container of the "inputs" part of the inspector.
     */
    private JPanel inputsPanel;

    public StudyInspector(
        CallInvocationController<ScriptEssence, StudyModel<StudyInputsModel>, ? extends CallInvocationInspector<ScriptEssence, StudyModel<StudyInputsModel>>> controller,
        EditScriptOwner owner,
        PlotListener plotListener)
    {
        // middlePanel is inherited and is already usable after the superclass constructor returns.
        // The plot selector takes its NORTH slot, and createStudyInputsForm later fills CENTER.
        super(controller, owner);
        String thinkscriptReferenceUrl = getThinkscriptReferenceUrl();
        this.plotSelector = new PlotSelectorWithHint(
            plotListener,
            thinkscriptReferenceUrl,
            getLafOwner());
        this.middlePanel.add(plotSelector.getPanel(), BorderLayout.NORTH);
    }

    /**
     * @return the model which contains/stores the inputs of the corresponding study.
     */
    public StudyInputsModel getInputsModel() {
        // studyInspectorInputPanel is assigned only in createStudyInputsForm, and only for a model
        // whose parameter model is non-null.
        return studyInspectorInputPanel.getModel();
    }

    public PlotSelectorWithHint getPlotSelector() {
        return plotSelector;
    }

    @Override
    protected SelectorWithHint<ScriptEssence, ThinkScriptSelector<ScriptEssence>> createSelector() {
        // The study list combines the owner's predefined scripts with the names in the owner's
        // script source. It is then wrapped with the reference URL and the STUDY label.
        EditScriptOwner owner = getController().getOwner();
        Set<String> userDefinedStudies = owner.getScriptSource().names();
        ThinkScriptLafOwner lafOwner = getLafOwner();
        StudySelector studySelector = new StudySelector(
            owner.getPredefinedScripts(),
            "BollingerBands",
            userDefinedStudies,
            getLanguageStrategy(),
            lafOwner);

        return new SelectorWithHint<>(
            getThinkscriptReferenceUrl(),
            studySelector,
            STUDY,
            lafOwner.getBaseIconsLookAndFeel());
    }

    @Override
    protected StudyModel<StudyInputsModel> functionTextToModel(FunctionCallStack.FunctionText functionText) {
        EditScriptOwner owner = getController().getOwner();

        String body = functionText.getBody();
        ScriptEssence essence;
        String name = functionText.getName();

        // A call that carries its own body is compiled under a suffixed name, so a call named
        // MyStudy becomes the essence MyStudyUserVersion. A call without a body is resolved by
        // findEssence.
        if (body != null) {
            essence = new ScriptEssence(name + "UserVersion", body);
        } else {
            essence = findEssence(name, owner);
        }

        ScriptPublicApi script = owner.compile(essence);
        // If compilation fails, the result is the model from StudyModel.invalidStudyOrNoPlots,
        // keyed by the essence name, instead of a model with inputs.
        if (script == null) {
            return StudyModel.invalidStudyOrNoPlots(essence.getName());
        }

        // applyInputs overwrites values in the freshly built inputs model, so it has to run after
        // the model is constructed from the reinitialized script.
        script.reinitData();
        StudyInputsModel studyInputsModel = new StudyInputsModel(script, getFont());
        applyInputs(functionText, studyInputsModel);

        // The offset, the chosen plot name and the reference flag come from the call text. The
        // list of available plot names comes from the compiled script's generation result.
        return new StudyModel<>(
            essence.getName(),
            functionText.getOffset(),
            studyInputsModel,
            functionText.getPlotName(),
            functionText.isWithReference(),
            script.takeGenerationResult().getPlotNames());
    }

    @Override
    public void onModelChange() {
        StudyModel<StudyInputsModel> model = getModel();
        if (model == null)
            return;

        createStudyInputsForm(model);
        StudyInputsModel parameterModel = model.getParameterModel();

        // With no parameter model, the plot selector is reset with nulls and the whole view is
        // hidden.
        if (parameterModel == null) {
            plotSelector.init(null, null, null, true);
            setEverythingVisible(false);
            return;
        }

        // Otherwise the view is shown again and the call's plot is selected among the model's
        // plots.
        setEverythingVisible(true);
        String plotName = model.getPlotName();
        plotSelector.applyPlots(parameterModel, plotName);
    }

    public void createStudyInputsForm(StudyModel<StudyInputsModel> model) {
        // The previous form is removed first so that repeated model changes do not stack panels in
        // middlePanel. inputsPanel stays null whenever no form is on screen.
        if (inputsPanel != null) {
            middlePanel.remove(inputsPanel);
        }
        inputsPanel = null;

        StudyInputsModel parameterModel = model.getParameterModel();
        if (parameterModel == null)
            return;

        String referenceUrl = getThinkscriptReferenceUrl();
        // The panel is created even for a study with zero inputs, so getInputsModel still returns
        // a model. It is added to the view only when there is at least one row.
        studyInspectorInputPanel = new StudyInspectorInputsPanel(parameterModel, null, referenceUrl, getLafOwner());
        if (parameterModel.getRowCount() <= 0) { // hide completely if no inputs
            return;
        }

        inputsPanel = new JPanel();
        inputsPanel.setLayout(new BoxLayout(inputsPanel, BoxLayout.Y_AXIS));
        // Each edit in the table is forwarded to the controller's tableChanged. This listener is
        // registered on the parameter model of every form that gets built.
        parameterModel.addTableModelListener(e-> getController().tableChanged(e));
        JPanel inputPanel = GuiUtils.createTitledPanel(INPUTS);
        // The title panel's maximum height is capped at its preferred height, so the vertical
        // BoxLayout does not stretch it. Its width is left unconstrained.
        inputPanel.setMaximumSize(new Dimension(
            inputPanel.getMaximumSize().width, inputPanel.getPreferredSize().height));
        inputsPanel.add(inputPanel);
        inputsPanel.add(studyInspectorInputPanel);
        middlePanel.add(inputsPanel, BorderLayout.CENTER);
    }

    /**
     * Finds the Script definition with the given {@code name} among the scripts stored in
     * the {@code owner.getScriptSource()}.
     * If no script with the given {@code name} is found in the {@code owner.getScriptSource()}
     * returns the predefined script with such name.
     *
     * @param name the name of the script
     * @return the Script definition with the given name
     */
    public static ScriptEssence findEssence(String name, EditScriptOwner owner) {
        // A user-defined script wins over a predefined one, and it is returned under the real name
        // and type recorded in the script source.
        ScriptSource userScripts = owner.getScriptSource();
        String udBody = userScripts.getBody(name);
        if (udBody != null)
            return new ScriptEssence(userScripts.getRealName(name), udBody, userScripts.getType(name));
        return GuiUtils.getPreDefinedScript(name);
    }


    /**
     * Apply function call parameters into study model.
     *
     * @param functionText function text
     * @param model        the study input model to apply argument values
     */
    private static void applyInputs(FunctionCallStack.FunctionText functionText, StudyInputsModel model) {
        // Positional arguments go to the input at their own index. A named argument goes to the
        // row whose input name findSameBeanName matches. For example, with inputs [length, price]
        // and the call (price = close), argument 0 lands in row 1. A named argument with no match
        // falls back to its position. Arguments whose position is at or past the input count are
        // skipped, so a third argument for two inputs is dropped. Column 1 holds the value.
        InputsMetaInfoModel inputsMetaInfo = model.getInputsMetaInfo();
        String[] inputsNames = inputsMetaInfo.getOrderedInputNames();
        List<String> parameters = functionText.takeParameterValues();
        List<String> names = functionText.takeParameterNames();

        for (int i = 0; i < parameters.size(); i++) {
            int index = i;
            String parameterName = names.get(i);
            if (parameterName != null) { // named arguments
                String name = StudyInspectorController.findSameBeanName(inputsMetaInfo, parameterName);
                if (name != null) {
                    for (int j = 0; j < inputsNames.length; j++) {
                        if (name.equals(inputsNames[j])) {
                            index = j;
                            break;
                        }
                    }
                }
            }
            if (i < inputsNames.length) {
                model.setValueAt(parameters.get(i), index, 1);
            }
        }
    }
}
