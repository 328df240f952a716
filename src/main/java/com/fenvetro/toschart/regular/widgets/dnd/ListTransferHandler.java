/*
 * Drag-and-drop reordering and moving of items for a JList, filling in SimpleTransferHandler's
 * element operations. Each read or change goes through the list's DefaultListModel. The drag image
 * is built by asking the list's cell renderer to paint the dragged item. Use createFor to get an
 * instance; the generic base supplies the transfer flow and decides when these operations run.
 */
package com.fenvetro.toschart.regular.widgets.dnd;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.TransferHandler;

public class ListTransferHandler<T> extends SimpleTransferHandler<T, JList<T>> {

    private ListTransferHandler(Class<? extends T> clazz) {
        super(clazz);
    }

    public static <T> ListTransferHandler<T> createFor(Class<? extends T> elementType){
        return new ListTransferHandler<>(elementType);
    }

    @Override
    protected void removeFromComponent(JList<T> component, int index) {
        DefaultListModel<T> listModel = getDefaultListModel(component);
        listModel.remove(index);
    }

    @Override
    protected void addToComponent(JList<T> component, int index, T data) {
        DefaultListModel<T> listModel = getDefaultListModel(component);
        listModel.add(index, data);
    }

    @Override
    protected void replaceInComponent(JList<T> component, int fromIndex, int toIndex) {
        DefaultListModel<T> listModel = getDefaultListModel(component);
        // The drop index was measured before the item was removed. Removing first moves later
        // items up by one, so a forward move is pulled back. For example, in [A,B,C,D], moving B
        // from 1 to 3 gives [A,C,D], then inserting at 2 gives [A,C,B,D], with B just before D
        // where it was dropped.
        T data = listModel.remove(fromIndex);
        if (toIndex > fromIndex) {
            toIndex--;
        }
        listModel.add(toIndex, data);
    }

    @Override
    protected T getFromComponent(JList<T> component, int index) {
        DefaultListModel<T> listModel = getDefaultListModel(component);
        return listModel.get(index);
    }

    private DefaultListModel<T> getDefaultListModel(JList<T> component) {
        ListModel<T> listModel = component.getModel();
        // Any other ListModel lacks remove/add by index, so the handler fails loudly instead of
        // editing nothing.
        if (!(listModel instanceof DefaultListModel)) {
            throw new IllegalStateException(ListTransferHandler.class.getName() + " supports only " +
                    DefaultListModel.class.getName() + " as list model, but " +
                    listModel.getClass().getName() + " was given");
        }
        return (DefaultListModel<T>) listModel;
    }

    @Override
    protected int getSelectedIndexInComponent(JList<T> component) {
        return component.getSelectedIndex();
    }

    @Override
    protected void setSelectedIndexInComponent(JList<T> component, int index) {
        component.setSelectedIndex(index);
    }

    @Override
    protected Rectangle getItemComponentBounds(JList<T> component, int index) {
        return component.getCellBounds(index, index);
    }

    @Override
    protected Component getItemComponent(JList<T> component, int index) {
        ListCellRenderer<? super T> renderer = component.getCellRenderer();
        T selectedT = getFromComponent(component, index);
        // The item is rendered as selected and focused, so the drag image looks like the
        // highlighted row.
        return renderer.getListCellRendererComponent(component, selectedT, index, true, true);
    }

    @Override
    protected int getIndexToDropByLocation(JList<T> component, TransferHandler.DropLocation dropLocation) {
        // The cast assumes a JList drop location. The index returned is checked against
        // UNDEFINED_INDEX in importData.
        return ((JList.DropLocation)dropLocation).getIndex();
    }
}
