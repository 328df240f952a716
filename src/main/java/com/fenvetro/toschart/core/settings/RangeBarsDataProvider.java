/*
 * Publishes the phantom range bar highlight setting into chart data storage for subgraphs that
 * contain a symbol indicator. Registration binds a shared holder through the storage agent and
 * fills it with the current setting. It then subscribes to chart events so that each
 * SETTING_CHANGED event rewrites the holder. The returned value owns both the listener and the
 * agent, and closing it undoes the registration.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.SymbolUtil;

public class RangeBarsDataProvider<I extends IndicatorModel> implements AdditionalDataProvider<I>, AdditionalDataProviderLoopbacks {

	/**
	 * One holder per provider, rebound by each register call that finds a symbol indicator and
	 * rewritten by updateData.
	 */
	private final SimpleObjectHolder<Boolean> markPhantomBarsHolder = new SimpleObjectHolder<>();
	private final ChartContext context;

	public RangeBarsDataProvider(ChartContext context) {
		this.context = context;
	}

	@Override
	public CloseableValue<AdditionalDataProviderLoopbacks> register(final DataStorageAgent agent, SubgraphModel<I> subgraphModel) {
		for (I indicatorModel : subgraphModel.getIndicators()) {
			// Only the first symbol indicator matters, because the method returns from inside the
			// loop after binding.
			if (indicatorModel.getType() == IndicatorType.SYMBOL) {
				agent.bind(SymbolUtil.MARK_PHANTOM_BARS, markPhantomBarsHolder);
				// The holder is filled before the listener is added, so it holds the current
				// setting even if no settings event ever arrives.
				updateData();
				final ChartEventListener settingsListener = new ChartEventListener() {
					@Override
					public void handleEvent(ChartEvent event) {
						if (event.getEventType() == ChartEventType.SETTING_CHANGED) {
							updateData();
						}
					}
				};
				this.context.getCommands().getChart().addChartEventListener(settingsListener);

				// Closing the returned value removes the settings listener and closes the agent
				// that the holder was bound through.
				return new CloseableValue<AdditionalDataProviderLoopbacks>(this, new Closeable() {
					@Override
					public void close() {
						context.getCommands().getChart().removeChartEventListener(settingsListener);
						agent.close();
					}
				});
			}
		}
		// Without a symbol indicator, nothing is bound and no listener is added, so there is
		// nothing to close.
		return new CloseableValue<AdditionalDataProviderLoopbacks>(this);
	}

	@Override
	public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) {
		// This provider asks for no extra room past the last bar.
		return 0;
	}

	@Override
	public void baseDataChanged(int count, LongSeq timeSeq) {
	}

	private void updateData() {
		boolean mark = context.getStyleSettings().getChartAggregationSettings().isHighlightPhantomRangeBars();
		markPhantomBarsHolder.putValue(mark);
	}
}
