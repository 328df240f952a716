/*
 * A plain value holder for a drawing's timestamp and intraday flag, compared and hashed on both
 * fields so that two instances with the same pair are equal and share a hash code.
 */
package com.fenvetro.toschart.drawings;

public class DrawingMetaData {

    private long timeStamp;
    private boolean intraday;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isIntraday() {
        return intraday;
    }

    public void setIntraday(boolean intraday) {
        this.intraday = intraday;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrawingMetaData)) return false;

        DrawingMetaData that = (DrawingMetaData) o;

        if (intraday != that.intraday) return false;
        if (timeStamp != that.timeStamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The 64-bit timestamp is folded to an int by XOR of its high and low halves, then the
        // flag adds 0 or 1; for example timestamp 1 with intraday true gives 31 * 1 + 1 = 32.
        int result = (int)(timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (intraday ? 1 : 0);
        return result;
    }
}
