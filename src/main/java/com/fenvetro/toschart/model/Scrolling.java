/*
 * Two-state switch recording whether scrolling is active; it starts passive, and activate or
 * passivate set it.
 */
package com.fenvetro.toschart.model;

public class Scrolling {
	private enum ModificationMode{
		ACTIVE, //scrolling on
		PASSIVE //scrolling off
	}

	private ModificationMode mode = ModificationMode.PASSIVE;

	public boolean isActive(){
		return mode.equals(ModificationMode.ACTIVE);
	}

	public void activate(){
		mode = ModificationMode.ACTIVE;
	}

	public void passivate(){
		mode = ModificationMode.PASSIVE;
	}
}
