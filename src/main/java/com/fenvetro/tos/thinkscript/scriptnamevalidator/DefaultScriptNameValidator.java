/*
 * Checks a proposed script name against every rule at once and returns the full set of broken
 * rules, which is empty when the name is acceptable. Format and length rules come from
 * ScriptNameUtils. Reserved names come from the predefined strategies, the all-studies group and
 * the permission list. Names already taken come from the collection given to the constructor.
 */
package com.fenvetro.tos.thinkscript.scriptnamevalidator;

import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

public class DefaultScriptNameValidator implements ScriptNameValidator {

	private final static String USER_VERSION_SUFFIX_IN_LOWER = "UserVersion".toLowerCase();

	private final Collection<String> userNamesInLowerCase;

	public DefaultScriptNameValidator(Collection<String> names) {
		// The case-insensitive order makes contains match regardless of case, so names are stored
		// as given and a lookup of "foo" still finds "Foo".
		userNamesInLowerCase = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		userNamesInLowerCase.addAll(names);
	}

	/**
	 * Linear scan that returns on the first case-insensitive match; an empty collection gives
	 * false.
	 */
	private static boolean containsIgnoreCase(Collection<String> list, String value) {
		for (String s : list) {
			if (s.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<ScriptNameError> validate(String scriptName) {
		return validate(scriptName, ScriptNameUtils.MAX_ALLOWED_SCRIPT_NAME_LENGTH);
	}

	@Override
	public Set<ScriptNameError> validate(String scriptName, int maxLength) {
		// Each check runs on its own, so one name can collect several errors, and the EnumSet
		// keeps them in declaration order. A null name throws at toLowerCase.
		Set<ScriptNameError> errors = EnumSet.noneOf(ScriptNameError.class);
		String lowerScriptName = scriptName.toLowerCase();
		if (scriptName.length() > maxLength) {
			errors.add(ScriptNameError.TOO_LONG);
		}
		// EMPTY and DOESNT_MATCH_PATTERN never occur together, because the pattern check only runs
		// on a non-empty name.
		if (scriptName.isEmpty()) {
			errors.add(ScriptNameError.EMPTY);
		} else if (!ScriptNameUtils.doesMatchPattern(scriptName)) {
			errors.add(ScriptNameError.DOESNT_MATCH_PATTERN);
		}
		if (StudiesGroups.PREDEFINED_STRATEGIES.contains(lowerScriptName) ||
			StudiesMenu.getGroupByName(StudiesGroups.ALL_STUDIES_GROUP_NAME).contains(lowerScriptName))
		{
			errors.add(ScriptNameError.ALREADY_USED_BY_DEFAULT_SETS);
		}
		// The comparison is in lower case, so "MyUserversion" and "MYUSERVERSION" are both
		// flagged.
		if (lowerScriptName.endsWith(USER_VERSION_SUFFIX_IN_LOWER)) {
			errors.add(ScriptNameError.ENDS_WITH_SUFFIX);
		}
		if (containsIgnoreCase(PermissionHolder.needsPermission(), scriptName)) {
			errors.add(ScriptNameError.NOT_ALLOWED_BY_PERMISSION);
		}
		if (userNamesInLowerCase.contains(lowerScriptName)) {
			errors.add(ScriptNameError.ALREADY_USED_BY_USER);
		}
		return errors;
	}
}
