/*
 * A display name paired with optional text to paste. The name is also what toString shows.
 */
package com.fenvetro.tos.thinkscript.script;

public class ReferenceClickableItem {
	private final String paste;
	private final String name;

	public ReferenceClickableItem(String name) {
		// The paste text is left null.
		this(name, null);
	}

	public ReferenceClickableItem(String name, String paste) {
		this.paste = paste;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getPaste() {
		return this.paste;
	}

	public String toString() {
		return this.name;
	}
}
