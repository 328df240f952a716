/*
 * Holds an immutable record of a spiral drawing defined by two anchor points, a coefficient, a
 * number of turns, a rotation direction, separate x and y aspect ratios, and curves for the spiral
 * and its trendline. The constructor rejects null references; the four double values are stored as
 * given, with no range checks. getRightTimeBound is the later of the two anchor times, since
 * nothing here extends the drawing. equals and hashCode both treat the doubles bit by bit, so the
 * two stay consistent, and toBuilder seeds a builder from the instance.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciSpiralBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FibonacciSpiralData extends DrawingData {

    private static final long serialVersionUID = 1L;

    private final double coeff;
    private final double turns;
    private final RotationType rotationType;
    private final DrawingPoint start;
    private final DrawingPoint end;
    /**
     * Stored in JSON under "xRatio" and "yRatio" through Gson's SerializedName.
     */
    @SerializedName("xRatio")
    private final double xAspectRatio;
    @SerializedName("yRatio")
    private final double yAspectRatio;
    private final DrawingCurve spiralCurve;
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;

    /**
     * The primitive doubles cannot be null, so only the object arguments are checked; name goes to
     * the DrawingData constructor.
     */
    public FibonacciSpiralData(String name, double coeff, double turns, RotationType rotationType, DrawingPoint start,
            DrawingPoint end, double xAspectRatio, double yAspectRatio, DrawingCurve spiralCurve,
            DrawingCurve trendlineCurve) {
        super(name);
        this.coeff = coeff;
        this.turns = turns;
        this.rotationType = Objects.requireNonNull(rotationType);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.xAspectRatio = xAspectRatio;
        this.yAspectRatio = yAspectRatio;
        this.spiralCurve = Objects.requireNonNull(spiralCurve);
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
    }

    public double getCoeff() {
        return coeff;
    }

    public double getTurns() {
        return turns;
    }

    public RotationType getRotationType() {
        return rotationType;
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public double getXAspectRatio() {
        return xAspectRatio;
    }

    public double getYAspectRatio() {
        return yAspectRatio;
    }

    public DrawingCurve getSpiralCurve() {
        return spiralCurve;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    @Override
    public long getRightTimeBound() {
        // There is no extension flag here, so the bound is always finite: start 100 and end 400
        // give 400.
        return Long.max(start.getTime(), end.getTime());
    }

    @Override
    public FibonacciSpiralBuilder toBuilder() {
        return new FibonacciSpiralBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FibonacciSpiralData that = (FibonacciSpiralData) o;

        // Unlike ==, Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. This
        // matches the doubleToLongBits hashing below.
        if (Double.compare(that.coeff, coeff) != 0) return false;
        if (Double.compare(that.turns, turns) != 0) return false;
        if (Double.compare(that.xAspectRatio, xAspectRatio) != 0) return false;
        if (Double.compare(that.yAspectRatio, yAspectRatio) != 0) return false;
        if (rotationType != that.rotationType) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        if (!spiralCurve.equals(that.spiralCurve)) return false;
        return trendlineCurve.equals(that.trendlineCurve);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = super.hashCode();
        // Each double becomes its 64-bit pattern, which is folded to an int by XOR of its high and
        // low halves. For 1.0 the bits are 0x3FF0000000000000, which gives 0x3FF00000.
        temp = Double.doubleToLongBits(coeff);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(turns);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + rotationType.hashCode();
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        temp = Double.doubleToLongBits(xAspectRatio);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(yAspectRatio);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + spiralCurve.hashCode();
        result = 31 * result + trendlineCurve.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "coeff=" + coeff +
                ", turns=" + turns +
                ", rotationType=" + rotationType +
                ", start=" + start +
                ", end=" + end +
                ", xAspectRatio=" + xAspectRatio +
                ", yAspectRatio=" + yAspectRatio +
                ", spiralCurve=" + spiralCurve +
                ", trendlineCurve=" + trendlineCurve;
    }


    /**
     * The rotation direction is written to JSON as "CW" or "CCW" rather than the constant names,
     * and equals compares it by identity.
     */
    public enum RotationType {
        @SerializedName("CW") CLOCKWISE, @SerializedName("CCW") COUNTERCLOCKWISE
    }

}
