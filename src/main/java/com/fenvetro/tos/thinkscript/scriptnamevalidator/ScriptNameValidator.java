/*
 * Checks a script name and returns the set of broken rules, which is empty when the name is valid.
 */
package com.fenvetro.tos.thinkscript.scriptnamevalidator;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ScriptNameValidator {

	@NotNull
	Set<ScriptNameError> validate(String name);

	@NotNull
	Set<ScriptNameError> validate(String name, int maxLength);

}
