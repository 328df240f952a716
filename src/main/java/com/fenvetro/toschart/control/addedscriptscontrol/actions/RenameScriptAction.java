/*
 * Renames a user script. A rename dialog prefilled with the script's current name is shown over
 * parent. When a name comes back, the storage saves a new ScriptCode carrying that name and the
 * unchanged essence.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.widgets.DialogUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class RenameScriptAction extends AbstractAction {
    private static final String RENAME_ACTION =
        LocalizerHook.getString_u(
            "toschart.control.addedscriptscontrol.actions.RenameScriptAction.RenameAction",
            "Rename...");


    private final UserScriptsStorage userScriptsStorage;
    private final ScriptCode scriptCode;
    private final JComponent parent;
    private final DialogComponentFactoryOwner factoryOwner;

    public RenameScriptAction(UserScriptsStorage userScriptsStorage,
                              ScriptCode scriptCode,
                              JComponent parent,
                              DialogComponentFactoryOwner factoryOwner) {
        super(RENAME_ACTION);
        this.userScriptsStorage = userScriptsStorage;
        this.scriptCode = scriptCode;
        this.parent = parent;
        this.factoryOwner = factoryOwner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog receives the storage and the dialog factory owner; a null result leaves the
        // storage untouched.
        String newName = DialogUtils.showRenameScriptDialog(
            parent,
                scriptCode.getCurrentName(),
                userScriptsStorage, factoryOwner);
        if (newName != null) {
                // The same essence object is reused; only the ScriptCode wrapper and its name are
                // new.
                userScriptsStorage.saveScript(new ScriptCode(newName, scriptCode.getEssence()), false);
        }
    }
}
