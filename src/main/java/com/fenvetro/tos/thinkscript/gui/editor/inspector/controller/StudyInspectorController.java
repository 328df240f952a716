/*
 * Keeps a study call in the script text in step with the study inspector's inputs table and plot
 * selector. An edit to an input's value becomes one text change: the parameter is added, replaced
 * or deleted, or the whole call is regenerated when it has no parameters yet. A table row is
 * matched to a call argument either by position, for unnamed arguments, or by resolving the
 * argument name to the input's bean name through the inputs meta info. Picking a different plot in
 * the selector rewrites the call's plot part.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.controller;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.gui.editor.StudyModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.InspectorPanel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.PlotListener;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.PlotSelectorWithHint;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.StudyInspector;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;

public class StudyInspectorController extends
	CallInvocationInspectorController<ScriptEssence, StudyModel<StudyInputsModel>, StudyInspector> {

	public StudyInspectorController(ScriptTextPane textPane, EditScriptOwner owner) {
		super(owner, textPane);
	}

	@Override
	protected String getParameterName(int i) {
		StudyInputsModel model = getView().getInputsModel();
		return model.getPropertyName(i);
	}

	@Override
	protected boolean isOptionalParameter(String name, int index) {
		// Every study input may be left out of the call, whatever its name or position.
		return true;
	}

	@Override
	public boolean needToBeReferenced(String selection) {
		return InspectorPanel.needReferenceKeyword(selection, getOwner());
	}

	@Override
	protected StudyInspector createView() {
		return new StudyInspector(this, getOwner(), new PlotListener() {
			@Override
			public void onPlotEvent() {
				PlotSelectorWithHint plotSelector = getView().getPlotSelector();
				String oldPlot = getModel().getPlotName();
				// Index 0 of the plot selector is the default plot; if it is chosen and the call
				// names no plot, the text already matches.
				boolean defaultPlot = plotSelector.getSelectedIndex() == 0;
				if (defaultPlot && oldPlot == null) {
					return;
				}
				String newPlot = (String) plotSelector.getSelectedItem();
				String newPlotWithoutQuotes = IdentifierUtils.removeQuotes(newPlot);
				// Names are compared without quotes and ignoring case, so switching between
				// "\"Avg\"" and "avg" is treated as no change and leaves the text alone.
				if (newPlotWithoutQuotes.equalsIgnoreCase(IdentifierUtils.removeQuotes(oldPlot))) {
					return;
				}
				replacePlot(defaultPlot, newPlot);
			}
		});
	}

	/**
	 * Finds index of call parameter matching the given table row.
	 *
	 * @param row         - index of the row in the inputs table
	 * @param inputsModel - model for dialog table
	 * @return -1 if not found and parameter index if found
	 */
	protected int findParameterIndex(int row, StudyInputsModel inputsModel) {
		// Names run parallel to the call's arguments, with null for an argument given by position;
		// for example, in a call written as (10, length = 20) the names are [null, "length"].
		List<String> names = getModel().takeParameterNames();
		// An unnamed argument at the row's own position matches at once and skips the bean name
		// lookups; the loop below would reach the same answer.
		if (row < names.size() && names.get(row) == null) { // optimization
			return row;
		}
		InputsMetaInfoModel metaInfo = inputsModel.getInputsMetaInfo();
		String propertyName = inputsModel.getPropertyName(row);
		for (int i = 0; i < names.size(); i++) {
			String parameterName = names.get(i);
			if (parameterName == null) {
				if (row == i) {
					return row;
				}
			} else {
				// A named argument matches when its resolved bean name equals the row's property
				// name, so in the example above the row whose property resolves from "length" gets
				// index 1.
				String beanName = findSameBeanName(metaInfo, parameterName);
				if (beanName != null && beanName.equals(propertyName)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Finds beanName for parameter specified by name.
	 *
	 * @param metaInfo      - study input meta
	 * @param parameterName - parameter name from study function
	 * @return beanName
	 */
	public static String findSameBeanName(InputsMetaInfoModel metaInfo, String parameterName) {
		// Lookups go in a fixed order: the name with the flag true, then with the flag false,
		// then, only for a quoted name, the unquoted name with the flag true; the first non-null
		// result wins, and null comes back if all fail.
		String result = metaInfo.findSameBeanName(parameterName, true);
		if (result != null) {
			return result;
		}
		result = metaInfo.findSameBeanName(parameterName, false);
		if (result != null) {
			return result;
		}
		if (parameterName.startsWith("\"")) {
			result = metaInfo.findSameBeanName(IdentifierUtils.removeQuotes(parameterName), true);
		}
		return result;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		StudyInputsModel model = (StudyInputsModel) e.getSource();

		int column = e.getColumn();

		// Column 1 holds the input value; edits to any other column do not touch the script.
		if (column != 1) { // ignore changes of other columns
			return;
		}

		int row = e.getFirstRow();
		String value = model.getValueAt(row, column);

		List<String> values = getModel().takeParameterValues();

		// With no arguments yet, the call is rebuilt with this one parameter, and only when the
		// new value differs from the default.
		if (values.isEmpty()) {  // study call has no parameters
			if (!model.isDefaultValueAt(row)) {
				PlotSelectorWithHint plotSelector = getView().getPlotSelector();
				// The plot is written into the rebuilt call only when the selector panel is
				// enabled and a non-default plot is picked.
				boolean needPlot = plotSelector.getPanel().isEnabled() && plotSelector.getSelectedIndex() != 0;
				String plotName = String.valueOf(plotSelector.getSelectedItem());
				regenerateFunctionWithParameter(model.getParameterName(row), value, needPlot, plotName);
			}
			return;
		}

		int index = findParameterIndex(row, model);
		String defaultValue = (String) model.getInitValue(row);
		// An emptied cell falls back to the input's initial value, which is also written back into
		// the table so the view and the text agree.
		if (value.length() == 0) {
			value = defaultValue;
			model.setValue(row, value);
		}

		// The input is not in the call yet; it is added only when it differs from the default,
		// since a default value needs no argument.
		if (index == -1) {  // parameter not found
			if (!model.isDefaultValueAt(row)) {
				addParameter(model.getParameterName(row), value);
			}
			return;
		}

		// Values are compared ignoring case, so changing only letter case does not rewrite the
		// text.
		boolean valueChanged = !value.equalsIgnoreCase(values.get(index));
		if (!valueChanged) {
			return;
		}

		boolean isDefault = model.isDefaultValueAt(row);
		// Setting an input back to its default removes its argument instead of spelling the
		// default out.
		if (isDefault) {
			deleteParameters(Collections.singleton(index), true);
		} else {
			replaceParameter(index, value);
		}
	}

	@Override
	protected void onReset() {
		// Without a model there is nothing to reset, so both the base reset and the plot selector
		// reset are skipped.
		if (getModel() == null) {
			return;
		}
		super.onReset();
		getView().getPlotSelector().reset();
	}
}
