/*
 * Builds the help section for constants: initNode groups every non-hidden constant from
 * ConstantProvider under a node for its family, and getMessage turns the selected node into that
 * constant's help page or, for any other node, the Constants section page.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ConstantProvider;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;

public class ConstantPanel extends DescriptionPanel {
    private static final String GUI_CONSTANTS = LocalizerHook.getString_u("toschart.thinkscript.gui.help.ConstantPanel.Constants", "Constants");
    @NonNls
    public static final String URL_CONSTANTS = "Constants";

    private Map<String, ConstantRecord> constants;

    public ConstantPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel) {
        this(textArea, root, lookAndFeel, null);
    }

    public ConstantPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel, HelpControllerWebEventListener listener) {
        super(textArea, GUI_CONSTANTS, URL_CONSTANTS, root, lookAndFeel, listener);
        initNode();
    }

    /**
     * Shows the help page for the selected constant, or the Constants section otherwise.
     */
    @Override
    public void getMessage(TreePath path) {
        // Concatenation turns a null component into the text "null" instead of throwing.
        String name = "" + path.getLastPathComponent();

        // The name is lowercased before the lookup, so a match needs the map key in lowercase.
        ConstantRecord constantRecord = constants.get(name.toLowerCase());
        // Cleared first, so with no matching constant and no root page the URL stays null and no
        // update is scheduled.
        helpController.setUrl(null);

        if (constantRecord != null) {
            helpController.setUrl(WebReferenceHintUtilities.composeConstantHelpUrl(rootPage, constantRecord, URL_CONSTANTS));
            helpController.scheduleUpdateTask();
        } else if (rootPage != null) {
            helpController.setUrl(WebReferenceHintUtilities.composeHelpSectionUrl(rootPage, URL_CONSTANTS));
            helpController.scheduleUpdateTask();
        }

        textArea.setCaretPosition(FIRST);
    }

    @Override
    public void initNode() {
        constants = ConstantProvider.INSTANCE.getConstantMap();

        // The TreeMap orders families by name; within a family, constants keep the iteration order
        // of the provider's map.
        Map<String, DefaultMutableTreeNode> groupNodes = new TreeMap<>();
        for (ConstantRecord constant : constants.values()) {
            if (constant.isHidden()) {
                continue;
            }

            String groupName = constant.getFamily();
            // Creates the family node for its first visible member, so a family whose constants
            // are all hidden gets no node.
            DefaultMutableTreeNode node = groupNodes.computeIfAbsent(groupName, k -> new DefaultMutableTreeNode(new ReferenceClickableItem(groupName)));
            addNode(node, constant.getConstantName());
        }

        // Groups are attached to the root only after all constants are placed, in the TreeMap's
        // sorted order.
        for (DefaultMutableTreeNode node: groupNodes.values()) {
            root.add(node);
        }
    }
}
