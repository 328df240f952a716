/*
 * Starts asynchronous chart requests on a ticker and tracks each request still running, so an
 * equal request replaces the earlier one and requests can be canceled one at a time or all
 * together. One shared state listener takes a processor out of the map when it reports completion.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartRequestStateListener;
import com.fenvetro.toschart.net.ChartResponseListener;

import java.util.HashMap;
import java.util.Map;

public class ChartRequestFactory {

	private static final Logging log = Logging.getLogging(ChartRequestFactory.class);

	/**
	 * Keyed by request equality, so at most one processor is held per equal request.
	 */
	private final Map<ChartRequest, ChartRequestProcessor> activeRequests = new HashMap <ChartRequest, ChartRequestProcessor>();
	/**
	 * Null after the no-argument constructor until setTicker is called, and processors created
	 * before then receive null.
	 */
	private QDTicker ticker;
	private final ChartRequestStateListener requestStateListener = new ChartRequestStateListenerImpl();

	public ChartRequestFactory() {
	}

	public ChartRequestFactory(QDTicker ticker) {
		this.ticker = ticker;
	}

	public void setTicker(QDTicker ticker) {
		this.ticker = ticker;
	}

	public void createAndRunAsynchRequest(ChartRequest request, ChartResponseListener listener) {

		ChartRequestProcessor processor = new ChartRequestProcessor(ticker, request, listener);
		// put returns the processor it replaced. Detaching that processor's listener before
		// closing it matters, because its completion callback removes by request key and would
		// otherwise drop the new processor.
		ChartRequestProcessor oldProcessor = activeRequests.put(request,processor);
		if (oldProcessor != null) {
			oldProcessor.setStateListener(null);
			oldProcessor.closeSubscription();
		}
		// The listener is attached only after the map entry exists, so a completion report always
		// finds something to remove.
		processor.setStateListener(requestStateListener);
		processor.asynchRequest();
	}

	public void cancelRequest(ChartRequest request) {
		if (activeRequests.containsKey(request)) {
			ChartRequestProcessor processor = activeRequests.get(request);
			processor.closeSubscription();
			activeRequests.remove(request);
			log.info("Chart request canceled: " + request);
		}
	}

	public void cancelAllRequests() {
		int count = 0;
		for (ChartRequestProcessor processor : activeRequests.values()) {
			processor.closeSubscription();
			processor.setStateListener(null);
			++count;
		}
		activeRequests.clear();
		if (count > 0) {
			log.info("Canceled "+count+" chart requests!");
		}
	}

	// ----------------------- private classes --------------------------------

	private class ChartRequestStateListenerImpl implements ChartRequestStateListener {
		public void requestCompleted(ChartRequestProcessor processor) {
			// Drops the entry so the map holds only requests still in flight, then detaches itself
			// from the processor.
			activeRequests.remove(processor.getChartRequest());
			processor.setStateListener(null);
		}
	}
}
