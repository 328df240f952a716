package com.fenvetro.toschart.regular.widgets.listeddatapanel;

import com.fenvetro.toschart.core.SubscribableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListedDataModel<E> extends SubscribableModel<ListedDataModel.Event> {

    private final List<E> dataList;

    public ListedDataModel() {
        dataList = new ArrayList<>();
    }

    public ListedDataModel(Collection<E> data) {
        // The model keeps its own mutable copy, so later changes to the passed collection don't
        // reach it.
        dataList = new ArrayList<>(Collections.unmodifiableCollection(data));
    }

    public List<E> getDataList() {
        // Read-only view; changes must go through add, remove or replace so listeners get
        // notified.
        return Collections.unmodifiableList(dataList);
    }

    public void add(int index, E element) {
        dataList.add(index, element);
        fireEvent(Event.DATA_CHANGED);
    }

    public E remove(int index) {
        E removed = dataList.remove(index);
        fireEvent(Event.DATA_CHANGED);
        return removed;
    }

    /**
     * moves element at position {@code fromIndex} so that it is inserted before the element
     * that was at position {@code toIndex} (or at the end if {@code toIndex} equals the size),
     * and fires an event of this change; does nothing if the element would stay in place
     * 
     * @param fromIndex index of the element to move
     * @param toIndex insertion position, counted before the element is removed
     */
    public void replace(int fromIndex, int toIndex) {
        if (fromIndex == toIndex || fromIndex == toIndex - 1) {
            return;
        }
        E data = dataList.remove(fromIndex);
        // Positions after fromIndex shift left once it is removed; e.g. moving 0 to 3 in [a,b,c,d]
        // inserts at 2, giving [b,c,a,d].
        int destinationIndex = (toIndex > fromIndex) ? toIndex - 1 : toIndex;
        dataList.add(destinationIndex, data);

        fireEvent(Event.DATA_CHANGED);
    }

    public enum Event {
        DATA_CHANGED
    }

}
