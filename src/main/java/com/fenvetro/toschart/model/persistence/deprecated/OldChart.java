/*
 * Holds a chart's indicators, the names of selected studies, sticks and strategies, and its
 * subgraph controllers as plain bean properties. Indicators and subgraphs sit in final lists that
 * keep their identity, while each of the three name lists is replaced by reference on set, so the
 * caller's list becomes the stored one.
 */
package com.fenvetro.toschart.model.persistence.deprecated;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.utils.collections.FilterableList;

import java.util.ArrayList;
import java.util.List;

public class OldChart {

    protected final FilterableList<Indicator> indicators = new FilterableList<Indicator>();

    private List<String> selectedStudies = new ArrayList<String>();
    private List<String> selectedSticks = new ArrayList<String>();
    private List<String> selectedStrategies = new ArrayList<String>();
    /**
     * There is no setter, so changes go through the list returned by getSubgraphs; the capacity of
     * 2 only presizes it.
     */
    private final List<SubgraphController> subgraphs = new ArrayList<SubgraphController>(2);

    /**
     * Clears and refills the same list rather than replacing it, so a list obtained earlier from
     * getIndicators sees the new contents.
     */
    public  void setIndicators(List<Indicator> indicators) {
        this.indicators.clear();
        this.indicators.addAll(indicators);
    }

    public FilterableList<Indicator> getIndicators() {
        return indicators;
    }

    public List<String> getSelectedStrategies() {
        return selectedStrategies;
    }

    public void setSelectedStrategies(List<String> selectedStrategies) {
        this.selectedStrategies = selectedStrategies;
    }

    public List<String> getSelectedStudies() {
        return selectedStudies;
    }

    public void setSelectedSticks(List<String> selected) {
        selectedSticks = selected;
    }

    public List<String> getSelectedSticks() { return selectedSticks; }

    public void setSelectedStudies(List<String> selectedStudies) {
        this.selectedStudies = selectedStudies;
    }

    public List<SubgraphController> getSubgraphs() { return subgraphs; }

}
