/*
 * Adapts the generic drag-and-drop handler to a ListComponentWithDnD backed by a DefaultListModel.
 * Subclasses supply encode and decode to convert between the transferable type T and the model
 * element type I. Reads, inserts, removals and moves all act on the component's model. Item bounds
 * and components come from the list panel's children at the same index as the model element. Drop
 * indices come from the component's own point-to-slot lookup.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import com.fenvetro.toschart.regular.widgets.dnd.SimpleTransferHandler;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;

import javax.swing.DefaultListModel;
import javax.swing.TransferHandler;

public abstract class ListComponentTransferHandler<T, I> extends SimpleTransferHandler<T, ListComponentWithDnD<I>> {

    protected ListComponentTransferHandler(Class<? extends T> clazz) {
        super(clazz);
    }

    public DataFlavor getSupportedDataFlavor() {
        return supportedDataFlavor;
    }

    /**
     * Turns transferred data back into a model element. It is called when an element is inserted
     * on drop.
     */
    protected abstract I decode(T t);

    /**
     * Turns a model element into transferable data. It is called when a drag starts reading an
     * item.
     */
    protected abstract T encode(I i);

    @Override
    protected void removeFromComponent(ListComponentWithDnD<I> component, int index) {
        component.getModel().removeElementAt(index);
    }

    @Override
    protected void addToComponent(ListComponentWithDnD<I> component, int index, T data) {
        component.getModel().add(index, decode(data));
    }

    @Override
    protected void replaceInComponent(ListComponentWithDnD<I> component, int fromIndex, int toIndex) {
        // toIndex is an insertion slot counted before removal, so slot fromIndex or fromIndex+1
        // would leave the element where it is.
        if (fromIndex == toIndex || fromIndex + 1 == toIndex) {
            return;
        }
        DefaultListModel<I> listModel = component.getModel();
        I data = listModel.remove(fromIndex);
        // Removing the element shifts every later element one place left, so a later slot moves
        // too. For example, in [A,B,C,D] moving 0 to 3 removes A, giving [B,C,D], then inserts at
        // 2, giving [B,C,A,D].
        if (toIndex > fromIndex) {
            toIndex--;
        }
        listModel.add(toIndex, data);
    }

    @Override
    protected T getFromComponent(ListComponentWithDnD<I> component, int index) {
        return encode(component.getModel().getElementAt(index));
    }

    @Override
    protected int getSelectedIndexInComponent(ListComponentWithDnD<I> component) {
        return component.getSelectedIndex();
    }

    @Override
    protected void setSelectedIndexInComponent(ListComponentWithDnD<I> component, int index) {
        component.setSelectedIndex(index);
    }

    @Override
    protected Rectangle getItemComponentBounds(ListComponentWithDnD<I> component, int index) {
        // The bounds are in the list panel's coordinates, because each child's bounds are relative
        // to its parent.
        return component.getListPanel().getComponent(index).getBounds();
    }

    @Override
    protected Component getItemComponent(ListComponentWithDnD<I> component, int index) {
        return component.getListPanel().getComponent(index);
    }

    @Override
    protected int getIndexToDropByLocation(ListComponentWithDnD<I> listComponent, TransferHandler.DropLocation dropLocation) {
        return listComponent.dropIndexForPoint(dropLocation.getDropPoint());
    }
}
