/*
 * Study inputs table for the wizard. It reuses StudyInputPanelDrop and changes only where the
 * input editors come from: a StudyInspectorComponents built with the panel's look-and-feel owner.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelDrop;
import com.fenvetro.tos.thinkscript.widgets.StudyInspectorComponents;
import com.fenvetro.tos.thinkscript.widgets.StudyParameters;

public class StudyWizardInputsPanel extends StudyInputPanelDrop<StudyInputsModel> {
    public StudyWizardInputsPanel(StudyInputsModel model, String description, String refEnginePath,
            ThinkScriptLafOwner lafOwner) {
        super(model, description, refEnginePath, lafOwner);
    }

    @Override
    protected StudyParameters<StudyInputsModel> getStudyInputEditors() {
        return new StudyInspectorComponents<StudyInputsModel>(lafOwner);
    }
}
