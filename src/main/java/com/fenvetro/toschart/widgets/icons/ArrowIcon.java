/*
 * Paints small filled triangular arrows sized from a chart font, and reports their size, bounds
 * and hit area. The two shared instances differ only in id, which getHeight uses to pick the
 * text-note font or the writings-on-chart font, and width is always half that height. Both paint
 * methods draw on a copy of the Graphics, so the caller's color and rendering hints stay
 * unchanged.
 */
package com.fenvetro.toschart.widgets.icons;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.TextNote;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class ArrowIcon {
	private static final int TEXT_NOTE_ID = 1;
	private static final int ORDER_ID = 2;
	private int id;

	public static final ArrowIcon TEXT_NOTE_ARROW = new ArrowIcon(TEXT_NOTE_ID);
	public static final ArrowIcon ORDER_ARROW = new ArrowIcon(ORDER_ID);

	private ArrowIcon(int id) {
		this.id = id;
	}

	public void paint(Graphics2D g, Color color, ChartContext context, int x, int y, boolean left_to_right) {
		g = (Graphics2D) g.create();
		GraphicsUtils.enableAntialiasing(g);
		g.setColor(color);
		int height = getHeight(context);
		if (left_to_right) {
			// Right-pointing triangle inside the box that getBounds reports: for height 13 the
			// points are (x,y), (x+6,y+6) and (x,y+13), since 13/2 is 6.
			g.fillPolygon(new int[] {x, x + height / 2, x}, new int[] {y, y + height / 2, y + height}, 3);
		} else {
			g.fillPolygon(new int[] {x + height / 2, x, x + height / 2}, new int[] {y, y + height / 2, y + height}, 3);
		}
		g.dispose();
	}

	public void paint(Graphics2D g, Color color, ChartContext context, int x, int y, TextNote.TextAlignment textAlignment) {
		g = (Graphics2D) g.create();
		GraphicsUtils.enableAntialiasing(g);
		g.setColor(color);
		int height = getHeight(context);
		// Here (x,y) is the tip and the base lies half a height away on the side named by the
		// alignment, e.g. LEFT puts it at x+h/2, spanning y-h/2 to y+h/2. Any other alignment
		// draws nothing.
		switch (textAlignment) {
			case LEFT:
				g.fillPolygon(new int[] {x, x + height / 2, x + height / 2}, new int[] {y, y - height / 2, y + height / 2}, 3);
				break;
			case RIGHT:
				g.fillPolygon(new int[] {x, x - height / 2, x - height / 2}, new int[] {y, y - height / 2, y + height / 2}, 3);
				break;
			case BOTTOM:
				g.fillPolygon(new int[] {x, x - height / 2, x + height / 2}, new int[] {y, y + height / 2, y + height / 2}, 3);
				break;
			case TOP:
				g.fillPolygon(new int[] {x, x - height / 2, x + height / 2}, new int[] {y, y - height / 2, y - height / 2}, 3);
				break;
			default:
				break;
		}
		g.dispose();
	}
	
	public int getHeight(ChartContext context) {
		switch (id) {
			// Rounds the font's maximum character height up, so a 12.3-pixel bound gives 13; ids
			// other than the two constants give 0.
			case TEXT_NOTE_ID: return (int)Math.ceil(context.getLookAndFeel().getThinkScriptLaf().getTextNoteFont().getMaxCharBounds(context.getFontRenderContext()).getHeight());
			case ORDER_ID: return (int)Math.ceil(context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont().getMaxCharBounds(context.getFontRenderContext()).getHeight());
			default: return 0;
		}
	}
	
	public int getWidth(ChartContext context) {
		return getHeight(context) / 2;
	}

	public boolean isMouseOver(Point point, ChartContext context, int x, int y, double epsilon) {
		// Hit box is the getBounds box grown by epsilon on every side: width 6, height 13 and
		// epsilon 2 test a 10 by 17 area starting at (x-2, y-2).
		return new Rectangle2D.Double(x - epsilon, y - epsilon, getWidth(context) + 2 * epsilon, getHeight(context) + 2 * epsilon).contains(point);
	}
	
	public Rectangle getBounds(ChartContext context, int x, int y) {
		return new Rectangle(x, y, getWidth(context), getHeight(context));
	}
}
