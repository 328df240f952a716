package com.fenvetro.toschart.thinkscript.painter.order;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Shows colored text at location.
 */
class TextShape implements OrderShape {
	private final Color color;
	private final Font font;
	private final String text;
	private final int leftX;
	private final int bottomY;
	private final Rectangle textBounds;

	/**
	 * Creates text shape.
	 *
	 * @param color   color of the text.
	 * @param font    font to use.
	 * @param text    text to write.
	 * @param middleX x of the center of text in screen coordinates.
	 * @param bottomY y of the bottom of text in screen coordinates.
	 */
	TextShape(Color color, Font font, String text, int middleX, int bottomY) {
		this.color = color;
		this.font = font;
		this.text = text;
		Rectangle2D stringBounds = font.getStringBounds(text, OrderPainter.FRC);
		double width = stringBounds.getWidth();
		// Centres the text on middleX: width 40 at middleX 100 gives leftX 80; fractional halves
		// truncate.
		leftX = middleX - (int) (width / 2); //NOSONAR
		this.bottomY = bottomY;
		int height = (int) stringBounds.getHeight();
		// Hit area runs from the baseline upward by the full bounds height, measured once with
		// OrderPainter.FRC rather than the painting context.
		textBounds = new Rectangle(leftX, bottomY - height, (int) width, height); //NOSONAR
	}

	@Override
	public void paint(Graphics2D g) {
		// Draws on a copy so colour and font changes never reach the caller's Graphics.
		g = (Graphics2D) g.create();
		g.setColor(color);
		g.setFont(font);
		g.drawString(text, leftX, bottomY);
		g.dispose();
	}

	@Override
	public boolean contains(Point2D point) {
		return textBounds.contains(point);
	}
}
