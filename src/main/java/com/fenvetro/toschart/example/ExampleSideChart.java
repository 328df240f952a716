package com.fenvetro.toschart.example;

import javax.swing.JComponent;

/**
 * A side chart that the host shows in its own window for the main chart's symbol, and closes with the window.
 */
public interface ExampleSideChart {
    JComponent getView();

    /**
     * Drops the chart's subscriptions.
     */
    void close();
}
