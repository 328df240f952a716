/*
 * Name-choosing dialog that adds an option checkbox to the footer and records whether it is
 * checked. createTextPanel builds the checkbox and createButtonPanel places it, so the text panel
 * has to be created first. Callers read the recorded choice through includeStudySet.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.widgets.validation.ValueValidator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The name-choosing dialog with an option checkbox to include the study set.
 */
public class TextEditorWithCheckBoxDialog extends ChooseNameDialog {

    private static final String INCLUDE_PATTERNS_AND_STUDY_SET = LocalizerHook.getString_u(
            "toschart.widgets.TextEditorWithCheckBoxDialog.IncludePatternsAndStudySet",
        "Include patterns and study set ");

    /**
     * Updated by the checkbox listener; it starts false, matching the unchecked box.
     */
    private boolean includeStudySet;
    /**
     * Assigned in createTextPanel and read in createButtonPanel; it is still null if the button
     * panel is built before the text panel.
     */
    private JCheckBox checkBox;

    public TextEditorWithCheckBoxDialog(JComponent parent, List<String> existList, String currentSetName,
                                        ValueValidator<String> validator, String title, String prefix,
                                        DialogComponentFactoryOwner factoryOwner) {

        super(JOptionPane.getFrameForComponent(parent.getTopLevelAncestor()),
              existList, currentSetName, validator, title, prefix, factoryOwner, StringConstants.SAVE_BUTTON);
    }

    @Override
    protected JPanel createTextPanel(String message) {
        // The checkbox is not added to this panel; the footer built in createButtonPanel holds it.
        JPanel textPanel = super.createTextPanel(message);

        checkBox = new JCheckBox(INCLUDE_PATTERNS_AND_STUDY_SET);
        checkBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Every state change overwrites the flag, so it mirrors the box's current state.
                includeStudySet = e.getStateChange() == ItemEvent.SELECTED;
            }
        });

        return textPanel;
    }

    @Override
    protected JPanel createButtonPanel(String primaryActionText) {
        // The primary button is labelled Save. Both buttons report their clicks to this dialog,
        // which acts as their action listener through its inherited actionPerformed.
        okButton = owner.getComponentFactory().createPrimaryActionButton(StringConstants.SAVE_BUTTON);
        okButton.addActionListener(this);

        cancel = new JButton(StringConstants.CANCEL_BUTTON);
        cancel.addActionListener(this);

        return owner.getDialogComponentFactory().createDialogFooterBuilder()
                .withPrimaryButton(okButton)
                .withRightButtons(cancel)
                .withOptionCheckbox(checkBox)
                .build();
    }

    public boolean includeStudySet() {
        return includeStudySet;
    }
}
