/*
 * Builds the help section for declarations as a flat list of every declaration that is not hidden,
 * in the order Declare.getDeclares returns them; a selection shows the page for the declaration
 * whose name matches the node text.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;

import javax.swing.JTextPane;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;

public class DeclarationPanel extends DescriptionPanel {
    private static final String GUI_NAME = LocalizerHook.getString_u("toschart.thinkscript.gui.help.DeclarationPanel.Name", "Declarations");
    @NonNls
    public static final String URL_NAME = "Declarations";

    public DeclarationPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel) {
        this(textArea, root, lookAndFeel, null);
    }

    public DeclarationPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel, HelpControllerWebEventListener listener) {
        super(textArea, GUI_NAME, URL_NAME, root, lookAndFeel, listener);
        initNode();
    }

    /**
     * Shows the help page for the selected declaration.
     */
    @Override
    public void getMessage(TreePath name) {
        Declare value = Declare.findByName(name.getLastPathComponent().toString());
        // Text that names no declaration returns here with the URL unchanged and the caret left
        // where it is; the base listener has already emptied the text pane.
        if (value == null) {
            return;
        }
        helpController.setUrl(WebReferenceHintUtilities.composeDeclarationHelpUrl(rootPage, value, URL_NAME));
        helpController.scheduleUpdateTask();
        textArea.setCaretPosition(FIRST);
    }

    @Override
    public void initNode() {
        Declare[] records = Declare.getDeclares();
        for (Declare record : records) {
            if (record.isHidden()) {
                continue;
            }
            // Added directly under the root, since declarations have no groups.
            String name = record.getName();
            addNode(root, name);
        }
    }
}
