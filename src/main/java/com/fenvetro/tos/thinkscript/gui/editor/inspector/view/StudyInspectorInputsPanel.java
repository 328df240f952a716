/*
 * Inputs table for the study inspector. It reuses StudyInputPanelDrop for a StudyInputsModel and
 * only swaps in StudyInspectorComponents, built with the inherited lafOwner, as the per-input
 * editors.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelDrop;
import com.fenvetro.tos.thinkscript.widgets.StudyInspectorComponents;
import com.fenvetro.tos.thinkscript.widgets.StudyParameters;

public class StudyInspectorInputsPanel extends StudyInputPanelDrop<StudyInputsModel> {
    protected StudyInspectorInputsPanel(StudyInputsModel model, String inputsGroup, String refEnginePath,
        ThinkScriptLafOwner lafOwner)
    {
        super(model, inputsGroup, refEnginePath, lafOwner);
    }

    @Override
    protected StudyParameters<StudyInputsModel> getStudyInputEditors() {
        return new StudyInspectorComponents<>(lafOwner);
    }
}
