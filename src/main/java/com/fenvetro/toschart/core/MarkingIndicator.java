/*
 * Base for system indicators that always sit in the base location and always plot against the base
 * y-axis model, whatever the volume, superimpose and subgraph flags say; subclasses supply a
 * TimingStore recalculated per context and index.
 */
package com.fenvetro.toschart.core;

public abstract class MarkingIndicator extends SystemIndicator {

    protected MarkingIndicator(ChartContext context) {
        super(context);
    }

    protected abstract TimingStore getTimingStore();

    @Override
    protected YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel, boolean superimpose,
                                       boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        return baseYModel;
    }

    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return IndicatorLocation.BASE;
    }

    public interface TimingStore {
        void recalculate(ChartContext context, int index);
    }

}
