package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;

/**
 * Some meta information about the drawing.
 *
 * Careful, this is not intended for configuring the appearance and behavior of the drawing
 */
public class DrawingMetaData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Creation time in milliseconds since January 1, 1970, 00:00:00.000 GMT */
    private final long creationTime;

    /** Is drawing applicable at intraday resolutions */
    private final boolean intraday;

    /** The version of the drawing model */
    private final long version = 1;

    /**
     * Creates a new drawing meta data with current version.
     *
     * @param creationTime the time in milliseconds since January 1, 1970, 00:00:00.000 GMT
     * @param intraday the flag that indicates if an underlying drawing is intraday
     */
    public DrawingMetaData(long creationTime, boolean intraday) {
        // creationTime is not validated; any long, including a negative one, is stored.
        this.creationTime = creationTime;
        this.intraday = intraday;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isIntraday() {
        return intraday;
    }

    public long getVersion() {
        // As a final field with a constant initializer, every read of version in this class yields
        // 1, whatever value a deserializer stores in the field.
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrawingMetaData that = (DrawingMetaData) o;

        // Two meta data objects differ if created at different milliseconds, even with the same
        // intraday flag.
        if (creationTime != that.creationTime) return false;
        if (intraday != that.intraday) return false;
        return version == that.version;
    }

    @Override
    public int hashCode() {
        int result = (int) (creationTime ^ (creationTime >>> 32));
        result = 31 * result + (intraday ? 1 : 0);
        result = 31 * result + (int) (version ^ (version >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DrawingMetaData{" +
            "creationTime=" + creationTime +
            ", intraday=" + intraday +
            ", version=" + version +
            '}';
    }
}
