package com.fenvetro.tos.chartdata;

import java.io.Serializable;
import java.util.Objects;

/**
 * A corporate action at a time: a dividend, a split, an earnings report or a conference call.
 * Each kind is visited by a {@link CorporateActionVisitor}.
 */
public abstract class CorporateAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Status of the action as the history record carries it (by id).
     */
    public enum Status {
        ACTIVE(0),
        CANCELLED(1);

        private final int id;

        Status(int id) {
            this.id = id;
        }

        /**
         * @return the status with the id, or null for an unknown id
         */
        public static Status getById(int id) {
            for (Status status : values()) {
                if (status.id == id) {
                    return status;
                }
            }
            return null;
        }
    }

    private final long time;
    private final Status status;
    private final String website;

    protected CorporateAction(long time, Status status, String website) {
        this.time = time;
        this.status = status;
        this.website = website;
    }

    /** Time of the action in milliseconds. */
    public long getTime() {
        return time;
    }

    public Status getStatus() {
        return status;
    }

    /** Web site of the company, or null. */
    public String getWebsite() {
        return website;
    }

    public abstract CorporateActionType getType();

    public abstract void accept(CorporateActionVisitor visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CorporateAction that = (CorporateAction) o;
        return time == that.time && status == that.status &&
            Objects.equals(website, that.website);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, status, website);
    }

    @Override
    public String toString() {
        return getType() + "{time=" + ChartDataUtils.formatSimpleDateTime(time) +
            ", status=" + status;
    }
}
