/*
 * A modal dialog in which the user builds or edits one condition: a first operand, an operator
 * picked from a list, and a second operand that can carry a bar count. Changes in either operand
 * panel, the operator list or the within spinner all lead to updateSaveButtonState, which enables
 * Save only when isValidState accepts the inputs. Save assembles a WizardCondition from the panels
 * and hands it to the WizardPanel together with the newExpression flag. Cancel asks the
 * WizardPanel to cancel editing, and either button disposes the dialog. The editing constructor
 * fills the panels with copies of a viewer's condition.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandType;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardCondition;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class WizardConditionEditor extends JDialog implements ActionListener, ListSelectionListener {
    private static final String SAVE = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WizardConditionEditor.Save", "Save");
    private static final String CANCEL = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WizardConditionEditor.Cancel", "Cancel");
    private static final String EDIT_CONDITION = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WizardConditionEditor.EditCondition", "Edit Condition");

    private static final int SECOND_OP_PANEL_SPACE = 2;
    private static final int EXTRA_WIDTH_FACTOR = 2;
    private static final int SCROLL_INCREMENT = 16;
    private static final int SPACE_BETWEEN_MAIN_COMPONENTS = 10;

    private final JButton save = new JButton(SAVE);
    private final JButton cancel = new JButton(CANCEL);
    /**
     * The first panel gets no within panel and shows its selector at once. The second shares
     * withinPanel and stays empty until updateView or updateParametersPanel rebuilds it.
     */
    private final WizardOperandPanel firstOperandPanel;
    private final JList operator = new JList(WizardOperator.values());
    private final WizardOperandPanel secondOperandPanel;
    private final WizardPanel wizardPanel;
    private final WithinWizardController withinPanel;
    private final boolean newExpression;

    private WizardConditionEditor(EditScriptOwner owner, WizardPanel wizardPanel, boolean newExpression) {
        super(owner.getWindow(), Dialog.ModalityType.APPLICATION_MODAL);
        this.wizardPanel = wizardPanel;
        this.newExpression = newExpression;
        // withinPanel must exist before secondOperandPanel is built, because that panel receives
        // it and may place it in its layout.
        withinPanel = new WithinWizardController(this);
        firstOperandPanel = new WizardOperandPanel(owner, this, null);
        secondOperandPanel = new WizardOperandPanel(owner, this, withinPanel);
        setTitle(EDIT_CONDITION);

        setLayout(new BorderLayout());

        add(createCenterPanel(), BorderLayout.CENTER);

        JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        JPanel buttons = new JPanel(new GridLayout(1, 2, 10, 0));
        flow.add(buttons);
        buttons.add(save);
        buttons.add(cancel);
        cancel.setMargin(GuiUtils.CANCEL_INSETS);

        add(flow, BorderLayout.SOUTH);


        // No operator is selected yet, so isValidState returns false and Save starts disabled.
        updateSaveButtonState();

        save.addActionListener(this);
        cancel.addActionListener(this);

        pack();
        setLocationRelativeTo(wizardPanel);
    }

    private JPanel createCenterPanel() {
        JPanel result = new JPanel(new BorderLayout());

        // exclude unselecting
        operator.setSelectionModel(new DefaultListSelectionModel() {
            // Ignoring removeSelectionInterval keeps an operator selected once the user picks one,
            // for example against a control-click. valueChanged below dereferences the selection
            // without a null check.
            @Override
            public void removeSelectionInterval(int index0, int index1) {}
        });
        operator.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        operator.setCellRenderer(new OperatorRenderer());
        operator.addListSelectionListener(this);
        firstOperandPanel.setWizardOperandTypeListener(new WizardOperandPanel.WizardOperandTypeListener() {
            @Override
            public void onTypeChanged(WizardOperandType type) {
                // For a new condition the operator list is hidden until a first operand type is
                // chosen. Showing it here reveals the next step.
                operator.setVisible(true);
                updateSaveButtonState();
            }
        });
        secondOperandPanel.setWizardOperandTypeListener(new WizardOperandPanel.WizardOperandTypeListener() {
            @Override
            public void onTypeChanged(WizardOperandType type) {
                updateSaveButtonState();
            }
        });

        final int gap = 10;

        result.setBorder(new EmptyBorder(gap, gap, 0, gap));
        result.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        result.add(createCenterCenterPanel(), BorderLayout.CENTER);
        return result;
    }

    /** Creates main part of conditions dialog.
     * This method creates panel, which contains
     * <ul>
     * <li>panel for first operand
     * <li> list of operators
     * <li> panel for second operand
     * </ul>
     *
     * @return main part of conditions dialog
     * */
    private JComponent createCenterCenterPanel() {
        JPanel result = new JPanel();
        BoxLayout layout = new BoxLayout(result, BoxLayout.X_AXIS);
        result.setLayout(layout);
        addToPanel(result, new HardPanel(firstOperandPanel));
        addGap(result);
        addToPanel(result, new JSeparator(SwingConstants.VERTICAL));
        addGap(result);

        HardPanel operatorPanel = new HardPanel(operator);

        addToPanel(result, operatorPanel);
        addGap(result);
        addToPanel(result, new JSeparator(SwingConstants.VERTICAL));
        addGap(result);
        addToPanel(result, new HardPanel(secondOperandPanel));

        if (newExpression)
            operator.setVisible(false);

        // Sizes the scroll pane from its children. Width is (first panel width × 2 + operator
        // width) × 2 + 10, and height is the operator list's height. For example, a 200-pixel
        // panel and a 100-pixel list give (400 + 100) × 2 + 10 = 1010.
        final int minimumHeight = operator.getPreferredSize().height;
        final int minimumWidth = firstOperandPanel.getPreferredSize().width * SECOND_OP_PANEL_SPACE
            + operator.getPreferredSize().width;

        final Dimension newSize = new Dimension(
            minimumWidth * EXTRA_WIDTH_FACTOR + SPACE_BETWEEN_MAIN_COMPONENTS, minimumHeight);
        JScrollPane resultPane = new JScrollPane(result);
        resultPane.setPreferredSize(newSize);
        resultPane.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
        resultPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_INCREMENT);

        return resultPane;
    }

    /**
     * Top alignment lines up the children's upper edges in the horizontal BoxLayout instead of
     * centring them vertically.
     */
    private static void addToPanel(JPanel result, JComponent comp) {
        result.add(comp);
        comp.setAlignmentY(Component.TOP_ALIGNMENT);
    }

    private static void addGap(JPanel panel) {
        panel.add(Box.createRigidArea(new Dimension(SPACE_BETWEEN_MAIN_COMPONENTS, 0)));
    }

    public WizardConditionEditor(EditScriptOwner owner, WizardPanel wizardPanel) {
        this(owner, wizardPanel, true);
    }

    public WizardConditionEditor(
        EditScriptOwner owner, WizardPanel wizardPanel, WizardConditionViewer viewer
    ) {
        this(owner, wizardPanel, false);
        // A null viewer leaves the dialog blank, as for a new condition, but with the operator
        // list visible.
        if (viewer != null) {
            WizardCondition model = viewer.getModel();
            WizardThinkscriptable firstOperand = model.getFirstOperandModel();
            // The panels receive clones rather than the viewer's own model objects. Save later
            // builds a fresh WizardCondition from the panels.
            firstOperandPanel.setTypeAndModel(model.getFirstOperandType(),
                cloneIfNotNull(firstOperand));
            WizardThinkscriptable secondOperand = model.getSecondOperandModel();
            secondOperandPanel.setTypeAndModel(model.getSecondOperandType(),
                cloneIfNotNull(secondOperand));
            // Selecting the stored operator fires valueChanged, which sets up the second panel
            // before the within model is loaded.
            operator.setSelectedValue(model.getOperator(), true);

            // The bar count is restored only for operators that use it. Otherwise the spinner
            // keeps its default of 1.
            if (model.getOperator().isWithWithin())
                withinPanel.setModel(cloneIfNotNull(model.getWithinModel()));
        }
    }

    /**
     * Wraps the checked CloneNotSupportedException in an IllegalStateException so the constructor
     * need not declare it. A null model passes through as null.
     */
    private static WizardThinkscriptable cloneIfNotNull(WizardThinkscriptable firstOperand) {
        try {
            return firstOperand == null ? null : firstOperand.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Cannot clone model", e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // A JButton with no explicit action command reports its text, so this match depends on the
        // Save and Cancel labels being different.
        if (actionCommand.equals(save.getActionCommand())) {
            wizardPanel.save(createWizardExpression(), newExpression);
        } else if (actionCommand.equals(cancel.getActionCommand())) {
            wizardPanel.cancelEditing(this);
        }
        // Runs for every command, so the dialog closes after either button.
        dispose();
    }

    /**
     * withinPanel's model is always included, even when the chosen operator does not use a bar
     * count.
     */
    private WizardCondition createWizardExpression() {
        WizardOperator wizardOperator = (WizardOperator)operator.getSelectedValue();
        return new WizardCondition(wizardOperator,
            firstOperandPanel.getType(),
            firstOperandPanel.getModel(),
            secondOperandPanel.getType(),
            secondOperandPanel.getModel(),
            withinPanel.getModel()
        );
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Shows or hides the second operand and the within spinner to match the operator. It then
        // re-validates, because the required inputs change with the operator.
        WizardOperator wizardOperator = (WizardOperator)operator.getSelectedValue();
        secondOperandPanel.updateView(wizardOperator.hasSecondOperand(),wizardOperator.isWithWithin());
        updateSaveButtonState();
    }

    /**
     * Checks in this order: the first operand, then the operator, then the second operand only if
     * the operator has one, then the within model only if the operator uses it. For example, an
     * operator without a second operand is valid once the first operand has a type and a valid
     * model.
     */
    private boolean isValidState() {
        if (!isOperandValid(firstOperandPanel))
            return false;

        WizardOperator wizardOperator = (WizardOperator)operator.getSelectedValue();

        if (wizardOperator == null)
            return false;

        if (!wizardOperator.hasSecondOperand())
            return true;

        if (!isOperandValid(secondOperandPanel))
            return false;

        if (!wizardOperator.isWithWithin())
            return true;

        WizardOperandModel withinModel = withinPanel.getModel();

        return withinModel != null && withinModel.isValid();
    }

    public void updateSaveButtonState() {
        save.setEnabled(isValidState());
    }

    /**
     * An operand counts as filled when its panel has a type and its model is non-null and valid.
     */
    private static boolean isOperandValid(WizardOperandPanel operandPanel) {
        if (operandPanel.getType() == null)
            return false;

        WizardOperandModel firstModel = operandPanel.getModel();

        return firstModel != null && firstModel.isValid();
    }

    private static class OperatorRenderer extends BasicComboBoxRenderer {
        private OperatorRenderer() {
            setBorder(new EmptyBorder(5, 10, 5, 10));
        }
    }

    /**
     * Reports the wrapped component's sizes as its own, so BoxLayout sizes each cell from the
     * content rather than from a JPanel's defaults. The GridLayout makes the content fill the
     * cell.
     */
    private static class HardPanel extends JPanel {
        private final JComponent content;

        private HardPanel(JComponent content) {
            setLayout(new GridLayout());
            this.content = content;
            add(this.content);
        }

        @Override
        public Dimension getPreferredSize() {
            return content.getPreferredSize();
        }

        @Override
        public Dimension getMinimumSize() {
            return content.getMinimumSize();
        }

        @Override
        public Dimension getMaximumSize() {
            return content.getMaximumSize();
        }
    }
}
