/*
 * Exposes a split pane and lets callers collapse or expand it.
 */
package com.fenvetro.toschart.widgets;

import javax.swing.JSplitPane;

public interface SplitPaneControl {

    JSplitPane getSplitPane();

    void collapse();

    void expand();

}
