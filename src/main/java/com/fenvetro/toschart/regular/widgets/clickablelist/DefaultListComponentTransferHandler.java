/*
 * Transfer handler for lists whose transferred form is the element itself: encode and decode
 * return the item unchanged, and the element class goes to the superclass.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

public class DefaultListComponentTransferHandler<T> extends ListComponentTransferHandler<T, T> {

    public DefaultListComponentTransferHandler(Class<? extends T> clazz) {
        super(clazz);
    }

    @Override
    protected T decode(T item) {
        return item;
    }

    @Override
    protected T encode(T item) {
        return item;
    }
}
