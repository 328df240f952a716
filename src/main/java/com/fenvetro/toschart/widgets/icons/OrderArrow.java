/*
 * Order arrows in two orientations whose sides come from font-size factors converted to pixels:
 * VERTICAL is 1.0 wide and 0.75 high, HORIZONTAL the reverse. The triangle shape is delegated to
 * the matching BaseOrderArrow constant with the computed width and height, and paint fills it with
 * antialiasing on a disposable copy of the Graphics.
 */
package com.fenvetro.toschart.widgets.icons;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ChartContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

public enum OrderArrow {
	VERTICAL {
		@Override
		protected Polygon getTriangle(int x, int y, ChartContext context, boolean up) {
			return BaseOrderArrow.VERTICAL.getTriangle(x, y, getWidth(context), getHeight(context), up);
		}

		@Override
		public int getHeight(ChartContext context) {
			return getSize(context, SHORT_ARROW_DIMENSION);
		}

		@Override
		public int getWidth(ChartContext context) {
			return getSize(context, LONG_ARROW_DIMENSION);
		}
	},
	HORIZONTAL {
		@Override
		protected Polygon getTriangle(int x, int y, ChartContext context, boolean right) {
			return BaseOrderArrow.HORIZONTAL.getTriangle(x, y, getWidth(context), getHeight(context), right);
		}

		@Override
		public int getHeight(ChartContext context) {
			return getSize(context, LONG_ARROW_DIMENSION);
		}

		@Override
		public int getWidth(ChartContext context) {
			return getSize(context, SHORT_ARROW_DIMENSION);
		}
	};
	
	private static final float LONG_ARROW_DIMENSION = 1.0f;
	private static final float SHORT_ARROW_DIMENSION = 0.75f;
	
	/**
	 * Turns a dimension factor into pixels with the look-and-feel's font size converter; each
	 * getWidth and getHeight call converts again and nothing is cached.
	 */
	private static int getSize(ChartContext context, float size) {
		return context.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(size);
	}

	public void paint(Graphics2D g, Color color, ChartContext context, int x, int y, boolean direction) {
		Polygon triangle = getTriangle(x, y, context, direction);
		paint(g, color, triangle);
	}

	protected static void paint(Graphics2D g, Color color, Polygon triangle) {
		g = (Graphics2D) g.create();
		GraphicsUtils.enableAntialiasing(g);
		g.setColor(color);
		g.fill(triangle);
		g.dispose();
	}
	
	/**
	 * The boolean picks the pointing direction, named up in VERTICAL and right in HORIZONTAL.
	 */
	protected abstract Polygon getTriangle(int x, int y, ChartContext context, boolean up);
	
	public abstract int getHeight(ChartContext context);

	public abstract int getWidth(ChartContext context);
}
