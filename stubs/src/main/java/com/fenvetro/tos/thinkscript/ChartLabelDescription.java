// Stand-in for the description label a script adds to its chart header, in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

/**
 * The text a script shows next to its name (<code>AddChartLabelDescription</code>).
 */
public class ChartLabelDescription {
}
