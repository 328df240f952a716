/*
 * Modal dialog that edits one text value, in either a single-line field or a multi-line area. OK
 * is enabled only while the validator accepts the current text, and every document change reruns
 * updateStatus to set the status label and OK's state. Pressing OK stores the trimmed text if it
 * is not blank and disposes the dialog; Cancel or closing leaves it null. The upper-case path
 * shows the dialog and returns the text, while the multi-line factory returns a packed dialog that
 * has not been shown.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.JUpperCaseTextField;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.widgets.validation.Validator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

public class TextEditorDialog extends JDialog implements DocumentListener {
    private static final int DEFAULT_TEXT_FIELD_LENGTH = 30;
    private static final int PREFERRED_WIDTH = 350;
    private static final int PREFERRED_HEIGHT = 250;

    private final DialogComponentFactoryOwner factoryOwner;

    /**
     * Set in init; updateStatus dereferences it, so init must run before any status update.
     */
    private Validator validator;
    /**
     * Stays null unless OK is pressed with non-blank text, in which case it holds that text
     * trimmed.
     */
    private String text;
    /**
     * Created in init; both updateStatus and the Enter handler need it to exist already.
     */
    private JButton okButton;

    /**
     * Protected and reassigned before init on both paths, so the document listener attaches to the
     * component that is actually shown.
     */
    protected JTextComponent textField = new JTextField();
    /**
     * A single space instead of empty text keeps the label's height while there is no error.
     */
    private final JLabel statusLabel = new JLabel(" ");

    @NotNull
    public static TextEditorDialog prepareMultiLineEditorDialog(
            JComponent parent, String title, String message, String value,
            Validator validator, DialogComponentFactoryOwner factoryOwner) {

        // Builds and packs the dialog without showing it; the caller shows it and reads getText
        // afterwards.
        TextEditorDialog dialog = new TextEditorDialog(JOptionPane.getFrameForComponent(parent.getTopLevelAncestor()), factoryOwner);
        dialog.initMultiLineTextEditor(title, message, value, validator, true);
        return dialog;
    }

    /**
     * Shows field editor for one line text. Response depends on which button from OK or Cancel was clicked:<br>
     * - Cancel or Exit was clicked - return null;<br>
     * - OK was clicked - return trimmed text, that was entered in editor field or null if this text was empty.
     */
    public static String showUpperCaseEditorDialog(
        JComponent parent, String title, String message, String value,
        Validator validator, DialogComponentFactoryOwner factoryOwner)
    {
        TextEditorDialog dialog = new TextEditorDialog(JOptionPane.getFrameForComponent(
                parent.getTopLevelAncestor()), factoryOwner);
        // Swapped in before initSingleLineTextEditor so the listener, the column count and the
        // Enter handler all go to the upper-case field.
        dialog.textField = new JUpperCaseTextField();
        dialog.initSingleLineTextEditor(title, message, value, validator);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        Dialogs.showDialog(dialog);
        // Once the dialog is closed, null here means Cancel, closing the window, or OK with blank
        // text.
        return dialog.text != null ? dialog.getText() : null;
    }

    protected TextEditorDialog(Frame frame, DialogComponentFactoryOwner factoryOwner) {
        super(frame, true); //modal dialog
        this.factoryOwner = factoryOwner;
    }

    private void initMultiLineTextEditor(String title, String message, String value, Validator validator,
                                                boolean autoFocusOnTextPanel) {
        TextEditorPanel textEditorPanel = new TextEditorPanel(message, value, autoFocusOnTextPanel);
        // The area is taken from the panel before init so its document events drive validation.
        textField = textEditorPanel.getTextPane();
        init(textEditorPanel, title, validator);
        // The value was loaded into the area before the listener existed, so the initial OK state
        // must be computed here.
        updateStatus();
        // The fixed 350x250 preferred size is set before pack so pack uses it.
        setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
        pack();
    }

    protected void initSingleLineTextEditor(String title, String message, String value, Validator validator) {
        JPanel textPanel = initTextPanel(message);
        init(textPanel, title, validator);
        ((JTextField) textField).setColumns(getTextFieldLength(validator));
        textField.setText(value);
        // Setting an empty or null value fires no document event, so without this call the initial
        // OK state would go unchecked.
        updateStatus();
        ((JTextField) textField).addActionListener(e -> {
            // Enter in the field acts as OK only while the text is valid, so invalid text cannot
            // be submitted from the keyboard.
            if (okButton.isEnabled()) {
                okButton.doClick();
            }
        });
        pack();

    }

    private void init(JPanel textPanel, String title, Validator validator) {
        this.validator = validator;
        textField.getDocument().addDocumentListener(this);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(getParent());
        setResizable(false);
        setTitle(title);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        okButton = factoryOwner.getComponentFactory().createPrimaryActionButton(StringConstants.OK_BUTTON);
        okButton.addActionListener(e -> {
            // Blank or whitespace-only text leaves text null, so the caller sees OK in that case
            // the same as Cancel.
            if (textField.getText() != null && !textField.getText().trim().isEmpty()) {
                text = textField.getText().trim();
            }
            dispose();   // - Hides this Window and then disposes of it
        });

        JButton cancel = new JButton(StringConstants.CANCEL_BUTTON);
        cancel.addActionListener(e -> dispose());  //- Hides this Window and then disposes of it

        // OK gets Cancel's preferred size so the two footer buttons match.
        okButton.setPreferredSize(cancel.getPreferredSize());

        JPanel buttonPanel = factoryOwner.getDialogComponentFactory().createDialogFooterBuilder()
                .withPrimaryButton(okButton)
                .withRightButtons(cancel)
                .withStatusLabel(statusLabel)
                .build();

        JPanel contentPanel = factoryOwner.getDialogComponentFactory().createDialogContentPanel();
        contentPanel.add(textPanel);
        content.add(contentPanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);

        setLocationRelativeTo(getParent());
    }

    /**
     * Single-line layout: the message label followed by the current textField. It is protected so
     * subclasses can build a different panel.
     */
    protected JPanel initTextPanel(String message) {
        JPanel textPanel = new JPanel();
        textPanel.add(new JLabel(message), BorderLayout.NORTH);
        textPanel.add(textField, BorderLayout.SOUTH);
        return textPanel;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // All three document callbacks rerun validation, so every insertion, removal or attribute
        // change updates OK.
        updateStatus();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateStatus();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateStatus();
    }


    private void updateStatus() {
        // Invalid text shows the validator's message and disables OK; valid text resets the label
        // to a space and enables OK.
        if (validator.isValid(textField.getText())) {
            statusLabel.setText(" ");
            okButton.setEnabled(true);
        } else {
            statusLabel.setText(validator.getErrorMessage());
            okButton.setEnabled(false);
        }
    }

    public String getText() {
        return text;
    }

    private static int getTextFieldLength(Validator validator) {
        int max = validator.getMaxTextLength();
        // Example: a maximum of 12 gives 12 columns, while 0 or a negative value gives 30.
        return max > 0 ? max : DEFAULT_TEXT_FIELD_LENGTH;
    }
}
