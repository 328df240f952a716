/*
 * Callback that the plot selector fires on every action of its combo box.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

public interface PlotListener {
    void onPlotEvent();
}
