/*
 * Strategy type for drawing a plot, with one shared instance per drawing style. Every constant
 * here is a plain instance of this same class with no state, so styles differ only by identity and
 * are told apart by reference. The only behavior is mapping a data value to a coordinate, which
 * subclasses inherit and which delegates entirely to the y-axis model.
 */
package com.fenvetro.toschart.view.painting.strategies.plot;

import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.IRegulator;

public class PlotPaintingStrategy {

    /**
     * Each constant below is a distinct object with no fields of its own; adding a style means
     * adding another constant, and comparing styles works only by reference since equals is not
     * overridden.
     */
    public static final PlotPaintingStrategy SIMPLE_LINE = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy DASHES = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy HORIZONTAL_LINE = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy POINTS = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy BOOLEAN_POINTS = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy TRIANGLES = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy SQUARES = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy COLORED_LINE = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy ARROW_UP = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy ARROW_DOWN = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy BOOLEAN_ARROW_UP = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy BOOLEAN_ARROW_DOWN = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy BOOLEAN_WEDGE_UP = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy BOOLEAN_WEDGE_DOWN = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy VALUES_ABOVE = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy VALUES_BELOW = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy SIMPLE_HISTOGRAM =  new PlotPaintingStrategy();
    public static final PlotPaintingStrategy SQUARED_HISTOGRAM =  new PlotPaintingStrategy();
    public static final PlotPaintingStrategy LINE_VS_POINTS = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy LINE_VS_TRIANGLES = new PlotPaintingStrategy();
    public static final PlotPaintingStrategy LINE_VS_SQUARES = new PlotPaintingStrategy();

    /**
     * Hook for subclasses to turn a value into an axis coordinate; the result is exactly what the
     * y-axis model computes for the given regulator, with no clamping or rounding here.
     */
    protected int coordByValue(double value, IRegulator regulator, YAxisModel model) {
        return model.calcCoordByValue(value, regulator);
    }

}
