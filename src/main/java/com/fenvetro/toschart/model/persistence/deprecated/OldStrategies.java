/*
 * A ChartingScript that only carries a list of compiled strategies. getEntries and getExits both
 * hand out one view that reports size 0 and null for every index but forwards each add into the
 * strategies list. Anything filling entries and exits through those getters thus merges both into
 * one list in add order, while reading the view still shows it empty.
 */
package com.fenvetro.toschart.model.persistence.deprecated;

import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.strategies.CompiledStrategy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class OldStrategies extends ChartingScript {

    private final List<CompiledStrategy> strategies = new ArrayList<CompiledStrategy>();

    /**
     * Only add(E) is overridden; addAll still works because AbstractCollection calls add for each
     * element, while set, remove and indexed add keep AbstractList's defaults, which throw
     * UnsupportedOperationException.
     */
    private final AbstractList<CompiledStrategy> serializationTrick = new AbstractList<CompiledStrategy>() {
        @Override
        public boolean add(CompiledStrategy o) {
            strategies.add(o);
            return true;
        }

        @Override
        public CompiledStrategy get(int index) {
            return null;
        }

        @Override
        public int size() {
            return 0;
        }
    };

    public List<CompiledStrategy> getEntries() {
        return serializationTrick;
    }

    public List<CompiledStrategy> getExits() {
        return serializationTrick;
    }

    /**
     * Copies into the final list, so the forwarding view keeps adding to the same instance; an
     * empty argument leaves no strategies.
     */
    public void setStrategies(List<CompiledStrategy> entries) {
        strategies.clear();
        strategies.addAll(entries);
    }

    public List<CompiledStrategy> getStrategies() {
        return strategies;
    }

    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return null;
    }

    @Override
    protected YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel,
                                      boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        return null;
    }

    @Override
    @NonNls
    public String toString() {
        return "Deprecated old strategies";
    }

    @Override
    public OldStrategies applyUserDefaults() {
        return this;
    }
}
