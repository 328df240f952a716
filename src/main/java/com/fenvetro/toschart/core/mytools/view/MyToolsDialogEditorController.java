package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.MyToolsContextProvider;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;

/**
 * View and model controller for MyTools editor to be used in dialog view.
 */
public class MyToolsDialogEditorController extends MyToolsEditorController {

    /**
     * {@code MyToolsDialogEditorController} constructor.
     *
     * @param model    MyTools model
     * @param provider MyTools context provider
     */
    public MyToolsDialogEditorController(MyToolsModel model, MyToolsContextProvider provider) {
        super(model, provider);
    }

    @Override
    protected MyToolsDialogEditor createEditorView() {
        // Runs inside the superclass constructor. model, lafOwner and the menu provider are
        // already assigned there, but no field of this class would be yet.
        return new MyToolsDialogEditor(model, getMenuProvider(), lafOwner);
    }

}
