/*
 * Subgraph model holding a fixed index, a read-only list of indicators and two keyed side models,
 * runtime and storable. Both side models are created with the instance and returned as the same
 * objects on every call. Both listener methods are empty, so listeners passed to them are not
 * kept.
 */
package com.fenvetro.toschart.core.model.item;

import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.core.model.KeyedModel;
import com.fenvetro.toschart.core.model.RuntimeSubgraphBasedModel;
import com.fenvetro.toschart.core.model.StorableSubgraphBasedModel;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.utils.collections.Iterables;
import com.fenvetro.toschart.utils.collections.ReadOnlyArrayList;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.util.List;

public class SimpleSubgraphModel<I extends IndicatorModel> extends SubscribableModel<SubgraphModel.SubgraphEvent> implements SubgraphModel<I> {

	private final int index;
	private final ReadOnlyList<I> indicators;
	/**
	 * One runtime model per subgraph; getRuntimeModel hands out this same instance, so all callers
	 * share its state.
	 */
	private final KeyedModel<RuntimeSubgraphBasedModel> runtimeModel = new KeyedModel<RuntimeSubgraphBasedModel>();
	private final KeyedModel<StorableSubgraphBasedModel> storableModel = new KeyedModel<StorableSubgraphBasedModel>();

	/**
	 * Initializes subgraph model with given indicators.
	 * <p> Indicators will not be copied inside. It is intended to create SubgraphModel with 
	 * immutable (at least relatively to list - that is, you should not modify inner
	 * list structure anywhere after {@link SubgraphModel} initialization) list.
	 * @param indicators indicators for subgraph
	 */
	public SimpleSubgraphModel(int index, ReadOnlyList<I> indicators) {
		this.index = index;
		this.indicators = indicators;
	}

	public SimpleSubgraphModel(int index, List<I> indicators) {
		this(index, new ReadOnlyArrayList<I>(indicators));
	}

	@Override
    public int getIndex() {
		return index;
	}

	@Override
	public ReadOnlyList<I> getIndicators() {
		return indicators;
	}

	@Override
	public <T extends I> ReadOnlyList<T> getIndicatorsByClass(Class<T> clazz) {
		// Delegates to Iterables with the stored list and the class, producing a list typed to the
		// subclass T.
		return Iterables.filterToReadOnlyList(indicators, clazz);
	}

	@Override
	public KeyedModel<RuntimeSubgraphBasedModel> getRuntimeModel() {
		return runtimeModel;
	}

	@Override
	public KeyedModel<StorableSubgraphBasedModel> getStorableModel() {
		return storableModel;
	}

	@Override
	public void addListener(ModelListener<SubgraphEvent> modelListener) {
	}

	@Override
	public void removeListener(ModelListener<SubgraphEvent> modelListener) {
	}

	/**
	 * Builds a subgraph with index 0 over the given list through the List constructor.
	 */
	public static <I extends IndicatorModel> SimpleSubgraphModel<I> singletonSubgraphModel(List<I> indicators) {
		return new SimpleSubgraphModel<>(0, indicators);
	}
	
}
