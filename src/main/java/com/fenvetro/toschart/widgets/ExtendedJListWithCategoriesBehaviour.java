/*
 * Callbacks that a categorised list hands user actions to: adding elements, showing a popup menu,
 * starting to edit an element and showing a hint for one.
 */
package com.fenvetro.toschart.widgets;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;

public interface ExtendedJListWithCategoriesBehaviour<E> {

    void addElements(List<E> elements);

    void showPopupMenu(JList<E> sourceList, MouseEvent e);

    void startElementEditing(E element);

    void showHint(JList<E> list, E e, MouseEvent event);
}
