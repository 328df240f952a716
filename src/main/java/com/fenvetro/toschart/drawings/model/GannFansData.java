/*
 * Holds the immutable saved form of a Gann fans drawing: two anchor points, a list of ratio
 * curves, each with its own slope and visibility, and the trend line curve. The constructor
 * rejects any null part and keeps its own read-only copy of the list. toBuilder seeds a
 * GannFansBuilder from this data. Equality covers the name, both points, the curves in list order
 * and the trend curve.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.GannFansBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Describes data, specific only for Gann Fans ({@link DrawingType#GANN_FANS}) drawing type
 *
 * @see DrawingData
 */
public class GannFansData extends DrawingData {
    private static final long serialVersionUID = 1L;

    private final DrawingPoint start;
    private final DrawingPoint end;
    /**
     * Has no SerializedName, so Gson uses the field name ratioCurves as its JSON key.
     */
    private final List<DrawingRatioCurve> ratioCurves;
    /**
     * Gson reads and writes this field under the JSON key trendCurve.
     */
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;

    public GannFansData(String name, DrawingPoint start, DrawingPoint end,
                             List<DrawingRatioCurve> ratioCurves, DrawingCurve trendlineCurve) {
        super(name);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        // Copied and then wrapped as unmodifiable, so the caller's list can change afterwards
        // without touching this data.
        this.ratioCurves = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(ratioCurves)));
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public List<DrawingRatioCurve> getRatioCurves() {
        return ratioCurves;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    @Override
    public long getRightTimeBound() {
        // The fan lines start at the first point and run through the second one on to the right edge.
        return Long.MAX_VALUE;
    }

    @Override
    public GannFansBuilder toBuilder() {
        // The builder starts from this data's values; the data itself is never changed.
        return new GannFansBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GannFansData that = (GannFansData) o;
        // The ratio curves are compared in list order, so the same curves in another order make
        // the data unequal.
        return start.equals(that.start) && end.equals(that.end) &&
            ratioCurves.equals(that.ratioCurves) && trendlineCurve.equals(that.trendlineCurve);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), start, end, ratioCurves, trendlineCurve);
    }

    @Override
    public String toString() {
        return super.toString() +
            ", start=" + start +
            ", end=" + end +
            ", ratioCurves=" + ratioCurves +
            ", trendlineCurve=" + trendlineCurve;
    }
}
