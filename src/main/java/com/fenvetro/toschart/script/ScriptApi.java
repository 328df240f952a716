/*
 * Gets and sets the ScriptEssence that the implementing object holds.
 */
package com.fenvetro.toschart.script;

public interface ScriptApi {

	void setEssence(ScriptEssence essence);

	ScriptEssence getEssence();
}
