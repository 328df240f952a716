/*
 * Plain settings bean for stale drawings, defaulting to a 21-day limit, a notification threshold
 * of 100 old drawings, and notifications enabled. equals and hashCode use exactly these three
 * fields, so two instances with the same values compare equal.
 */
package com.fenvetro.toschart.control.purgedrawing;

@SuppressWarnings("unused")
public class StaleDrawingsSettings {

	private int timeLimitInDays = 21;
	private int staleDrawingNotificationAmount = 100;
	private boolean notificationEnabled = true;

	public int getTimeLimitInDays() {
		return timeLimitInDays;
	}

	public void setTimeLimitInDays(int timeLimitInDays) {
		this.timeLimitInDays = timeLimitInDays;
	}

	@Deprecated
	public void setDeleteForAll(boolean deleteForAll) {}

	public int getStaleDrawingNotificationAmount() {
		return staleDrawingNotificationAmount;
	}

	public void setStaleDrawingNotificationAmount(int staleDrawingNotificationAmount) {
		this.staleDrawingNotificationAmount = staleDrawingNotificationAmount;
	}

	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	public void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StaleDrawingsSettings)) return false;

		StaleDrawingsSettings that = (StaleDrawingsSettings) o;

		if (notificationEnabled != that.notificationEnabled) return false;
		if (staleDrawingNotificationAmount != that.staleDrawingNotificationAmount) return false;
		if (timeLimitInDays != that.timeLimitInDays) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines fields with multiplier 31; the defaults give 21*31+100 = 751, then 751*31+1 =
		// 23282.
		int result = timeLimitInDays;
		result = 31 * result + staleDrawingNotificationAmount;
		result = 31 * result + (notificationEnabled ? 1 : 0);
		return result;
	}
}
