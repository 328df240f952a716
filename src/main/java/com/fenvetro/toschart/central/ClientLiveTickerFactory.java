/*
 * Feeds playback charts. For each trade-history subscription it builds a ticker and asks the
 * playback data provider for history. When the response arrives, it splits the records into candle
 * and other records on the executor. It replays the candles through the ticker and passes both
 * sets to the subscription's record listener. Stream data goes through processIncomingData, whose
 * output processDataIfExists sends to every subscription whose symbol and record name match. Daily
 * subscriptions also get one day-data ticker per base symbol, which turns trade, summary and
 * underlying records into extra day ticks that are fed back in.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.ng.AbstractRecordProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSink;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.aggregate.aggregator.HLOCAggregator;
import com.fenvetro.toschart.aggregate.aggregator.HLOCRawAggregator;
import com.fenvetro.toschart.aggregate.rule.AggregateRuleBase;
import com.fenvetro.toschart.aggregate.ticker.AbstractTickerFactory;
import com.fenvetro.toschart.aggregate.ticker.DayDataTicker;
import com.fenvetro.toschart.aggregate.ticker.PriceAggregateLiveTicker;
import com.fenvetro.toschart.aggregate.ticker.TickAggregateLiveTicker;
import com.fenvetro.toschart.aggregate.ticker.Ticker;
import com.fenvetro.toschart.net.ChartResponse;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;
import com.fenvetro.toschart.util.QDTool;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class ClientLiveTickerFactory extends AbstractTickerFactory {

	private static final Logging log = Logging.getLogging(ClientLiveTickerFactory.class);
	/**
	 * Runs the handling of each history response off the provider's callback thread.
	 */
	private final Executor executor;
	private final Map<TradeHistorySubscription, SubscriptionData> liveSubscriptions;
	/**
	 * Created only for daily subscriptions. Entries outlive subscription closing and are removed
	 * only by clearSummaryData.
	 */
	private final Map<String, DayDataTicker> daySummaryTickers;
	/**
	 * Replaced on every createSubscription, so getCurrentTimeProvider reports the provider of the
	 * most recent subscription.
	 */
	private TimeProvider playbackTimeProvider;

	public ClientLiveTickerFactory(Executor executor) {
		super();
		this.executor = executor;
		liveSubscriptions = new HashMap<TradeHistorySubscription, SubscriptionData>();
		daySummaryTickers = new HashMap<String, DayDataTicker>();//day ticker is the one for one symbol
	}


	@Override
	protected TimeProvider getCurrentTimeProvider() {
		return playbackTimeProvider;
	}

	public void createSubscription(final TradeHistorySubscription subscription, RecordListener dataProcessor, final PlaybackDataProvider dataProvider) {
		// Set before createTicker so getCurrentTimeProvider already returns this provider's time
		// while the ticker is built.
		playbackTimeProvider = new PlaybackTimeProvider(dataProvider);
		Ticker ticker = createTicker(CandleSymbol.valueOf(subscription.getExtendedSymbol()), subscription.getAggregationPeriod().getRecordName());
		String baseSymbol = ChartSymbolUtil.getRequiredSymbol(subscription.getCompositeSymbol(), ticker.getRecord());
		// Only the first daily subscription for a base symbol creates its day ticker. Later ones
		// reuse it, along with the time provider it was given.
		if (QDTool.isDailySubscription(ticker.getRecord(), subscription.getCompositeSymbol().getFullSymbol()) &&
				!daySummaryTickers.containsKey(baseSymbol)) {

			daySummaryTickers.put(baseSymbol, new DayDataTicker(baseSymbol, playbackTimeProvider));
		}
		final HistoryDataRequest historyRequest = createRequestFromSubscription(subscription, dataProvider);
		//post history request
		log.info("Post chart history request: " + historyRequest);
		// The callback hands its work to the executor instead of parsing and replaying on the
		// calling thread.
		dataProvider.requestHistoryData(historyRequest, new HistoryResponseListener() {

			public void responseReceived(final ChartResponse response) {
				executor.execute(new Runnable() {

					public void run() {

						// A missing response or an empty packet is logged and the subscription
						// gets no history.
						if (response == null) {
							log.info("No history response for request " + historyRequest);
							return;
						}
						HistoryDataResponse historyResponse = (HistoryDataResponse) response;
						if (historyResponse.getResponseData() == null) {
							log.warn("Received null packet for request: " + historyRequest);
							return;
						}
						log.info("Recievied response for history request. Request: " + historyRequest + "; Request: " + historyRequest);
						RecordBuffer recordBuffer = QDTool.parseBytePacket(historyResponse.getResponseData());
						// Each early return releases the buffers obtained so far.
						if (recordBuffer.isEmpty()) {
							recordBuffer.release();
							return;
						}
						RecordBuffer tradeHistoryBuffer = RecordBuffer.getInstance();
						RecordBuffer otherRecords = new RecordBuffer();
						splitRecordBuffer(recordBuffer, tradeHistoryBuffer, otherRecords);
						if (tradeHistoryBuffer.isEmpty()) {
							recordBuffer.release();
							tradeHistoryBuffer.release();
							return;
						}
						assert (!(ticker instanceof PriceAggregateLiveTicker) || otherRecords.isEmpty()) :
							"In case of price aggregation all received data should be historical";
						RecordBuffer out = new RecordBuffer();
						HLOCAggregator aggregator = null;
						// Tick and price aggregation restore an aggregator from the last
						// historical candle and the response's last rule. Other ticker kinds pass
						// null.
						if (ticker instanceof TickAggregateLiveTicker || ticker instanceof PriceAggregateLiveTicker) {
							RecordCursor lastRecordCursor = QDTool.getCursorAtIndex(tradeHistoryBuffer, tradeHistoryBuffer.size()-1);
							AggregateRuleBase rule = historyResponse.getLastAggregateRule();
							aggregator = HLOCRawAggregator.restoreAggregator(lastRecordCursor, rule);
						}
						ticker.beforeHistoricalDataProcessing();
						ticker.processHistoricData(tradeHistoryBuffer, aggregator, out);
						// Candles are delivered before the other records.
						dataProcessor.recordsAvailable(out);
						dataProcessor.recordsAvailable(otherRecords);
						recordBuffer.release();
						tradeHistoryBuffer.release();
					}
				});
			}
		});

		// Stream routing in processDataIfExists finds a subscription only after this entry exists.
		// Stream records that arrive earlier are not delivered to it.
		liveSubscriptions.put(subscription, new SubscriptionData(ticker, dataProcessor, historyRequest));
		log.info("Created playback subscription: " + subscription);
	}

	private static HistoryDataRequest createRequestFromSubscription(TradeHistorySubscription subscription, PlaybackDataProvider dataProvider) {

		//playback time is truncated to whole seconds
		long playbackTime = dataProvider.getPlaybackTime() / 1000L * 1000L;
		// Example: a playback time of 90,750 ms is sent as 90,000 ms.
		return new HistoryDataRequest(subscription.getExtendedSymbol(), subscription.getAggregationPeriod().getRecordName(), subscription.getBeginDate(), playbackTime);
	}

	/**
	 * Candle records go to the trade history buffer and everything else goes to otherRecords. src
	 * is rewound so its read position is back at the start.
	 */
	private static void splitRecordBuffer(RecordBuffer src, RecordBuffer tradeHistoryBuffer, RecordBuffer otherRecords) {
		while(src.hasNext()) {
			RecordCursor cursor = src.next();
			if (cursor.getRecord() instanceof BaseCandleRecord) {
				tradeHistoryBuffer.add(cursor);
			} else {
				otherRecords.add(cursor);
			}
		}
		src.rewind();
	}

	public void closeSubscription(MISubscription subscription) {
		// Nothing is closed and a warning is logged when the subscription was never registered or
		// was already closed. Day tickers are left in place.
		SubscriptionData subscriptionData = liveSubscriptions.remove(subscription);
		if (subscriptionData == null) {
			log.warn("There is no ticker for subscription " + subscription.toString());
			return;
		}
		subscriptionData.ticker.close();
		log.info("Closed playback subscription: " + subscription);

	}

	public void closeAllSubscriptions() {
		for (SubscriptionData subscriptionData : liveSubscriptions.values()) {
			subscriptionData.ticker.close();
		}
		liveSubscriptions.clear();
	}

	void clearSummaryData() {
		daySummaryTickers.clear();
	}

	public HistoryDataRequest getRequestForSubscription(MISubscription subscription) {

		SubscriptionData data = liveSubscriptions.get(subscription);
		// Null when no subscription equal to the argument is registered.
		return data != null ? data.historyRequest : null;
	}

	@Override
	protected void processDataIfExists(RecordBuffer output) {
		// Each output record goes to every matching subscription. The output is then cleared so
		// the same records are not delivered again on a later call.
		if (!(output.isEmpty())) {
			while (output.hasNext()) {
				RecordCursor cursor = output.next();
				List<TradeHistorySubscription> subscriptions = findSubscriptions(QDTool.getSymbol(cursor), cursor.getRecord().getName());
				for (TradeHistorySubscription subscription : subscriptions) {
					SubscriptionData subscriptionData = liveSubscriptions.get(subscription);
					// The lookup cannot miss, because the subscriptions come from this map's own
					// keys. Each listener gets its own provider around the cursor.
					subscriptionData.dataProcessor.recordsAvailable(new SingleCursorDataProvider(cursor));
				}
			}
			output.clear();
		}
	}

	private List<TradeHistorySubscription> findSubscriptions(String symbolExpression, String recordName) {
		// Skips the scan when nothing is subscribed.
		if (liveSubscriptions.isEmpty()) {
			return Collections.emptyList();
		}
		List<TradeHistorySubscription> result = new ArrayList<TradeHistorySubscription>();
		for (TradeHistorySubscription subscription : liveSubscriptions.keySet()) {
			// Both the extended symbol and the record name must match exactly as strings.
			if(subscription.getExtendedSymbol().equals(symbolExpression)
					&& subscription.getAggregationPeriod().getRecordName().equals(recordName)) {
				result.add(subscription);
			}
		}
		return result;
	}

	public void processStreamData(RecordSource source) {
		// newSource is called twice so the same records are read once for the tickers and again
		// for the day-summary visitor.
		processIncomingData(source.newSource());
		//records are copied from source, see if we have summary records,
		//save it somewhere so we will be able to send them
		//now when we have both TradeRecord and SummaryRecord, process them and create day tick
		RecordBuffer dayTicks = RecordBuffer.getInstance();
		processSummaryAndTrades(source.newSource(), dayTicks);
		if (!dayTicks.isEmpty()) {
			// Day ticks made from summaries and trades go through the same path as any other
			// incoming stream data.
			processIncomingData(dayTicks);
		}
	}

	private void processSummaryAndTrades(RecordSource in, RecordBuffer out) {
		new SummaryRecordVisitor(out).process(in);
	}

	//---------------------------- private classes ----------------------------------

	private static class SubscriptionData {

		public Ticker ticker;
		public RecordListener dataProcessor;
		public HistoryDataRequest historyRequest;

		private SubscriptionData(Ticker ticker, RecordListener dataProcessor, HistoryDataRequest historyRequest) {
			this.ticker = ticker;
			this.dataProcessor = dataProcessor;
			this.historyRequest = historyRequest;
		}
	}

	private static class PlaybackTimeProvider implements TimeProvider {

		private final PlaybackDataProvider playbackProvider;

		private PlaybackTimeProvider(PlaybackDataProvider playbackProvider) {
			this.playbackProvider = playbackProvider;
		}


		public long getTime() {
			// Reads the provider's time on every call, so it follows the playback as it advances.
			return playbackProvider.getPlaybackTime();
		}
	}

	// provides data from single underlying cursor
	private static class SingleCursorDataProvider extends AbstractRecordProvider {

		private final RecordCursor cursor;

		private SingleCursorDataProvider(RecordCursor cursor) {
			this.cursor = RecordCursor.allocate(cursor);
		}

		public RecordMode getMode() {
			return cursor.getMode();
		}

		public boolean retrieve(RecordSink sink) {
			sink.append(cursor);
			// Appends the single held record and returns false, meaning nothing remains to
			// retrieve.
			return false;
		}
	}

	private class SummaryRecordVisitor extends RecordVisitor {

		private final RecordBuffer out;

		private SummaryRecordVisitor(RecordBuffer out) {
			this.out = out;
		}

		@Override
		public void visitTradeRecord(TradeRecord rec, RecordCursor cur) {
			// Looked up by the symbol in the record. Records for symbols without a day ticker
			// produce no day ticks.
			DayDataTicker dayDataTicker = daySummaryTickers.get(QDTool.getSymbol(cur));
			if (dayDataTicker == null) {
				//no tickers for this symbol - nowhere to save data
				return;
			}
			dayDataTicker.processTrade(cur, rec, out);
		}

		@Override
		public void visitSummaryRecord(SummaryRecord rec, RecordCursor cur) {
			DayDataTicker dayDataTicker = daySummaryTickers.get(QDTool.getSymbol(cur));
			if (dayDataTicker == null) {
				//no tickers for this symbol - nowhere to save data
				return;
			}
			dayDataTicker.processSummary(cur, rec, out);
		}

		@Override
		public void visitUnderlyingRecord(UnderlyingRecord rec, RecordCursor cur) {
			DayDataTicker dayDataTicker = daySummaryTickers.get(QDTool.getSymbol(cur));
			if (dayDataTicker == null) {
				//no tickers for this symbol - nowhere to save data
				return;
			}
			dayDataTicker.processUnderlying(cur, rec, out);
		}
	}
}
