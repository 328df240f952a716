/*
 * Throttles data processing. When a positive delay is set through a system property, processors
 * that arrive sooner than that delay after the last run are collected in a set. They then run
 * together when a Swing timer fires. The timer, the pending set and the last-run time are shared
 * by processDataWithDelay, actionPerformed and forceUpdate.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Timer;

import org.jetbrains.annotations.NonNls;

/**
 * Timer which works with data update events, counts client delay and tries to fire an update event in order to avoid it.
 */
public class ClientDelayTimer implements ActionListener {
	
	private static final Logging log = Logging.getLogging(ClientDelayTimer.class);
	
	@NonNls
	private static final String LAX_DELAY_PROPERTY = "lax.toschart.clientdelay";
	/**
	 * A delay of zero turns throttling off.
	 */
	private static final int MIN_DATA_DELAY = 0;
	
	/**
	 * In milliseconds. It stays 0 when the property is absent or is not an integer.
	 */
	private int initialDelay;
	private long lastDataUpdateTime;
	private Timer timer;
	private Set<IDataProcessor> dataProcessors;

	public ClientDelayTimer() {
		String property = System.getProperties().getProperty(LAX_DELAY_PROPERTY);
		initialDelay = MIN_DATA_DELAY;
		if (property != null) {
			try {
				// A negative value parses without error and disables throttling, just as zero
				// does.
				initialDelay = Integer.parseInt(property);
				log.debug("Client delay property is set to '" + property + "'");
			} catch (NumberFormatException e) {
				log.warn("Wrong clientdelay property value '" + property + "'");
			}
		}
	}
	
	public void processDataWithDelay(IDataProcessor processor) {
		// With no delay, the processor runs at once and no timer is ever created.
		if (initialDelay <= 0) {
			processor.processData();
			return;
		}
		// if timer is running, we should postpone update
		if (timer != null && timer.isRunning()) {
			addDataProcessor(processor);
		} else {
			long currentTime = System.currentTimeMillis();
			long timeDelta = currentTime - lastDataUpdateTime;
			int timerDelay = Math.max(MIN_DATA_DELAY, initialDelay);
			// Example: with a 200 ms delay and the last run 150 ms ago, the timer starts with 50
			// ms and the processor is queued. If the last run was 250 ms ago, the processor runs
			// now and the run time is updated.
			if (timeDelta < timerDelay) {
				int actualDelay = (int)(timerDelay - timeDelta);
				start(actualDelay);
				addDataProcessor(processor);
			} else {
				processor.processData();
				lastDataUpdateTime = currentTime;
			}
		}
	}

	private void start(int actualDelay) {
		if (timer == null) {
			timer = new Timer(actualDelay, this);
		} else {
			// Stopping first restarts the countdown with the new delay.
			timer.stop();
			timer.setDelay(actualDelay);
		}
		timer.start();
	}
	
	public void forceUpdate() {
		if (timer != null && timer.isRunning()) {
			// Runs the pending processors at once on the caller's thread. Resetting the time to 0
			// then makes the next call's time delta large enough to run immediately.
			actionPerformed(null);
			//simply reset last update time
			lastDataUpdateTime = 0L; 
		}
	}
	
	public void addDataProcessor(IDataProcessor processor) {
		if (dataProcessors == null) {
			dataProcessors = new HashSet<IDataProcessor>();
		}
		// Because a set is used, a processor queued several times before a flush runs only once.
		dataProcessors.add(processor);
	}

	public void actionPerformed(ActionEvent e) {
		for (IDataProcessor processor : dataProcessors) {
			processor.processData();
		}
		dataProcessors.clear();
		// Swing timers repeat by default, so stopping here limits each start to a single flush.
		timer.stop();
		lastDataUpdateTime = System.currentTimeMillis();
	}
}
