/*
 * Serves as the base for help sections: a JTree whose root collects the nodes a subclass adds in
 * initNode, and a WebReferenceTipUpdater that loads help pages into the shared text pane. On each
 * selection the tree listener empties the text pane, calls getMessage, which a subclass may
 * override, and then tells the optional listener. Subclass constructors call initNode after this
 * constructor has built the root and the tree.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.widgets.popup.WebReferenceTipUpdater;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * Parent class for displaying tree models.
 */
public abstract class DescriptionPanel extends JPanel {
    private static final Logging log = Logging.getLogging(DescriptionPanel.class);
    /**
     * Document offset used both to clear the text pane and to put the caret back at the top.
     */
    protected static final int FIRST = 0;
    protected final DefaultMutableTreeNode root;
    protected final JTree tree;
    protected JTextPane textArea;
    protected String rootPage;
    protected final WebReferenceTipUpdater helpController;
    private final HelpControllerWebEventListener listener;
    private final String guiName;
    private final String urlName;

    protected DescriptionPanel(JTextPane textArea, String guiName, @NonNls String urlName, String rootPage, ThinkScriptLaf laf, HelpControllerWebEventListener listener) {
        this.textArea = textArea;
        this.guiName = guiName;
        this.urlName = urlName;
        this.listener = listener;

        // guiName stays the user object, but toString returns null, so the root row renders with
        // no label.
        root = new DefaultMutableTreeNode(guiName) {
            private static final long serialVersionUID = -5291427647055668947L;

            @Override
            public String toString() {
                return null;
            }
        };

        tree = new JTree(root);
        helpController = new WebReferenceTipUpdater(textArea, laf.getControlsFont());
        this.rootPage = rootPage;

        setLayout(new BorderLayout());
        initTree();
    }

    /**
     * Shows the help page for the selected node and its parents.
     */
    public void getMessage(TreePath path){
        // Skips index 0, the root: for a path of root, Group, Item the names are {Group, Item},
        // and selecting the root itself gives an empty array.
        String[] names = new String[path.getPathCount() - 1];
        for(int i = 0; i < names.length; i++){
            names[i] = path.getPathComponent(i + 1).toString();
        }

        helpController.setUrl(WebReferenceHintUtilities.composeItemInATreePath(rootPage, getUrlName(), names));
        helpController.scheduleUpdateTask();
    }

    /**
     *  This method creates nodes tree.
     */
    public abstract void initNode();

    public final String getGuiName() {
        return guiName;
    }

    private String getUrlName() {
        return urlName;
    }

    public TreeModel getTreeModel() {
        return tree.getModel();
    }

    /**
     * The next getMessage call uses the new root page; this method does not reload pages already
     * shown.
     */
    public void updateLaf(String rootPage, Font font) {
        this.rootPage = rootPage;
        helpController.setFont(font);
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag) {
            // Expands the root each time the panel is shown so the first level of nodes is
            // visible.
            tree.expandPath(new TreePath(root));
        }
    }

    protected void addNode(DefaultMutableTreeNode group, String name){
        // The name is passed as both arguments of the item.
        group.add(new DefaultMutableTreeNode(new ReferenceClickableItem(name, name)));
    }

    /**
     * Initializes tree and its selection listener.
     */
    private void initTree(){
        tree.setShowsRootHandles(false);
        // Only one node can be selected at a time, so each change requests one help page.
        tree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener(){
            public void valueChanged(TreeSelectionEvent e){
                TreePath path = e.getNewLeadSelectionPath();
                // A cleared selection does nothing except repaint.
                if(path == null || path.getLastPathComponent() == null){
                } else {
                    try {
                        Document document = textArea.getDocument();
                        // Empties the whole pane before the new page is requested; a
                        // BadLocationException is only logged, and the selection is still handled.
                        document.remove(FIRST, document.getLength());
                    } catch (BadLocationException ex) {
                        log.error(ex.getMessage(), ex);
                    }
                    getMessage(path);
                    if (listener != null) {
                        // The listener is told after getMessage, so by then the URL for the new
                        // node has been set.
                        listener.onWebReferenceUpdate(DescriptionPanel.this, path);
                    }
                }
                repaint();
            }
        });
        add(tree, BorderLayout.CENTER);
    }
}
