/*
 * Modal dialog that asks for a name, offering existing names in an editable combo when there are
 * any, and reports the accepted name trimmed, or null if none was accepted. Input goes through a
 * popup document filter, and each document change re-runs the validator to enable or disable the
 * primary button. Enter and the primary button share one path, which asks for confirmation before
 * reusing an existing name; cancel just disposes. The static show method builds the dialog under
 * the parent's top-level window and returns what showDialog reports.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;
import com.fenvetro.toschart.widgets.validation.ValueValidator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

public class ChooseNameDialog extends JDialog implements ActionListener {

    private static final String EMPTY_STRING = "";
    /**
     * Applied after pack and only widens the dialog.
     */
    private static final int MIN_WIDTH = 250;

    /**
     * Column count for the plain text field used when there are no variants.
     */
    private static final int TEXT_FIELD_SIZE = 15;

    /**
     * Format arguments: %1$s is the chosen name as typed (untrimmed), %2$s the prefix.
     */
    private static final String SET_ALREADY_EXISTS =
            LocalizerHook.getString_u("toschart.widgets.ChooseNameDialog.SetAlreadyExists", "\"%1$s\" %2$s already exists." +
                    " Do you want to replace it?");
    private static final String SET_ALREADY_EXISTS_TITLE =
            LocalizerHook.getString_u("toschart.widgets.ChooseNameDialog.SetAlreadyExistsTitle", "Updating Existing %s");
    /**
     * Formatted with the prefix and used as the default text when no current name is given.
     */
    private static final String NAME = LocalizerHook.getString_u("toschart.widgets.ChooseNameDialog.NameLabel", "%s name");

    private final ValueValidator<String> validator;


    /**
     * Assigned in createButtonPanel; validateCategory and processOkButton need it, so the
     * constructor builds the button panel before calling validateCategory.
     */
    protected JButton okButton;
    /**
     * Sorted in place by the constructor, so the caller's list is reordered and must be
     * modifiable.
     */
    private final List<String> variants;
    private final String prefix;
    private final EditorComponent nameComponent;
    protected JButton cancel;
    protected final DialogComponentFactoryOwner owner;
    /**
     * The dialog's result: set only by saveSetName or setText, otherwise null.
     */
    private String text;

    public static final String RENAME_BUTTON_TEXT = LocalizerHook.getString_u("toschart.widgets.ChooseNameDialog.RenameButton", "Rename");

    public static final String CREATE_BUTTON_TEXT = LocalizerHook.getString_u("toschart.widgets.ChooseNameDialog.CreateButton", "Create");

    /**
     * @param parent            parent
     * @param variants          possible variants
     * @param currentName       initialized name (can be null)
     * @param validator         validator
     * @param title             dialog title
     * @param prefix            dialog prefix
     * @param owner             dialog factory owner
     * @param primaryActionText text of the primary button
     * @return chosen name
     */
    public static String show(JComponent parent, List<String> variants,
                              String currentName, ValueValidator<String> validator, String title,
                              String prefix, DialogComponentFactoryOwner owner, String primaryActionText) {
        // getTopLevelAncestor returns null for a component not yet in a window, and the dialog is
        // then created without an owner.
        Window window = (Window) parent.getTopLevelAncestor();
        ChooseNameDialog dialog =
                new ChooseNameDialog(window, variants, currentName, validator, title, prefix, owner, primaryActionText);
        return dialog.showDialog();
    }

    /**
     * Order matters: the editor is built and filtered first, the button panel must exist before
     * validateCategory sets the initial enabled state, and pack runs before the width check so
     * MIN_WIDTH can only widen the packed size.
     */
    protected ChooseNameDialog(Window parent, List<String> variants, @Nullable String currentName,
                               ValueValidator<String> validator, String title,
                               String prefix, DialogComponentFactoryOwner owner, String primaryActionText) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.owner = owner;
        this.validator = validator;
        this.variants = variants;
        this.prefix = prefix;

        // Sorting before the editor is built makes the combo list appear in natural,
        // case-sensitive String order.
        Collections.sort(variants);

        // A null or empty current name falls back to the formatted label, e.g. prefix "Set" gives
        // "Set name".
        nameComponent = new EditorComponent(variants, currentName == null || currentName.isEmpty()
                ? String.format(NAME, prefix) : currentName);
        JTextComponent tc = nameComponent.getEditorComponent();
        //set restrictions on input
        PopupDocumentFilter.setDocumentFilter(tc,
                new PopupDocumentFilter<>(nameComponent.getEditComponentContainer(), tc, validator, owner));

        // Selecting all lets the first keystroke replace the default name.
        nameComponent.getEditorComponent().selectAll();
        // Enter goes through processOkButton, including its disabled-button guard, so an invalid
        // name cannot be submitted from the keyboard either.
        nameComponent.getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    processOkButton();
                }
            }
        });
        // Added after the initial text is in place, so the starting button state comes from the
        // explicit validateCategory call below.
        tc.getDocument().addDocumentListener(new CategoryChangeListener());

        JPanel panel = createTextPanel(String.format(NAME, prefix));
        setLocationRelativeTo(getParent());
        setResizable(false);
        setTitle(title);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(panel, BorderLayout.CENTER);
        content.add(createButtonPanel(primaryActionText), BorderLayout.SOUTH);
        setLocationRelativeTo(getParent());
        validateCategory();
        pack();
        // Only widens: a packed width of 200 becomes 250, a width of 300 is kept.
        if (getWidth() < MIN_WIDTH) {
            setSize(MIN_WIDTH, getHeight());
        }
    }


    /**
     * Returns null unless saveSetName or setText stored a name before this point.
     */
    public String showDialog() {
        nameComponent.getEditorComponent().requestFocusInWindow();
        Dialogs.showDialog(this);
        return text; //can be null
    }

    protected final JTextComponent getEditorComponent() {
        return nameComponent.getEditorComponent();
    }

    /**
     * Only the editor's container goes into the factory panel; with variants that is the whole
     * combo box, not just its text editor.
     */
    protected JPanel createTextPanel(String message) {
        JPanel textPanel = owner.getDialogComponentFactory().createDialogContentPanel();
        textPanel.add(nameComponent.getEditComponentContainer(), BorderLayout.CENTER);
        return textPanel;
    }


    /**
     * actionPerformed tells the two buttons apart by action command, which for a button without
     * one set is its text, so the primary text and the cancel text need to differ unless the
     * factory sets a command.
     */
    protected JPanel createButtonPanel(String primaryActionText) {
        okButton = owner.getComponentFactory().createPrimaryActionButton();
        okButton.setText(primaryActionText);
        okButton.addActionListener(this);

        cancel = new JButton(StringConstants.CANCEL_BUTTON);
        cancel.addActionListener(this);
        return owner.getDialogComponentFactory().createDialogFooterBuilder()
                .withPrimaryButton(okButton).withRightButtons(cancel)
                .build();
    }

    /**
     * Null editor text is replaced by EMPTY_STRING so the validator never receives null.
     */
    private boolean isValidName() {
        String name = getEditorComponent().getText();
        name = name == null ? EMPTY_STRING : name;
        return validator.isValid(name);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals(okButton.getActionCommand())) {
            processOkButton();
        } else if (actionCommand.equals(cancel.getActionCommand())) {
            dispose();
        }
    }

    /**
     * Enter can reach here while the button is disabled, hence the enabled check first.
     */
    private void processOkButton() {
        if (!okButton.isEnabled()) {
            return;
        }
        String selectedItem = nameComponent.getEditorComponent().getText();
        if (selectedItem == null) {
            return;
        }
        // A trimmed name that matches an existing variant asks for confirmation before replacing it.
        if (variants.contains(selectedItem.trim())) {

            // The untrimmed text is passed on: the confirmation message shows it as typed, and
            // saveSetName trims it before storing.
            updateSetName(selectedItem);
        } else {
            saveSetName(selectedItem);
        }
    }

    /**
     * Stores the trimmed name as the result and closes, e.g. "  Alpha " is returned as "Alpha".
     */
    protected void saveSetName(Object selectedItem) {
        text = selectedItem.toString().trim();
        dispose();
    }

    /**
     * Declining leaves the dialog open with the text unchanged, so the user can choose another
     * name.
     */
    protected void updateSetName(Object selectedItem) {
        if (Dialogs.showConfirm(nameComponent.getEditComponentContainer(),
                String.format(SET_ALREADY_EXISTS, selectedItem.toString(), prefix),
                String.format(SET_ALREADY_EXISTS_TITLE, prefix),
                JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION) {
            saveSetName(selectedItem);
        }
    }

    /**
     * Runs at construction and on every document change; the button's enabled state is the only
     * gate processOkButton checks before accepting.
     */
    protected void validateCategory() {
        okButton.setEnabled(isValidName());
    }

    protected String getText() {
        return text;
    }

    protected void setText(String text) {
        this.text = text;
    }

    protected void requestEditorComponentFocus() {
        nameComponent.getEditorComponent().requestFocusInWindow();
    }

    /**
     * Lets subclasses block acceptance; any later document change re-enables the button if the
     * name validates.
     */
    protected void disableOkButton() {
        okButton.setEnabled(false);
    }

    /**
     * Any insert, removal or attribute change re-runs validation, keeping the button state in step
     * with the text.
     */
    private class CategoryChangeListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            validateCategory();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validateCategory();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            validateCategory();
        }
    }

    /**
     * Picks the editor: a plain text field when there are no variants, otherwise an editable
     * combo, and in both cases exposes one text component so filtering, validation and Enter
     * handling work the same way.
     */
    private static class EditorComponent {

        private final JTextComponent editorComponent;
        private final JComponent editComponentContainer;

        EditorComponent(Collection<String> variants, String currentName) {
            Objects.requireNonNull(variants);
            if (variants.isEmpty()) {
                JTextField field = new JTextField(TEXT_FIELD_SIZE);
                field.setText(currentName);
                editorComponent = field;
                editComponentContainer = field;
            } else {
                JComboBox<String> comboBox = new JComboBox<>(
                        new DefaultComboBoxModel<>(variants.toArray(new String[variants.size()])));
                comboBox.setEditable(true);
                // An editable combo accepts a name absent from the list; it is shown in the editor
                // without being added to the model.
                comboBox.setSelectedItem(currentName);
                // The cast relies on the combo's editor component being a JTextComponent.
                editorComponent = (JTextComponent) comboBox.getEditor().getEditorComponent();
                editComponentContainer = comboBox;
            }
        }

        public JTextComponent getEditorComponent() {
            return editorComponent;
        }

        public JComponent getEditComponentContainer() {
            return editComponentContainer;
        }
    }
}
