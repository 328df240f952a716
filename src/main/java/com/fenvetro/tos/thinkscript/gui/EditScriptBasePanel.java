/*
 * Base panel that hosts a component supplied by a subclass and coordinates a script text editor
 * with an optional condition wizard. Subclasses provide editorPanel and wizardPanel and implement
 * the switching methods. BaseScriptEditorListener reacts to editor events: it disables the wizard
 * on every text change and, after compilation, enables it again only when the script produced a
 * wizard model with no blocking errors. getWizardModel parses a script body against predefined and
 * user scripts to build such a model.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.AddOrderExpectedException;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.PlotShouldBeDefined;
import com.fenvetro.tos.thinkscript.gui.editor.WizardParser;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.WizardPanel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.BorderLayout;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * Base implementation of a component for editing of think-scripts (with/without Condition wizard).
 *
 */
public abstract class EditScriptBasePanel<T extends JComponent, E extends EditorPanel> extends JPanel {
    protected static final String CONDITION_WIZARD = LocalizerHook.getString_u("toschart.thinkscript.gui.EditScriptBasePanel.ConditionWizard", "Condition Wizard");
    protected static final String THINK_SCRIPT_EDITOR = LocalizerHook.getString_u("toschart.thinkscript.gui.EditScriptBasePanel.ThinkScriptEditor", "thinkScript Editor");
    protected final T displayableComponent;
    /**
     * Assigned by subclasses; close and the listener dereference it, so it must be set before
     * either runs.
     */
    protected E editorPanel;
    protected WizardPanel wizardPanel;

    protected EditScriptBasePanel(Supplier<T> displayableComponentSupplier) {
        // The supplier is called once, here, and its component fills the centre of the panel.
        displayableComponent = displayableComponentSupplier.get();
        setLayout(new BorderLayout());
        add(displayableComponent, BorderLayout.CENTER);
    }

    public void close() {
        editorPanel.close();
    }

    protected abstract void showThinkScriptEditor();

    /**
     * This function is called if thinkscript can be represented in wizard
     */
    protected abstract void showConditionWizard();

    protected abstract void setWizardEnabledAction(boolean enabled);

    /**
     * Writes the current wizard model to a text field by converting it into a script body.
     */
    protected void copyWizardScriptToEditor() {
        editorPanel.setScriptBody(wizardPanel.getModel().getThinkscriptRepresentation());
    }

    protected WizardModel getWizardModel(ScriptEssence essence, EditScriptOwner owner) {
        String body = essence.getBody();
        // The parser sees both the owner's predefined scripts and its script source.
        final ScriptCollection scriptCollection = new ScriptCollectionWithUserScripts(owner.getPredefinedScriptsCollection(), owner.getScriptSource());
        // The LinesHelper is built from the same body that the parser reads.
        WizardParser parser = WizardParser.process(body, new LinesHelper(body), owner, scriptCollection);
        return parser.calcModel();
    }

    public class BaseScriptEditorListener implements ScriptEditorListener {
        protected BaseScriptEditorListener() {}

        /**
         * Errors are ignored at this level; subclasses can override this method.
         */
        @Override
        public void onError(Throwable e) {}

        @Override
        public void onScriptChange() {
            // Any edit invalidates the last wizard model, so the wizard stays off until
            // compilation finishes again.
            setWizardEnabledAction(false);
            editorPanel.checkComplexity();
        }

        @Override
        public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack, WizardModel wizardModel) {
            editorPanel.checkComplexity();
            // A read-only editor never enables the wizard, and neither does a script without a
            // wizard model.
            boolean turnOnWizard = wizardModel != null && editorPanel.isEditable();
            // a single insignificant error does not prevent switching to the wizard
            if (!errors.isEmpty() && !(errors.size() == 1 && isInsignificantError(errors.get(0)))) {
                turnOnWizard = false;
            }

            // For example, an error list holding only a PlotShouldBeDefined keeps the wizard on,
            // but any second error turns it off and shows the text editor.
            setWizardEnabledAction(turnOnWizard);
            if (turnOnWizard) {
                wizardPanel.setModel(wizardModel);
            } else {
                showThinkScriptEditor();
            }
        }

        private boolean isInsignificantError(@Nullable Throwable e) {
            if (e == null) {
                return false;
            }
            Class<? extends Throwable> clazz = e.getClass();
            // Classes are compared exactly, so subclasses of these two exceptions count as
            // significant.
            return clazz == PlotShouldBeDefined.class || clazz == AddOrderExpectedException.class;
        }
    }
}
