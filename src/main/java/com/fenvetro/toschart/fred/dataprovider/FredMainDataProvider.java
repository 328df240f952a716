/*
 * Feeds a chart with FRED series values. A loader holds the raw time-to-value points, and on each
 * loader event or subscription change the whole series is re-processed through FredDataProcessor
 * with the current subscription key. The result is copied into processedData and then written into
 * the chart's time and close sequences, after which a buffer update is requested.
 * setSubscriptionKey has to come before any loader event reaches updateData, which throws
 * otherwise. A new instrument resubscribes through the loader, while a change of only parameters
 * or time range re-processes the points already loaded.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.charttime.DefaultFakeTimeCalculator;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.fred.ui.chart.FredSourceDataInfoProvider;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.util.Pair;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * This is main data provider for FRED chart.
 */
public class FredMainDataProvider extends MainDataProvider<SimpleChartData, DefaultFakeTimeCalculator> implements FredSourceDataInfoProvider {
	private final FredQdDataLoader qdDataLoader;
	private final BufferTrigger trigger;
	
	/**
	 * Values of the close series; bound under SymbolUtil.CLOSE in init, so whatever
	 * storeDataToIndexes writes here is what the chart draws.
	 */
	private final ArrayDoubleSeq close = new ArrayDoubleSeq();
	/**
	 * Output of the last processing run, replaced as a whole on every update and kept sorted by
	 * time.
	 */
	protected final NavigableMap<Long, Double> processedData = new TreeMap<>();
	
	private FredSubscriptionKey subscriptionKey;
	
	public FredMainDataProvider(BufferTrigger trigger, QdAgentProvider qdAgentProvider) {
		super(new DefaultFakeTimeCalculator(), trigger);
		
		this.trigger = trigger;
		qdDataLoader = new FredQdDataLoader(qdAgentProvider);
		// Every loader event, including the one fired when the instrument is cleared, triggers a
		// full re-processing and redraw.
		qdDataLoader.addListener(event -> updateData());
	}
	
	public void setSubscriptionKey(FredSubscriptionKey subscriptionKey) {
		FredInstrument newInstrument = subscriptionKey.getInstrument();
		// True on the first call, since no key is held yet; the argument must be non-null because
		// its instrument is read here.
		boolean instrumentChanged = this.subscriptionKey == null || !this.subscriptionKey.getInstrument().equals(newInstrument);
		
		// Stored before the loader is told, because setInstrument fires an update event
		// synchronously and updateData then needs the new key.
		this.subscriptionKey = subscriptionKey;
		if (instrumentChanged) {
			qdDataLoader.setInstrument(newInstrument);
		} else {
			// Same instrument: loaded data is only re-processed
			updateData();
		}
	}
	
	public FredSubscriptionKey getSubscriptionKey() {
		return subscriptionKey;
	}
	
	/**
	 * Rebuilds the displayed series from scratch; with no loaded points the chart ends up with
	 * zero items.
	 */
	protected void updateData() {
		if (subscriptionKey == null) {
			throw new IllegalStateException("Data update shouldn't happen without a subscription");
		}
		
		processedData.clear();
		processedData.putAll(FredDataProcessor.processData(qdDataLoader.getData(), subscriptionKey));
		storeDataToIndexes();
	}
	
	/**
	 * Copies the sorted map into parallel arrays in ascending time order, then refills the chart
	 * sequences from them.
	 */
	private void storeDataToIndexes() {
		int i = 0;
		int dataSize = processedData.size();
		long[] times = new long[dataSize];
		double[] values = new double[dataSize];
		for (Map.Entry<Long, Double> entry : processedData.entrySet()) {
			times[i] = entry.getKey();
			values[i] = entry.getValue();
			i++;
		}
		
		// Drop fixed count of items and set it to 0
		chartData.setItems(0);
		
		// Clear all members data arrays
		timeSeq.clear();
		close.clear();
		
		// Fill arrays
		timeSeq.addToStart(times);
		close.addToStart(values);
		
		// Set actual data items count
		chartData.setItems(dataSize);
		
		// Set visibility
		visibleData.setVisibleInterval(0, dataSize);
		
		// Trigger GUI update
		// TODO
		//  FRED shouldn't be that dumb and just update bounds, description, tooltip, positions, range
		trigger.needBufferUpdate();
	}
	
	@Override
	protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator, SimpleAllDataStorage allDataProvider) {
		// Starts with zero items; the real count is set by storeDataToIndexes once data has been
		// processed.
		return new SimpleChartData(0, allDataProvider, fakeTimeCalculator);
	}
	
	@Override
	protected Closeable init(DataStorageAgent mainAgent) {
		mainAgent.bind(SymbolUtil.CLOSE, close);
		
		// TODO get rid of closers
		return CloseableValue.DO_NOTHING;
	}
	
	@Override
	public Pair<Long, Long> getSourceDataTimeInterval() {
		// Reports the span of the raw loaded data, not of the processed or range-cropped series,
		// and EMPTY_TIME_INTERVAL when nothing is loaded.
		NavigableMap<Long, Double> sourceData = qdDataLoader.getData();
		return sourceData.isEmpty() ? EMPTY_TIME_INTERVAL : new Pair<>(sourceData.firstKey(), sourceData.lastKey());
	}
}
