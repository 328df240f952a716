/*
 * Keeps a volume subgraph's indicators as one combined list: the volume indicator first, then the
 * storable indicators held by the superclass. The list is rebuilt whenever either part is set, and
 * callers read it through a read-only view. The volume indicator is marked transient both for Java
 * serialization and for the persistence helper.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.VolumeIndicator;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.model.persistence.PersistenceHelper;

import java.util.Collections;
import java.util.List;

public class VolumeSubgraphModel
        extends SubgraphStorableModel
{
    private transient VolumeIndicator volumeIndicator;
    private final List<Indicator> allIndicators = BaseUtils.newArrayList();
    /**
     * The view wraps allIndicators itself, so it reflects every later clear and add without being
     * recreated.
     */
    private final List<Indicator> allIndicatorsRo = Collections.unmodifiableList(allIndicators);

    static {
        PersistenceHelper.setTransientProperty(VolumeSubgraphModel.class, "volumeIndicator");
    }

    /**
     * Clearing first stops the list from growing across calls, and the volume indicator always
     * takes index 0 ahead of the storable ones.
     */
    private void updateAllIndicators() {
        allIndicators.clear();
        allIndicators.add(volumeIndicator);
        allIndicators.addAll(getStoreableIndicatorsRO());
    }

    public void setVolumeIndicator(VolumeIndicator volumeIndicator) {
        this.volumeIndicator = volumeIndicator;
        updateAllIndicators();
    }

    @Override
    public void setStorableIndicators(List<Indicator> storeableIndicators) {
        // The superclass must store the new list before the rebuild reads it back through
        // getStoreableIndicatorsRO.
        super.setStorableIndicators(storeableIndicators);
        updateAllIndicators();
    }

    public VolumeIndicator getVolumeIndicator() {
        return volumeIndicator;
    }

    @Override
    public boolean isVolumeSubgraph() {
        return true;
    }

    @Override
    public Indicator getBaseIndicator() {
        return volumeIndicator;
    }

    @Override
    public List<Indicator> getAllIndicators() {
        return allIndicatorsRo;
    }
}
