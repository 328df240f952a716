/*
 * Holds an immutable record of a three-point drawing: coefficient and price label styles, curves
 * for the trendline and the extension line, and a list of optional level curves. The constructor
 * rejects null references and stores a read-only copy of the curve list, so later changes to the
 * caller's list do not reach the instance. getRightTimeBound reports how far right in time the
 * drawing reaches. It becomes unbounded when extension is on and any level curve is visible.
 * equals and hashCode cover the same fields, and toBuilder is the route to a changed copy, since
 * every field is final.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciExtensionsBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FibonacciExtensionsData extends DrawingData {

    private static final long serialVersionUID = 1L;

    /**
     * Gson reads and writes this flag under the JSON key "ext". Together with a visible level
     * curve, it makes the right time bound unbounded.
     */
    @SerializedName("ext")
    private final boolean extension;
    private final HorizontalLabelShowStyle coeffStyle;
    private final HorizontalLabelShowStyle priceStyle;
    private final DrawingPoint start;
    private final DrawingPoint end;
    private final DrawingPoint middle;
    @SerializedName("trendCurve")
    private final DrawingCurve trendlineCurve;
    @SerializedName("extCurve")
    private final DrawingCurve extensionCurve;
    /**
     * Serialized as "fibCurves" and held as an unmodifiable copy, so callers of getFibonacciCurves
     * cannot add or remove entries.
     */
    @SerializedName("fibCurves")
    private final List<DrawingOptionalCurve> fibonacciCurves;

    public FibonacciExtensionsData(String name, boolean extension, HorizontalLabelShowStyle coeffStyle,
            HorizontalLabelShowStyle priceStyle, DrawingPoint start, DrawingPoint end, DrawingPoint middle,
            DrawingCurve trendlineCurve, DrawingCurve extensionCurve, List<DrawingOptionalCurve> fibonacciCurves) {
        super(name);
        this.extension = extension;
        this.coeffStyle = Objects.requireNonNull(coeffStyle);
        this.priceStyle = Objects.requireNonNull(priceStyle);
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.middle = Objects.requireNonNull(middle);
        this.trendlineCurve = Objects.requireNonNull(trendlineCurve);
        this.extensionCurve = Objects.requireNonNull(extensionCurve);
        // Checked on its own line because the copy below needs a non-null source, so a null list
        // fails here with NullPointerException. The ArrayList copy is shallow: the curve objects
        // themselves are shared with the caller.
        Objects.requireNonNull(fibonacciCurves);
        this.fibonacciCurves = Collections.unmodifiableList(new ArrayList<>(fibonacciCurves));
    }

    public boolean isExtension() {
        return extension;
    }

    public HorizontalLabelShowStyle getCoeffStyle() {
        return coeffStyle;
    }

    public HorizontalLabelShowStyle getPriceStyle() {
        return priceStyle;
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public DrawingPoint getMiddle() {
        return middle;
    }

    public DrawingCurve getTrendlineCurve() {
        return trendlineCurve;
    }

    public DrawingCurve getExtensionCurve() {
        return extensionCurve;
    }

    public List<DrawingOptionalCurve> getFibonacciCurves() {
        return fibonacciCurves;
    }

    @Override
    public long getRightTimeBound() {
        // With extension on, one visible level curve is enough to return Long.MAX_VALUE. An empty
        // list, or curves that are all hidden, falls through to the anchor points.
        if (extension && fibonacciCurves.stream().anyMatch(DrawingHideableCurve::isVisible)) {
            return Long.MAX_VALUE;
        }
        // The latest anchor time wins whatever the point order: start 100, middle 300 and end 200
        // give 300.
        return Long.max(start.getTime(), Long.max(middle.getTime(), end.getTime()));
    }

    @Override
    public FibonacciExtensionsBuilder toBuilder() {
        return new FibonacciExtensionsBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals this class
        // and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FibonacciExtensionsData that = (FibonacciExtensionsData) o;

        if (extension != that.extension) return false;
        // The two styles are compared by reference with !=, not with equals.
        if (coeffStyle != that.coeffStyle) return false;
        if (priceStyle != that.priceStyle) return false;
        if (!start.equals(that.start)) return false;
        if (!end.equals(that.end)) return false;
        if (!middle.equals(that.middle)) return false;
        if (!trendlineCurve.equals(that.trendlineCurve)) return false;
        if (!extensionCurve.equals(that.extensionCurve)) return false;
        // List equality goes element by element in order, so the same curves in a different order
        // make two drawings unequal.
        return fibonacciCurves.equals(that.fibonacciCurves);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals checks, multiplying by 31 at each step, so equal
        // objects always get equal hashes.
        int result = super.hashCode();
        result = 31 * result + (extension ? 1 : 0);
        result = 31 * result + coeffStyle.hashCode();
        result = 31 * result + priceStyle.hashCode();
        result = 31 * result + start.hashCode();
        result = 31 * result + end.hashCode();
        result = 31 * result + middle.hashCode();
        result = 31 * result + trendlineCurve.hashCode();
        result = 31 * result + extensionCurve.hashCode();
        result = 31 * result + fibonacciCurves.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "extension=" + extension +
                ", coeffStyle=" + coeffStyle +
                ", priceStyle=" + priceStyle +
                ", start=" + start +
                ", end=" + end +
                ", middle=" + middle +
                ", trendlineCurve=" + trendlineCurve +
                ", extensionCurve=" + extensionCurve +
                ", fibonacciCurves=" + fibonacciCurves;
    }

}
