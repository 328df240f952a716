package com.fenvetro.toschart;

import org.jetbrains.annotations.NotNull;

/**
 * Single abstract method, so a lambda can serve as the reporter.
 */
@FunctionalInterface
public interface ChartingClickStreamReporter {

    /**
     * Report click stream, where {@code parameters} is a list of event parameters in pairs: a name of a parameter
     * followed by its value. For example:
     * {@code report("chart_area", "quote", "origin", "chart_toolbar", "action", "plus_button_clicked")}.
     *
     * @param category category of an event.
     * @param action event action.
     * @param parameters parameters in pairs.
     */
    void report(@NotNull String category, @NotNull String action, @NotNull String... parameters);

}
