/*
 * Narrows CallInvocationPanel to the wizard by requiring a CallInvocationWizardController, which
 * it passes to the panel. It adds nothing else, leaving FunctionWizard and StudyWizard to build
 * the views for their model types.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationModel;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationPanel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.controller.CallInvocationWizardController;

public abstract class CallInvocationWizard<H, M extends CallInvocationModel> extends
        CallInvocationPanel<H, M> {

    protected CallInvocationWizard(
            CallInvocationWizardController<H, M, ? extends CallInvocationPanel<H, M>> hmCallInvocationController,
            EditScriptOwner owner) {
        super(hmCallInvocationController, owner);
    }
}
