/*
 * Ties a MyToolsModel to an optional view and to an editor controller supplied by subclasses. The
 * constructor creates both listeners and the editor controller, subscribes the listeners to the
 * model, and opens a view at once if view mode is supported. One listener opens or closes the view
 * when the view mode changes. The other pushes toggle, item and mode changes into an open view and
 * applies the toggled tool through the provider's broadcaster. close unsubscribes both listeners
 * and drops the view.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.mytools.model.MyToolsEvent;
import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.ToolItem;
import com.fenvetro.toschart.core.mytools.view.MyToolsEditor;
import com.fenvetro.toschart.core.mytools.view.MyToolsEditorController;
import com.fenvetro.toschart.core.mytools.view.MyToolsRepresentation;

import org.jetbrains.annotations.Nullable;

public abstract class MyToolsController<T extends MyToolsContextProvider> implements Closeable {

    protected final MyToolsModel model;
    protected final T provider;

    @Nullable
    private MyToolsRepresentation view;
    private final ModelListener<MyToolsEvent> modelListener;
    private final ModelListener<MyToolsEvent> viewUpdater;
    private final MyToolsEditorController editorController;

    protected MyToolsController(MyToolsModel model, T provider) {
        this.model = model;
        this.provider = provider;
        modelListener = createModelListener();
        viewUpdater = createViewUpdater();
        // The abstract create and check methods are called here, before any subclass constructor
        // body runs, so overrides must not depend on subclass fields.
        editorController = createEditorController();
        model.addListener(modelListener);
        model.addListener(viewUpdater);
        if (isViewModeSupported()) {
            if (view == null) {
                view = createView(editorController.getEditorView());
            }
            openView();
        }
    }

    private ModelListener<MyToolsEvent> createModelListener() {
        return new ModelListener<MyToolsEvent>() {
            @Override
            public void onModelChange(MyToolsEvent event) {
                // Only view-mode changes matter here; other events are handled by the view
                // updater.
                if (event != MyToolsEvent.VIEW_MODE_CHANGED) return;
                if (isViewModeSupported()) {
                    if (view == null) {
                        MyToolsEditor editorView = editorController.getEditorView();
                        // Unlike the constructor path, a view created on a later mode change first
                        // refreshes the editor view.
                        editorView.updateView();
                        view = createView(editorView);
                    }
                    openView();
                } else {
                    closeView();
                }
            }
        };
    }

    private ModelListener<MyToolsEvent> createViewUpdater() {
        return new ModelListener<MyToolsEvent>() {
            @Override
            public void onModelChange(MyToolsEvent event) {
                // With no view, no event is handled, so toggles then apply no tool to the charts.
                if (view == null) return;
                switch (event) {
                    case TOGGLE_CHANGED:
                        view.onToggleChange();
                        int itemIndex = model.getToggledItemIndex();
                        if (itemIndex != MyToolsModel.NO_TOGGLED_ITEM) {
                            MyToolsItem item = model.getItems().get(itemIndex);
                            // A toggled non-tool item, such as a load item, refreshes the view but
                            // applies no tool.
                            if (item instanceof ToolItem) {
                                provider.getActionBroadcaster().applyTool(((ToolItem) item).getTool());
                            }
                        } else {
                            // When nothing is toggled, the broadcaster is given the pointing tool.
                            provider.getActionBroadcaster().applyTool(Tool.POINTING);
                        }
                        break;
                    case TOGGLE_CLEARED:
                        view.onToggleChange();
                        break;
                    case ITEMS_CHANGED:
                        view.refill();
                        editorController.getEditorView().updateView();
                        break;
                    case MODE_CHANGED:
                        view.onModeChange();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public final void close() {
        // The listener instances are kept in fields so these exact objects can be unsubscribed.
        model.removeListener(modelListener);
        model.removeListener(viewUpdater);
        closeView();
    }

    /**
     * A hook method to perform some work when {@link MyToolsRepresentation View} is opened
     */
    protected void openView() {
    }

    /**
     * Initiates {@link MyToolsRepresentation View} closing, always works regardless of current {@link #isViewModeSupported()}
     * In case when view is in progress of opening the moment of closing is not specified
     */
    protected void closeView() {
        // The null check makes repeated closes harmless; clearing the field lets a later view-mode
        // change build a new view.
        if (view == null) return;
        view.close();
        view = null;
    }

    @Nullable
    public MyToolsRepresentation getView() {
        return view;
    }

    /**
     * Checks whether a View can function properly and open in current conditions in context of a controller
     */
    protected abstract boolean isViewModeSupported();

    /**
     * Creates representation. To have any reason to exist the result of this method always will be opened
     * immediately after creation
     */
    protected abstract MyToolsRepresentation createView(MyToolsEditor editor);

    protected abstract MyToolsEditorController createEditorController();

}
