/*
 * Builds the help section for data types as a flat list, with one leaf per entry of
 * FunctionParameterType.PARAMETER_TYPES labelled by its help name, followed by the fixed topics in
 * EXTRA. It keeps the base getMessage, so a selection requests the page built from the path below
 * the root.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterType;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NonNls;

public class DataTypesPanel extends DescriptionPanel {
    private static final String GUI_DATA_TYPES = LocalizerHook.getString_u("toschart.thinkscript.gui.help.DataTypesPanel.DataTypes", "Data Types");
    @NonNls
    private static final String URL_DATA_TYPES = "Data Types";

    @NonNls
    private static final String DATA_CONVERSION = "Data Conversion";

    /**
     * Topics shown after the data types, in this order.
     */
    private static final String[] EXTRA = {DATA_CONVERSION};

    public DataTypesPanel(JTextPane textArea, String rootPage, ThinkScriptLaf lookAndFeel) {
        this(textArea, rootPage, lookAndFeel, null);
    }

    public DataTypesPanel(JTextPane textArea, String rootPage, ThinkScriptLaf lookAndFeel, HelpControllerWebEventListener listener) {
        super(textArea, GUI_DATA_TYPES, URL_DATA_TYPES, rootPage, lookAndFeel, listener);
        initNode();
    }

    /**
     * Creates nodes tree.
     * Adds a node for each data type, followed by the extra topics.
     */
    @Override
    public void initNode() {
        // Leaves follow the array's order; nothing is filtered or sorted.
        for (FunctionParameterType type : FunctionParameterType.PARAMETER_TYPES) {
            root.add(new DefaultMutableTreeNode(new ReferenceClickableItem(type.getHelpName(), "")));
        }
        for (String leaf: EXTRA) {
            root.add(new DefaultMutableTreeNode(new ReferenceClickableItem(leaf, "")));
        }
    }
}
