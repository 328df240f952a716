/*
 * Lets a holder expose its dialog look and feel.
 */
package com.fenvetro.toschart.laf;

public interface DialogLafOwner {
    DialogLookAndFeel getDialogLookAndFeel();
}
