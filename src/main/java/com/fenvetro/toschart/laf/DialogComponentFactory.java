package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import javax.swing.JPanel;

/**
 * Component which provides the access to build widgets
 * Creates components which are used everywhere in dialog blocks
 */
public interface DialogComponentFactory {

    /**
     * The default implementation returns a new builder on every call.
     */
    DialogFooterBuilder createDialogFooterBuilder();

    /**
     * The default implementation pads the content by 5 pixels.
     */
    JPanel createDialogContentPanel();

    DialogSectionHeaderBuilder createSectionHeaderBuilder();
}
