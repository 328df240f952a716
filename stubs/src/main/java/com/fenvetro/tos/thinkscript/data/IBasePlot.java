// Stand-in for the thinkScript engine's plot of a script.
package com.fenvetro.tos.thinkscript.data;

/**
 * A plot of a script: its name and its value per bar.
 */
public interface IBasePlot extends INamedDataHolder {
    CustomColor getColor();

    /** Whether the plot has the same value on every bar. */
    boolean isConstant();
}
