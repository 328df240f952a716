/*
 * Fibonacci variant of the edit-settings action. It gives the generic base the dialog to open and
 * the two functions that write edited results back into the patterns model's local model. The base
 * constructor gets the same arguments, and this class also keeps its own reference to the model so
 * that both replace functions can reach its local model.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.FibonacciDisplayParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPattern;
import com.fenvetro.toschart.patterns.model.FibonacciPatternName;
import com.fenvetro.toschart.patterns.model.FibonacciPatternParameters;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciQueryModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.Window;
import java.util.function.BiConsumer;

public class EditFibonacciPatternSettingsAction extends BaseEditPatternSettingsAction<FibonacciPattern,
	FibonacciPatternParameters, FibonacciPatternName, FibonacciQueryModel, FibonacciDisplayParameters,
	FibonacciPatternStorableModel> {

	private static final long serialVersionUID = -6385876734848940675L;
	private final PatternsModel allPatternsModel;

	public EditFibonacciPatternSettingsAction(FibonacciPatternStorableModel pattern, PatternsModel model,
			String tlcUrl, PatternsLafOwner lafOwner) {
		super(pattern, model, tlcUrl, lafOwner);
		// Same object that was just handed to super; the replace-function getters below read it.
		allPatternsModel = model;
	}

	@Override
	protected BasePatternSettingsDialog<FibonacciPattern,
		FibonacciPatternParameters, FibonacciPatternName, FibonacciQueryModel, FibonacciDisplayParameters,
		FibonacciPatternStorableModel> createDialog(
			Window window, FibonacciPatternStorableModel patternModel, PatternsModel allPatternsModel,
			String tlcUrl, PatternsLafOwner lafOwner,
			PatternSettingsApplyCallback<FibonacciPattern, FibonacciPatternParameters, FibonacciPatternName,
			FibonacciQueryModel, FibonacciDisplayParameters, FibonacciPatternStorableModel> applyCallback) {
		// The allPatternsModel parameter shadows the field here, so the dialog gets whatever model
		// the base passes in. The apply callback is forwarded unchanged.
		return new FibonacciPatternSettingsDialog(window, patternModel, allPatternsModel, tlcUrl, lafOwner,
				applyCallback);
	}

	@Override
	protected BiConsumer<FibonacciPatternStorableModel, FibonacciPatternStorableModel> getReplaceModelFunc() {
		// getLocalModel() is evaluated when this method runs, so the returned function stays bound
		// to that local model even if the patterns model later returns a different one.
		return allPatternsModel.getLocalModel()::replaceFibModel;
	}

	@Override
	protected BiConsumer<FibonacciPatternParameters, FibonacciDisplayParameters> getReplaceParamFunc() {
		// Same binding rule as above, but this function replaces the parameter pair instead of the
		// whole storable model.
		return allPatternsModel.getLocalModel()::replaceFibParameters;
	}
}
