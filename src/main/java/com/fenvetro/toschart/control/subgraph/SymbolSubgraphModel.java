/*
 * Storable model for the price subgraph that merges three indicator sources into one list: the
 * symbol indicator first, then the marking indicators, then the stored indicators kept by the base
 * class. Each of the three setters rebuilds the merged list, and getAllIndicators returns a
 * read-only view of it, so readers always see the latest rebuild. The symbol and marking
 * indicators are Java-transient and are also registered as transient with the persistence helper.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.model.persistence.PersistenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymbolSubgraphModel extends SubgraphStorableModel {

    private transient SymbolIndicator symbolIndicator;
    /**
     * Filled by copying on each setMarkingIndicators call; the list passed in is not kept.
     */
    private final transient List<Indicator> markingIndicators = new ArrayList<Indicator>(0);
    private final List<Indicator> allIndicators = BaseUtils.newArrayList();
    /**
     * View over allIndicators, so it reflects each rebuild without creating a new object.
     */
    private final List<Indicator> allIndicatorsRo = Collections.unmodifiableList(allIndicators);

    static {
        PersistenceHelper.setTransientProperty(SymbolSubgraphModel.class, "symbolIndicator");
        PersistenceHelper.setTransientProperty(SymbolSubgraphModel.class, "markingIndicators");
    }

    public void setSymbolIndicator(SymbolIndicator symbolIndicator) {
        this.symbolIndicator = symbolIndicator;
        updateAllIndicators();
    }

    /**
     * Rebuilt from scratch on each call, with the symbol indicator always at position 0.
     */
    private void updateAllIndicators() {
        allIndicators.clear();
        allIndicators.add(symbolIndicator);
        allIndicators.addAll(markingIndicators);
        allIndicators.addAll(getStoreableIndicatorsRO());
    }

    public SymbolIndicator getSymbolIndicator() {
        return symbolIndicator;
    }

    public void setMarkingIndicators(List<Indicator> markingIndicators) {
        this.markingIndicators.clear();
        this.markingIndicators.addAll(markingIndicators);
        updateAllIndicators();
    }

    /**
     * Returns the internal list itself; editing it directly does not rebuild allIndicators.
     */
    public List<Indicator> getMarkingIndicators() {
        return markingIndicators;
    }

    @Override
    public void setStorableIndicators(List<Indicator> storeableIndicators) {
        super.setStorableIndicators(storeableIndicators);
        updateAllIndicators();
    }

    @Override
    public boolean isPriceSubgraph() {
        return true;
    }

    @Override
    public Indicator getBaseIndicator() {
        return symbolIndicator;
    }

    @Override
    public List<Indicator> getAllIndicators() {
        return allIndicatorsRo;
    }
}
