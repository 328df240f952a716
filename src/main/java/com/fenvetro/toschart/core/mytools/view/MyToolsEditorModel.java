/*
 * Adds a single selected index on top of MyToolsModel. Each change copies the delegate's items
 * into a new list, edits the copy and hands it back through setItems, always with INVALID_INDEX as
 * the second argument. The selection must be set with setSelectedIndex, which checks it against
 * the current item count, before getSelected, replaceSelected, removeSelected or renameSelected
 * are called; they throw IllegalStateException otherwise.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.toschart.core.mytools.model.MyToolsItem;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Wraps current model adding selected index functionality.
 */
public class MyToolsEditorModel {

    /**
     * -1 stands for no selection, both as the starting value here and as the index passed to the
     * delegate.
     */
    static final int INVALID_INDEX = -1;

    @NonNls
    private static final String SELECTION_WAS_NOT_SET = "Selection was not set";


    private int selectedIndex = INVALID_INDEX;
    private final MyToolsModel delegate;

    public MyToolsEditorModel(MyToolsModel model) {
        delegate = model;
    }

    public void replaceSelected(MyToolsItem newItem) {
        if (selectedIndex == INVALID_INDEX) {
            throw new IllegalStateException(SELECTION_WAS_NOT_SET);
        }

        // Removing and inserting at the same index keeps the position; for example, [A, B, C] with
        // index 1 and new item X gives [A, X, C].
        List<MyToolsItem> itemsCopy = new ArrayList<>(delegate.getItems());
        itemsCopy.remove(selectedIndex);
        itemsCopy.add(selectedIndex, newItem);
        delegate.setItems(itemsCopy, INVALID_INDEX);
    }

    public void removeSelected() {
        if (selectedIndex == INVALID_INDEX) {
            throw new IllegalStateException(SELECTION_WAS_NOT_SET);
        }

        List<MyToolsItem> itemsCopy = new ArrayList<>(delegate.getItems());
        itemsCopy.remove(selectedIndex);
        delegate.setItems(itemsCopy, INVALID_INDEX);
        // Cleared because the old index now points at another item or past the end; for example,
        // removing index 2 from [A, B, C] leaves a list of size 2.
        selectedIndex = INVALID_INDEX;
    }

    public void addItem(MyToolsItem newItem) {
        List<MyToolsItem> itemsCopy = new ArrayList<>(delegate.getItems());
        itemsCopy.add(newItem);
        delegate.setItems(itemsCopy, INVALID_INDEX);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public MyToolsItem getSelected() {
        if (selectedIndex == INVALID_INDEX) {
            throw new IllegalStateException(SELECTION_WAS_NOT_SET);
        }
        return delegate.getItems().get(selectedIndex);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Accepts only 0 to size − 1 of the current items, so with three items the valid indexes
        // are 0, 1 and 2.
        if (selectedIndex < 0 || selectedIndex >= delegate.getItems().size()) {
            throw new IllegalArgumentException("Selected index not in range");
        }
        this.selectedIndex = selectedIndex;
    }

    public void renameSelected(String newName) {
        MyToolsItem item = getSelected();
        // createRenamed returns an item that replaceSelected then puts at the selected index.
        item = item.createRenamed(newName);
        replaceSelected(item);
    }

    public void setItems(List<MyToolsItem> list) {
        delegate.setItems(list, INVALID_INDEX);
    }

    public List<MyToolsItem> getItems() {
        return delegate.getItems();
    }
}
