/*
 * Sentiment variant named "LikefolioSentiment", drawn against the left axis and choosing its Y
 * model from the left-axis style setting.
 */
package com.fenvetro.toschart.likefolio.core;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.YAxisModelImpl;

import org.jetbrains.annotations.NonNls;

public class LikefolioSentimentIndicator extends AbstractLikefolioIndicator {

    @NonNls
    public static final String LIKEFOLIO_SENTIMENT_NAME = "LikefolioSentiment";

    public LikefolioSentimentIndicator(ChartContext context) {
        super(context);
    }

    @Override
    public String takeName() {
        return LIKEFOLIO_SENTIMENT_NAME;
    }

    @Override
    public boolean isLeftAxis() {
        return true;
    }

    @Override
    protected YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel, boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        // With the left axis enabled it shares the base Y model. Otherwise it gets a new model
        // from the context, which copies only the base model's height so it fits the same subgraph
        // area.
        if (getContext().getCommonStyleSettings().isLeftAxisEnabled()) {
            return baseYModel;
        } else {
            YAxisModel newModel = new YAxisModelImpl(getContext());
            newModel.setHeight(baseYModel.getHeight());
            return newModel;
        }
    }

}
