/*
 * Ties the shared editor controller to the horizontal panel editor; createEditorView builds a
 * MyToolsPanelEditor from the inherited model, menu provider and look-and-feel owner.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.MyToolsContextProvider;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;

/**
 * Controller for {@link MyToolsPanelEditor}
 */
public class MyToolsPanelEditorController extends MyToolsEditorController {

    public MyToolsPanelEditorController(final MyToolsModel model, final MyToolsContextProvider provider) {
        super(model, provider);
    }

    @Override
    protected MyToolsPanelEditor createEditorView() {
        return new MyToolsPanelEditor(model, getMenuProvider(), lafOwner);
    }

}
