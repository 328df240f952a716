package com.fenvetro.toschart.fred.dataprovider.transformation;

import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Transformation which returns copy of the original data.
 */
class CopyTransformation implements Transformation {
    @Override
    public NavigableMap<Long, Double> transform(NavigableMap<Long, Double> data) {
        // This is a new map, so changing the result leaves the input untouched.
        return new TreeMap<>(data);
    }
}
