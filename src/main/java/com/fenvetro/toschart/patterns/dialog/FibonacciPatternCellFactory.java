/*
 * Fibonacci variant of the pattern cell factory. It tells the generic base which settings dialog
 * to open and how to wrap a name, parameters and display parameters into a new storable model.
 * Both hooks create a new object on every call and keep no state; the constructor only forwards
 * the model, hint URL and look-and-feel owner to the base.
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

public class FibonacciPatternCellFactory extends BasePatternCellFactory<FibonacciPattern,
	FibonacciPatternParameters, FibonacciPatternName, FibonacciQueryModel, FibonacciDisplayParameters,
	FibonacciPatternStorableModel> {

	public FibonacciPatternCellFactory(PatternsModel model, String tlcUrl, PatternsLafOwner lafOwner) {
		super(model, tlcUrl, lafOwner);
	}

	@Override
	protected BasePatternSettingsDialog<FibonacciPattern,
		FibonacciPatternParameters, FibonacciPatternName, FibonacciQueryModel, FibonacciDisplayParameters,
		FibonacciPatternStorableModel> createNewDialog(
			Window owner, FibonacciPatternStorableModel patternModel, PatternsModel model, String tlcUrl,
			PatternsLafOwner lafOwner,
			PatternSettingsApplyCallback<FibonacciPattern, FibonacciPatternParameters, FibonacciPatternName,
			FibonacciQueryModel, FibonacciDisplayParameters, FibonacciPatternStorableModel> applyCallback) {
		// This is the same dialog type the edit action opens, so both paths show the same
		// Fibonacci settings UI.
		return new FibonacciPatternSettingsDialog(owner, patternModel, model, tlcUrl, lafOwner, applyCallback);
	}

	@Override
	protected FibonacciPatternStorableModel createNewStorableModel(FibonacciPatternName name,
			FibonacciPatternParameters parameters, FibonacciDisplayParameters displayParameters) {
		// Only assembles the three given parts; no defaults are filled in here.
		return new FibonacciPatternStorableModel(name, parameters, displayParameters);
	}
}
