/*
 * Lays out the wizard's top strip for the IDE: the operator panel goes at the left, the supplied
 * selector panel at the right, and a filler that can stretch to any width sits between them and
 * pushes the selector to the right edge.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel intended to be used inside the IDE.
 * Renders condition model and allows model management.
 */
public class WizardPanelIde extends WizardPanel {
    private final JPanel wizardToEditorSelectorPanel;

    public WizardPanelIde(EditScriptOwner owner, JPanel wizardToEditorSelectorPanel) {
        super(owner);
        this.wizardToEditorSelectorPanel = wizardToEditorSelectorPanel;
        createTopPanel(createGlobalOpPanel());
    }

    @Override
    protected void createTopPanel(JPanel globalOperatorPanel) {
        JPanel panelInstance = new JPanel();
        panelInstance.setLayout(new BoxLayout(panelInstance, BoxLayout.X_AXIS));
        // BoxLayout ignores the BorderLayout constraints, so the order of the add calls alone sets
        // the positions.
        panelInstance.add(globalOperatorPanel, BorderLayout.WEST);
        Box.Filler horizontalStrut = new Box.Filler(new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0), new Dimension(Short.MAX_VALUE, 0));
        panelInstance.add(horizontalStrut);
        panelInstance.add(wizardToEditorSelectorPanel, BorderLayout.EAST);
        add(panelInstance, BorderLayout.NORTH);
    }
}
