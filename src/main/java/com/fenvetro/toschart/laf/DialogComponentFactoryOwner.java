/*
 * Adds access to the dialog component factory on top of ComponentFactoryOwner.
 */
package com.fenvetro.toschart.laf;

public interface DialogComponentFactoryOwner extends ComponentFactoryOwner {
    DialogComponentFactory getDialogComponentFactory();
}
