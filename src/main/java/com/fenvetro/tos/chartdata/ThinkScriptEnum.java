package com.fenvetro.tos.chartdata;

/**
 * A constant that thinkScript code can name (e.g. a sound of an alert), with the value it stands for.
 *
 * @param <T> type of the value
 */
public interface ThinkScriptEnum<T> {
    /**
     * @return the name of the constant in thinkScript code, e.g. "Ding"
     */
    String getId();

    /**
     * @return the value that the constant stands for
     */
    T getValue();
}
