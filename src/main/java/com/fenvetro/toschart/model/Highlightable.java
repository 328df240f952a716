package com.fenvetro.toschart.model;

import java.awt.Graphics2D;

/**
 * Through this interface you mark all paintables which can be highlighted,  this interface allows update all elements
 * at once
 * 
 */
public interface Highlightable {
	/**
	 * Lets all highlightable paintables be switched together.
	 */
	public void setHighlighted(boolean state);
	public boolean takeHighlighted();
	public void paintIfHighlighted(Graphics2D g);
}
