/*
 * Plain Likefolio indicator named "Likefolio". All behaviour comes from the shared base, and only
 * the context constructor gets the context-driven hidden check.
 */
package com.fenvetro.toschart.likefolio.core;

import com.fenvetro.toschart.core.ChartContext;

import org.jetbrains.annotations.NonNls;

public class LikefolioIndicator extends AbstractLikefolioIndicator {

    @NonNls
    public static final String LIKEFOLIO_NAME = "Likefolio";

    /**
     * @deprecated Use {@link LikefolioIndicator#LikefolioIndicator(com.fenvetro.toschart.core.ChartContext)} instead.
     */
    @Deprecated
    public LikefolioIndicator() {
    }

    public LikefolioIndicator(ChartContext context) {
        super(context);
    }

    /**
     * This name also becomes the model's calculate-settings name in the base constructors.
     */
    @Override
    public String takeName() {
        return LIKEFOLIO_NAME;
    }
}
