package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel that is intended to be used in separate dialog.
 * Renders condition model and allows model management.
 */
public class WizardPanelDialog extends WizardPanel {
    public WizardPanelDialog(EditScriptOwner owner) {
        super(owner);
        // The top panel is built after super() returns, which places the operator selector above
        // the conditions.
        createTopPanel(createGlobalOpPanel());
    }

    @Override
    protected void createTopPanel(JPanel globalOperatorPanel) {
        add(globalOperatorPanel, BorderLayout.NORTH);
    }
}
