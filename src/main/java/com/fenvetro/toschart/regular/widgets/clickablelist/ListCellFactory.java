/*
 * Creates the Swing component that displays one element of a ListComponent.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import java.awt.Component;

public interface ListCellFactory<T> {
    Component createCellComponent(ListComponent<T> list, T element);
}
