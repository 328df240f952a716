/*
 * Describes an Andrews pitchfork drawing: a building mode, a coefficient display style, three
 * anchor points, and the curves for the handle, the retracement line, the trendline and each
 * pitchfork line. The constructor rejects null for every reference argument and keeps a read-only
 * copy of the curve list. equals, hashCode and toString cover every field on top of the base class
 * result, and getRightTimeBound reports the latest of the three anchor times.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.AndrewsPitchforkBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * General settings of andrews pitchfork.
 */
public class AndrewsPitchforkData extends DrawingData {
    /**
     * Version for Java serialization; a different value makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Modes of building.
     */
    public enum Mode {
        STANDARD,
        SCHIFF,
        MODIFIED_SCHIFF
    }

    /**
     * Modes of coefficients showing.
     */
    public enum CoeffShowStyle {
        BASE,
        END,
        HIDDEN
    }

    /** Mode of building */
    private final Mode mode;

    /** Mode of coefficients showing */
    @SerializedName("coeffStyle")
    private final CoeffShowStyle coeffShowStyle;

    /** Point of handle begin */
    private final DrawingPoint begin;

    /** Point of handle end */
    private final DrawingPoint end;

    /** Middle point of handle */
    private final DrawingPoint middle;

    /** The curve of the pitchfork handle */
    private final DrawingCurve handleCurve;

    /** The curve of the retracement line */
    @SerializedName("retrCurve")
    private final DrawingCurve retracementCurve;

    /** The curve of the trendline */
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;

    /** Separate optional curve for each pitchfork line */
    @SerializedName("pitchCurves")
    private final List<DrawingOptionalCurve> pitchforkCurves;

    /**
     * Every argument except name goes through Objects.requireNonNull, so a null one throws
     * NullPointerException before construction completes; name is handed to the base class.
     */
    public AndrewsPitchforkData(
        String name,
        Mode mode,
        CoeffShowStyle coeffShowStyle,
        DrawingPoint begin,
        DrawingPoint end,
        DrawingPoint middle,
        DrawingCurve handleCurve,
        DrawingCurve retracementCurve,
        DrawingCurve trendlineCurve,
        List<DrawingOptionalCurve> pitchforkCurves)
    {
        super(name);
        this.mode = Objects.requireNonNull(mode);
        this.coeffShowStyle = Objects.requireNonNull(coeffShowStyle);
        this.begin = Objects.requireNonNull(begin);
        this.end = Objects.requireNonNull(end);
        this.middle = Objects.requireNonNull(middle);
        this.handleCurve = Objects.requireNonNull(handleCurve);
        this.retracementCurve = Objects.requireNonNull(retracementCurve);
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
        // The explicit check makes a null list fail here. The copy means later edits to the
        // caller's list are not seen, and the wrapper makes the getter's list throw
        // UnsupportedOperationException on change. Only the list is copied, not the curves in it.
        Objects.requireNonNull(pitchforkCurves);
        this.pitchforkCurves = Collections.unmodifiableList(new ArrayList<>(pitchforkCurves));
    }

    public Mode getMode() {
        return mode;
    }

    public CoeffShowStyle getCoeffShowStyle() {
        return coeffShowStyle;
    }

    public DrawingPoint getBegin() {
        return begin;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public DrawingPoint getMiddle() {
        return middle;
    }

    public DrawingCurve getHandleCurve() {
        return handleCurve;
    }

    public DrawingCurve getRetracementCurve() {
        return retracementCurve;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    public List<DrawingOptionalCurve> getPitchforkCurves() {
        return pitchforkCurves;
    }

    @Override
    public long getRightTimeBound() {
        // Takes the latest of all three times, because begin or middle may lie to the right of
        // end: begin 100, middle 300, end 200 gives 300.
        return Long.max(begin.getTime(), Long.max(middle.getTime(), end.getTime()));
    }

    @Override
    public AndrewsPitchforkBuilder toBuilder() {
        return new AndrewsPitchforkBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals an instance of
        // this class; the base class comparison runs before the pitchfork fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AndrewsPitchforkData that = (AndrewsPitchforkData) o;

        // Enums are compared by identity; the other fields are non-null from the constructor, so
        // their equals is called directly.
        if (mode != that.mode) return false;
        if (coeffShowStyle != that.coeffShowStyle) return false;
        if (!begin.equals(that.begin)) return false;
        if (!end.equals(that.end)) return false;
        if (!middle.equals(that.middle)) return false;
        if (!handleCurve.equals(that.handleCurve)) return false;
        if (!retracementCurve.equals(that.retracementCurve)) return false;
        if (!trendlineCurve.equals(that.trendlineCurve)) return false;
        return pitchforkCurves.equals(that.pitchforkCurves);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the same fields equals checks, multiplying by 31 at each
        // step, so equal objects hash equally.
        int result = super.hashCode();
        result = 31 * result + mode.hashCode();
        result = 31 * result + coeffShowStyle.hashCode();
        result = 31 * result + begin.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + middle.hashCode();
        result = 31 * result + handleCurve.hashCode();
        result = 31 * result + retracementCurve.hashCode();
        result = 31 * result + trendlineCurve.hashCode();
        result = 31 * result + pitchforkCurves.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
            ", mode=" + mode +
            ", coeffShowStyle=" + coeffShowStyle +
            ", begin=" + begin +
            ", end=" + end +
            ", middle=" + middle +
            ", handleCurve=" + handleCurve +
            ", retracementCurve=" + retracementCurve +
            ", trendlineCurve=" + trendlineCurve +
            ", pitchforkCurves=" + pitchforkCurves;
    }
}
