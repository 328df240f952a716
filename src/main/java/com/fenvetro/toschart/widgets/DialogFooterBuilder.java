/*
 * Fluent contract for a dialog footer: each with-method fills one slot, such as the primary, help
 * or reset button, a status label or left and right buttons, and returns the builder; build yields
 * the panel.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public interface DialogFooterBuilder {
    DialogFooterBuilder withPrimaryButton(JComponent primaryButton);

    DialogFooterBuilder withHelpButton(JButton helpButton);

    DialogFooterBuilder withResetButton(JButton resetButton);

    DialogFooterBuilder withStatusLabel(JLabel statusLabel);

    DialogFooterBuilder withOptionCheckbox(JCheckBox optionCheckbox);

    DialogFooterBuilder withRightButtons(JButton... buttons);

    DialogFooterBuilder withLeftButtons(JButton... buttons);

    JPanel build();
}
