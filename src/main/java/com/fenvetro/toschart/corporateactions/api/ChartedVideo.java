/*
 * Immutable value for one video placed on the chart: an identifying code, a time and a title, and
 * the title doubles as its display text.
 */
package com.fenvetro.toschart.corporateactions.api;

import java.util.Objects;

public class ChartedVideo {
    private final String code;
    private final long time;
    private final String title;

    public ChartedVideo(String code, long time, String title) {
        this.code = code;
        this.time = time;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChartedVideo that = (ChartedVideo) o;

        if (time != that.time) return false;
        // Both equals and hashCode dereference code, so it must be non-null. Title may be null and
        // is compared null-safely.
        if (!code.equals(that.code)) return false;
        return Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        int result = code.hashCode();
        // Folds the 64-bit time into an int by XORing its high and low halves.
        result = 31 * result + (int)(time ^ (time >>> 32));
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
