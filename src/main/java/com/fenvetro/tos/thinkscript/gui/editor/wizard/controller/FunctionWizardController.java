/*
 * Supplies function models to the wizard. createModelForName looks the name up in the owner's
 * function provider and returns null for an unknown name, in which case the base onSelectionChange
 * keeps the current model. Otherwise it wraps the function record in a parameter model sized with
 * the view's font. isOptionalParameter, used by the base onReset, converts the row index with
 * FunctionInspectorController.convertIndex before asking the parameter model.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.controller;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionModel;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionParameterModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.FunctionInspectorController;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardConditionEditor;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.FunctionWizard;
import com.fenvetro.tos.thinkscript.script.VirtualToken;

/**
 * Creates model from functionName, delegate {@link #onReset()} to 
 * {@link #isOptionalParameter(String, int)}
 */
public class FunctionWizardController extends CallInvocationWizardController<FunctionImpl, FunctionModel, FunctionWizard> {

	public FunctionWizardController(EditScriptOwner owner, WizardConditionEditor conditionEditor) {
		super(owner, conditionEditor);
	}

	/**
	 * Sets the model directly, without the same-name check in onSelectionChange.
	 */
	public void init(FunctionModel model) {
		getView().setModel(model);
	}

	@Override protected String getParameterName(int i) {
		return getView().getModel().getParameterModel().getParameterName(i);
	}

	@Override protected FunctionWizard createView() { return new FunctionWizard(this, getOwner()); }

	@Override protected FunctionModel createModelForName(String functionName) {
		FunctionImpl record = getOwner().getLanguageStrategy().getFunctionProvider().getFunctionRecordIfExists(new VirtualToken(functionName));
		if (record == null) {
			return null;
		}
		FunctionParameterModel parameterModel = new FunctionParameterModel(record, getView().getFont());
		return new FunctionModel(functionName, "0", parameterModel);
	}
	
	@Override protected boolean isOptionalParameter(String name, int i) {
		FunctionParameterModel model = getView().getModel().getParameterModel();
		FunctionImpl functionRecord = model.getFunctionRecord();
		// The table row index i may differ from the function's own parameter index, so it is
		// converted using the parameter name and the function record.
		return model.isOptionalParameter(FunctionInspectorController.convertIndex(functionRecord, name, i));
	}
	
}
