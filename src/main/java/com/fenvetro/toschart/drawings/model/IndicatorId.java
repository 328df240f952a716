/*
 * Pairs an indicator id with a state id, both required and cut to fixed maximum lengths at
 * construction. Truncation happens before the fields are stored, so equals, hashCode and toString
 * all work on the shortened strings.
 */
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an indicator by its id and state id, both truncated to a maximum length.
 */
public class IndicatorId implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Longer ids keep only their first 44 characters; a 50-character id stores characters 0 to 43.
     */
    private static final int MAX_ID_LENGTH = 44;
    private static final int MAX_STATE_ID_LENGTH = 320;

    private final String id;
    private final String stateId;

    public IndicatorId(String id, String stateId) {
        Objects.requireNonNull(id, "id can't be null");
        // Two ids that differ only after the 44th character become equal once they are truncated.
        this.id = id.substring(0, Math.min(id.length(), MAX_ID_LENGTH));
        Objects.requireNonNull(stateId, "stateId can't be null");
        // The same rule applies to the state id with a limit of 320 characters; a shorter string
        // is stored whole.
        this.stateId = stateId.substring(0, Math.min(stateId.length(), MAX_STATE_ID_LENGTH));
    }

    /**
     * Gets indicator id
     *
     * @return indicator id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets indicator state
     *
     * @return indicator state id
     */
    public String getStateId() {
        return stateId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IndicatorId that = (IndicatorId) o;

        if (!id.equals(that.id)) return false;
        return stateId.equals(that.stateId);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + stateId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "IndicatorId{" +
                "id='" + id + '\'' +
                ", stateId='" + stateId + '\'' +
                '}';
    }
}
