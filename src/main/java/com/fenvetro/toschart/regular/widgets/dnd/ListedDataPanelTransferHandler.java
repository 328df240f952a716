/*
 * Connects SimpleTransferHandler's element operations to a ListedDataPanel. Reads, inserts,
 * removals and reorders go through the panel's listed data model, and selection and item bounds go
 * through the panel itself. Drop positions come from the panel's own point-to-index calculation
 * rather than from a Swing list drop location.
 */
package com.fenvetro.toschart.regular.widgets.dnd;

import com.fenvetro.toschart.regular.widgets.listeddatapanel.ListedDataPanel;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.TransferHandler;

public class ListedDataPanelTransferHandler<T, C extends Component> extends SimpleTransferHandler<T, ListedDataPanel<T,C>> {

    private ListedDataPanelTransferHandler(Class<? extends T> clazz) {
        super(clazz);
    }

    public static <T,C extends Component> ListedDataPanelTransferHandler<T,C> createFor(Class<? extends T> elementType) {
        return new ListedDataPanelTransferHandler<>(elementType);
    }

    @Override
    protected void removeFromComponent(ListedDataPanel<T, C> component, int index) {
        component.getListedDataModel().remove(index);
    }

    @Override
    protected void addToComponent(ListedDataPanel<T, C> component, int index, T data) {
        component.getListedDataModel().add(index, data);
    }

    @Override
    protected void replaceInComponent(ListedDataPanel<T, C> component, int fromIndex, int toIndex) {
        // Receives the drop index as measured before removal. Any shift for a forward move is left
        // to the model's replace, while the base class separately lowers the index it later
        // selects.
        component.getListedDataModel().replace(fromIndex, toIndex);
    }

    @Override
    protected T getFromComponent(ListedDataPanel<T, C> component, int index) {
        // Reads straight from the model's data list, so the index must be in range for that list.
        return component.getListedDataModel().getDataList().get(index);
    }

    @Override
    protected int getSelectedIndexInComponent(ListedDataPanel<T,C> component) {
        return component.getSelectedIndex();
    }

    @Override
    protected void setSelectedIndexInComponent(ListedDataPanel<T, C> component, int index) {
        component.setSelectedIndex(index);
    }

    @Override
    protected Rectangle getItemComponentBounds(ListedDataPanel<T, C> component, int index) {
        return component.getItemComponentBounds(index);
    }

    @Override
    protected Component getItemComponent(ListedDataPanel<T, C> component, int index) {
        return component.getItemComponent(index);
    }

    @Override
    protected int getIndexToDropByLocation(ListedDataPanel<T, C> component, TransferHandler.DropLocation dropLocation){
        // The panel converts the drop point into an insertion index; UNDEFINED_INDEX from it makes
        // importData refuse the drop.
        return component.calculateDropIndex(dropLocation.getDropPoint());
    }
}
