/*
 * Modal dialog for choosing the editor font family and size. SmallFontStylePanel lays out two
 * combo boxes, filled from GuiUtils lists and preset from the current EditorSettings, and it
 * checks the editable size box whenever it changes. OK sends the chosen font to the script pane
 * and the line number panel, stores it in the configuration provider through
 * EditorSettings.applyFontSettings, and then closes the dialog. Cancel closes without applying
 * anything.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.editor.panels.LineNumberAnnotationPanel;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FontOptionsDialog extends JDialog {

    public static final String TITLE = LocalizerHook.getString_u("toschart.thinkscript.gui.FontOptionsDialog.Title", "Font Settings");
    private static final int OFFSET = 5;

    private static final String OK = LocalizerHook.getString_u("toschart.thinkscript.gui.FontOptionsDialog.Ok", "OK");
    private static final String CANCEL = LocalizerHook.getString_u("toschart.thinkscript.gui.FontOptionsDialog.Cancel",
        "Cancel");

    /**
     * Two-row grid: a label and combo box for the family, then a label and editable combo box for
     * the size.
     */
    private static class SmallFontStylePanel extends JPanel implements ActionListener {

        private static final String FONT = LocalizerHook.getString_u("toschart.thinkscript.gui.FontOptionsDialog.SmallFontStylePanel.Font", "Font: ");
        private static final String SIZE = LocalizerHook.getString_u("toschart.thinkscript.gui.FontOptionsDialog.SmallFontStylePanel.Size", "Size: ");

        private final JComboBox fontNameChoice;
        private final JComboBox fontSizeChoice;
        /**
         * Last size text that parsed and fell within the font size bounds; it is restored when the
         * user types something that does not parse.
         */
        private String oldValue;

        private SmallFontStylePanel(String family, int size) {
            oldValue = String.valueOf(size);
            setBorder(GuiUtils.LIST_BORDER);
            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.anchor   = GridBagConstraints.WEST;
            c.insets   = new Insets(10, 10, OFFSET, OFFSET);
            c.gridx    = 0;
            c.gridy    = 0;
            add(new JLabel(FONT), c);
            fontNameChoice = new JComboBox(GuiUtils.FONT_NAME_LIST);
            fontNameChoice.setSelectedItem(family);
            c.insets   = new Insets(10, 0, OFFSET, 10);
            c.gridx    = 1;
            c.gridy    = 0;
            add(fontNameChoice, c);

            c.insets   = new Insets(OFFSET, 10, 10, OFFSET);
            c.gridx    = 0;
            c.gridy    = 1;
            add(new JLabel(SIZE), c);
            fontSizeChoice = new JComboBox(GuiUtils.FONT_SIZE_LIST);
            fontSizeChoice.setEditable(true);
            // The listener is attached before the initial selection is set, so the starting size
            // from the settings also goes through the bounds check in actionPerformed.
            fontSizeChoice.addActionListener(this);
            fontSizeChoice.setSelectedItem(String.valueOf(size));
            c.insets   = new Insets(OFFSET, 0, 10, 10);
            c.gridx    = 1;
            c.gridy    = 1;
            add(fontSizeChoice, c);
        }

        public String getSelectedFontStyle() {
            return fontNameChoice.getSelectedItem().toString();
        }

        /**
         * Parses whatever the size box currently shows, relying on actionPerformed having already
         * replaced non-numeric text.
         */
        public int getSelectedFontSize() {
            return Integer.parseInt(fontSizeChoice.getSelectedItem().toString());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == fontSizeChoice) {
                try {
                    int newValue = Integer.parseInt(fontSizeChoice.getSelectedItem().toString());
                    if (newValue > GuiUtils.MAX_FONT_SIZE) {
                        // Setting the selection fires this listener again, and the bound then
                        // passes the check and becomes oldValue.
                        fontSizeChoice.setSelectedItem(GuiUtils.MAX_FONT_SIZE);
                    } else if (newValue < GuiUtils.MIN_FONT_SIZE) {
                        fontSizeChoice.setSelectedItem(GuiUtils.MIN_FONT_SIZE);
                    } else {
                        oldValue = String.valueOf(newValue);
                    }
                } catch (NumberFormatException ignored) {
                    fontSizeChoice.setSelectedItem(oldValue);
                }
            }
        }
    }

    public FontOptionsDialog(Window owner,
                             final ScriptTextPane pane,
                             final ScriptEditorConfigurationProvider configurationProvider,
                             final LineNumberAnnotationPanel lineNumberPanel)
    {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // shown.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        Container content = getContentPane();
        setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        // Reads the current settings once, only to preset the combo boxes.
        EditorSettings ed = configurationProvider.takeEditorSettings();
        @SuppressWarnings({"ConstantConditions"})
        final SmallFontStylePanel fontStyle =
                new SmallFontStylePanel(ed.getFontFamily(), ed.getFontSize());

        JButton save = new JButton(OK);
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String family = fontStyle.getSelectedFontStyle();
                int size = fontStyle.getSelectedFontSize();
                // The pane and the line number panel both get the font before it is saved, so they
                // stay in step; the dialog is disposed last.
                pane.updateFontSettings(family, size);
                lineNumberPanel.updateFontSettings(family, size);
                save(configurationProvider, family, size);
                dispose();
            }
        });

        JButton cancel = new JButton(CANCEL);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, OFFSET, 10));
        buttons.add(save);
        buttons.add(cancel);

        content.add(fontStyle);
        content.add(buttons);

        setTitle(TITLE);
        setResizable(false);
        setLocationRelativeTo(getParent());
        pack();
    }

    /**
     * Fetches the provider's settings again at save time, so the stored result differs from what
     * the provider currently holds only in font family and size.
     */
    private static void save(ScriptEditorConfigurationProvider provider, String family, int size) {
        EditorSettings ed = provider.takeEditorSettings();
        provider.assignEditorSettings(EditorSettings.applyFontSettings(ed, family, size));
    }
}
