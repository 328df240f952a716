/*
 * Holds an indicator's plot models and HLOC models, both using color type C, as read-only lists;
 * NO_HLOCS is a shared empty list for ChartColor settings that have none.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegularIndicatorUISettings<C, P extends RegularPlotModel<C, ?>> {

    public static final List<RegularHlocModel<ChartColor>> NO_HLOCS = Collections.emptyList();

    protected final List<P> plots;
    protected final List<RegularHlocModel<C>> hlocs;

    /**
     * Copies each argument before wrapping it, so later changes to the caller's lists do not show
     * here; a null list throws NullPointerException.
     */
    public RegularIndicatorUISettings(List<P> plots, List<RegularHlocModel<C>> hlocs) {
        this.plots = Collections.unmodifiableList(new ArrayList<>(plots));
        this.hlocs = Collections.unmodifiableList(new ArrayList<>(hlocs));
    }

    public List<P> getPlots() {
        return plots;
    }

    public List<RegularHlocModel<C>> getHlocs() {
        return hlocs;
    }
}
