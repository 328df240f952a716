/*
 * Base for paintables bound to an indicator. It keeps that indicator and the chart context given
 * at init. It resolves the indicator panel the paintable lives on and converts the current mouse
 * position into that panel's coordinates.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IYAxis;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.model.Paintable;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public abstract class IndicatorBasedPaintable implements Paintable {
	private Indicator based_on;
	transient protected ChartContext context;

	public final IndicatorPanel getIndicatorPanel() {
		if (getBasedOn() == null) {
			// Without an indicator, the base subgraph's panel is used; null is returned when there
			// is no subgraph.
			return (context.getBaseSubgraph() != null) ? context.getBaseSubgraph().getView().getIndicatorPanel() : null;
		} else {
			return (getBasedOn().getSubgraph() != null) ? getBasedOn().getSubgraph().getView().getIndicatorPanel() : null;
		}
	}

	protected Point getRelativeMousePoint() {
		MouseEvent e = context.getMouseEvent();
		if (e == null || getIndicatorPanel() == null) {
			return SubgraphMouseData.NO_POINT;
		}
		// Events from another component are converted into panel coordinates. Otherwise the
		// context's stored mouse point is returned as is.
		if (e.getSource() != getIndicatorPanel()) {
			return SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), getIndicatorPanel());
		}
		return context.getMousePoint();
	}

	public Indicator getBasedOn() {
		return this.based_on;
	}

	public void setBasedOn(Indicator based_on) {
		this.based_on = based_on;
	}

	public IYAxis getYAxis() {
		// This needs setBasedOn to have been called first.
		return getBasedOn().getYModel();
	}

	/**
	 * A null context is rejected here, so that the many later context calls fail early instead.
	 */
	public void init(@NotNull ChartContext context) {
		if (context == null) {
			throw new NullPointerException("Context can't be null");
		}
		this.context = context;
	}

	public final ChartContext getContext() {
		return context;
	}
}
