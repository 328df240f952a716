/*
 * Shows a study call in the wizard. A plot selector is added once at the top of middlePanel, and a
 * titled inputs table is rebuilt below it on each model change. If the study has no input model,
 * everything is hidden. Otherwise visibility follows the study's validity, and a valid study fills
 * the selector with its plots and the model's chosen plot name. Edits in the inputs table reach
 * the controller through a table model listener.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationPanel;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.gui.editor.StudyModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.PlotListener;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.PlotSelectorWithHint;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.controller.CallInvocationWizardController;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class StudyWizard extends CallInvocationWizard<ScriptEssence, StudyModel<StudyInputsModel>> {
    private static final String INPUTS = LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.view.StudyWizard.Inputs", "Inputs:");

    /**
     * Created once in the constructor and kept across model changes; only its plots are applied
     * again.
     */
    private final PlotSelectorWithHint plotSelector;
    /**
     * The inputs panel currently in middlePanel, or null; it is removed before each rebuild so
     * tables do not stack.
     */
    private JPanel inputsPanel;

    public StudyWizard(
            CallInvocationWizardController<ScriptEssence, StudyModel<StudyInputsModel>, ? extends CallInvocationPanel<ScriptEssence, StudyModel<StudyInputsModel>>> controller,
            EditScriptOwner owner, PlotListener plotListener) {
        super(controller, owner);
        String thinkscriptReferenceUrl = getThinkscriptReferenceUrl();
        this.plotSelector = new PlotSelectorWithHint(plotListener, thinkscriptReferenceUrl, getLafOwner());
        middlePanel.add(plotSelector.getPanel(), BorderLayout.NORTH);
    }

    @Override
    public void onModelChange() {
        StudyModel<StudyInputsModel> model = getModel();

        if (inputsPanel != null) {
            middlePanel.remove(inputsPanel);
        }
        inputsPanel = null;
        String plotName = model.getPlotName();
        StudyInputsModel parameterModel = model.getParameterModel();
        // With no input model, the whole view is hidden and no inputs table is built.
        if (parameterModel == null) {
            setEverythingVisible(false);
            return;
        }
        boolean valid = parameterModel.isStudyValid();
        // Only a valid study gets its plots applied; the inputs table below is still built for an
        // invalid study when it has rows.
        setEverythingVisible(valid);
        if (valid) {
            plotSelector.applyPlots(parameterModel, plotName);
        }
        String thinkscriptReferenceUrl = getThinkscriptReferenceUrl();
        StudyWizardInputsPanel studyInputsPanel =
                new StudyWizardInputsPanel(model.getParameterModel(), null, thinkscriptReferenceUrl, getLafOwner());
        if (studyInputsPanel.getRowCount() > 0) {
            inputsPanel = new JPanel(new BorderLayout());
            studyInputsPanel.getModel().addTableModelListener(getController());
            inputsPanel.add(GuiUtils.createTitledPanel(INPUTS), BorderLayout.NORTH);
            inputsPanel.add(studyInputsPanel, BorderLayout.CENTER);
            // Added at CENTER, while the plot selector was added at NORTH, so the two share
            // middlePanel.
            middlePanel.add(inputsPanel, BorderLayout.CENTER);
        }
    }

    public PlotSelectorWithHint getPlotSelector() {
        return plotSelector;
    }

    /**
     * Also shows or hides the plot selector panel, which this class added to middlePanel.
     */
    protected void setEverythingVisible(boolean valid) {
        super.setEverythingVisible(valid);
        plotSelector.getPanel().setVisible(valid);
    }
}
