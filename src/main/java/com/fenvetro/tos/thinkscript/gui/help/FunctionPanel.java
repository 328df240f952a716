/*
 * Builds a help tree of script functions and, when an entry is selected, points the shared help
 * controller at that entry's reference page. The constructor calls initNode once.
 * getSortedFunctions collects the visible function records in name order. initNode files each
 * grouped record under a group node as a FunctionWithInfo leaf carrying parameter names, simple
 * type names and default strings, and places ungrouped records directly under the root. getMessage
 * resolves the selected node's text back to a record through the function provider to choose
 * between a function URL and a section-item URL.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.StudyFunctionSet;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.FunctionWithInfo;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;

public class FunctionPanel extends DescriptionPanel {
    private static final String GUI_FUNCTIONS =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.FunctionPanel.Functions",
            "Functions");

    @NonNls
    public static final String URL_FUNCTIONS = "Functions";

    private final IFunctionProvider functionProvider;

    public FunctionPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel,
        IFunctionProvider functionProvider)
    {
        this(textArea, root, lookAndFeel, functionProvider, null);
    }

    public FunctionPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel,
        IFunctionProvider functionProvider, HelpControllerWebEventListener listener)
    {
        super(textArea, GUI_FUNCTIONS, URL_FUNCTIONS, root, lookAndFeel, listener);
        this.functionProvider = functionProvider;

        initNode();
    }

    @Override
    public void getMessage(TreePath path) {
        // String concatenation turns the last path component into its toString text, and a null
        // component becomes "null" instead of throwing.
        String name = "" + path.getLastPathComponent();
        FunctionImpl functionRecord = functionProvider.getFunctionRecordIfExists(new VirtualToken(name));

        // The URL is cleared first so that if no record matches and rootPage is null, no earlier
        // page's URL is left in place and no update is scheduled.
        helpController.setUrl(null);

        if (functionRecord != null) {
            helpController.setUrl(WebReferenceHintUtilities.composeFunctionHelpUrl(rootPage,
                functionRecord, URL_FUNCTIONS));
            helpController.scheduleUpdateTask();
        } else if (rootPage != null) {
            helpController.setUrl(WebReferenceHintUtilities.composeHelpSectionItemUrl(rootPage,
                URL_FUNCTIONS, name));
            helpController.scheduleUpdateTask();
        }

        // The caret returns to the start of the shared text pane in every branch, including when
        // nothing was scheduled.
        textArea.setCaretPosition(0);
    }

    @Override
    public void initNode() {
        // The map is only for lookup by name; group nodes are attached to the root in
        // FUNCTION_GROUPS order.
        Map<String, DefaultMutableTreeNode> groupNodes = new TreeMap<>();
        for (String groupName: StudyFunctionSet.FUNCTION_GROUPS) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ReferenceClickableItem(groupName));
            groupNodes.put(groupName, node);
            root.add(node);
        }

        Map<String, FunctionImpl> sortedByName = getSortedFunctions();
        for (FunctionImpl functionRecord : sortedByName.values()) {
            String groupName = functionRecord.getGroup();
            String name = functionRecord.getOrginalMethodName();
            final Class<?>[] parameterTypes;
            if (groupName == null) {
                addNode(root, name);
            } else {
                parameterTypes = functionRecord.getParameterTypes();
                // Leading prefix parameters are not shown. For example, with 5 parameter types and
                // a prefix of 2, size is 3 and i runs 2..4: getJavaParamType is given indexes
                // 0..2, while getParameterName and getDefaultValue are given 2..4.
                int prefix = functionRecord.getPrefixLength();
                int size = parameterTypes.length - prefix;
                List<String> names = new ArrayList<>(size);
                List<String> types = new ArrayList<>(size);
                List<String> defaults = new ArrayList<>(size);
                for (int i = prefix; i < parameterTypes.length; i++) {
                    types.add(functionRecord.getJavaParamType(i - prefix).getSimpleName());
                    names.add(functionRecord.getParameterName(i));
                    // A null placeholder keeps names, types and defaults aligned by position, so
                    // index k in each list describes the same parameter.
                    if (functionRecord.getDefaultValue(i) != null)
                        defaults.add(functionRecord.getDefaultValueString(i));
                    else
                        defaults.add(null);
                }
                // Every non-null group must appear in FUNCTION_GROUPS; otherwise get returns null
                // and add throws a NullPointerException.
                groupNodes.get(groupName).add(new DefaultMutableTreeNode(new FunctionWithInfo(name, names, types, defaults)));
            }
        }

        for (DefaultMutableTreeNode group : groupNodes.values()) {
            // Groups that received no functions are detached from the tree. Iterating the map
            // while doing this is fine because only the tree changes, not the map.
            if (group.getChildCount() == 0)
                group.removeFromParent();
        }
    }

    /**
     * The TreeMap orders records by script method name. A later record with the same name replaces
     * an earlier one, so each name appears once. The tree label comes from getOrginalMethodName,
     * not from this key.
     */
    private Map<String, FunctionImpl> getSortedFunctions() {
        Map<String, FunctionImpl> sortedByName = new TreeMap<>();
        for (FunctionImpl functionRecord : functionProvider.getAllFunctionRecords()) {
            if (functionRecord.isHiddenSystem())
                continue;
            sortedByName.put(functionRecord.getScriptMethodName(), functionRecord);
        }

        return sortedByName;
    }


}
