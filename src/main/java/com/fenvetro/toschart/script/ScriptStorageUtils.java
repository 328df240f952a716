package com.fenvetro.toschart.script;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ScriptStorageUtils {
	private ScriptStorageUtils() { }

	/**
	 * @param userScriptsStorage storage to take the user script names from
	 * @param except the names of scripts not to include into final set
	 * @return user script names, without the excepted ones
	 */
	public static Set<String> getUserScriptNames(UserScriptsStorage userScriptsStorage, String... except) {
		// Exclusion is an exact string match. With no exceptions every name is returned, and the
		// result is always a new set.
		Set<String> namesToFilterOut = new HashSet<>(Arrays.asList(except));
		return userScriptsStorage.getUserScriptsNames().stream().filter(name -> !namesToFilterOut.contains(name)).collect(Collectors.toSet());
	}
}
