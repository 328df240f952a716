/*
 * Holds an immutable set of chart parts: subgraph mixins, whole-component mixins, one main data
 * provider and a list of additional data providers. The constructor checks all four for null and
 * copies each list, so later changes to the caller's lists are not seen here. equals and hashCode
 * use all four parts, so two instances built from equal parts are interchangeable as map keys.
 * getStorableComponents picks out the mixins that also implement Storable, and close hands on only
 * to the main data provider.
 */
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.decorator.WholeComponentMixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public final class ChartMixins<I extends IndicatorModel, M extends MainDataProvider<?, ?>, L> implements Closeable {
    private final List<SubgraphMixin<I, L>> subgraphMixins;
    private final List<WholeComponentMixin<L>> wholeComponentMixins;
    private final M mainDataProvider;
    private final List<AdditionalDataProvider<I>> providers;

    /**
     * Convenience form with no whole-component mixins and no additional providers, using empty
     * lists.
     */
    public ChartMixins(List<SubgraphMixin<I, L>> subgraphMixins, M mainDataProvider) {
        this(subgraphMixins, Collections.emptyList(), mainDataProvider, Collections.emptyList());
    }

    public ChartMixins(List<SubgraphMixin<I, L>> subgraphMixins, List<WholeComponentMixin<L>> wholeComponentMixins, M mainDataProvider, List<AdditionalDataProvider<I>> providers) {
        // A null argument throws NullPointerException before any field is set.
        Objects.requireNonNull(subgraphMixins);
        Objects.requireNonNull(wholeComponentMixins);
        Objects.requireNonNull(providers);
        Objects.requireNonNull(mainDataProvider);

        this.mainDataProvider = mainDataProvider;
        // Copying into a new ArrayList before wrapping decouples these lists from the caller's
        // lists, and the wrapper stops callers of the getters from changing them.
        this.subgraphMixins = Collections.unmodifiableList(new ArrayList<>(subgraphMixins));
        this.wholeComponentMixins = Collections.unmodifiableList(new ArrayList<>(wholeComponentMixins));
        this.providers = Collections.unmodifiableList(new ArrayList<>(providers));
    }

    public List<SubgraphMixin<I, L>> getSubgraphMixins() {
        return subgraphMixins;
    }

    public List<WholeComponentMixin<L>> getWholeComponentMixins() {
        return wholeComponentMixins;
    }

    public List<AdditionalDataProvider<I>> getProviders() {
        return providers;
    }

    public M getMainDataProvider() {
        return mainDataProvider;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison rather than instanceof; the class is final, so only another
        // ChartMixins can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        // The cast is unchecked; comparison relies on the elements' own equals, not on the type
        // arguments.
        ChartMixins<I, M, L> that = (ChartMixins<I, M, L>) o;

        if (!mainDataProvider.equals(that.mainDataProvider)) return false;
        if (!providers.equals(that.providers)) return false;
        if (!subgraphMixins.equals(that.subgraphMixins)) return false;
        return wholeComponentMixins.equals(that.wholeComponentMixins);
    }

    @Override
    public int hashCode() {
        // Combines the four parts with the usual 31 multiplier in a fixed order. The order differs
        // from equals, which is harmless because both use the same four fields.
        int result = subgraphMixins.hashCode();
        result = 31 * result + wholeComponentMixins.hashCode();
        result = 31 * result + mainDataProvider.hashCode();
        result = 31 * result + providers.hashCode();
        return result;
    }

    @Override
    public void close() {
        mainDataProvider.close();
    }

    /**
     * Subgraph mixins come first in the stream, followed by whole-component mixins, each in list
     * order. Mixins that are not Storable are skipped.
     */
    public Stream<Storable> getStorableComponents() {
        Stream<Storable> storableSubgraphMixins = subgraphMixins.stream()
                .filter(subgraphMixin -> subgraphMixin instanceof Storable)
                .map(subgraphMixin -> (Storable) subgraphMixin);
        Stream<Storable> storableWholeComponentMixins = wholeComponentMixins.stream()
                .filter(wholeComponentMixin -> wholeComponentMixin instanceof Storable)
                .map(wholeComponentMixin -> (Storable) wholeComponentMixin);
        return Stream.concat(storableSubgraphMixins, storableWholeComponentMixins);
    }
}
