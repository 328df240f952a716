/*
 * Holds a subgraph's indicators and stored height and shows them as a read-only list of indicator
 * models, mapping each indicator to its model on access. One backing list is kept, and a fixed
 * unmodifiable view over it is handed to readers, so the view always reflects the current
 * contents. The price and volume checks here always return false.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SubgraphStorableModel implements ReadOnlyList<IndicatorModel> {

    private final List<Indicator> storableIndicators = BaseUtils.newArrayList();
    /**
     * A view, not a copy: created once and kept valid because the backing list is only changed in
     * place.
     */
    private final List<Indicator> indicatorsRo = Collections.unmodifiableList(storableIndicators);
    private int height;

    public List<Indicator> getStoreableIndicatorsRO() {
        return indicatorsRo;
    }

    /**
     * Clears and refills rather than reassigning, so the read-only view still points at the new
     * contents.
     */
    public void setStorableIndicators(List<Indicator> indicators) {
        storableIndicators.clear();
        storableIndicators.addAll(indicators);
    }

    /**
     * Unlike the other getters this returns the mutable backing list.
     */
    public List<Indicator> getStorableIndicators() {
        return storableIndicators;
    }

    public List<Indicator> getAllIndicators() {
        return indicatorsRo;
    }

    public boolean isPriceSubgraph() {
        return false;
    }

    public boolean isVolumeSubgraph() {
        return false;
    }

    /**
     * Returns the first indicator whose isHiddenZ is false, or null when the list is empty or
     * every indicator is hidden that way.
     */
    @Nullable
    public Indicator getBaseIndicator() {
        List<Indicator> allIndicators = getAllIndicators();
        if (allIndicators.isEmpty()) {
            return null;
        }
        for (Indicator indicator : allIndicators) {
            if (!indicator.isHiddenZ()) {
                return indicator;
            }
        }
        return null;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * get, size and iterator all go through getAllIndicators, so they see the same list as
     * getBaseIndicator.
     */
    @Override
    public IndicatorModel get(int index) {
        return getAllIndicators().get(index).getIndicatorModel();
    }

    @Override
    public int size() {
        return getAllIndicators().size();
    }

    @Override
    public Iterator<IndicatorModel> iterator() {
        return new Iterator<IndicatorModel>() {

            private final Iterator<Indicator> it = getAllIndicators().iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public IndicatorModel next() {
                return it.next().getIndicatorModel();
            }

            // The wrapped iterator comes from the unmodifiable view here, so remove throws
            // UnsupportedOperationException.
            @Override
            public void remove() {
                it.remove();
            }
        };
    }
}
