/*
 * Holds the raw points of one FRED series, keyed by time, and keeps them filled from a QD history
 * subscription for the current instrument. setInstrument clears the points, notifies listeners,
 * opens a new subscription unless the instrument is null or the empty instrument, and only then
 * closes the previous one. Incoming records are handed to the Swing event thread by an inner
 * processor, which puts each record's time and close into the shared map and then fires one update
 * event per batch. getData returns that live map itself.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.NavigableMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Helper for loading fred data per instrument
 */
class FredQdDataLoader {
	private static final Logging log = Logging.getLogging(FredDataProcessor.class);
	
	static {
		// Debug output is off from class load, so the received-count message in fetchRecords is
		// not written while this setting holds.
		log.configureDebugEnabled(false);
	}
	
	/**
	 * The same record type is used to subscribe and to read time and close from each received
	 * record.
	 */
	private static final TradeHistoryRecord FRED_RECORD = Constants.DAY_RECORD;
	
	private final QdAgentProvider qdAgentProvider;
	/**
	 * Sorted by time; a record with a time already present overwrites the earlier value.
	 */
	private final NavigableMap<Long, Double> data = new TreeMap<>();
	private final ListenersHandler<FredDataEvent> listeners = new ListenersHandler<>();
	
	private QDAgent subscription;
	
	private FredInstrument instrument;
	
	public FredQdDataLoader(QdAgentProvider qdAgentProvider) {
		this.qdAgentProvider = qdAgentProvider;
	}
	
	public void setInstrument(FredInstrument instrument) {
		// Check for nulls by equals
		if (this.instrument != null && this.instrument.equals(instrument)) {
			// Same data requested
			return;
		}
		
		// Update subscription
		this.instrument = instrument;
		// Listeners are told right away, so a consumer redraws with no data before any record for
		// the new instrument arrives.
		data.clear();
		listeners.fireEvent(FredDataEvent.DATA_UPDATE);
		
		// The old agent is closed only after the new one is set up.
		QDAgent subscriptionToClose = subscription;
		if (instrument != null && !instrument.equals(FredSubscriptionKey.EMPTY_INSTRUMENT)) {
			subscription = subscribe(instrument);
		}
		
		// close old subscription
		if (subscriptionToClose != null) {
			subscriptionToClose.close();
		}
	}
	
	private QDAgent subscribe(FredInstrument instrument) {
		CandleSymbol symbol = CandleSymbol.valueOf(instrument.getSymbol());
		QDAgent agent = qdAgentProvider.createAgent();
		RecordBuffer recordBuffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
		// Long.MIN_VALUE as start time asks for the whole history from the earliest point.
		long startTime = Long.MIN_VALUE;
		// TODO remove symbol.toString()
		FRED_RECORD.subscribe(recordBuffer, symbol.toString(), startTime);
		// The processor is attached to the agent before setSubscription, so it is in place when
		// the subscription is sent.
		new FredRecordProcessor().startProcessing(agent);
		agent.setSubscription(recordBuffer);
		return agent;
	}
	
	@NotNull
	public NavigableMap<Long, Double> getData() {
		return data;
	}
	
	public Closeable addListener(ModelListener<FredDataEvent> listener) {
		return listeners.addListener(listener);
	}
	
	/**
	 * The invokeLater executor makes process, and therefore every write to the data map and every
	 * event, run on the Swing event thread.
	 */
	private class FredRecordProcessor extends RecordProcessor {
		public FredRecordProcessor() {
			super(SwingUtilities::invokeLater);
		}
		
		protected void process(RecordSource source) {
			// A pooled buffer for the source's mode is filled, read and released in that order;
			// records are read before release because the cursors point into the buffer.
			RecordBuffer buffer = RecordBuffer.getInstance(source.getMode());
			buffer.process(source);
			fetchRecords(buffer);
			buffer.release();
			
			// One event per processed batch, fired after all its records are stored.
			listeners.fireEvent(FredDataEvent.DATA_UPDATE);
		}
		
		/**
		 * Add all records to the data systems
		 */
		private void fetchRecords(RecordBuffer recordBuffer) {
			int receivedCount = 0;
			while (recordBuffer.hasNext()) {
				RecordCursor next = recordBuffer.next();
				long time = FRED_RECORD.getTime(next);
				double close = FRED_RECORD.getClose(next);
				
				// TODO process all transformations by FRED's algorithm
				data.put(time, close);
				receivedCount++;
			}
			
			if (log.debugEnabled()) {
				log.debug("Received " + receivedCount + " records");
			}
		}
	}
	
	enum FredDataEvent {
		DATA_UPDATE
	}
	
}
