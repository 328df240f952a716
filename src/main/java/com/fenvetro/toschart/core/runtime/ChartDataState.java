/*
 * Immutable value pairing a ChartDataStateType with a message. EMPTY and HAS_DATA are shared
 * instances with an empty message, while noData and waitingForData build a new instance on each
 * call. Compare states with equals, which checks both type and message.
 */
package com.fenvetro.toschart.core.runtime;

import org.jetbrains.annotations.NonNls;

public class ChartDataState {
    private static final ChartDataState EMPTY_STATE = new ChartDataState(ChartDataStateType.EMPTY, "");
    private static final ChartDataState HAS_DATA_STATE = new ChartDataState(ChartDataStateType.HAS_DATA, "");

    private final ChartDataStateType type;
    private final String message;

    private ChartDataState(ChartDataStateType type, String message) {
        this.type = type;
        this.message = message;
    }

    public ChartDataStateType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message must not be null, because equals and hashCode call methods on it.
     */
    public static ChartDataState noData(String message) {
        return new ChartDataState(ChartDataStateType.NO_DATA, message);
    }

    public static ChartDataState waitingForData(String message) {
        return new ChartDataState(ChartDataStateType.WAITING_FOR_DATA, message);
    }

    public static ChartDataState empty() {
        return EMPTY_STATE;
    }

    public static ChartDataState hasData() {
        return HAS_DATA_STATE;
    }

    @NonNls
    @Override
    public String toString() {
        return "ChartDataState{" +
                "type=" + type +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChartDataState that = (ChartDataState) o;

        if (!message.equals(that.message)) return false;
        return type == that.type;

    }

    /**
     * Hashes the same two fields that equals compares, so equal states hash alike.
     */
    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + message.hashCode();
        return result;
    }
}
