/*
 * Subgraph model that keeps the two Likefolio indicators next to the storable ones. The combined
 * list is rebuilt whenever either side is set, and callers see it only through a live read-only
 * view. The two Likefolio fields are registered as transient with PersistenceHelper, so they are
 * supplied through setLikefolioIndicators rather than stored.
 */
package com.fenvetro.toschart.likefolio.core;

import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.model.persistence.PersistenceHelper;

import java.util.Collections;
import java.util.List;

public class LikefolioSubgraphModel extends SubgraphStorableModel {

    static {
        PersistenceHelper.setTransientProperty(LikefolioSubgraphModel.class, "likefolioIndicator");
        PersistenceHelper.setTransientProperty(LikefolioSubgraphModel.class, "likefolioSentimentIndicator");
    }

    private transient LikefolioIndicator likefolioIndicator;
    private transient LikefolioSentimentIndicator likefolioSentimentIndicator;

    private final List<Indicator> allIndicators = BaseUtils.newArrayList();
    /**
     * The view wraps the same list, so each rebuild of allIndicators shows through the returned
     * view without a new object.
     */
    private final List<Indicator> allIndicatorsRo = Collections.unmodifiableList(allIndicators);


    private void updateAllIndicators() {
        // The order is fixed: Likefolio, then sentiment, then storable indicators. The first two
        // entries are whatever the fields hold at rebuild time, which is null before
        // setLikefolioIndicators is first called.
        allIndicators.clear();
        allIndicators.add(likefolioIndicator);
        allIndicators.add(likefolioSentimentIndicator);
        allIndicators.addAll(getStoreableIndicatorsRO());
    }


    public void setLikefolioIndicators(LikefolioIndicator likefolioIndicator, LikefolioSentimentIndicator likefolioSentimentIndicator) {
        this.likefolioIndicator = likefolioIndicator;
        this.likefolioSentimentIndicator = likefolioSentimentIndicator;
        updateAllIndicators();
    }


    @Override
    public void setStorableIndicators(List<Indicator> storableIndicators) {
        // The superclass must store the new list first, because the rebuild reads it back through
        // getStoreableIndicatorsRO().
        super.setStorableIndicators(storableIndicators);
        updateAllIndicators();
    }

    @Override
    public Indicator getBaseIndicator() {
        // The plain Likefolio indicator serves as the subgraph's base indicator.
        return likefolioIndicator;
    }

    @Override
    public List<Indicator> getAllIndicators() {
        return allIndicatorsRo;
    }

}
