package com.fenvetro.toschart.core.mytools.view;

import javax.swing.JComponent;

/**
 * MyTools editor.
 */
public interface MyToolsEditor {

    /**
     * Gets a component object that appears in the view.
     *
     * @return component that appears in view
     */
    JComponent getView();

    /**
     * Updates the view of the editor.
     */
    void updateView();

    /**
     * Gets the model of the editor.
     *
     * @return {@code MyToolsEditorModel} model
     */
    MyToolsEditorModel getModel();

}
