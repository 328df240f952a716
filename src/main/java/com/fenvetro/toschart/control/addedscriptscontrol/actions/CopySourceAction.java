/*
 * Duplicates an existing script as a new user script and opens the copy in the script editor. The
 * source is looked up by id, copied under a name produced by the storage's findNewName, and shown
 * in an editor dialog owned by the window that contains parent.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.script.gui.EditScriptDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class CopySourceAction extends AbstractAction  {
    private static final long serialVersionUID = 1713161806259479936L;

    @NonNls
    private final String id;
    private final JComponent parent;
    private final Chart chart;

    public CopySourceAction(String id, JComponent parent, Chart chart) {
        super(StringConstants.DUPLICATE_BUTTON);
        this.id = id;
        this.parent = parent;
        this.chart = chart;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AllScriptsReadonlyStorage allScriptsStorage = chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage();
        // The same readonly storage is used as a ScriptsStorage, so its findById result is the
        // source of the copy.
        ScriptsStorage scriptsStorage = chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage();

        ScriptCode scriptCode = scriptsStorage.findById(id);
        // findNewName is passed as a method reference, so the helper decides when to ask the
        // storage for a name.
        ScriptCode newScriptCode = ThinkScriptUiUtils.createUserScriptFrom(scriptCode, allScriptsStorage::findNewName);

        // The cast requires the top-level ancestor to be a Window; getTopLevelAncestor returns
        // null when parent is not inside a top-level container.
        Window owner = (Window) parent.getTopLevelAncestor();
        EditScriptDialog.showEditorDialog(newScriptCode, owner, newScriptCode.getCurrentName(), true, chart);
    }

}
