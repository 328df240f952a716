/*
 * Panel with two tools that edit the script text pane at the caret: a formula keyboard that types
 * operator keys, and a study selector whose Insert button adds a study call. Both tools read the
 * whole text, splice in the new piece, and call setText with the caret placed after that piece.
 * updateLaf swaps the selector for a new one while keeping its selection. init ignores the
 * function text, so the panel's content never depends on the call under the caret.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.gui.util.UIUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.FormulaKeyboard;
import com.fenvetro.tos.thinkscript.gui.FormulaKeyboardListener;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.StudySelector;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.InspectorContextPanelController;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class WhitespaceInspectorPanel extends JPanel implements InspectorContextPanelController {
    public static final String STUDY = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.inspector.view.WhitespaceInspectorPanel.Study", "Study:");
    private static final String INSERT = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.inspector.view.WhitespaceInspectorPanel.Insert", "Insert");
    private static final String NUMPAD_AND_OPERATIONS = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.inspector.view.WhitespaceInspectorPanel.NumpadAndOperations",
        "Numpad and operations:");

    private final ScriptTextPane scriptSuite;
    private final EditScriptOwner owner;
    private final JPanel studyPanel;
    private StudySelector studySelector; // non-final due to replace on LAF change

    public WhitespaceInspectorPanel(InspectorPanel inspector) {
        ScriptTextPane scriptSuite = inspector.getScriptSuite();
        this.scriptSuite = scriptSuite;
        this.owner = inspector.getScriptOwner();

        JPanel upperPanel = new JPanel(new BorderLayout(5, 5));

        JPanel keyboardPanel = new FormulaKeyboard(new FormulaKeyboardListener() {
            @Override
            public void onFormulaKeyPressed(String key) {
                // For example, with text a+b, the caret at 2 and the key *, the result is a+*b
                // with the caret at 3.
                final int position = scriptSuite.getCaretPosition();
                final String text = scriptSuite.getText();
                final String newText = text.substring(0, position) + key + text.substring(position);
                scriptSuite.setText(newText, position + key.length());
            }
        }).getPanel();


        upperPanel.add(new JLabel(NUMPAD_AND_OPERATIONS), BorderLayout.NORTH);
        upperPanel.add(keyboardPanel, BorderLayout.CENTER);
        upperPanel.add(new JSeparator(), BorderLayout.SOUTH);

        studyPanel = new JPanel(new BorderLayout(5, 5));
        studySelector = createStudySelector();
        JPanel insertPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        JButton insertButton = new JButton(INSERT);
        insertButton.setFocusable(false);

        insertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String study = studySelector.getSelectedName();
                final String text = scriptSuite.getText();
                // The caret is clamped to the text length so that both substring calls stay in
                // range.
                final int caretPosition = Math.min(scriptSuite.getCaretPosition(), text.length());
                // For example, with text close, the caret at the end and the study MyStudy, the
                // result is close + MyStudy() with the caret at 17, right after the parentheses. A
                // reference prefix, when needed, comes after the plus.
                boolean plus = shouldInsertPlus();
                StringBuilder newText = new StringBuilder(text.substring(0, caretPosition));

                if (plus) {
                    newText.append(" + ");
                }

                if (InspectorPanel.needReferenceKeyword(study, inspector.getScriptOwner())) {
                    newText.append("reference ");
                }

                newText.append(study).append("()");
                int position = newText.length();
                newText.append(text.substring(caretPosition));
                scriptSuite.setText(newText.toString(), position);
            }
        });

        insertPanel.add(insertButton);

        studyPanel.add(new JLabel(STUDY), BorderLayout.NORTH);
        studyPanel.add(studySelector.getSelectorPanel(), BorderLayout.CENTER);
        studyPanel.add(insertPanel, BorderLayout.SOUTH);
        studyPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(upperPanel, BorderLayout.CENTER);
        panel.add(studyPanel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // GridBagLayout with default constraints keeps the content at its preferred size and
        // centered, instead of stretching it over the whole area.
        setLayout(new GridBagLayout());
        add(panel, new GridBagConstraints());
    }

    private StudySelector createStudySelector() {
        return new StudySelector(owner.getPredefinedScripts(), "BollingerBands",
            owner.getScriptSource().names(), owner.getLanguageStrategy(), owner.getLafOwner());
    }

    public void updateLaf() {
        // The old selector's panel is removed and a new selector is built from the owner's current
        // look-and-feel owner. The previous selection is restored by name before the panel is put
        // back and repainted.
        String currentSelected = studySelector.getSelectedName();
        studyPanel.remove(studySelector.getSelectorPanel());
        studySelector = createStudySelector();
        studySelector.setSelected(currentSelected);
        studyPanel.add(studySelector.getSelectorPanel(), BorderLayout.CENTER);
        UIUtil.trueRepaint(studyPanel);
    }

    private boolean shouldInsertPlus() {
        // A plus is added only when the caret is at the very end and the trimmed text ends in an
        // operand. For example, close or close followed by a space give true, while close * or an
        // empty text give false.
        if (scriptSuite.getCaretPosition() < scriptSuite.getText().length()) {
            return false;
        }

        String text = scriptSuite.getText().trim();
        if (text.isEmpty()) {
            return false;
        }
        char last = text.charAt(text.length() - 1);
        return last != '+' && last != '-' && last != '(' &&
            last != '*' && last != '/' && last != '%' &&
            last != '=';
    }

    /**
     * Required by InspectorContextPanelController, but this panel keeps no per-call state to
     * refresh.
     */
    @Override
    public void init(FunctionCallStack.FunctionText functionText) {
        // nothing to do
    }
}
