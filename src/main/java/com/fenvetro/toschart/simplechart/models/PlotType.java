package com.fenvetro.toschart.simplechart.models;

/**
 * Defines which kind of Plot drawn
 */
public enum PlotType {

    /**
     * Types can be combined; SimplePlotModel keeps a set of them.
     */
    LINE,
    AREA
}
