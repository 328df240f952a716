/*
 * Shows the hint of a user script in a popup window anchored at the middle of parent's right edge,
 * titled with the script's current name. isEnabled checks the script body text for a hint.
 * actionPerformed obtains the hint through HintsHelper and does nothing when that returns null.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.script.HintsHelper;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class UserScriptInfoAction extends AbstractAction {
    private static final String INFO_ACTION = LocalizerHook.getString_u(
        "toschart.control.addedscriptscontrol.actions.UserScriptInfoAction.InfoAction",
        "Info...");

    private final ScriptCode scriptCode;
    private final JComponent parent;
    private final ComponentFactoryOwner factoryOwner;

    public UserScriptInfoAction(ScriptCode scriptCode,
                                JComponent parent,
                                ComponentFactoryOwner factoryOwner) {
        super(INFO_ACTION);
        this.scriptCode = scriptCode;
        this.parent = parent;
        this.factoryOwner = factoryOwner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        StudyHint hint = HintsHelper.getHint(scriptCode.getEssence());
        if (hint != null) {
            // Example: a parent at screen position (100, 200) sized 80x30 puts the popup anchor at
            // (180, 215). parent must be showing for getLocationOnScreen to work.
            Point point = new Point(parent.getLocationOnScreen().x + parent.getWidth(),
                parent.getLocationOnScreen().y + parent.getHeight() / 2);
            HintsHelper.popupHintWindow(parent, point, scriptCode.getCurrentName(), hint, factoryOwner);
        }
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        // Enabled only when the base flag is on and the body contains a hint; the check is
        // repeated on every call.
        return ScriptBodyUtils.containsHint(scriptCode.getEssence().getBody());
    }
}
