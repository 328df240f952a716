/*
 * Fibonacci settings dialog with Parameters, Quality and Display tabs. Each tab is a panel that
 * loads from and extracts into the pattern model, and the dialog itself is their change listener.
 * Pattern parameters are split across two panels, so extraction fills one builder from both and
 * loading hands the same object to each; display parameters go through the third panel. Default
 * handling is delegated to GlobalPatternsModel's Fibonacci-specific methods and its static default
 * map, both keyed by pattern name.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParametersBuilder;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.Window;

import javax.swing.JTabbedPane;

public class FibonacciPatternSettingsDialog extends BasePatternSettingsDialog<
	FibonacciPattern, FibonacciPatternParameters, FibonacciPatternName, FibonacciQueryModel, FibonacciDisplayParameters,
	FibonacciPatternStorableModel> {
	private static final String QUALITY_TAB_LABEL = LocalizerHook.getString_u("toschart.patterns.dialog.FibonacciSettingsDialog.QualityTabLabel",
		"Quality");

	/**
	 * Kept only for its name; the parameter values always come from the panels.
	 */
	private final FibonacciPatternStorableModel patternModel;
	private final DisplayFibonacciPatternPanel displayPatternPanel;
	private final FibonacciParametersPanel fibonacciParametersPanel;
	private final FibonacciQualityPanel fibonacciQualityPanel;

	public FibonacciPatternSettingsDialog(
			Window owner, FibonacciPatternStorableModel patternModel, PatternsModel model, String tlcUrl, PatternsLafOwner lafOwner,
			PatternSettingsApplyCallback<FibonacciPattern, FibonacciPatternParameters, FibonacciPatternName, FibonacciQueryModel, FibonacciDisplayParameters,
					FibonacciPatternStorableModel> applyCallback) {
		super(owner, patternModel, model, tlcUrl, lafOwner, applyCallback);
		this.patternModel = patternModel;

		// The panels can only be built after super(). createTabPane reads these three fields, so
		// they must be assigned before init runs.
		fibonacciParametersPanel = new FibonacciParametersPanel(patternModel.getParameters(), this, tlcUrl, lafOwner);
		fibonacciQualityPanel = new FibonacciQualityPanel(patternModel.getParameters(), this, tlcUrl, lafOwner);
		displayPatternPanel = new DisplayFibonacciPatternPanel(patternModel.getPatternDisplayParameters(),
			lafOwner, this);

		init(owner, lafOwner);
		// The panels attach their listeners after loading, so no change was reported while they
		// were built; this single call gives one initial notification with the loaded values.
		onChange();
	}

	@Override
	protected JTabbedPane createTabPane() {
		// The order of the addTab calls is the order the tabs appear in: parameters, quality,
		// display.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(PARAMETERS_TAB_LABEL, fibonacciParametersPanel);
		tabbedPane.addTab(QUALITY_TAB_LABEL, fibonacciQualityPanel);
		tabbedPane.addTab(DISPLAY_TAB_LABEL, displayPatternPanel);

		return tabbedPane;
	}

	@Override
	protected FibonacciPatternStorableModel extractPatternStorableModel() {
		FibonacciPatternParameters parameters = extractPatternParameters();
		FibonacciDisplayParameters displayParameters = extractDisplayParameters();

		// The name comes from the model given at construction, so editing never renames the
		// pattern.
		return new FibonacciPatternStorableModel(
				patternModel.getName(), parameters, displayParameters);
	}

	@Override
	protected FibonacciDisplayParameters extractDisplayParameters() {
		return displayPatternPanel.extractDisplayParameters();
	}

	@Override
	protected void forgetDefault(GlobalPatternsModel model, FibonacciPatternName name) {
		model.forgetFibDefault(name);
	}

	@Override
	protected FibonacciPatternStorableModel getDefault(GlobalPatternsModel model, FibonacciPatternName name) {
		return model.getFibDefaultModel(name);
	}

	@Override
	protected void setDefault(GlobalPatternsModel model, FibonacciPatternStorableModel patternStorableModel) {
		model.rememberFibDefault(patternStorableModel);
	}

	/**
	 * The panel listeners are already installed at this point, so each slider whose value actually
	 * changes fires onChange while a default is being reloaded.
	 */
	@Override
	protected void loadParameters(FibonacciPatternParameters patternParams, FibonacciDisplayParameters displayParams) {
		fibonacciParametersPanel.loadParameters(patternParams);
		fibonacciQualityPanel.loadParameters(patternParams);
		displayPatternPanel.loadDisplayParameters(displayParams);
	}

	@Override
	protected FibonacciPatternStorableModel getStaticDefault(FibonacciPatternName name) {
		return GlobalPatternsModel.FIBONACCI_DEFAULT_MODELS.get(name);
	}

	@Override
	protected FibonacciPatternParameters extractPatternParameters() {
		// Each panel sets separate builder fields (length and direction, then the three quality
		// values), so the order of these two calls does not change the result.
		FibonacciPatternParametersBuilder builder = new FibonacciPatternParametersBuilder();

		fibonacciParametersPanel.applyToBuilder(builder);
		fibonacciQualityPanel.applyToBuilder(builder);

		return builder.build();
	}
}
