/*
 * Supplies the Swing component shown as a piece's header.
 */
package com.fenvetro.toschart.databox.fixed;

import javax.swing.JComponent;

public interface FixedDataBoxTitle {
    JComponent getTitleComponent();
}
