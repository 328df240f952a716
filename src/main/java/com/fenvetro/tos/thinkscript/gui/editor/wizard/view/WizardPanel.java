/*
 * Edits a list of wizard conditions: each condition is shown by a WizardConditionViewer stacked in
 * a scrolling panel, a placeholder label stands in when there are none, and a combo box picks the
 * operator that joins them. The Add button and edit open a WizardConditionEditor, which reports
 * back through save or cancelEditing; edit stores the viewer's position in editedViewerIndex so
 * save can find that viewer again. getModel reads the viewers back into a fresh WizardModel, and
 * setModel rebuilds them from one. Changes made through save, delete or the operator combo box are
 * announced to every registered WizardModelListener.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.editor.EditScriptTab;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardConditionEditor;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardConditionViewer;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardCondition;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel.WizardGlobalOperator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * The base class for wizard panels.
 * Contains common elements among them: a panel with conditions to be satisfied, a text hint, and selectors.
 * Descendants of this class can create different layouts for top panel declared as {@link #createTopPanel(JPanel)}.
 */
public abstract class WizardPanel extends JPanel implements EditScriptTab, ItemListener {
    /**
     * These are static finals, so each label text is fetched once when the class loads and is
     * shared by all panels.
     */
    private static final String ADD_CONDITION =
        LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.view.WizardPanel.AddCondition", "Add condition");
    private static final String NO_CONDITIONS_ARE_DEFINED_YET =
        LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.view.WizardPanel.NoConditionsAreDefinedYet",
            "No conditions are defined yet.");
    private static final String CHECK_IF =
        LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.view.WizardPanel.CheckIf", "Check if");
    private static final String OF_THE_FOLLOWING_CONDITIONS_ARE_MET =
        LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.view.WizardPanel.OfTheFollowingConditionsAreMet",
            "of the following conditions are met");

    // The panel containing all condition viewers, or the default panel when there are none.
    private final JPanel defaultPanel = createDefaultPanel();
    /**
     * Holds the viewers in display order, or only defaultPanel; editedViewerIndex is a position
     * among this panel's children.
     */
    private final JPanel panel = new JPanel();
    private final EditScriptOwner owner;
    private final JButton add = new JButton(ADD_CONDITION);
    /**
     * onWizardModelChange notifies these in registration order, and nothing in this class removes
     * a listener.
     */
    private final List<WizardModelListener> listeners = new ArrayList<>(2);
    // Operator combining all wizard conditions.
    private final JComboBox<WizardGlobalOperator> wizardGlobalOperator = new JComboBox<>();

    // Scroll pane containing all the conditions.
    public JScrollPane scrollPane;

    // Index of the viewer being edited; reset to -1 when editing ends.
    private int editedViewerIndex;
    /**
     * Only carried through: setModel takes it from the incoming model and getModel passes it on,
     * so the name survives a round trip.
     */
    private String plotName = "defaultPlot";

    protected WizardPanel(EditScriptOwner owner) {
        // Field initializers have already run at this point, so defaultPanel, panel, the button
        // and the still empty combo box exist before they are wired up.
        super(new BorderLayout());
        this.owner = owner;

        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addPerformed();
            }
        });

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The panel starts with only the placeholder, so a new wizard shows the no-conditions
        // message.
        panel.add(defaultPanel);
        scrollPane = new JScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // With only the placeholder in the panel the child count is 1, so the operator selector
        // starts disabled.
        updateGlobalOperator();

        add(scrollPane, BorderLayout.CENTER);
        add(createButtonsPanel(), BorderLayout.SOUTH);
        // Draws a one-pixel line along the bottom edge only.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("ComboBox.popupBorderColor")));
    }

    /**
     * Subclasses must implement this, and this constructor does not call it, so a subclass can set
     * its own fields first; WizardPanelIde needs this for its selector panel.
     */
    protected abstract void createTopPanel(JPanel globalOperatorPanel);

    private JPanel createButtonsPanel() {
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT));
        result.add(add);
        return result;
    }

    private static JPanel createDefaultPanel() {
        JPanel result = new JPanel();
        JLabel text = new JLabel(NO_CONDITIONS_ARE_DEFINED_YET);
        result.add(text);
        return result;
    }

    /**
     * Only WizardConditionViewer children are read, so the placeholder is skipped; an empty wizard
     * yields a model with no elements that still carries the selected operator and the plot name.
     */
    public WizardModel getModel() {
        WizardModel model = new WizardModel((WizardGlobalOperator) wizardGlobalOperator.getSelectedItem(), plotName);
        for (Component component : panel.getComponents()) {
            if (component instanceof WizardConditionViewer) {
                WizardConditionViewer viewer = (WizardConditionViewer) component;
                model.addElement(viewer.getModel());
            }
        }
        return model;
    }

    public void setModel(WizardModel model) {
        // Clears the viewers and the placeholder alike; the placeholder is put back only for an
        // empty model.
        panel.removeAll();
        final int size = model.getSize();
        plotName = model.getPlotName();
        if (size == 0) {
            panel.add(defaultPanel);
        }
        for (int i = 0; i < size; i++) {
            WizardCondition expression = model.getElementAt(i);
            WizardConditionViewer viewer = new WizardConditionViewer(this, owner.getLafOwner().getThinkScriptLaf());
            viewer.setModel(expression);
            panel.add(viewer);
        }
        // Runs after the viewers are added so the count is current: two conditions enable the
        // operator selector, and one disables it.
        updateGlobalOperator();
        // The listener is detached around the programmatic selection so that loading a model does
        // not fire onWizardModelChange, and is reattached afterwards.
        wizardGlobalOperator.removeItemListener(this);
        wizardGlobalOperator.setSelectedItem(model.getWizardGlobalOperator());
        wizardGlobalOperator.addItemListener(this);
        revalidateViewers();
    }

    public EditScriptOwner getOwner() {
        return owner;
    }

    /**
     * Fills the combo box with every operator before registering this panel as its listener, so
     * the automatic selection of the first added item does not raise a change notification.
     */
    protected JPanel createGlobalOpPanel() {
        Color bg = UIManager.getColor("SectionHeader.Background");
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEADING));
        result.setBackground(bg);

        addLabelWithColor(result, CHECK_IF);
        for (WizardGlobalOperator op : WizardGlobalOperator.values()) {
            wizardGlobalOperator.addItem(op);
        }
        result.add(wizardGlobalOperator);
        wizardGlobalOperator.addItemListener(this);
        addLabelWithColor(result, OF_THE_FOLLOWING_CONDITIONS_ARE_MET);
        return result;
    }

    private static void addLabelWithColor(JPanel panel, String text) {
        JLabel label = new JLabel(text);
        label.setBackground(UIManager.getColor("SectionHeader.Background"));
        label.setForeground(UIManager.getColor("SectionHeader.Foreground"));
        panel.add(label);
    }

    /**
     * Called from expression editor when expression changes.
     *
     * @param expression Expression
     * @param newExpression {@code true} if a new element must be created and added to the view.
     */
    public void save(WizardCondition expression, boolean newExpression) {
        // A new or edited condition always leaves at least one viewer, so the placeholder goes;
        // removing it when it is already absent leaves the panel unchanged.
        panel.remove(defaultPanel);
        if (newExpression) {
            WizardConditionViewer viewer = new WizardConditionViewer(this, owner.getLafOwner().getThinkScriptLaf());
            viewer.setModel(expression);
            panel.add(viewer);
        } else {
            // Found by the position recorded in edit; the index is then reset so a later save or
            // cancel cannot pick up the same viewer again.
            WizardConditionViewer editedViewer = findEditedConditionViewer();
            assert editedViewer != null;
            editedViewer.setModel(expression);
            editedViewerIndex = -1;
        }
        // Refreshes the layout first, then sets the operator enablement from the new count, then
        // notifies listeners, so anything they read reflects the updated panel.
        revalidateViewers();
        updateGlobalOperator();
        onWizardModelChange();
    }

    /**
     * Returns null when no edit is recorded (negative index), when the index is past the last
     * child, or when the child at that index is not a viewer, such as the placeholder.
     */
    private WizardConditionViewer findEditedConditionViewer() {
        if (editedViewerIndex < 0) {
            return null;
        }

        if (panel.getComponentCount() <= editedViewerIndex) {
            // Model has changed somehow while editing
            return null;
        }

        Component component = panel.getComponent(editedViewerIndex);
        if (component instanceof WizardConditionViewer) {
            return (WizardConditionViewer) component;
        }

        // The component on that position has changed for some reason
        return null;
    }

    /**
     * Should be called whatever theme/look&feel changes made in the deepers panels of wizard.
     */
    public void calcTextFontHeight() {
        // Forwards the call to each viewer and skips the placeholder.
        for (Component component : panel.getComponents()) {
            if (component instanceof WizardConditionViewer) {
                WizardConditionViewer viewer = (WizardConditionViewer) component;
                viewer.calcTextFontHeight();
            }
        }
    }

    /**
     * Removes the viewer from panel. If panel has no viewers then adds label
     * 'No conditions are defined yet.' instead.
     */
    public void delete(WizardConditionViewer conditionViewer) {
        panel.remove(conditionViewer);
        // Removing the last viewer leaves zero children, so the placeholder comes back and the
        // count becomes 1.
        if (panel.getComponentCount() == 0) {
            panel.add(defaultPanel);
        }
        revalidateViewers();
        // For example, going from three viewers to two keeps the selector enabled, while going
        // from two to one disables it.
        updateGlobalOperator();
        onWizardModelChange();
    }

    /**
     * Should be called whenever the number of expressions in the panel might have changed
     */
    private void updateGlobalOperator() {
        // Enabled with two or more children; the placeholder counts as one child, so an empty
        // wizard and a single condition both leave it disabled.
        wizardGlobalOperator.setEnabled(panel.getComponentCount() >= 2);
    }

    public void edit(WizardConditionViewer conditionViewer) {

        Component[] components = panel.getComponents();
        // Locates the viewer by identity and records its position for save and cancelEditing.
        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if (component == conditionViewer) {
                editedViewerIndex = i;
            }
        }


        WizardConditionEditor editor = new WizardConditionEditor(owner, this, conditionViewer);
        editor.setVisible(true);
        revalidateViewers();
    }

    /**
     * User cancels editing expression.
     */
    public void cancelEditing(WizardConditionEditor wizardExpressionEditor) {
        WizardConditionViewer editedViewer = findEditedConditionViewer();
        if (editedViewer == null) {
            return;
        }
        editedViewer.setEnabled(true);
        editedViewerIndex = -1;
    }

    /**
     * User clicked "Add" button.
     */
    private void addPerformed() {
        // Ignores the click when the button is not part of a displayable hierarchy.
        if (!add.isDisplayable()) {
            return;
        }
        // Created without a viewer, unlike the editor opened by edit, which receives the viewer to
        // change.
        WizardConditionEditor editor = new WizardConditionEditor(owner, this);
        editor.setVisible(true);
        revalidate();
    }

    // Interface implementation
    public boolean hasCompilationErrors() {
        // The wizard reports no compile errors and no pending changes, and supplies no compiled
        // class.
        return false;
    }

    public boolean isChanged() {
        return false;
    }

    public GenerationResult getCompiledClass() {
        return null;
    }

    private void revalidateViewers() {
        // Re-lays out the viewer stack and repaints the viewport so that added or removed viewers
        // appear at once.
        panel.revalidate();
        scrollPane.getViewport().repaint();
    }

    public void addWizardModelListener(WizardModelListener listener) {
        listeners.add(listener);
    }

    public void onWizardModelChange() {
        // Listeners get no argument and read the new state through getModel.
        for (WizardModelListener listener : listeners) {
            listener.onModelChange();
        }
    }

    // Called when user selects global operator
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A JComboBox selection change fires one DESELECTED and one SELECTED event, so a single
        // user choice reaches the listeners twice.
        onWizardModelChange();
    }

    /**
     * Contains callback that is called when the wizard model changes.
     */
    public interface WizardModelListener {
        void onModelChange();
    }
}
