/*
 * Shows a context-sensitive inspector beside the script editor. It listens to caret moves and
 * compile events of the ScriptTextPane. Using the FunctionCallStack from the last compilation, it
 * finds the innermost call at the caret. A CardLayout then switches between the whitespace, study
 * and function cards, and the matching controller is initialized with that call's text. The stack
 * is cleared on every script change and replaced when compilation finishes, so caret moves refresh
 * only while a stack exists.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorListener;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.FunctionInspectorController;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.InspectorContextPanelController;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.StudyInspectorController;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack.FunctionText;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jetbrains.annotations.Nullable;

public class InspectorPanel extends JPanel implements CaretListener, ScriptEditorListener {
    @Nullable
    private FunctionCallStack callStack;
    private final StudyInspectorController studyController;
    private final FunctionInspectorController functionPanelController;
    private final WhitespaceInspectorPanel whitespacePanel;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final ScriptTextPane scriptSuite;
    private final JScrollPane scrollPane = new JScrollPane(cardPanel);
    private final EditScriptOwner scriptOwner;
    private boolean isCompiledSuccessfully;
    /**
     * Written by refreshPanel only when the stack's text matched the editor; updateLaf reads it
     * back.
     */
    private int lastCaretPosition;

    public InspectorPanel(ScriptTextPane scriptSuite, EditScriptOwner scriptOwner, StudyInspectorController studyInspectorPanel) {
        super(new GridLayout());
        this.scriptSuite = scriptSuite;
        this.scriptOwner = scriptOwner;

        updateScrollBarUnitIncrement();

        add(scrollPane);

        functionPanelController = new FunctionInspectorController(scriptSuite, scriptOwner);
        whitespacePanel = new WhitespaceInspectorPanel(this);
        studyController = studyInspectorPanel;

        // Each Context adds its component as a card keyed by the constant's name, which
        // showContextPanel uses. All three sub-panel fields must already be assigned, because
        // getPanel reads them.
        for (Context context : Context.values()) {
            cardPanel.add(context.getPanel(this), context.name());
        }
        // The whitespace card is shown until a compiled call stack is available.
        showContextPanel(Context.WHITESPACE);

        // Listeners are registered last, so that a callback never meets unset fields or missing
        // cards.
        this.scriptSuite.addCaretListener(this);
        this.scriptSuite.addScriptEditorListener(this);
    }

    private void updateScrollBarUnitIncrement() {
        // The unit increment is the controls font size plus 8; a font size of 12 scrolls 20 pixels
        // per step.
        int approximateLafSize = scriptOwner.getLafOwner().getThinkScriptLaf().getControlsFont().getSize() + 8;
        scrollPane.getVerticalScrollBar().setUnitIncrement(approximateLafSize);
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        if (callStack != null) {
            refreshPanel();
        }
    }

    private void refreshPanel() {
        int position = scriptSuite.getCaretPosition();
        String scriptBody = callStack.getScriptBody();
        // If the text changed after the stack was built, its positions no longer match the editor,
        // so the refresh is skipped.
        if (!scriptBody.equals(scriptSuite.getText())) {
            return;
        }

        lastCaretPosition = position;

        // A null result means the caret is not inside any call, which selects the whitespace card.
        FunctionText text = callStack.findDeepestCall(position);

        Context context = chooseContext(text);

        showContextPanel(context);
        // The card is shown first, and then its controller is initialized with the call text,
        // which is null for the whitespace card.
        context.getController(this).init(text);
    }

    private static Context chooseContext(FunctionText text) {
        if (text == null) {
            return Context.WHITESPACE;
        } else if (text.isStudy()) {
            return Context.STUDY;
        } else {
            return Context.FUNCTION;
        }
    }

    private void showContextPanel(Context context) {
        cardLayout.show(cardPanel, context.name());
    }

    public EditScriptOwner getScriptOwner() {
        return scriptOwner;
    }

    public ScriptTextPane getScriptSuite() {
        return scriptSuite;
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onScriptChange() {
        // Drops the stack so that caret moves stop refreshing until compilation delivers a stack
        // for the new text.
        callStack = null;
    }

    @Override
    public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel) {
        isCompiledSuccessfully = errors.isEmpty();
        this.callStack = callStack;

        // Refreshes at once, so the inspector follows the new stack without waiting for a caret
        // move.
        refreshPanel();
    }

    public static boolean needReferenceKeyword(String study, EditScriptOwner scriptOwner) {
        // True when the name is known to the language's function provider.
        return scriptOwner.getLanguageStrategy().getFunctionProvider().contains(study);
    }

    public void updateLaf() {
        updateScrollBarUnitIncrement();

        // Each sub-panel updates its own look and feel before the caret is restored and the panel
        // refreshed.
        functionPanelController.updateLaf();
        whitespacePanel.updateLaf();
        studyController.updateLaf();

        // Puts back the caret position last accepted by refreshPanel, kept within the current text.
        scriptSuite.setCaretPosition(Math.min(lastCaretPosition, scriptSuite.getText().length()));

        if (callStack != null) {
            refreshPanel();
        }
    }

    /**
     * Each constant ties a card to the component it shows and to the controller that is
     * initialized when that card is chosen. The whitespace panel serves as both component and
     * controller.
     */
    private enum Context {
        WHITESPACE {
            @Override
            public Component getPanel(InspectorPanel inspector) {
                return inspector.whitespacePanel;
            }

            @Override
            InspectorContextPanelController getController(InspectorPanel inspector) {
                return inspector.whitespacePanel;
            }
        }, STUDY {
            @Override
            public Component getPanel(InspectorPanel inspector) {
                return inspector.studyController.getView();
            }

            @Override
            InspectorContextPanelController getController(InspectorPanel inspector) {
                return inspector.studyController;
            }
        }, FUNCTION {
            @Override
            public Component getPanel(InspectorPanel inspector) {
                return inspector.functionPanelController.getView();
            }

            @Override
            InspectorContextPanelController getController(InspectorPanel inspector) {
                return inspector.functionPanelController;
            }
        };

        abstract Component getPanel(InspectorPanel inspector);

        abstract InspectorContextPanelController getController(InspectorPanel inspector);
    }
}
