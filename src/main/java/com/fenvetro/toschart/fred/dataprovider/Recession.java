/*
 * Represents one recession turning point as a type, PEAK or THROUGH, and an epoch-millisecond
 * time. It builds its display text once, as the day-formatted date plus a localized start or end
 * label. Equality and hashing use only type and time.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.ui.chart.model.FredTimeUtils;

import java.util.Date;

public class Recession {

    public enum RecessionType {
        PEAK, THROUGH
    }

    /**
     * The label is built eagerly, so a null type fails here with a NullPointerException in the
     * switch. PEAK gives "<date> - " plus the start label, and THROUGH gives the end label.
     */
    public Recession(RecessionType type, long time) {
        this.type = type;
        this.time = time;
        String date = FredTimeUtils.ACCURATE_TO_DAY_FORMAT.format(new Date(time));
        displayName = String.format("%s - %s", date, getRecessionTypeName(type));
    }

    public RecessionType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return displayName;
    }

    private static String getRecessionTypeName(RecessionType type) {
        switch (type) {
        case PEAK:
            return START_RECESSION_TYPE_NAME;
        case THROUGH:
            return END_RECESSION_TYPE_NAME;
        default:
            throw new IllegalStateException("No such type:" + type);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Recession recession = (Recession) o;

        if (time != recession.time) return false;
        return type == recession.type;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        // Folds the 64-bit time into an int by XOR-ing its high and low halves, then mixes in the
        // type's hash with the usual factor 31.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }

    private static final String START_RECESSION_TYPE_NAME = LocalizerHook.getString_u(
        "toschart.fred.dataprovider.Recession.StartRecessionTypeName", "Start");
    private static final String END_RECESSION_TYPE_NAME = LocalizerHook.getString_u(
        "toschart.fred.dataprovider.Recession.EndRecessionTypeName", "End");
    private final RecessionType type;
    private final long time;
    private final String displayName;
}
