/*
 * Key for double values, matched by identity since equals isn't overridden; the description only
 * feeds toString.
 */
package com.fenvetro.toschart.core.model.item;

import org.jetbrains.annotations.NonNls;

public class DoubleKey {
	
	@NonNls
    private static final String UNNAMED = "<Unnamed>";
	private final String description;

	public DoubleKey() {
		this(UNNAMED);
	}

	/**
	 * A copy is a distinct key despite having the same description.
	 */
	public DoubleKey(DoubleKey key) {
		this(key.description);
	}

	public DoubleKey(@NonNls String description) {
		this.description = description;
	}

    @Override
    @NonNls
	public String toString() {
		return "DoubleKey{" + description + "}";
	}

}
