/*
 * Inspector panel for a plain function call. Its selector lists functions from the language's
 * function provider; the model is built by finding the function record by name and copying the
 * call's argument values into a parameter table. Whenever the model changes, the parameter block
 * is rebuilt, the offset panel is shown only for functions that allow an indexer, and the
 * controller is registered to receive edits made in the table.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.config.JTableX;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.FunctionSelector;
import com.fenvetro.tos.thinkscript.gui.FunctionSelectorFilter;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationController;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionModel;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionParameterModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.FunctionInspectorController;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.VirtualToken;

import java.awt.Dimension;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class FunctionInspector extends CallInvocationInspector<FunctionImpl, FunctionModel> {

	/**
	 * Labels come from the localizer, with the given English text as the fallback.
	 */
	private static final String FUNCTION = LocalizerHook.getString_u
		("toschart.thinkscript.gui.editor.inspector.view.FunctionInspector.Function", "Function:");
	private static final String PARAMETERS = LocalizerHook.getString_u
		("toschart.thinkscript.gui.editor.inspector.view.FunctionInspector.Parameters", "Parameters:");

	/**
	 * Stays null while there is no model or the function has no parameter rows.
	 */
	private JPanel parameterPanel;

	public FunctionInspector(
		CallInvocationController<FunctionImpl, FunctionModel, ? extends CallInvocationInspector<FunctionImpl, FunctionModel>> controller,
		EditScriptOwner owner) {
		super(controller, owner);
	}

	@Override
	protected SelectorWithHint<FunctionImpl, ThinkScriptSelector<FunctionImpl>> createSelector() {
		IFunctionProvider functionProvider = getLanguageStrategy().getFunctionProvider();
		ThinkScriptLafOwner lafOwner = getLafOwner();
		FunctionSelector selector =
			new FunctionSelector(functionProvider, FunctionSelectorFilter.INSPECTOR, "close", lafOwner);
		return new SelectorWithHint<>(
			getThinkscriptReferenceUrl(),
			selector,
			FUNCTION,
			lafOwner.getBaseIconsLookAndFeel());
	}

	@Override
	protected FunctionModel functionTextToModel(FunctionCallStack.FunctionText f) {
		String name = f.getName();
		FunctionImpl record = findFunctionRecord(name, getLanguageStrategy());
		// An unknown function name gives a null model, which onModelChange treats as "show
		// nothing".
		if (record == null) {
			return null;
		}
		FunctionParameterModel functionParameterModel = new FunctionParameterModel(record, getFont());

		applyInputs(f, functionParameterModel, record);

		return new FunctionModel(name, f.getOffset(), functionParameterModel);
	}

	public static FunctionImpl findFunctionRecord(String name, LanguageStrategy languageStrategy) {
		return languageStrategy.getFunctionProvider().getFunctionRecordIfExists(new VirtualToken(name));
	}

	@Override
	public void onModelChange() {
		FunctionModel model = getModel();

		// The previous parameter block is removed and the offset panel hidden before rebuilding,
		// so nothing is left over when the function changes or the model becomes null.
		if (parameterPanel != null) {
			middlePanel.remove(parameterPanel);
		}
		parameterPanel = null;
		offsetPanel.setVisible(false);
		if (model == null) {
			return;
		}

		FunctionImpl functionRecord = findFunctionRecord(model.getName(), getLanguageStrategy());
		if (functionRecord != null) {
			// Without a function record the offset panel stays hidden.
			offsetPanel.setVisible(functionRecord.isIndexerAllowed());
		}

		FunctionInspectorParameterPanel functionParameterPanel =
			new FunctionInspectorParameterPanel(model.getParameterModel(), getLanguageStrategy(), getLafOwner());
		JTableX inputs = functionParameterPanel.getTable();
		// The "Parameters:" title and table are added only when the function has at least one
		// parameter row.
		if (inputs.getRowCount() > 0) {
			parameterPanel = new JPanel();
			parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.Y_AXIS));
			JPanel titledPanel = GuiUtils.createTitledPanel(PARAMETERS);
			// The title height is capped at its preferred height so only the table takes extra
			// vertical space.
			titledPanel.setMaximumSize(
				new Dimension(titledPanel.getMaximumSize().width, titledPanel.getPreferredSize().height));
			parameterPanel.add(titledPanel);
			parameterPanel.add(inputs);
			// The controller is registered on each new table model, so edits in this table are
			// turned into script changes.
			inputs.getModel().addTableModelListener(getController());
			middlePanel.add(parameterPanel);
		}
	}

	private static void applyInputs(FunctionCallStack.FunctionText f, FunctionParameterModel model,
									FunctionImpl record) {
		int max = model.getRowCount();

		List<String> parameters = f.takeParameterValues();
		List<String> names = f.takeParameterNames();
		for (int i = 0; i < parameters.size(); i++) {
			// convertIndex turns the argument's name and position into a table row; for a function
			// with 3 rows, an argument mapped to row 3 or higher is skipped rather than written
			// past the table's end.
			int index = FunctionInspectorController.convertIndex(record, names.get(i), i);
			if (index < max) {
				// column 1 holds the parameter value
				model.setValueAt(parameters.get(i), index, 1);
			}
		}
	}
}
