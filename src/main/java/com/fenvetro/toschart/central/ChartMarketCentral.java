/*
 * Market central for correctable time machines that adds playback control and access to an RMI
 * client. Turning playback on or off and supplying time both go through the current playback data
 * source, which updatePlaybackCentral can swap at any time. The builder is also kept here so a
 * data listener can be installed on it after construction.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.qd.MarketCentral;
import com.fenvetro.tos.thinkscript.qd.TradeHistorySubscriptionBuilder;
import com.fenvetro.tos.thinkscript.runtime.TSDataListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.util.TimeProvider;

public class ChartMarketCentral extends MarketCentral<CorrectableTimeMachine> {

	/**
	 * The same builder that was passed to the superclass, kept so setDataListener can reach it.
	 */
	private final TimeMachineBuilderWithListener builder;

	private final RMIClient rmiClient;

	/**
	 * Not final because updatePlaybackCentral replaces it, and every playback method below reads
	 * it at call time.
	 */
	private QDPlaybackDataSource playbackCentral;

	public ChartMarketCentral(TimeMachineBuilderWithListener builder,
		TimeMachineRepository<CorrectableTimeMachine> timeMachineRepository, ExternalSubscriber externalSubscriber, QDPlaybackDataSource playbackCentral,
		TradeHistorySubscriptionBuilder subscriptionBuilder, RMIClient rmiClient) {

		super(builder, timeMachineRepository, subscriptionBuilder, externalSubscriber);
		this.builder = builder;
		this.playbackCentral = playbackCentral;
		this.rmiClient = rmiClient;
	}

	/**
	 * Only the source that is current at call time is switched, so a source replaced earlier keeps
	 * whatever mode it had.
	 */
	public void setPlaybackMode(boolean playback) {

		if (playback) {
			playbackCentral.enablePlayback();
		} else {
			playbackCentral.disablePlayback();
		}
	}

	public boolean isPlaybackMode() {
		return playbackCentral.isPlaybackEnabled();
	}

	public TimeProvider getTimeProvider() {
		// The playback source itself serves as the time provider, so this returns a different
		// object after updatePlaybackCentral.
		return playbackCentral;
	}


	/**
	 * Returns the replaced source so the caller can keep or restore it. The playback methods need
	 * a non-null source to be in place.
	 */
	public QDPlaybackDataSource updatePlaybackCentral(QDPlaybackDataSource playbackCentral) {
		QDPlaybackDataSource previousCentral = this.playbackCentral;
		this.playbackCentral = playbackCentral;
		return previousCentral;
	}

	public QDPlaybackDataSource getCurrentPlaybackCentral() {
		return playbackCentral;
	}

	public void setDataListener(TSDataListener dataListener) {
		builder.setListener(dataListener);
	}

	public RMIClient getRmiClient() {
		return rmiClient;
	}
}
