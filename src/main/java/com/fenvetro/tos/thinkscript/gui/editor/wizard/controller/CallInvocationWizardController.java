package com.fenvetro.tos.thinkscript.gui.editor.wizard.controller;

import com.fenvetro.tos.thinkscript.config.ThinkScriptParameterModel;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationController;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationModel;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationPanel;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardConditionEditor;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardThinkscriptable;

import javax.swing.event.TableModelEvent;

/**
 * This common abstract class creates a model for the selected name and 
 * resets optional parameters and the offset on reset.
 */
public abstract class CallInvocationWizardController <H, M extends CallInvocationModel, V extends CallInvocationPanel<H, M >> extends CallInvocationController<H, M, V> implements WizardOperandTab{

	private final WizardConditionEditor conditionEditor;
	
	protected CallInvocationWizardController(EditScriptOwner owner, WizardConditionEditor conditionEditor) {
		super(owner);
		this.conditionEditor = conditionEditor; 
	}

	/**
	 * Delegate operation to {@link #createModelForName(String)}<br/>
	 * Then set the model to the view 
	 * 
	 * @param study that is set to the wizard UNLESS it
	 * matches name in the model.
	 */
	@Override public void onSelectionChange(String study) {
		// A repeated selection of the same name keeps the current model and its edited parameters.
		M model = getView().getModel();
		if (model != null && study.equals(model.getName())) {
			return;
		}
		M newModel = createModelForName(study);
		// An unknown name leaves the current model in place.
		if (newModel == null) {
			return;
		}
		getView().setModel(newModel);
	}
	
	@Override public M getModel() { return getView().getModel(); }

	@SuppressWarnings("unchecked")
	@Override public void setModel(WizardThinkscriptable model) {
		// This cast is unchecked. A model that is not of type M fails later, wherever it is used
		// as one.
		getView().setModel((M) model);
	}
	
	protected abstract boolean isOptionalParameter(String parameterName, int parameterIndex);

	/** Implemented by subclasses according to the callback
	 * 
	 * @param name of the function/study that was selected.
	 */
	protected abstract M createModelForName(String name);

	// Also resets optional parameters and the offset
	@Override protected void onReset() {
		super.onReset();
		// A model must be set before a reset.
		ThinkScriptParameterModel<?> parameterModel = getModel().getParameterModel();
		for (int i = 0; i < parameterModel.getRowCount(); i++) {
			// Only optional parameters that were changed are restored. Required parameters keep
			// their values. Column 1 is the value column.
			if (!parameterModel.isDefaultValueAt(i) && isOptionalParameter(parameterModel.getParameterName(i), i)) {
				parameterModel.setValueAt(parameterModel.getInitValue(i), i, 1);
			}
		}
		// The offset goes back to 0, the same as a newly created model.
		getView().getOffsetControl().setValue(Integer.valueOf("0"));
	}
	
	@Override public void tableChanged(TableModelEvent e) {
		// Any parameter edit rechecks whether the condition can be saved.
		conditionEditor.updateSaveButtonState();
	}
}
