/*
 * Holds a function's name together with three parallel lists describing its parameters: names,
 * types and default values. The name doubles as the paste text.
 */
package com.fenvetro.tos.thinkscript.script;

import java.util.Collections;
import java.util.List;

public class FunctionWithInfo extends ReferenceClickableItem {
	private final List<String> params;
	private final List<String> defaults;
	private final List<String> types;

	public FunctionWithInfo(String text, List<String> functionParameters, List<String> parameterTypes,
			List<String> parameterDefaultValues) {
		super(text, text);
		// Entry i of each list describes the same parameter. The size check runs only when
		// assertions are enabled.
		assert parameterDefaultValues.size() == functionParameters.size()
				&& parameterDefaultValues.size() == parameterTypes.size();
		// These are unmodifiable views, so the caller's lists still back them.
		defaults = Collections.unmodifiableList(parameterDefaultValues);
		params = Collections.unmodifiableList(functionParameters);
		types = Collections.unmodifiableList(parameterTypes);
	}

	public List<String> getDefaults() {
		return defaults;
	}

	public List<String> getParams() {
		return params;
	}

	public List<String> getTypes() {
		return types;
	}

}
