/*
 * Shows one saved condition as a row: its thinkscript text in a label, plus Edit and Delete
 * buttons that hand this row to the WizardPanel. The row's height is fixed at construction, while
 * its width may grow. setModel stores the condition and refreshes the label. getModel returns the
 * condition so the editing dialog can copy it. The label's font family follows the owner's editor
 * settings.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardCondition;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class WizardConditionViewer extends JPanel {
    private static final int BOTTOM_BORDER_THICKNESS = 1;
    private static final String DELETE = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WizardConditionViewer.Delete", "Delete");
    private static final String EDIT = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WizardConditionViewer.Edit", "Edit");

    /**
     * Null until setModel is called. getModel returns whatever was last set.
     */
    private WizardCondition model;


    private final JLabel source = new JLabel();
    private final JButton deleteButton = new JButton(DELETE);
    private final JButton editButton = new JButton(EDIT);
    private final WizardPanel wizardPanel;

    public WizardConditionViewer(final WizardPanel wizardPanel, ThinkScriptLaf lookAndFeel) {
        super(new BorderLayout());
        this.wizardPanel = wizardPanel;
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));

        buttonPanel.add(editButton);
        buttonPanel.add(deleteButton);

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicks are ignored unless the button is displayable, so a row already taken out
                // of a displayed window does nothing.
                if (deleteButton.isDisplayable())
                    wizardPanel.delete(WizardConditionViewer.this);
            }
        });

        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (editButton.isDisplayable())
                    wizardPanel.edit(WizardConditionViewer.this);
            }
        });

        add(buttonPanel, BorderLayout.EAST);

        add(source, BorderLayout.CENTER);

        @SuppressWarnings("UnnecessaryLocalVariable")
        Border outsideBorder =
            BorderFactory.
                createMatteBorder(0, 0, BOTTOM_BORDER_THICKNESS, 0, lookAndFeel.getSeparatorLineColor());
        EmptyBorder insideBorder = new EmptyBorder(10, 10, 10, 10);
        setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

        // The height is captured here, before setModel or calcTextFontHeight runs, and neither of
        // them recomputes it.
        int height = getMinimumSize().height;

        // Minimum and preferred sizes share that height. The maximum width of Short.MAX_VALUE lets
        // the row stretch only horizontally.
        Dimension maxSize = new Dimension(Short.MAX_VALUE, height);
        Dimension preferredSize = new Dimension(getPreferredSize().width, height);

        setMinimumSize(preferredSize);
        setPreferredSize(preferredSize);
        setMaximumSize(maxSize);

        calcTextFontHeight();
    }

    /**
     * model must be non-null, because its text is read right away.
     */
    public void setModel(WizardCondition model) {
        this.model = model;

        source.setText(model.getThinkscriptRepresentation());
    }

    public WizardCondition getModel() {
        return model;
    }

    /**
     * Takes the font family from the owner's current editor settings and the size from
     * EditorSettings.DEFAULT_EDITOR_SETTINGS. Because the method is public, it can run again after
     * construction.
     */
    public void calcTextFontHeight() {
        EditorSettings editorSettings = wizardPanel.getOwner().getScriptEditorConfigurationProvider().
            takeEditorSettings();
        final int eHeight = EditorSettings.DEFAULT_EDITOR_SETTINGS.getFontSize();
        source.setFont(new Font(editorSettings.getFontFamily(), Font.PLAIN, eHeight));
    }

}
