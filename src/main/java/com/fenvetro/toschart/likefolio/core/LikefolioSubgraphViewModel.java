/*
 * Subgraph view for Likefolio that creates its Y axes only once: a main model from the context and
 * a left model that always reports a percent scale and has a manual regulator.
 */
package com.fenvetro.toschart.likefolio.core;

import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.YAxisModelImpl;

@SuppressWarnings("UnusedDeclaration")
public class LikefolioSubgraphViewModel extends SubgraphViewModel {

    private boolean initialized;

    public LikefolioSubgraphViewModel(int index, ChartContext context, LikefolioSubgraphModel storableModel) {
        super(index, context, storableModel);
    }

    @Override
    protected void updateYAxises() {
        // After the first call, later axis updates are no-ops, so the models created here stay in
        // place for the view's lifetime.
        if (initialized) {
            return;
        }
        initialized = true;
        yModel = getContext().createYModel(false);
        leftYModel = new LikefoliloSentimentYAxisModel(getContext());
        leftYModel.setManualRegulator(new ManualAxisRegulator());
    }

    private static class LikefoliloSentimentYAxisModel extends YAxisModelImpl {

        public LikefoliloSentimentYAxisModel(ChartContext context) {
            super(context);
        }

        /**
         * A percent scale is always reported, whatever the data range.
         */
        @Override
        public boolean isPersentScale() {
            return true;
        }
    }

}
