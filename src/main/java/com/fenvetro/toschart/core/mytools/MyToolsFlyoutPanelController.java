/*
 * Binds MyTools to the flyout panel shown on each chart. It accepts only the ON_EACH_CHART view
 * mode, builds a panel editor controller from the model and the chart-bound provider, and wraps a
 * given editor view in a MyToolsFlyoutPanel.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.MyToolsViewMode;
import com.fenvetro.toschart.core.mytools.view.MyToolsEditor;
import com.fenvetro.toschart.core.mytools.view.MyToolsFlyoutPanel;
import com.fenvetro.toschart.core.mytools.view.MyToolsPanelEditorController;
import com.fenvetro.toschart.core.mytools.view.MyToolsRepresentation;

public class MyToolsFlyoutPanelController extends MyToolsController<MyToolsPanelContextProvider> {
    public MyToolsFlyoutPanelController(MyToolsModel model, MyToolsPanelContextProvider provider) {
        super(model, provider);
    }

    @Override
    protected boolean isViewModeSupported() {
        // Any other view mode, including SINGLE_PANEL (which MyToolsSingleDialogController
        // handles), makes this return false.
        return model.getViewMode() == MyToolsViewMode.ON_EACH_CHART;
    }

    @Override
    protected MyToolsPanelEditorController createEditorController() {
        return new MyToolsPanelEditorController(model, provider);
    }

    @Override
    protected MyToolsRepresentation createView(MyToolsEditor editorView) {
        // The panel gets the same model and provider instances as the editor controller, so both
        // work on one shared model.
        return new MyToolsFlyoutPanel(model, provider, editorView);
    }
}
