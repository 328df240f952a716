/*
 * Decides whether a subgraph gets a floating data box painter on its quick layer. When a bundle
 * exists and the mode provider reports FLOATING, it builds one FloatingDataBoxPainter from the
 * subgraph, bundle, mode provider and converters; any other case contributes no painter. The mode
 * is read only when painters are created, so switching modes matters once they are created again.
 * A static helper reports whether a subgraph holds a symbol indicator.
 */
package com.fenvetro.toschart.databox.mixins;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxBundle;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxPainter;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.DataBoxMode;

import java.util.Collections;
import java.util.Set;

/**
 * This is entry point for all {@link com.fenvetro.toschart.databox.regular.DataBoxProvider}.
 * All indicator which uses any kind of data should subscribe for this mixin and return it in getMixins.
 * Corresponded data provider will be called to provide data.
 *
 * @param <I> indicator
 * @param <L> laf
 */
public class DataBoxMixin<I extends IndicatorModel, L extends DataBoxLafOwner> extends SubgraphMixin<I, L> {
    private final FloatingDataBoxBundle<I, L> floatingDataBoxBundle;
    private final DataBoxModeProvider modeProvider;

    public DataBoxMixin(FloatingDataBoxBundle<I, L> floatingDataBoxBundle, DataBoxModeProvider modeProvider) {
        this.floatingDataBoxBundle = floatingDataBoxBundle;
        this.modeProvider = modeProvider;
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(SubgraphModel<I> subgraphModel,
                                                                                             ConvertersAndFormatters converters) {
        // The bundle may be null; then nothing is painted whatever the mode.
        if (floatingDataBoxBundle == null) {
            return Collections.emptySet();
        }
        if (modeProvider.getDataBoxMode() != DataBoxMode.FLOATING) {
            return Collections.emptySet();
        }


        ForegroundPainter<L> painter = new FloatingDataBoxPainter<I, L>(subgraphModel, floatingDataBoxBundle,
                modeProvider, converters);
        // A single painter wrapped with the fixed priority 100_000, used to order it among other
        // prioritized painters.
        return Collections.singleton(Prioritized.create(100_000, painter));
    }

    public final DataBoxModeProvider getModeProvider() {
        return modeProvider;
    }

    /**
     * Returns true at the first SYMBOL indicator; a subgraph with no indicators gives false.
     */
    public static <I extends IndicatorModel> boolean withSymbol(SubgraphModel<? extends I> subgraphModel) {
        for (I indicator : subgraphModel.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                return true;
            }
        }
        return false;
    }
}
