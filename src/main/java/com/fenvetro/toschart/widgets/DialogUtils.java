/*
 * Static helpers shared by chart dialogs: creating buttons and menu items wired to listeners,
 * stacking components in GridBag rows or columns, adjusting list selection on right click, asking
 * yes/no confirmations, and opening name dialogs for user scripts and study sets. Texts are looked
 * up once through LocalizerHook from a key and an English string. The confirmation texts are
 * format templates whose %s receives the item name.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.script.ScriptStorageUtils;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.script.gui.ScriptNameDialog;
import com.fenvetro.toschart.widgets.validation.Validator;
import com.fenvetro.toschart.widgets.validation.Validators;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DialogUtils {

    private static final String DELETE_THE_STYLE_CONFIRMATION = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.DeleteTheStyleConfirmation", "Do you really want to delete the style \"%s\"?");

    private static final String DELETE_STYLE_TITLE = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.DeleteStyleTitle", "Deleting Style");

    private static final String DELETE_STUDY_SET_CONFIRM = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.DeleteStudySetConfirm", "Do you really want to delete the study set \"%s\"?");

    private static final String DELETE_STUDY_SET_TITILE = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.DeleteStudySetTitile", "Delete Study Set");

    private static final String SAVE_STUDY_SET_TITLE = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.SaveStudySetTitle", "Save Study Set");

    private static final String RENAME_STUDY_SET_TITILE = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.RenameStudySetTitile", "Rename Study Set");

    private static final String STUDY_SET_PREFIX = LocalizerHook.getString_u(
            "toschart.widgets.DialogUtils.StudySetPrefixe", "Study set");

    private static final String RENAME_SCRIPT =
            LocalizerHook.getString_u("toschart.script.gui.ScriptNameDialog.RenameScript", "Rename Script");

    private static final String CREATE_SCRIPT =
            LocalizerHook.getString_u("toschart.script.gui.ScriptNameDialog.CreateScript", "Create Script");

    private DialogUtils() {
        // nop
    }

    public static JButton createButton(@NotNull String name, @NotNull ActionListener listener) {
        JButton button = new JButton(name);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Delegates to the two-argument form, then sets the command, which listeners can read back
     * from ActionEvent.getActionCommand().
     */
    public static JButton createButton(@NotNull String name, @NotNull String command,
            @NotNull ActionListener listener) {
        JButton button = createButton(name, listener);
        button.setActionCommand(command);
        return button;
    }

    /**
     * Joins components in a row.
     */
    public static JPanel joinComponentsIntoRow(Component... components) {
        // All components share row 0 and each moves one column right; the west anchor and 5-pixel
        // right inset space them, and with no horizontal weight each keeps its preferred width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.right = 5;
        JPanel panel = new JPanel(new GridBagLayout());
        for (Component component : components) {
            panel.add(component, gbc);
            gbc.gridx++;
        }
        return panel;
    }

    /**
     * Joins panels in a column
     */
    public static JPanel joinVerticalPanels(JPanel... panels) {
        // Each panel takes the next row and is stretched across the full width. weighty is set
        // only after the loop, so the closing glue alone absorbs extra height and the panels stay
        // at the top.
        JPanel resultPanel = new JPanel();
        resultPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 1;
        for (JPanel panel : panels) {
            resultPanel.add(panel, gbc);
            gbc.gridy++;
        }
        gbc.weighty = 1;
        resultPanel.add(Box.createVerticalGlue(), gbc);
        return resultPanel;
    }

    public static JMenuItem createMenuItem(String name, String command, ActionListener listener) {
        JMenuItem item = new JMenuItem(name);
        // Without a command the item keeps Swing's default action command, which falls back to the
        // item's text.
        if (command != null) {
            item.setActionCommand(command);
        }
        item.addActionListener(listener);
        return item;
    }

    /**
     * If the clicked index is already selected, the whole selection is kept; otherwise only that
     * row becomes selected, and -1 clears the selection. Example: with rows 2 and 5 selected,
     * clicking 5 keeps both, while clicking 3 leaves just 3.
     */
    public static <E> void updateListSelectionOnRightClick(JList<E> list, int index) {
        if (index == -1) {
            list.getSelectionModel().clearSelection();
            return;
        }
        int[] indices = list.getSelectedIndices();
        for (int i : indices) {
            if (i == index) {
                return;
            }
        }
        list.getSelectionModel().clearSelection();
        list.setSelectedIndex(index);
    }

    public static boolean showConfirmDialog(Component comp, String message, String title) {
        // True only for Yes; any other result, such as No, gives false.
        return Dialogs.showConfirm(comp, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public static boolean showConfirmDialogForDeleteStyleSet(Component comp, String name) {
        return showConfirmDialog(comp, String.format(DELETE_THE_STYLE_CONFIRMATION, name), DELETE_STYLE_TITLE);
    }

    public static boolean showConfirmDialogForDeleteStudySet(Component comp, String name) {
        return showConfirmDialog(comp, String.format(DELETE_STUDY_SET_CONFIRM, name), DELETE_STUDY_SET_TITILE);
    }

    public static String showRenameScriptDialog(JComponent comp, String currentName,
            UserScriptsStorage userScriptsStorage, DialogComponentFactoryOwner owner) {
        // The dialog gets the user script names collected with the current name, plus the rename
        // title and button text; its return value is passed through unchanged.
        return ScriptNameDialog.showDialog(comp,
                ScriptStorageUtils.getUserScriptNames(userScriptsStorage, currentName), currentName, RENAME_SCRIPT,
                ChooseNameDialog.RENAME_BUTTON_TEXT, owner);
    }

    public static String showCreateScriptDialog(JComponent comp, String suggestedName,
            UserScriptsStorage userScriptsStorage, DialogComponentFactoryOwner owner) {
        // Same as renaming, but with the suggested name and the create title and button text.
        return ScriptNameDialog.showDialog(comp,
                ScriptStorageUtils.getUserScriptNames(userScriptsStorage, suggestedName), suggestedName, CREATE_SCRIPT,
                ChooseNameDialog.CREATE_BUTTON_TEXT, owner);
    }

    public static String showDialogForStudySetName(JComponent comp, Chart chart) {
        // The identifier DEF_X_STUDY is shown as an empty name, so the dialog opens blank for it;
        // any other current name is offered as the starting text.
        String studySetName = chart.getContext().getStyleSettings().getSetsIdentifiers().getStudySetName();
        if ("DEF_X_STUDY".equals(studySetName)) {
            studySetName = "";
        }
        // The validator is built from the chart's maximum set-name length; the existing study set
        // list, title, prefix, look and feel and Save label also go to the dialog.
        Validator validator = Validators.getSetNameValidator(chart.getContext().getMaxLengthForSetName());
        return ChooseNameDialog.show(comp, chart.getSetsManager().getStudiesSetList(), studySetName, validator,
                SAVE_STUDY_SET_TITLE, STUDY_SET_PREFIX, chart.getContext().getLookAndFeel(),
                StringConstants.SAVE_BUTTON);
    }

    public static String showRenameStudySetDialog(JComponent comp, Chart chart) {
        // Unlike the save dialog, the current name is passed as is, even DEF_X_STUDY, with the
        // rename title and button.
        String studySetName = chart.getContext().getStyleSettings().getSetsIdentifiers().getStudySetName();
        Validator validator = Validators.getSetNameValidator(chart.getContext().getMaxLengthForSetName());
        return ChooseNameDialog.show(comp, chart.getSetsManager().getStudiesSetList(), studySetName, validator,
                RENAME_STUDY_SET_TITILE, STUDY_SET_PREFIX, chart.getContext().getLookAndFeel(),
                ChooseNameDialog.RENAME_BUTTON_TEXT);
    }
}
