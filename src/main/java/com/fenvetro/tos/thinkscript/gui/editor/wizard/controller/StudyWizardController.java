/*
 * Supplies study models to the wizard. createModelForName finds the study by name and compiles it
 * through the owner. If compilation fails, or the study has no plots, it returns
 * invalidStudyOrNoPlots named after the study. Otherwise it builds an inputs model and makes the
 * first plot the selected one. The view's plot listener copies the plot selector's choice into the
 * current model. onReset also moves the plot selector back to the first plot and calls
 * onModelChange.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.controller;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.gui.editor.StudyModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.InspectorPanel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.PlotListener;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.PlotSelectorWithHint;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.StudyInspector;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardConditionEditor;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.StudyWizard;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.List;

/**
 * <ol>
 * <li><code>plotListener</code> sets current plot (notify model)</li>
 * <li>Override {@link #onReset()} to set 
 * first plot selected, zero-indexed</li>
 * <li>Creates model from study name</li>
 * </ol>
 */
public class StudyWizardController extends CallInvocationWizardController<ScriptEssence, StudyModel<StudyInputsModel>, StudyWizard> {

    public StudyWizardController(EditScriptOwner owner, WizardConditionEditor conditionEditor) {
        super(owner, conditionEditor);
    }
    
    @Override protected String getParameterName(int i) {
        return getView().getModel().getParameterModel().getParameterName(i);
    };
    
	@Override protected StudyWizard createView() {
		return new StudyWizard(this, getOwner(), new PlotListener() {
			@Override public void onPlotEvent() {
				PlotSelectorWithHint plotSelector = getView().getPlotSelector();
				// getModel is read on every event, so the plot name always goes to whichever model
				// is current; the cast assumes the selector's items are strings.
				getModel().setPlotName((String) plotSelector.getSelectedItem());
			}
		});
	}

	@Override protected StudyModel<StudyInputsModel> createModelForName(String name) {
		ScriptEssence essence = StudyInspector.findEssence(name, getOwner());
		ScriptPublicApi script = getOwner().compile(essence);
		if (script == null) {
			return StudyModel.invalidStudyOrNoPlots(essence.getName());
		}
		script.reinitData();
		StudyInputsModel params = new StudyInputsModel(script, getView().getFont());
		
		List<String> plots = script.takeGenerationResult().getPlotNames();
		// An empty plot list yields the invalid model even though compilation succeeded.
		if (plots.isEmpty()) {
			return StudyModel.invalidStudyOrNoPlots(essence.getName());
		}
		// Decided from the study name and owner; it is stored in the model together with the
		// plots.
		boolean withReference = InspectorPanel.needReferenceKeyword(name, getOwner());
	    // The first plot is preselected, and the full plot list is kept for the plot selector.
	    return new StudyModel<StudyInputsModel>(name, "0", params, plots.get(0), withReference, script.takeGenerationResult().getPlotNames());
	}

	/**
	 * Every study input counts as optional, so the base onReset sets each input whose value is not
	 * the default back to its initial value.
	 */
	@Override protected boolean isOptionalParameter(String name, int index) { return true; }

	@Override protected void onReset() {
		// The base reset runs first; the plot selector index and the model update follow it.
		super.onReset();
		// Selected first plot, 0-indexed!
		getView().getPlotSelector().setSelectedIndex(0);
		// ... to update model
		getView().onModelChange();
	}
}
