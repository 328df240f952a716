/*
 * Lists the language's reserved words as a help tree and maps a selected path to a reference URL.
 * getKeywordSet pulls the words out of the parser's quoted token images. initNode adds each word
 * through addNode, except words listed in NODES, which become parent nodes with one child per
 * sub-kind. getMessage sends the URL built by getUrl to the help controller.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;
import com.fenvetro.toschart.util.CommonWebReferenceUtils;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;

public class KeywordPanel extends DescriptionPanel {
    @NonNls
    public final static String URL_KEYWORDS = "Reserved Words";
    private final static String GUI_KEYWORDS =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.KeywordPanel.Keywords",
            "Reserved Words");

    /**
     * Matches a token image made only of letters and wrapped in double quotes; for example
     * "\"input\"" matches, while a quoted symbol such as "\"<=\"" does not.
     */
    @NonNls
    private final static String QUOTED_KEYWORD = "^\"[a-zA-Z]+\"$";
    /**
     * Case-insensitive ordering lets the keyword lookup in initNode match regardless of letter
     * case.
     */
    private final static Map<String, String[]> NODES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        NODES.put("input", new String[]{"boolean", "constant", "enum", "float", "integer", "price", "string"});
    }

    public KeywordPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel) {
        this(textArea, root, lookAndFeel, null);
    }

    public KeywordPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel,
        HelpControllerWebEventListener listener)
    {
        super(textArea, GUI_KEYWORDS, URL_KEYWORDS, root, lookAndFeel, listener);

        initNode();
    }

    @Override
    public void getMessage(TreePath path) {
        helpController.setUrl(getUrl(path));
        helpController.scheduleUpdateTask();
    }

    @Override
    public void initNode() {
        SortedSet<String> keywords = getKeywordSet();
        for (String keyword : keywords) {
            String[] leaves = NODES.get(keyword);
            if (leaves == null) {
                addNode(root, keyword);
            } else {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ReferenceClickableItem(keyword));
                for (String leaf : leaves) {
                    node.add(new DefaultMutableTreeNode(new ReferenceClickableItem(leaf, keyword)));
                }
                root.add(node);
            }
        }
    }

    public static SortedSet<String> getKeywordSet() {
        // Case-insensitive ordering also merges words that differ only in case, keeping the first
        // one seen.
        SortedSet<String> keywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String image : TosScriptConstants.tokenImage) {
            if (image.matches(QUOTED_KEYWORD)) {
                // Removes the surrounding quotes, so "\"input\"" becomes "input".
                keywords.add(image.substring(1, image.length() - 1));
            }
        }
        return keywords;
    }

    /**
     * Appends every node on the path, including the tree root, each escaped and followed by a
     * slash, then drops the final slash. Root, input, boolean gives rootPage + escaped root name +
     * "/input/boolean". No separator is added after rootPage, and a null rootPage makes the
     * StringBuilder constructor throw.
     */
    protected String getUrl(TreePath path) {
        Object[] nodes = path.getPath();
        StringBuilder result = new StringBuilder(rootPage);
        for (Object node : nodes) {
            String itemName = ((DefaultMutableTreeNode)node).getUserObject().toString();
            result.append(CommonWebReferenceUtils.escapeSymbols(itemName));
            result.append('/');
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }
}
