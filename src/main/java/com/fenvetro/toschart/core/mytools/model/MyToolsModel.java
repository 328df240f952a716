/*
 * Observable state of the tools list: up to TOOLS_LIMIT items, the index of the toggled item, the
 * apply mode and the view mode. Each setter changes state first and then calls fireEvent with the
 * matching MyToolsEvent. setMode, setViewMode and setToggledItemIndex do nothing when the value is
 * unchanged. A new model starts with two drawing tools and one study load item, with index 0
 * toggled.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.Tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MyToolsModel extends SubscribableModel<MyToolsEvent> {
    public static final int TOOLS_LIMIT = 7;
    /**
     * Sentinel for no toggled item; isValidToggled accepts it whatever the list holds.
     */
    public static final int NO_TOGGLED_ITEM = -1;

    private final List<MyToolsItem> items = new ArrayList<>(TOOLS_LIMIT);
    /**
     * Starts at 0 by field default, which points at the first constructor item, a ToolItem, so it
     * is valid.
     */
    private int toggledItemIndex;

    private MyToolsMode mode = MyToolsMode.SINGLE_CHART;
    private MyToolsViewMode viewMode = MyToolsViewMode.OFF;

    public MyToolsModel() {
        items.add(new ToolItem(Tool.TRENDLINE));
        items.add(new ToolItem(Tool.TEXT_NOTE));
        items.add(new LoadItem("SimpleMovingAvg", LoadItem.LoadType.STUDY, "SimpleMovingAvg"));
    }

    public MyToolsMode getMode() {
        return mode;
    }

    public void setMode(MyToolsMode mode) {
        if (this.mode == mode)
            return;
        this.mode = mode;
        fireEvent(MyToolsEvent.MODE_CHANGED);
    }

    public MyToolsViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(MyToolsViewMode viewMode) {
        if (this.viewMode == viewMode)
            return;
        this.viewMode = viewMode;
        fireEvent(MyToolsEvent.VIEW_MODE_CHANGED);
    }

    public int getToggledItemIndex() {
        return toggledItemIndex;
    }

    public List<MyToolsItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void setItems(List<? extends MyToolsItem> list, int toggledItemIndex) {
        Collection<Class<? extends MyToolsItem>> supportedClasses = MyToolsItemSerializer.MARKERS.values();
        // The size and class checks run before any mutation, so a rejected list leaves the model
        // unchanged.
        if (list.size() > TOOLS_LIMIT)
            throw new IllegalArgumentException("More items than " + TOOLS_LIMIT);

        for (MyToolsItem item : list) {
            Class<? extends MyToolsItem> itemClass = item.getClass();
            if (!supportedClasses.contains(itemClass)) {
                throw new IllegalArgumentException("Unsupported item class: "
                        + itemClass);
            }
        }
        // List equality compares items pairwise with their equals, so passing an equal list fires
        // no ITEMS_CHANGED.
        if (!list.equals(items)) {
            items.clear();
            items.addAll(list);
            fireEvent(MyToolsEvent.ITEMS_CHANGED);
        }
        // The index is checked against the items just stored. An index valid only for the old list
        // therefore throws after the replacement and its event have happened.
        setToggledItemIndex(toggledItemIndex);
    }

    public void setToggledItemIndex(int toggledItemIndex) {
        if (!isValidToggled(toggledItemIndex, items))
            throw new IndexOutOfBoundsException("toggle item index");

        if (this.toggledItemIndex == toggledItemIndex)
            return;
        this.toggledItemIndex = toggledItemIndex;
        fireEvent(MyToolsEvent.TOGGLE_CHANGED);
    }

    public void clearToggledItemIndex() {
        toggledItemIndex = NO_TOGGLED_ITEM;
        // Fires even when nothing was toggled.
        fireEvent(MyToolsEvent.TOGGLE_CLEARED);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyToolsModel)) return false;

        MyToolsModel that = (MyToolsModel) o;

        if (toggledItemIndex != that.toggledItemIndex) return false;
        if (!items.equals(that.items)) return false;
        if (mode != that.mode) return false;
        return viewMode == that.viewMode;
    }

    @Override
    public int hashCode() {
        int result = items.hashCode();
        result = 31 * result + toggledItemIndex;
        result = 31 * result + mode.hashCode();
        result = 31 * result + viewMode.hashCode();
        return result;
    }

    private static boolean isValidToggled(int toggledItemIndex, List<? extends MyToolsItem> list) {
        if (toggledItemIndex == NO_TOGGLED_ITEM)
            return true;
        if (toggledItemIndex < 0 || toggledItemIndex >= list.size())
            return false;
        // Only entries whose class is exactly ToolItem can be toggled. With the default items,
        // indexes 0 and 1 pass, while 2 (the load item) and 3 fail.
        return list.get(toggledItemIndex).getClass() == ToolItem.class;
    }
}
