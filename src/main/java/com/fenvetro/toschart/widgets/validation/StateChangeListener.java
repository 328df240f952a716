/*
 * Callback that a settings filter invokes after a validated edit changes its document's text.
 */
package com.fenvetro.toschart.widgets.validation;

public interface StateChangeListener {
    void fireStateChanged();
}
