/*
 * Builds the reference data for the scripting tools. It merges the help trees of six description
 * panels under one unnamed root. It also turns each predefined study and strategy into a
 * StudyDescription by compiling the script through ScriptHelper.compileEssence and reading its
 * input names, its plot names (studies only) and whether it holds a web reference hint. A name
 * that resolves to no script still gets an entry that carries only the name. The tab-to-settings
 * mapping is passed straight through from TabToSettingsMapping.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.help.ConstantPanel;
import com.fenvetro.tos.thinkscript.gui.help.DataTypesPanel;
import com.fenvetro.tos.thinkscript.gui.help.DeclarationPanel;
import com.fenvetro.tos.thinkscript.gui.help.DescriptionPanel;
import com.fenvetro.tos.thinkscript.gui.help.FunctionPanel;
import com.fenvetro.tos.thinkscript.gui.help.KeywordPanel;
import com.fenvetro.tos.thinkscript.gui.help.OperatorsPanel;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.studies.StudiesGroup;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.hints.TabToSettingsMapping;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class ReferenceTreeHelper {

	private static final String EMPTY_REFERENCE = "";

	private ReferenceTreeHelper() {}

	public static MutableTreeNode getReferenceTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// The panels are built here only for their tree models, so this text pane exists just to
		// fill the constructor argument.
		JTextPane fakeHelpArea = new JTextPane();
		ThinkScriptLaf laf = null;
		// The order of these calls fixes the order of the root's children: keywords, declarations,
		// functions, constants, data types, operators.
		addPanel(root, new KeywordPanel(fakeHelpArea, EMPTY_REFERENCE, laf));
		addPanel(root, new DeclarationPanel(fakeHelpArea, EMPTY_REFERENCE, laf));
		addPanel(root, new FunctionPanel(fakeHelpArea, EMPTY_REFERENCE, laf, FunctionProvider.study));
		addPanel(root, new ConstantPanel(fakeHelpArea, EMPTY_REFERENCE, laf));
		addPanel(root, new DataTypesPanel(fakeHelpArea, EMPTY_REFERENCE, laf));
		addPanel(root, new OperatorsPanel(fakeHelpArea, EMPTY_REFERENCE, laf));
		return root;
	}

	public static StudyDescription[] getStudies() {
		Set<String> studies = StudiesMenu.INSTANCE.getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME);
		// Each pass of the loop fills exactly one slot, so the array has no null entries and
		// follows the set's iteration order.
		StudyDescription[] result = new StudyDescription[studies.size()];
		int i = 0;
		for (String study : studies) {
			// A null essence means no predefined study has this name; that case falls to the
			// name-only description below.
			ScriptEssence essence = GuiUtils.getPreDefinedStudyByName(study);
			if (essence != null) {
				// Compilation is cached by name, body and script type, so calling this again for
				// the same scripts reuses earlier results.
				GenerationResult gr = ScriptHelper.compileEssence(essence);
				boolean needReference = WebReferenceHintUtilities.containsWebReferenceHint(essence);
				String[] plots = gr.getPlotNames().toArray(new String[gr.getPlotNames().size()]);
				result[i++] = new StudyDescription(study, getInputs(gr.getMetaInfo()), plots, needReference);
			} else {
				result[i++] = new StudyDescription(study);
			}
		}
		return result;
	}

	public static StudyDescription[] getStrategies() {
		// Unlike studies, strategies are resolved with getPreDefinedScript, and their descriptions
		// never carry plot names.
		StudiesGroup predefinedStrategies = StudiesGroups.PREDEFINED_STRATEGIES;
		StudyDescription[] retVal = new StudyDescription[predefinedStrategies.getStudies().size()];
		int i = 0;
		for (String strategy : predefinedStrategies.getStudies()) {
			ScriptEssence essence = GuiUtils.getPreDefinedScript(strategy);
			if (essence != null) {
				GenerationResult gr = ScriptHelper.compileEssence(essence);
				boolean needReference = WebReferenceHintUtilities.containsWebReferenceHint(essence);
				retVal[i++] = new StudyDescription(strategy, getInputs(gr.getMetaInfo()), needReference);
			} else {
				retVal[i++] = new StudyDescription(strategy);
			}
		}
		return retVal;
	}

	public static Map<ChartSettingsDialog.TabInfo, Set<SettingInfo>> getTabToSettingsKeys() {
		return TabToSettingsMapping.INSTANCE.getMapping();
	}

	/**
	 * Converts each input name to its readable form in the model's own order; a model with no
	 * inputs yields an empty array.
	 */
	private static String[] getInputs(InputsMetaInfoModel model) {
		String[] rawInputs = model.getOrderedInputNames();
		final int length = rawInputs.length;
		String[] result = new String[length];
		for (int i = 0; i < length; i++) {
			String inputName = rawInputs[i];
			result[i] = IdentifierUtils.convertInputNameToReadableName(inputName);
		}
		return result;
	}

	private static void addPanel(DefaultMutableTreeNode root, DescriptionPanel panel) {
		// Assumes each panel's tree root is a MutableTreeNode, otherwise the cast throws
		// ClassCastException; adding it re-parents that node under the shared root.
		root.add((MutableTreeNode) panel.getTreeModel().getRoot());
	}

	/**
	 * Holds a script's name, readable inputs, plot names and web-reference flag; the getters
	 * return the stored arrays themselves, not copies.
	 */
	public static class StudyDescription {
		private final String name;
		private final boolean needReference;
		private final String[] inputs;
		private final String[] plots;

		public StudyDescription(String name, String[] inputs, String[] plots, boolean needReference) {
			this.name = name;
			this.inputs = inputs;
			this.plots = plots;
			this.needReference = needReference;
		}

		public StudyDescription(String name, String[] inputs, boolean needReference) {
			this(name, inputs, null, needReference);
		}

		/**
		 * Used when the script can't be resolved, so inputs and plots are null and needReference
		 * is false.
		 */
		public StudyDescription(String name) {
			this(name, null, null, false);
		}

		public String getName() {
			return name;
		}

		public boolean isNeedReference() {
			return needReference;
		}

		public String[] getInputs() {
			return inputs;
		}

		public String[] getPlots() {
			return plots;
		}
	}
}
