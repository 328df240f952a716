/*
 * Each rule a script name can break, as reported by name validation.
 */
package com.fenvetro.tos.thinkscript.scriptnamevalidator;

public enum ScriptNameError {
	TOO_LONG,
	DOESNT_MATCH_PATTERN,
	ALREADY_USED_BY_DEFAULT_SETS,
	ENDS_WITH_SUFFIX,
	NOT_ALLOWED_BY_PERMISSION,
	ALREADY_USED_BY_USER,
	EMPTY
}
