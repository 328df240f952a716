/*
 * Looks up ScriptCode by id or by name, and lists every known id.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import java.util.Set;

public interface ScriptsStorage {

	ScriptCode findById(String codeId);

	ScriptCode findByName(String scriptName);

	/**
	 * @return all possible entity ids
	 */
	Set<String> getAllIds();
}
