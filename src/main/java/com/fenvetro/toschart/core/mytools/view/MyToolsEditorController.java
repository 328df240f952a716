package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.MyToolsContextProvider;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLafOwner;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;

/**
 * Controller for MyTools panel modifiable item view mode.
 */
public abstract class MyToolsEditorController {

    protected final MyToolsEditorModel model;
    protected final MyToolsLafOwner lafOwner;

    private final MyToolsEditor editorView;
    private final MyToolsEditorMenuProvider menuProvider;

    /**
     * {@code MyToolsEditorController} constructor.
     *
     * @param model    MyTools model
     * @param provider MyTools context provider
     */
    protected MyToolsEditorController(MyToolsModel model, MyToolsContextProvider provider) {
        // A new editor model wraps the given model and is shared by the menu provider and the
        // editor view.
        this.model = new MyToolsEditorModel(model);
        // The context provider also acts as the look and feel owner.
        this.lafOwner = provider;
        this.menuProvider = new MyToolsEditorMenuProviderImpl(this.model, provider);
        // Must stay last: createEditorView() is overridden by subclasses and reads model, lafOwner
        // and the menu provider. Subclass fields are not yet initialized at this point.
        this.editorView = createEditorView();
    }

    /**
     * Creates MyTools editor view.
     *
     * @return MyTools editor view
     */
    protected abstract MyToolsEditor createEditorView();

    /**
     * Gets MyTools editor view (that contains MyTools editor model).
     *
     * @return MyTools editor view
     */
    public MyToolsEditor getEditorView() {
        return editorView;
    }

    /**
     * Gets the popup menu provider.
     *
     * @return popup menu provider
     */
    protected MyToolsEditorMenuProvider getMenuProvider() {
        return menuProvider;
    }

}
