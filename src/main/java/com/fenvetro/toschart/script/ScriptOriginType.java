/*
 * Sorts a script name into one of three origins and picks the matching icon from the
 * look-and-feel. A closed-source script wins over a predefined one; any other name that is not
 * predefined counts as user-defined.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;

import javax.swing.Icon;

public enum ScriptOriginType {
	CLOSED_SOURCE, PREDEFINED, USER_DEFINED;
	
	public static Icon chooseScriptTypeIcon(String scriptName, StudiesLookAndFeel laf) {
		ScriptOriginType scriptOriginType = defineType(scriptName);
		switch (scriptOriginType) {
		case CLOSED_SOURCE:
			return laf.getClosedSourceScriptIcon();
		case PREDEFINED:
			return laf.getPreDefinedScriptIcon();
		case USER_DEFINED:
			return laf.getUserDefinedScriptIcon();
		default:
			throw new IllegalArgumentException("Can't find icon for " + scriptName);
		}
	}

	public static ScriptOriginType defineType(String scriptName) {
		// Checked first so that a closed-source script is never reported as PREDEFINED.
		if (PermissionHolder.isClosedSource(scriptName)) {
			return CLOSED_SOURCE;
		}
		return GuiUtils.hasPreDefinedScript(scriptName) ? PREDEFINED : USER_DEFINED;
	}
}
