/*
 * Paints an Arrow drawing as a fixed 15-by-15 icon, antialiased, in the host component's
 * foreground colour and centred in the icon area.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.drawings.Arrow;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Arrow style icon.
 */
public class ArrowIcon implements Icon {

	private static final int WIDTH = 15;
	private static final int HEIGHT = 15;

	private final Arrow arrow;

	/**
	 * Creates arrow icon with specified arrow inside.
	 * 
	 * @param arrow to draw
	 */
	public ArrowIcon(Arrow arrow) {
		this.arrow = arrow;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		GraphicsUtils.enableAntialiasing((Graphics2D) g);
		g.setColor(c.getForeground());

		// set correct center
		arrow.move(x, y);
		Rectangle b = arrow.getBoundsTransformed();
		int xOffset = (getIconWidth() - b.width) / 2;
		int yOffset = (getIconHeight() - b.height) / 2;
		// The first move shows where the arrow's transformed bounds land for (x, y). This move
		// corrects by the gap between the requested corner and the bounds' corner, then adds half
		// the spare room. For example, bounds 9 wide give xOffset (15 - 9) / 2 = 3.
		arrow.move(x + (x - b.x) + xOffset, y + (y - b.y) + yOffset);

		arrow.paint((Graphics2D) g, false);
	}

	@Override
	public int getIconWidth() {
		return WIDTH;
	}

	@Override
	public int getIconHeight() {
		return HEIGHT;
	}

}
