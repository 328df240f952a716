/*
 * Shows a fixed, flat list of operator categories under the Operators heading. The six labels in
 * TYPES are resolved through the localizer, with English fallbacks, when the class loads. initNode
 * runs once from the constructor and adds each category as a direct child of the root, with no
 * nested entries.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NonNls;

public class OperatorsPanel extends DescriptionPanel {
    private final static String GUI_OPERATORS =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.Operators",
            "Operators");
    /**
     * The URL section name is a fixed string while the displayed heading above it is localized, so
     * the reference path does not change with the locale.
     */
    @NonNls
    private final static String URL_OPERATORS = "Operators";

    private final static String ARITHMETIC =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.Arithmetic",
            "Arithmetic");
    private final static String COMPARISON =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.Comparison",
            "Comparison");
    private final static String CONDITIONAL =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.Conditional",
            "Conditional");
    private final static String INDEXING = LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.Indexing",
            "Indexing");
    private final static String LOGICAL =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.Logical",
            "Logical");
    private final static String OPERATOR_PRECEDENCE =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.OperatorsPanel.OperatorPrecedence",
            "Operator Precedence");
    /**
     * Array order is display order: categories appear as listed here, not sorted.
     */
    private final static String[] TYPES = {
        ARITHMETIC,
        COMPARISON,
        CONDITIONAL,
        INDEXING,
        LOGICAL,
        OPERATOR_PRECEDENCE
    };

    public OperatorsPanel(JTextPane textArea, String rootPage, ThinkScriptLaf lookAndFeel) {
        this(textArea, rootPage, lookAndFeel, null);
    }

    public OperatorsPanel(JTextPane textArea, String rootPage, ThinkScriptLaf lookAndFeel,
        HelpControllerWebEventListener listener)
    {
        super(textArea, GUI_OPERATORS, URL_OPERATORS, rootPage, lookAndFeel, listener);

        initNode();
    }

    @Override
    public void initNode() {
        for (String leaf : TYPES) {
            // Each category is added with an empty string as its second item argument, unlike
            // KeywordPanel, which passes the parent keyword.
            root.add(new DefaultMutableTreeNode(new ReferenceClickableItem(leaf, "")));
        }
    }
}
