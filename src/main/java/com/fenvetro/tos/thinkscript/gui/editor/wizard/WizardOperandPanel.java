/*
 * Hosts one operand's controls: a type selector, the parameter view of the chosen tab, and, for
 * the second operand, an optional within spinner. updateParametersPanel records a tab's view and
 * type, and updateView sets which parts are shown. Both rebuild the panel from the stored view and
 * flags. A registered listener is told of each type change. getModel delegates to the selector,
 * and getType returns the last recorded type.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandType;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class WizardOperandPanel extends JPanel {
    private final WizardOperandSelector selector;
    private final JPanel parametersPanel = new JPanel(new BorderLayout());
    private JComponent view;
    private final WithinWizardController withinPanel;
    private boolean isWithWithin;
    /**
     * Defaults to showing the selector. updateView turns it off for operators without a second
     * operand.
     */
    private boolean isWithSelector = true;
    private WizardOperandType type;
    private WizardOperandTypeListener listener;

    public WizardOperandPanel(
        EditScriptOwner owner,
        WizardConditionEditor conditionEditor,
        WithinWizardController withinPanel
    ) {
        setLayout(new BorderLayout());
        this.withinPanel = withinPanel;
        selector = new WizardOperandSelector(owner, this, conditionEditor);
        // Only a panel without a within panel shows its selector immediately. The other waits for
        // its first rebuild.
        if (withinPanel == null)
            parametersPanel.add(selector, BorderLayout.NORTH);
        add(parametersPanel, BorderLayout.NORTH);
    }

    @SuppressWarnings("JavaDoc")
    /**
     * Set data model
     *
     * @param type type of operand, that indicates corresponded tab from all possible options
     * @param model corresponded tab data model
     *
     */
    public void setTypeAndModel(WizardOperandType type, WizardThinkscriptable model) {
        selector.setTypeAndModel(type, model);
    }

    /**
     * Null until updateParametersPanel runs, and the editor treats null as an unfilled operand.
     */
    public WizardOperandType getType() {
        return type;
    }

    public WizardOperandModel getModel() {
        return selector.getModel();
    }

    /**
     * Records the tab's view and type and rebuilds the layout before notifying the listener, so
     * validation sees the new type.
     */
    public void updateParametersPanel(WizardOperandType type, WizardOperandTab tab) {
        view = tab.getView();
        this.type = type;
        addComponentsToPanel();

        if (listener != null)
            listener.onTypeChanged(type);
    }

    public void updateView(boolean isWithSelector, boolean isWithWithin) {
        this.isWithSelector = isWithSelector;
        this.isWithWithin = isWithWithin;

        addComponentsToPanel();
    }

    /**
     * Starts from an empty parametersPanel each time, so no component is added twice or left over.
     */
    private void addComponentsToPanel() {
        parametersPanel.removeAll();

        if (isWithSelector) {
            parametersPanel.add(selector, BorderLayout.NORTH);
            if (view != null)
                parametersPanel.add(view, BorderLayout.CENTER);
        }

        // The within spinner appears when requested and either no selector is shown or a tab view
        // has been chosen. With the selector shown but no view yet, it stays hidden.
        if (isWithWithin && (!isWithSelector || view != null))
            parametersPanel.add(withinPanel, BorderLayout.SOUTH);

        // removeAll and add do not lay the panel out again by themselves, so revalidate and
        // repaint are needed for the change to show.
        revalidate();
        repaint();
    }

    public void setWizardOperandTypeListener(WizardOperandTypeListener listener) {
        this.listener = listener;
    }

    public interface WizardOperandTypeListener {

        void onTypeChanged(WizardOperandType type);
    }
}
