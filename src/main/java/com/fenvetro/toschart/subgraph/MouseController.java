/*
 * Swing mouse listener for one subgraph. It records moves, entries and releases in shared mouse
 * data, and hands drags and clicks to the subgraph's mixins. On the first drag event it asks every
 * mixin for a prioritized drag processor and keeps the best one after sorting. Later drag events
 * go to that processor until release clears it. Clicks are classified by button, each mixin's
 * prioritized actions are gathered, and only the group with the highest priority is kept and run.
 */
package com.fenvetro.toschart.subgraph;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class MouseController<I extends IndicatorModel, L> extends MouseAdapter {
	private final SubgraphMouseData mouseData;
	private final Subgraph<I, L> subgraph;
	private DragProcessor dragProcessor;

	public MouseController(SubgraphMouseData mouseData, Subgraph<I, L> subgraph) {
		this.mouseData = mouseData;
		this.subgraph = subgraph;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		mouseData.cleanData();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (dragProcessor == null) {
			// This is the position recorded before this drag event, because registerEvent runs
			// only at the end of the method.
			final Point startPoint = mouseData.getPoint();
			ConvertersAndFormatters converters = subgraph.getConverters();
			VisibleChartData chartData = subgraph.visibleChartData;
			final List<Prioritized<DragProcessor>> candidates = new ArrayList<>();
			for (SubgraphMixin<I, ?> mixin : subgraph.mixins) {
				Prioritized<DragProcessor> processor = mixin.getDragProcessor(startPoint, subgraph, chartData, converters);
				if (processor != null)
					candidates.add(processor);
			}
			if (!candidates.isEmpty()) {
				Collections.sort(candidates, Prioritized.COMPARATOR);
				Prioritized<DragProcessor> first = candidates.get(0);
				dragProcessor = first.getValue();
				// A tie for first place is an ambiguous setup and raises an error; the processor
				// has already been assigned by the time it is thrown.
				if (candidates.size() > 1 && Prioritized.COMPARATOR.compare(candidates.get(1), first) == 0)
					throw new IllegalStateException("Two best candidates with same priority: " + candidates);
			}
		} else {
			// The first drag event only selects the processor and is never passed to process.
			dragProcessor.process(e);
		}
		mouseData.registerEvent(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		mouseData.registerEvent(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		mouseData.registerEvent(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (dragProcessor != null)
			dragProcessor.stopDrag(e);
		// Cleared on every release so that the next drag selects a processor anew.
		dragProcessor = null;
		mouseData.registerEvent(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		ClickEventType eventType = null;
		if (SwingUtilities.isRightMouseButton(e))
			eventType = ClickEventType.RIGHT_CLICK;
		// This check is not chained to the right-button check, so an event reported as both right
		// and middle becomes MIDDLE_CLICK.
		if (SwingUtilities.isMiddleMouseButton(e))
			eventType = ClickEventType.MIDDLE_CLICK;
		else if (SwingUtilities.isLeftMouseButton(e))
			eventType = e.getClickCount() <= 1 ? ClickEventType.LEFT_CLICK : ClickEventType.DOUBLE_LEFT_CLICK;

		if (eventType == null)
			return;

		final ConvertersAndFormatters converters = subgraph.getConverters();
		final VisibleChartData chartData = subgraph.visibleChartData;
		// Starts below any real priority, so the first non-null result always sets it. A higher
		// priority discards the actions collected so far and an equal one adds to them; for
		// example, priorities 2, 5, 5 keep the actions of both 5s.
		int priority = Integer.MIN_VALUE;

		final List<Action> actions = new ArrayList<>();
		for (SubgraphMixin<I, L> mixin : subgraph.mixins) {
			Prioritized<List<Action>> prioritized = mixin.getClickActions(subgraph.laf, subgraph.model, eventType, e, chartData, converters);
			if (prioritized == null)
				continue;
			int newPriority = prioritized.getPriority();
			if (priority > newPriority)
				continue;
			if (priority < newPriority) {
				priority = newPriority;
				actions.clear();
			}
			actions.addAll(prioritized.getValue());
		}
		int size = actions.size();
		if (size == 0)
			return;
		if (size == 1) {
			// Actions are invoked with a null ActionEvent.
			actions.get(0).actionPerformed(null);
			return;
		}
		// several actions of priority -1 are all run at once
		if (size > 1 && priority == -1) {
			// Run in the order the mixins supplied them.
			actions.forEach(action -> action.actionPerformed(null));
			return;
		}
		throw new UnsupportedOperationException("Here should be code that shows popup menu. But it have not written yet.");
	}
}
