/*
 * Pairs the ErrorProne error flag with the Swing component that displays it, returned by getView.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;

public interface ErrorProneComponent<T extends JComponent> extends ErrorProne {
    T getView();
}
