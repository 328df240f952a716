/*
 * Contract for a panel that loads display parameters into its controls and reads them back out.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;

public interface PatternDisplayParametersStorable<D extends BasePatternDisplayParameters> {
	void loadDisplayParameters(D displayParameters);

	D extractDisplayParameters();
}
