/*
 * Collects the two anchor points, the list of ratio curves and the trendline style of a Gann fans
 * drawing, and builds GannFansData from them. A builder comes from two non-null points or from
 * existing data, and each with* setter replaces one field and returns this.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.DrawingRatioCurve;
import com.fenvetro.toschart.drawings.model.GannFansData;

import java.util.List;
import java.util.Objects;

public class GannFansBuilder extends DrawingBuilder<GannFansBuilder> {

    private DrawingPoint start;
    private DrawingPoint end;
    /**
     * Defaults come from DefaultRatioCurves rather than DefaultFibonacciCurves, and the list holds
     * DrawingRatioCurve items instead of DrawingOptionalCurve.
     */
    private List<DrawingRatioCurve> ratioCurves = DefaultRatioCurves.getDefaultRatioCurves();
    private DrawingCurve trendlineCurve = DefaultRatioCurves.getDefaultTrendline();

    public GannFansBuilder(DrawingPoint start, DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public GannFansBuilder(GannFansData src) {
        super(src);
        this.start = src.getStart();
        this.end = src.getEnd();
        this.ratioCurves = src.getRatioCurves();
        this.trendlineCurve = src.getTrendlineCurve();
    }

    public GannFansBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public GannFansBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public GannFansBuilder withRatioCurves(List<DrawingRatioCurve> ratioCurves) {
        this.ratioCurves = ratioCurves;
        return this;
    }

    public GannFansBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    @Override
    public GannFansData build() {
        // start and end are both DrawingPoint, so only their position in this call keeps them
        // apart.
        return new GannFansData(getName(), start, end, ratioCurves, trendlineCurve);
    }
}
