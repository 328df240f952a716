/*
 * Extends ScriptDefinition with a ScriptType. The type is stored as the enum, exposed as an
 * ordinal int through getScriptType and setScriptType, and as the enum through takeScriptType.
 * Equality and hashing use name, body and type, while isSame compares only name and type.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.script.ScriptType;

import org.jetbrains.annotations.NonNls;

/**
 * ScriptDefinition with additional flag determining if it should be implemented as a study or a strategy
 */
@NonNls
public class ScriptEssence extends ScriptDefinition {
	private ScriptType scriptType;

	public ScriptEssence() {
		// Without an explicit type, an essence defaults to a study.
		setScriptType(ScriptType.STUDY.ordinal());
	}

	public ScriptEssence(String name, String body, ScriptType type) {
		super(name, body);
		setScriptType(type.ordinal());
	}

	public ScriptEssence(String name, @NonNls String body) {
		this(name, body, ScriptType.STUDY);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ScriptEssence essence = (ScriptEssence) o;
		// Enum constants are singletons, so an identity comparison is enough here.
		if (scriptType != essence.scriptType) return false;
		// Assumes body and name are non-null on this object; otherwise these calls throw
		// NullPointerException.
		if (!body.equals(essence.body)) return false;
		return name.equals(essence.name);
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + body.hashCode();
		// Hashes the type by ordinal, which stays consistent with the identity comparison in
		// equals.
		result = 31 * result + scriptType.ordinal();
		return result;
	}

	public int getScriptType() {
		return scriptType.ordinal();
	}

	public ScriptType takeScriptType() {
		return scriptType;
	}

	/**
	 * The int is mapped back to an enum constant by ScriptType.find; which value comes back for an
	 * out-of-range ordinal depends on find.
	 */
	public void setScriptType(int scriptType) {
		this.scriptType = ScriptType.find(scriptType);
	}

	@Override
	public String toString() {
		return "ScriptEssence{" +
				"name='" + name + '\'' +
				", scriptType=" + scriptType +
				'}';
	}

	/**
	 * Two essences of the same name and type match even when their bodies differ; this requires a
	 * non-null name on this object.
	 */
	public boolean isSame(ScriptEssence essence) {
		return getName().equals(essence.getName()) && getScriptType() == essence.getScriptType();
	}

	@Override
	public ScriptEssence clone() {
		return (ScriptEssence) super.clone();
	}

	@Deprecated
	public boolean isStrategy() {
		return scriptType == ScriptType.STRATEGY;
	}
}
