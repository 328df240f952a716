/*
 * Immutable record of one chart context change, holding its type plus the values before and after.
 * The type parameter lets one class carry values of any kind, and nothing here checks that the
 * values fit the event type.
 */
package com.fenvetro.toschart.core;

public class ContextEvent<T> {
    private final T oldValue;
    private final T newValue;

    private final ContextEventType type;

    public enum ContextEventType {
        SETTINGS_RESET,
        SYMBOL_CHANGED,
        TIMEFRAME_CHANGED,
        CHART_SMALL_WIDTH_CHANGED,
        CHART_SMALL_HEIGHT_CHANGED,
        LOOK_AND_FEEL_CHANGED,

        MAIN_DATA_PROVIDER_CHANGED,
    }

    public ContextEvent(ContextEventType type, T oldValue, T newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.type = type;
    }

    public T getOldValue() {
        return oldValue;
    }

    public T getNewValue() {
        return newValue;
    }

    public ContextEventType getType() {
        return type;
    }
}
