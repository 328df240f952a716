/*
 * Two choices for plot text: values alone, or values with names.
 */
package com.fenvetro.toschart.thinkscript.model;

public enum PlotTextRepresentation {
    ONLY_VALUES, VALUES_AND_NAMES
}
