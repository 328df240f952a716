/*
 * Swing action that opens the script editor dialog for a single script, titled with the script's
 * current name and owned by the window that contains the given component.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.gui.EditScriptDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class ViewSourceAction extends AbstractAction {

    /**
     * The action's label is looked up once, when the class loads, from the localizer under this
     * key, with this default text.
     */
    private static final String VIEW_SOURCES_ACTION = LocalizerHook.getString_u("toschart.control.addedscriptscontrol.actions.ViewSourceAction.ViewSourcesAction", "View sources...");

    private final ScriptCode scriptCode;
    private final Chart chart;
    private final JComponent parent;

    public ViewSourceAction(ScriptCode scriptCode, Chart chart, JComponent parent) {
        super(VIEW_SOURCES_ACTION);
        this.scriptCode = scriptCode;
        this.chart = chart;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The parent is resolved to its top-level window only when the action fires, so the
        // component should be inside a window by then; otherwise getTopLevelAncestor returns null.
        EditScriptDialog.showEditorDialog(scriptCode, (Window) parent.getTopLevelAncestor(), scriptCode.getCurrentName(), false, chart);
    }
}
