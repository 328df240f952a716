/*
 * Draws a fixed 40x15 icon that previews a line's arrow setting. The constructor builds four arrow
 * icons once: two with 25-long tails for a single arrow, and two with 20-long tails for the double
 * case. paintIcon then picks among them by the stored arrow type.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.toschart.drawings.Arrow;
import com.fenvetro.toschart.drawings.TrendLine;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class LineArrowsIcon implements Icon {
	private static final int WIDTH = 40;
	private static final int HEIGHT = 15;

	private final ArrowIcon left;
	private final ArrowIcon right;
	private final ArrowIcon bothLeft;
	private final ArrowIcon bothRight;
	private final TrendLine.ArrowType arrowType;

	/**
	 * The arrows turned by Math.PI point the opposite way from the unrotated ones, so "left" and
	 * "bothLeft" face away from "right" and "bothRight".
	 */
	public LineArrowsIcon(TrendLine.ArrowType arrowType) {
        this.arrowType = arrowType;
		Arrow arrow;
		arrow = new Arrow(Arrow.Size.MEDIUM);
		arrow.setTailLength(25);
		arrow.rotate(Math.PI);
		left = new ArrowIcon(arrow);

		arrow = new Arrow(Arrow.Size.MEDIUM);
		arrow.setTailLength(25);
		right = new ArrowIcon(arrow);

		arrow = new Arrow(Arrow.Size.MEDIUM);
		arrow.rotate(Math.PI);
		arrow.setTailLength(20);
		bothLeft = new ArrowIcon(arrow);

		arrow = new Arrow(Arrow.Size.MEDIUM);
		arrow.setTailLength(20);
		bothRight = new ArrowIcon(arrow);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		switch (arrowType) {
		case BEGIN:
			left.paintIcon(c, g, x + 10, y);
			break;
		case END:
			right.paintIcon(c, g, x + 10, y);
			break;
		// The two shorter arrows face opposite ways and are drawn 5 pixels apart, giving one line
		// with a head at each end; any other type leaves the area blank.
		case BOTH:
			bothRight.paintIcon(c, g, x + 13, y);
			bothLeft.paintIcon(c, g, x + 8, y);
			break;
		default:
			break;
		}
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
