/*
 * Shows a function call in the wizard and rebuilds its view on each model change. The offset panel
 * appears only when the function record allows an indexer. A titled parameter table appears only
 * when the function has parameters, and edits in it reach the controller through a table model
 * listener. The reset button is visible only when the offset panel or the parameter table is
 * shown.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.config.JTableX;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.editor.CallInvocationPanel;
import com.fenvetro.tos.thinkscript.gui.editor.FunctionModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.FunctionInspector;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.FunctionInspectorParameterPanel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.controller.CallInvocationWizardController;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class FunctionWizard extends CallInvocationWizard<FunctionImpl, FunctionModel> {
    private static final String PARAMETERS = LocalizerHook.getString_u("toschart.thinkscript.gui.editor.wizard.view.FunctionWizard.Parameters", "Parameters:");
    /**
     * The parameter panel currently in middlePanel, or null when none is shown; kept so the next
     * model change can remove it before adding a new one.
     */
    private JPanel parameterPanel;

    public FunctionWizard(CallInvocationWizardController<FunctionImpl, FunctionModel, ? extends CallInvocationPanel<FunctionImpl, FunctionModel>> controller,
            EditScriptOwner owner) {
        super(controller, owner);
    }

    @Override
    public void onModelChange() {
        FunctionModel model = getModel();
        // Hidden first, so a null model or an unknown function shows no offset controls; it is
        // shown again only when the function record allows an indexer.
        offsetPanel.setVisible(false);
        if (model == null) {
            return;
        }

        FunctionImpl functionRecord = FunctionInspector.findFunctionRecord(model.getName(), getLanguageStrategy());
        if (functionRecord != null) {
            offsetPanel.setVisible(functionRecord.isIndexerAllowed());
        }

        // Removing the old panel keeps repeated model changes from stacking parameter tables in
        // middlePanel.
        if (parameterPanel != null) {
            middlePanel.remove(parameterPanel);
        }
        parameterPanel = null;
        FunctionInspectorParameterPanel functionParameterPanel = new FunctionInspectorParameterPanel(
                model.getParameterModel(), getLanguageStrategy(), getLafOwner());
        JTableX inputs = functionParameterPanel.getTable();
        // A function with no parameters gets no panel, so parameterPanel stays null and does not
        // count toward showing the reset button.
        if (inputs.getRowCount() > 0) {
            parameterPanel = new JPanel(new BorderLayout());
            parameterPanel.add(GuiUtils.createTitledPanel(PARAMETERS), BorderLayout.NORTH);
            parameterPanel.add(inputs, BorderLayout.CENTER);
            // Each rebuilt table gets the controller as a listener on its model, so edits to
            // parameter values reach the controller.
            inputs.getModel().addTableModelListener(getController());
            middlePanel.add(parameterPanel);
        }

        resetButton.setVisible(offsetPanel.isVisible() || parameterPanel != null);
    }
}
