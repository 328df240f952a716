/*
 * Prompts for a script name through the inherited ChooseNameDialog and returns whatever its
 * showDialog returns. The two static entry points differ only in how the owner window is found,
 * and both build a private instance. Names are checked by a ScriptNameValueValidator built from
 * the existing user script names. The constructor then attaches ScriptNameUtils.IGNORE_NON_WORD as
 * a key listener on the editor text component.
 */
package com.fenvetro.toschart.script.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameUtils;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameValueValidator;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.widgets.ChooseNameDialog;

import java.awt.Window;
import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class ScriptNameDialog extends ChooseNameDialog {
    /**
     * Localized text looked up by key, with "Script" as the second argument, and handed to the
     * superclass as its prefix argument.
     */
    private static final String SCRIPT_PREFIX = LocalizerHook.getString_u("toschart.script.gui.ScriptNameDialog.Script", "Script");

    public static String showDialog(JComponent parent, Set<String> userScriptNames, String currentStr, String dialogName,
        String actionName, DialogComponentFactoryOwner factoryOwner)
    {
        // getTopLevelAncestor returns null while the component is not in a container hierarchy,
        // and that null is passed on as the owner window.
        Window top = (Window) parent.getTopLevelAncestor();
        return showDialog(top, userScriptNames, currentStr, dialogName, actionName, factoryOwner);
    }

    public static String showDialog(Window top, Set<String> userScriptNames, String currentStr, String dialogName,
        String actionName, DialogComponentFactoryOwner factoryOwner)
    {
        ScriptNameDialog dialog = new ScriptNameDialog(top, userScriptNames, currentStr, dialogName, actionName, factoryOwner);
        return dialog.showDialog();
    }

    private ScriptNameDialog(Window top, Set<String> userScriptNames, String currentStr,
        String dialogName,  String actionName, DialogComponentFactoryOwner factoryOwner)
    {
        // An empty list fills the superclass's list parameter, so what is accepted depends on the
        // validator built from userScriptNames.
        super(top, Collections.<String>emptyList(), currentStr, new ScriptNameValueValidator(userScriptNames),
            dialogName, SCRIPT_PREFIX, factoryOwner, actionName);
        final JTextComponent tc = getEditorComponent();
        // The listener is attached after super() returns, because only then does
        // getEditorComponent have a component to return.
        tc.addKeyListener(ScriptNameUtils.IGNORE_NON_WORD);
    }

}
