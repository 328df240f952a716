/*
 * Binds MyTools to a single dialog. It accepts only the SINGLE_PANEL view mode, builds a dialog
 * editor controller from the model and dialog provider, and wraps a given editor view in a
 * MyToolsDialog that shares that model and provider.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.MyToolsViewMode;
import com.fenvetro.toschart.core.mytools.view.MyToolsDialog;
import com.fenvetro.toschart.core.mytools.view.MyToolsDialogEditorController;
import com.fenvetro.toschart.core.mytools.view.MyToolsEditor;

public class MyToolsSingleDialogController extends MyToolsController<MyToolsDialogContextProvider> {
    public MyToolsSingleDialogController(MyToolsModel model, MyToolsDialogContextProvider provider) {
        super(model, provider);
    }

    @Override
    protected boolean isViewModeSupported() {
        return model.getViewMode() == MyToolsViewMode.SINGLE_PANEL;
    }

    @Override
    protected MyToolsDialogEditorController createEditorController() {
        return new MyToolsDialogEditorController(model, provider);
    }

    @Override
    protected MyToolsDialog createView(MyToolsEditor editorView) {
        return new MyToolsDialog(model, provider, editorView);
    }
}
