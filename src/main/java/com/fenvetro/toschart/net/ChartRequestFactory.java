/*
 * Creates a processor for each chart request, starts it asynchronously and keeps it in a map keyed
 * by the request until it completes or is canceled. Submitting a request equal to one already
 * active closes the older processor's subscription and replaces it. One shared inner listener
 * takes a processor out of the map when it reports completion, but only if the map still holds
 * that very processor.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDTicker;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory of chart requests that tracks the active ones.
 */
public class ChartRequestFactory {
	private static final Logging log = Logging.getLogging(ChartRequestFactory.class);
	/**
	 * Null after the no-argument constructor until setTicker is called; each processor receives
	 * the ticker at creation, so a later change affects only requests created afterwards.
	 */
	private QDTicker ticker;
	private final Map<ChartRequest, ChartRequestProcessor> activeRequests = new HashMap<>();
	private final ChartRequestStateListener requestStateListener = new ChartRequestStateListenerImpl();

	public ChartRequestFactory() {	}

	public ChartRequestFactory(QDTicker ticker) {
		this.ticker = ticker;
	}

	public void setTicker(QDTicker ticker) {
		this.ticker = ticker;
	}

	public void createAndRunAsynchRequest(ChartRequest request, ChartResponseListener listener) {
		ChartRequestProcessor processor = new ChartRequestProcessor(ticker, request, listener);
		// put returns the processor previously stored under an equal request, which is then closed
		// so that two subscriptions never run for one key.
		ChartRequestProcessor old = this.activeRequests.put(request, processor);
		if (old != null)
			old.closeSubscription();

		processor.setStateListener(this.requestStateListener);
		processor.asynchRequest();
	}

	public void cancelRequest(ChartRequest request) {
		if (!this.activeRequests.containsKey(request))
			return;
		ChartRequestProcessor processor = this.activeRequests.get(request);
		processor.closeSubscription();
		this.activeRequests.remove(request);
		log.info("Chart request canceled: " + request);
	}

	public void cancelAllRequests() {
		int i = 0;
		for (ChartRequestProcessor processor : this.activeRequests.values()) {
			processor.closeSubscription();
			// Detaching the listener stops a closed processor from reporting completion back to
			// this factory after the map is cleared.
			processor.setStateListener(null);
			i++;
		}
		this.activeRequests.clear();
		if (i > 0)
			log.info("Canceled " + i + " chart requests!");
	}

	private class ChartRequestStateListenerImpl
	implements ChartRequestStateListener {
		@Override
		public void requestCompleted(ChartRequestProcessor processor) {
			// The two-argument remove deletes the entry only while it still maps to this
			// processor, so a replaced processor finishing late cannot evict its successor.
			activeRequests.remove(processor.getChartRequest(), processor);
			processor.setStateListener(null);
		}
	}
}
