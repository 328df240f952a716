package com.fenvetro.toschart.example;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;

/**
 * A side chart that is one of the library's charts: the chart, its view and what drops its subscriptions.
 */
public class ExampleLibraryChart<C> implements ExampleSideChart {
    private final C chart;
    private final Function<C, JComponent> view;
    private final Consumer<C> closer;

    protected ExampleLibraryChart(C chart, Function<C, JComponent> view, Consumer<C> closer) {
        this.chart = chart;
        this.view = view;
        this.closer = closer;
    }

    public C getChart() {
        return chart;
    }

    @Override
    public JComponent getView() {
        return view.apply(chart);
    }

    @Override
    public void close() {
        closer.accept(chart);
    }
}
