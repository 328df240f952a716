/*
 * Holds the state the controller and dialog share: the three stale-drawing settings, read and
 * written through the chart's style settings on each call, and two counts that the controller
 * fills in and the dialog displays. Of the setters, only the day-limit one fires an event, and the
 * controller answers it with a recount.
 */
package com.fenvetro.toschart.control.purgedrawing;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.SubscribableModel;

public class PurgeDrawingModel extends SubscribableModel<PurgeDrawingModel.Event> {
	
	public enum Event {
		AGGREGATION_SETTING_CHANGED;
	}


	private final ChartContext context;

	/**
	 * Counts are cached results, not persisted; they are valid only as of the controller's last
	 * update.
	 */
	private int drawingsAmount;
	private int oldDrawingsAmount;

	PurgeDrawingModel(ChartContext context) {
		this.context = context;
	}

	ChartContext getContext() {
		return context;
	}


	/**
	 * Looked up on every call, so the model always follows whatever settings object the chart
	 * context currently holds.
	 */
	private StaleDrawingsSettings getSettings() {
		return context.getStyleSettings().getStaleDrawingsSettings();
	}

	int getTimeLimitInDays() {
		return getSettings().getTimeLimitInDays();
	}

	void setTimeLimitInDays(int delayInDays) {
		getSettings().setTimeLimitInDays(delayInDays);
		// The event tells the controller the old-drawing count is stale and must be recomputed for
		// the new limit.
		fireEvent(Event.AGGREGATION_SETTING_CHANGED);
	}

	int getOldDrawingNotificationAmount() {
		return getSettings().getStaleDrawingNotificationAmount();
	}

	void setOldDrawingNotificationAmount(int oldDrawingNotificationAmount) {
		getSettings().setStaleDrawingNotificationAmount(oldDrawingNotificationAmount);
	}

	boolean isNotificationsEnabled() {
		return getSettings().isNotificationEnabled();
	}

	void setNotificationEnabled(boolean notificationEnabled) {
		getSettings().setNotificationEnabled(notificationEnabled);
	}

	int getDrawingsAmount() {
		return drawingsAmount;
	}

	void setDrawingsAmount(int drawingsAmount) {
		this.drawingsAmount = drawingsAmount;
	}

	public int getOldDrawingsAmount() {
		return oldDrawingsAmount;
	}

	public void setOldDrawingsAmount(int oldDrawingsAmount) {
		this.oldDrawingsAmount = oldDrawingsAmount;
	}
}
