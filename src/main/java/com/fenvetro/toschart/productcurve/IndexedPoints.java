/*
 * Presents a list of ProductCurvePoint through IndexedTimeAndValue, using each point's listed
 * month as its time. The varargs constructor wraps the given array with Arrays.asList, and the
 * list constructor keeps the list it is given.
 */
package com.fenvetro.toschart.productcurve;

import java.util.Arrays;
import java.util.List;

public class IndexedPoints implements IndexedTimeAndValue<ProductCurvePoint> {

    private final List<ProductCurvePoint> points;


    public IndexedPoints(ProductCurvePoint... point) {
        points = Arrays.asList(point);
    }

    public IndexedPoints(List<ProductCurvePoint> points) {
        this.points = points;
    }

    @Override
    public long getTime(int i) {
        return points.get(i).getListedMonth();
    }

    @Override
    public ProductCurvePoint getValue(int i) {
        return points.get(i);
    }

    @Override
    public int getSize() {
        return points.size();
    }

}
