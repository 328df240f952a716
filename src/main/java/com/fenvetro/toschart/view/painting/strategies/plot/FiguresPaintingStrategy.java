/*
 * Base for plot strategies that draw one figure per data point: subclasses supply the painting of
 * a single figure and the mouse hit-test against it. This class only fixes the figure size at
 * construction and reports zero up and down margins.
 */
package com.fenvetro.toschart.view.painting.strategies.plot;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IPlot;
import com.fenvetro.toschart.core.Plot;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Graphics;
import java.awt.Point;

public abstract class FiguresPaintingStrategy extends PlotPaintingStrategy {

	/**
	 * Used when a subclass calls the no-argument constructor.
	 */
	private static final int DEFAULT_FIGURE_SIZE = 3;

	private final int figureSize;

	protected FiguresPaintingStrategy() {
		figureSize = DEFAULT_FIGURE_SIZE;
	}

	protected FiguresPaintingStrategy(int size) {
		figureSize = size;
	}

	protected abstract void paintFigure(Graphics g, ChartLookAndFeel lookAndFeel, YAxisModel y_model, IPlot plot, double value, int index, double x, boolean select);
	protected abstract boolean isMouseOverFigure(int x, int y, double coord, Point mousePoint, Plot plot, ChartContext context, YAxisModel y_model, int index);

    /**
     * Zero extra margin above and below, so figures do not widen the plot's vertical range.
     */
    public double getUpMargin(IPlot plot, ChartContext context) {
        return 0;
    }

    public double getDownMargin(IPlot plot, ChartContext context) {
        return 0;
    }
}
