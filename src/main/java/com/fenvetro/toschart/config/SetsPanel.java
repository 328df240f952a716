/*
 * Shows the chart's saved study sets as a tree, fills each set lazily, and lets the user replace
 * or extend the dialog's added scripts from a set, rename or delete sets, or save the current
 * scripts as a new set. Each top-level node carries a set name and, until loaded, a single
 * LOAD_ANCHOR child so it can be expanded; expanding, clicking or acting on it runs
 * loadStudySetIfNeeded, which fetches the set through the chart context, caches it in nameToSet
 * and swaps the placeholder for indicator leaves. Buttons, popup menu items and the Delete key all
 * funnel into actionPerformed, which dispatches on the command string. Indicators are copied
 * before they reach the parent's added-scripts control, and cached sets have their indicators
 * closed whenever they are reloaded, deleted or released by dispose.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.addedscriptscontrol.AddedScriptsControl;
import com.fenvetro.toschart.control.addedscriptscontrol.SubgraphBlock;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.StudiesDefaultHelper;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.elstudies.ThinkBackPLStudyHelper;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.patterns.dialog.CandlestickPatternsUtils;
import com.fenvetro.toschart.widgets.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NonNls;

/**
 * Serves as its own listener for tree expansion, mouse, key and button or menu events; the parent
 * dialog owns the added-scripts control that this panel fills and refreshes.
 */
public class SetsPanel extends JPanel implements TreeWillExpandListener, MouseListener, KeyListener, ActionListener {
    /**
     * Action command strings shared by the buttons, the popup menu items and the Delete key, and
     * compared in actionPerformed.
     */
    @NonNls
    private static final String USE_COMMAND = "use";
    @NonNls
    private static final String ADD_COMMAND = "add";
    @NonNls
    private static final String RENAME_COMMAND = "rename";
    @NonNls
    private static final String DELETE_COMMAND = "delete";
    /**
     * Placeholder user object for not-yet-loaded sets; it is compared by identity (!=) in
     * loadStudySetIfNeeded and mouseReleased, so placeholder nodes must hold this exact instance,
     * not an equal string.
     */
    private static final String LOAD_ANCHOR = LocalizerHook.getString_u("toschart.config.SetsPanel.SetCannotBeLoaded", "Can't be loaded...");
    private static final String USE_SET = LocalizerHook.getString_u("toschart.config.SetsPanel.UseSet", "Use set");
    private static final String ADD_SELECTED = LocalizerHook.getString_u("toschart.config.SetsPanel.AddSelected", "Add selected");
    private static final String RENAME_SET = LocalizerHook.getString_u("toschart.config.SetsPanel.RenameSet", "Rename set...");
    private static final String DELETE_SET = LocalizerHook.getString_u("toschart.config.SetsPanel.DeleteSet", "Delete set");
    /**
     * Appended as a suffix to the name of a set that turns out to have no displayable indicators;
     * the rename action refuses names ending with it.
     */
    private static final String EMPTY_PREFIX = LocalizerHook.getString_u("toschart.config.SetsPanel.EmptyPrefix", " (empty)");
    private static final int BUTTONS_VGAP = 5;
    private static final String REPLACE_STUDIES_AND_STRATEGIES_TOOLTIP = LocalizerHook.getString_u("toschart.config.SetsPanel.ReplaceStudiesAndStrategiesTooltip", "Replace current studies and strategies with those saved in set");
    private static final String APPLY_STUDIES_OR_STRATEGIES_TOOLTIP = LocalizerHook.getString_u("toschart.config.SetsPanel.ApplyStudiesOrStrategiesTooltip", "Apply selected studies or strategies from set to current chart");
    private static final String SET_CANT_BE_LOADED = LocalizerHook.getString_u("toschart.config.SetsPanel.SetCantBeLoaded", "%s can't be loaded.");

    /**
     * Hidden root; its direct children are the set-name nodes, kept in sorted order by
     * initSetsTree and addStudySet.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree = new JTree(root);
    /**
     * Inserts and removals go through this model so the JTree is notified of structure changes.
     */
    private final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
    /**
     * Cache of sets loaded so far, keyed by name; a name has an entry only after loadStudiesSet
     * succeeded for it.
     */
    private final Map<String, StudySet> nameToSet = new TreeMap<>();
    private final EditDialog parent;
    private final Chart chart;
    private final JButton useButton;
    private final JButton addButton;

    public SetsPanel(EditDialog parent, Chart chart) {
        this.parent = parent;
        this.chart = chart;
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridy = 0;
        // The tree takes all extra space in row 0, with vertical scrolling only.
        JScrollPane pane = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        Border border = BorderFactory.createLineBorder(chart.getContext().getLookAndFeel().getBorderColor());
        pane.setBorder(border);
        add(pane, gbc);

        // The same constraints object is reused, so row 1 gets a top inset, horizontal fill and no
        // vertical weight, leaving spare height to the tree.
        gbc.insets.top = BUTTONS_VGAP;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridy = 1;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, BUTTONS_VGAP));
        useButton = DialogUtils.createButton(USE_SET, USE_COMMAND, this);
        useButton.setToolTipText(REPLACE_STUDIES_AND_STRATEGIES_TOOLTIP);
        buttons.add(useButton);
        buttons.add(Box.createHorizontalStrut(5));
        addButton = DialogUtils.createButton(ADD_SELECTED, ADD_COMMAND, this);
        addButton.setToolTipText(APPLY_STUDIES_OR_STRATEGIES_TOOLTIP);
        buttons.add(addButton);
        add(buttons, gbc);

        // Runs after the buttons exist because the listeners it registers call enableButtons and
        // disableButtons.
        initSetsTree();
    }

    /**
     * Every set name gets a LOAD_ANCHOR child so the tree shows an expand handle before the set's
     * contents are fetched.
     */
    private void initSetsTree() {
        List<String> names = chart.getSetsManager().getStudiesSetList();
        // Sorts the list returned by the sets manager in place so the initial order matches the
        // ordered insertion done by addStudySet.
        Collections.sort(names);
        for (String setName : names) {
            DefaultMutableTreeNode set = new DefaultMutableTreeNode(setName, true);
            set.add(new DefaultMutableTreeNode(LOAD_ANCHOR));
            addSubNode(set, root);
        }
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Single selection lets actionPerformed and mouseClicked read path component 1 as the one
        // set-name node being acted on.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeWillExpandListener(this);
        tree.addMouseListener(this);
        tree.addKeyListener(this);
        tree.expandPath(new TreePath(root));
    }

    /**
     * Appends child as the last child of parent through the model so the tree view updates.
     */
    private void addSubNode(DefaultMutableTreeNode child, DefaultMutableTreeNode parent) {
        model.insertNodeInto(child, parent, parent.getChildCount());
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent event) {
        loadStudySetIfNeeded((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
    }

    /**
     * Returns true when the node's set is loaded and has entries, keeping the buttons in step. A
     * node with no children (an indicator leaf or an emptied set) disables the buttons; a first
     * child other than the placeholder means the set is already loaded; otherwise the set is
     * fetched now.
     */
    private boolean loadStudySetIfNeeded(DefaultMutableTreeNode setNameNode) {
        if (setNameNode.getChildCount() == 0) {
            disableButtons();
            return false;
        }
        if (((DefaultMutableTreeNode) setNameNode.getFirstChild()).getUserObject() != LOAD_ANCHOR) {
            enableButtons();
            return true;
        }
        return loadStudiesSet(setNameNode);
    }

    /**
     * Fetches the named set, repairs it with StudiesDefaultHelper, caches it and rebuilds the
     * node's children. A null result returns false and leaves the placeholder; any Throwable shows
     * a formatted error with the set name and returns false.
     */
    private boolean loadStudiesSet(DefaultMutableTreeNode setNameNode) {
        ChartContext context = chart.getContext();
        String setName = (String) setNameNode.getUserObject();
        StudySet set;
        try {
            set = context.getConfigurationProvider().getStudySet(setName);
            if (set == null) {
                return false;
            }
            StudiesDefaultHelper.fixStudySet(set, context);
        } catch (Throwable ignored) {
            chart.showError(String.format(SET_CANT_BE_LOADED, setName));
            return false;
        }

        // USE and ADD reload a set each time, so a previously cached instance is replaced here and
        // its indicators closed; the identity check avoids closing indicators of the very set just
        // fetched.
        StudySet previousSet = nameToSet.put(setName, set);
        if (previousSet != null && previousSet != set) {
            for (SubgraphStorableModel storableModel : previousSet.getSubgraphModels().values()) {
                for (Indicator indicator : storableModel.getStorableIndicators()) {
                    indicator.close();
                }
            }
        }
        // Children are cleared without a model event; the non-empty branch below calls
        // model.reload to notify the tree.
        setNameNode.removeAllChildren();
        Collection<SubgraphStorableModel> subgraphModels = set.getSubgraphModels().values();
        Predicate<String> userCandlestickChecker = chart.getContext().getConfigurationProvider().getUserCandlestickChecker();
        // Candlestick patterns are never listed; editable studies are listed unless they are base
        // studies or ThinkBack P/L studies, and Swami indicators are always listed.
        for (SubgraphStorableModel subgraphModel : subgraphModels) {
            for (Indicator indicator : subgraphModel.getStorableIndicators()) {
                if (CandlestickPatternsUtils.isCandlestick(indicator, userCandlestickChecker)) {
                    continue;
                }
                if (indicator instanceof Study && indicator.isEditable() && !SymbolHelper.isBaseStudy(indicator) &&
                        !ThinkBackPLStudyHelper.isThinkBackPLStudy((ChartingScript) indicator))
                {
                    addSubNode(new DefaultMutableTreeNode(indicator, false), setNameNode);
                } else if (indicator instanceof Swami) {
                    addSubNode(new DefaultMutableTreeNode(indicator, false), setNameNode);
                }
            }
        }
        // A set with nothing to show is renamed with the suffix, for example "Momentum" becomes
        // "Momentum (empty)"; the endsWith check keeps an already-suffixed name from growing
        // again, and renameStudySet replaces this node.
        if (setNameNode.getChildCount() == 0) {
            if (!setName.endsWith(SetsPanel.EMPTY_PREFIX)) {
                renameStudySet(setNameNode, setName, setName + EMPTY_PREFIX);
            }
            disableButtons();
            return false;
        } else {
            // model.reload drops the selection under the node, so the previous path is saved and
            // restored after the node is expanded.
            TreePath selectionPath = tree.getSelectionPath();
            model.reload(setNameNode);
            tree.expandPath(new TreePath(setNameNode.getPath()));
            if (selectionPath != null) {
                tree.setSelectionPath(selectionPath);
            }
            enableButtons();
            return true;
        }
    }

    private void disableButtons() {
        useButton.setEnabled(false);
        addButton.setEnabled(false);
    }

    private void enableButtons() {
        useButton.setEnabled(true);
        addButton.setEnabled(true);
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (tree.isSelectionEmpty()) {
            return;
        }
        DefaultMutableTreeNode setNameNode = (DefaultMutableTreeNode) Objects.requireNonNull(tree.getSelectionPath()).getPathComponent(1);
        if (setNameNode != null) {
            loadStudySetIfNeeded(setNameNode);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * On right-button release, selects the row under the pointer first; a click on empty space
     * clears the selection and shows no menu.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (!Utils.isRightButtonEvent(e)) {
            return;
        }
        tree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));
        if (tree.isSelectionEmpty()) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) Objects.requireNonNull(tree.getSelectionPath()).getLastPathComponent();
        // Called with the clicked node itself; for an indicator leaf this disables the buttons
        // because a leaf has no children.
        loadStudySetIfNeeded(node);
        // Use, Add and Rename are offered for an indicator leaf or for a set with children; a set
        // that turned out empty has been replaced by a renamed node, so this stale node has no
        // parent and only Delete is offered.
        if (node.getUserObject() != LOAD_ANCHOR && node.getParent() != null &&
            (!((DefaultMutableTreeNode) node.getParent()).isRoot() || node.getChildCount() != 0))
        {
            menu.add(DialogUtils.createMenuItem(USE_SET, USE_COMMAND, this));
            menu.add(DialogUtils.createMenuItem(ADD_SELECTED, ADD_COMMAND, this));
            menu.add(DialogUtils.createMenuItem(RENAME_SET, RENAME_COMMAND, this));
        }
        menu.add(DialogUtils.createMenuItem(DELETE_SET, DELETE_COMMAND, this));
        menu.show(tree, e.getX(), e.getY());
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Routes the Delete key through actionPerformed so the same confirmation dialog and
        // removal steps apply.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, DELETE_COMMAND));
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Acts on the set that owns the current selection. A confirmed delete removes the set from
     * storage and from the panel. A declined delete still loads the set lazily, then matches no
     * branch and does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (tree.isSelectionEmpty()) {
            return;
        }
        String command = e.getActionCommand();
        DefaultMutableTreeNode setNameNode = (DefaultMutableTreeNode) Objects.requireNonNull(tree.getSelectionPath()).getPathComponent(1);
        String setName = (String) setNameNode.getUserObject();
        // delete set
        if (DELETE_COMMAND.equals(command) && DialogUtils.showConfirmDialogForDeleteStudySet(this, setName)) {
            chart.getContext().getCommands().deleteStudiesSet(setName);
            deleteStudySet(setNameNode);
            return;
        }
        // load set
        boolean setIsLoaded;
        // USE and ADD always fetch the set again, so the copies reflect what is stored; other
        // commands reuse an already loaded set.
        if (!USE_COMMAND.equals(command) && !ADD_COMMAND.equals(command)) {
            setIsLoaded = loadStudySetIfNeeded(setNameNode);
        } else {
            setIsLoaded = loadStudiesSet(setNameNode);
        }

        if (!setIsLoaded) {
            return;
        }
        // add set scripts to actually used scripts
        if (USE_COMMAND.equals(command)) {
            // USE clears the added-scripts control and fills it with copies of the whole set, then
            // has the dialog refresh its pane and buttons.
            removeAllFromAddedScriptsControl();
            addCopyOfSubgraphModelToAddedScriptControl(nameToSet.get(setName));
            parent.updateAddedScriptsPaneAndButtons();
        } else if (ADD_COMMAND.equals(command)) {
            // ADD copies only the indicators under the selected node: a set node yields all its
            // leaves, and a leaf yields just itself.
            loadStudySetIfNeeded(setNameNode);
            addSelected((DefaultMutableTreeNode) tree.getLastSelectedPathComponent());
            parent.updateAddedScriptsPaneAndButtons();
        } else if (RENAME_COMMAND.equals(command)) {
            // RENAME seeds the dialog with the current name through the sets identifiers; a
            // cancelled (null), unchanged or suffixed name is ignored.
            chart.getContext().getStyleSettings().getSetsIdentifiers().setStudySetName(setName);
            String newName = DialogUtils.showRenameStudySetDialog(this, chart);
            if (newName != null && !newName.equals(setName) && !newName.endsWith(EMPTY_PREFIX)) {
                renameStudySet(setNameNode, setName, newName);
            }
        }
    }

    /**
     * Requires oldName to be cached in nameToSet. It persists the rename with copies of the
     * subgraph models, then deleteStudySet closes the cached originals and addStudySet inserts an
     * unloaded node at its sorted position.
     */
    private void renameStudySet(DefaultMutableTreeNode node, String oldName, String newName) {
        StudySet copySet = new StudySet();
        copySet.setSubgraphModels(createCopyOfSubgraphModels(nameToSet.get(oldName).getSubgraphModels(), chart));
        chart.getContext().getCommands().renameStudiesSet(oldName, newName, copySet);
        deleteStudySet(node);
        addStudySet(newName);
    }

    // populate added scripts control with copies of set scripts
    private void addCopyOfSubgraphModelToAddedScriptControl(StudySet studySet) {
        Map<SubgraphId, SubgraphStorableModel> copyOfSubgraphModels = createCopyOfSubgraphModels(studySet.getSubgraphModels(), chart);
        parent.getAddedScriptsControl().loadIndicators(AddedScriptsControl.extractIndicatorsMap(copyOfSubgraphModels),
                        chart.getContext().getConfigurationProvider().getUserCandlestickChecker());
    }

    /**
     * Builds a copy keyed and ordered by SUBGRAPH_ID_COMPARATOR. Empty subgraphs are skipped
     * except the upper one, and indicators whose script id is not in the scripts storage are
     * dropped. For example, upper [A known, B unknown] plus an empty lower subgraph gives {upper:
     * [copy of A]}. A subgraph whose indicators are all dropped is still kept with an empty list.
     */
    private static Map<SubgraphId, SubgraphStorableModel> createCopyOfSubgraphModels(Map<SubgraphId, SubgraphStorableModel> subgraphModels, Chart chart) {
        Map<SubgraphId, SubgraphStorableModel> copyOfSubgraphModels = new TreeMap<>(SubgraphId.SUBGRAPH_ID_COMPARATOR);
        Set<String> allIds = chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage().getAllIds();

        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry : subgraphModels.entrySet()) { // entry - subgraph set model
            SubgraphStorableModel storableModel = entry.getValue();
            List<Indicator> indicators = storableModel.getStorableIndicators();
            SubgraphId id = entry.getKey();
            if (indicators.isEmpty() && !SubgraphId.isUpperSubgraph(id)) { // don't create subgraphs without indicators except upper subgraph
                continue;
            }
            List<Indicator> copyIndicators = new ArrayList<>(indicators.size());
            for (Indicator indicator : indicators) {
                if (!hasValidThinkscriptId(indicator, allIds)) {
                    continue;
                }
                ThinkscriptBasedIndicator copy = copyIndicator(indicator);
                // A copy must keep the script's current name.
                assert copy.getScriptCode().getCurrentName().equals(((ThinkscriptBasedIndicator) indicator)
                        .getScriptCode().getCurrentName());
                copyIndicators.add(copy);
            }
            SubgraphStorableModel copyStorableModel = new SubgraphStorableModel();
            copyStorableModel.setStorableIndicators(copyIndicators);
            copyOfSubgraphModels.put(id, copyStorableModel);
        }
        return copyOfSubgraphModels;
    }

    private void removeAllFromAddedScriptsControl() {
        parent.getAddedScriptsControl().getModel().removeAllIndicators();
    }

    /**
     * Copies each indicator in order into an array of the same size before adding them.
     */
    private void addCopyToAddedScriptControl(List<Indicator> indicators) {
        ThinkscriptBasedIndicator[] copies = new ThinkscriptBasedIndicator[indicators.size()];
        int i = 0;
        for (Indicator indicator : indicators) {
            copies[i++] = copyIndicator(indicator);
        }
        addToAddedScriptsControl(copies);
    }

    /**
     * Only regular studies and Swami indicators can be copied; any other indicator makes this
     * throw IllegalArgumentException.
     */
    private static ThinkscriptBasedIndicator copyIndicator(Indicator indicator) {
        ThinkscriptBasedIndicator copy;
        if (indicator instanceof Study && SymbolHelper.isRegularStudy(indicator)) {
            copy = ((ThinkscriptBasedIndicator) indicator).copy();
        } else if (indicator instanceof Swami) {
            copy = ((ThinkscriptBasedIndicator) indicator).copy();
        } else {
            throw new IllegalArgumentException("Creating copy doesn't supported by '" +
                    indicator.takeName() + "' indicator");
        }
        return copy;
    }

    /**
     * Leaves the choice of subgraph for each copy to the added-scripts model's
     * addToPreferredSubgraph.
     */
    private void addToAddedScriptsControl(ThinkscriptBasedIndicator... indicators) {
        for (ThinkscriptBasedIndicator indicator : indicators) {
            parent.getAddedScriptsControl().getModel().addToPreferredSubgraph(indicator);
        }
    }

    /**
     * Collects the valid indicators in the selected subtree, sized by its leaf count, and adds
     * copies of them to the control.
     */
    private void addSelected(DefaultMutableTreeNode treeNode) {
        int leafCount = treeNode.getLeafCount();
        List<Indicator> indicators = new ArrayList<>(leafCount);
        Set<String> allIds = chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage().getAllIds();
        collectIndicators(treeNode, indicators, allIds);
        addCopyToAddedScriptControl(indicators);
    }

    /**
     * Walks the subtree in pre-order; the set-name and placeholder nodes hold strings, so only
     * indicator leaves whose script id exists in allIds are collected.
     */
    private static void collectIndicators(DefaultMutableTreeNode treeNode, List<Indicator> indicators, Set<String> allIds) {
        Object indicator = treeNode.getUserObject();
        if (indicator instanceof Indicator) {
            if (hasValidThinkscriptId((Indicator)indicator, allIds)) {
                indicators.add((Indicator) indicator);
            }
        }
        Enumeration<?> children = treeNode.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
            collectIndicators(node, indicators, allIds);
        }
    }

    /**
     * Accepts only Thinkscript-based indicators whose script id appears in the storage's set of
     * all ids.
     */
    private static boolean hasValidThinkscriptId(Indicator indicator, Set<String> allIds) {
        if (!(indicator instanceof ThinkscriptBasedIndicator)) {
            return false;
        }
        ThinkscriptBasedIndicator chartingScript = (ThinkscriptBasedIndicator) indicator;
        String indicatorId = chartingScript.getScriptId();
        return allIds.contains(indicatorId);
    }

    /**
     * Removes the node from the tree and the set from the cache only; callers update persisted
     * storage themselves. A set that was never loaded has nothing to close.
     */
    private void deleteStudySet(DefaultMutableTreeNode setNameNode) {
        // remove from tree model
        model.removeNodeFromParent(setNameNode);
        // remove from map
        String name = (String) setNameNode.getUserObject();
        StudySet studySet = nameToSet.remove(name);
        if (studySet == null) { // set not loaded
            return;
        }
        // close indicators of the loaded set
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = studySet.getSubgraphModels();
        for (SubgraphStorableModel storableModel : subgraphModels.values()) {
            List<Indicator> indicators = storableModel.getStorableIndicators();
            for (Indicator indicator : indicators) {
                indicator.close();
            }
        }
        // Clearing the map leaves the removed StudySet holding no references to the closed
        // indicators.
        subgraphModels.clear();
    }

    /**
     * Scans for the first node whose name is not smaller than name. With children "A" and "C",
     * adding "B" stops at index 1; adding "C" finds an equal node at index 1, deletes it and
     * inserts the new node at that same index, so saving under an existing name replaces it.
     */
    private void addStudySet(String name) {
        int index = 0;
        while (index < root.getChildCount()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(index);
            int i = ((Comparable) node.getUserObject()).compareTo(name);
            if (i < 0) {
                ++index;
            } else {
                if (i == 0) {
                    deleteStudySet(node);
                }
                break;
            }
        }
        DefaultMutableTreeNode set = new DefaultMutableTreeNode(name, true);
        set.add(new DefaultMutableTreeNode(LOAD_ANCHOR));
        model.insertNodeInto(set, root, index);
        // Expands the root and selects the new node so later actions target it.
        tree.expandPath(new TreePath(root));
        tree.setSelectionPath(new TreePath(model.getPathToRoot(set)));
    }

    /**
     * Saves the added scripts as a new set. applyChanges runs first so the blocks reflect pending
     * edits. Only non-empty subgraph blocks are stored, each with a new list holding the same
     * indicator instances.
     */
    public void saveSet() {
        parent.applyChanges();
        StudySet newStudySet = new StudySet();
        AddedScriptsControl addedScriptsControl = parent.getAddedScriptsControl();
        List<SubgraphBlock> subgraphBlocks = addedScriptsControl.getSubgraphBlocks();
        for (int i = 0; i < subgraphBlocks.size(); i++) {
            SubgraphBlock subgraphBlock = subgraphBlocks.get(i);
            if (subgraphBlock.getIndicators().isEmpty()) {
                continue;
            }
            SubgraphId subgraphId = subgraphBlock.getId();
            SubgraphStorableModel value = new SubgraphStorableModel();
            value.setStorableIndicators(new ArrayList<Indicator>(subgraphBlock.getIndicators()));
            newStudySet.getSubgraphModels().put(subgraphId, value);
        }

        // Unlike rename, which seeds the identifiers with the current name, saving resets the
        // stored set name before asking.
        chart.getContext().getStyleSettings().getSetsIdentifiers().setStudySetName("");
        String name = DialogUtils.showDialogForStudySetName(this, chart);
        // A null name means the dialog was cancelled, so nothing is saved; otherwise the set is
        // stored and shown as an unloaded node in sorted position.
        if (name != null) {
            chart.getContext().getCommands().saveStudiesSet(name, newStudySet);
            addStudySet(name);
        }
    }

    /**
     * Closes the indicators of every loaded set and leaves both the tree and the cache empty.
     */
    public void dispose() {
        // deleteStudySet removes the node from root, so always take the first remaining child
        while (root.getChildCount() > 0) {
            deleteStudySet((DefaultMutableTreeNode) root.getFirstChild());
        }
    }
}
