package com.fenvetro.toschart.core;

import org.jetbrains.annotations.NotNull;

/**
 * The entity that can physically store the state as some particular key.
 */
public interface Storable {
	/**
	 * Return the model's whole state (all fields).
	 */
	@NotNull
	String getState();

	/**
	 * Returns the id which uniquely identify the instance for a particular storage.<br/>
	 * For each instance the id must be unique.<br/>
	 * Never return <code>null</code>.
	 */
	@NotNull
	String getId();

	/**
	 * Sets the model's whole state.
	 */
	void applyState(@NotNull String state);
}
