/*
 * Immutable event that tells chart listeners what kind of change happened, optionally with the
 * mouse location where it happened. The static factories build the common repaint, layout and
 * subgraph events, all without a point.
 */
package com.fenvetro.toschart.central;

import java.awt.Point;

import org.jetbrains.annotations.NonNls;

public class ChartChangeEvent {

	private final ChartChangeEventType change_type;
	/**
	 * Null when the event is built through the one-argument constructor or any of the static
	 * factories.
	 */
	private final Point mouse_point;

	/**
	 * ACTIVE_PANE_REPAINT = the lightest repaint of changes on active pane
	 * BASE_INDICATOR_PANE_REPAINT = full repaint
	 */
	public enum ChartChangeEventType {
		ACTIVE_PANE_REPAINT, // the lightest
		BASE_INDICATOR_PANE_REPAINT, //the heaviest - only for base!!!
		SCROLLBAR_MOVED,
		LAYOUT_CHANGED,
		SETTINGS_CHANGED,
		OPEN_INTEREST_CHANGED,
		EXPANSION_SETTINGS_CHANGED,
		SUBSCRIPTION_SHOULD_BE_CHANGED,
		DELETE_ALL_DRAWINGS,
		CLEAR_STATE_AND_PREPARE_MODEL,
		REFILL_REGULATORS,
		UPDATE_BASE_PLOTS,
		TIMEFRAME_CHANGED,
		THO_SETTINGS_CHANGED,
		MY_TOOLS_PANEL_PIN_CHANGED,
		DRAWING_STARTED,
		DRAWING_FINISHED,
		SUBGRAPH_SETTINGS_CHANGED
	}

	public ChartChangeEvent(ChartChangeEventType change_type) {
		// Delegates with a null point, so the change type is the only information carried.
		this(change_type, null);
	}

	public ChartChangeEvent(ChartChangeEventType change_type, Point mouse_point) {
		this.change_type = change_type;
		this.mouse_point = mouse_point;
	}

	public ChartChangeEventType getChangeType() {
		return change_type;
	}

	@Override
	@NonNls
	public String toString() {
		// Prints "null" for the mouse point when none was given.
		return "ChartChangeEvent{" + "change_type=" + change_type + ", mouse_point=" + mouse_point + '}';
	}

	/**
	 * Full repaint maps to the base indicator pane type, not to the lighter active pane repaint.
	 */
	public static ChartChangeEvent createFullRepaintEvent() {
		return new ChartChangeEvent(ChartChangeEventType.BASE_INDICATOR_PANE_REPAINT);
	}

	public static ChartChangeEvent createActivePaneRepaintEvent() {
		return new ChartChangeEvent(ChartChangeEventType.ACTIVE_PANE_REPAINT);
	}

	public static ChartChangeEvent createLayoutChangedEvent() {
		return new ChartChangeEvent(ChartChangeEventType.LAYOUT_CHANGED);
	}

	public static ChartChangeEvent createSubgraphSettingsChangedEvent() {
		return new ChartChangeEvent(ChartChangeEventType.SUBGRAPH_SETTINGS_CHANGED);
	}
}
