/*
 * Implements drag-and-drop reordering of pattern items along the x axis. A state machine moves
 * from START to POSSIBLE_DRAG on a left press over an item, then to DRAG on the first left drag.
 * It returns to START on release, on an event consumed elsewhere, or on focus loss. Only in DRAG
 * is it active: it styles the item as DRAGGED and paints a shifted copy plus a vertical marker at
 * the target slot. On release, getCandidateIndex turns the horizontal movement since the press
 * into a target index, and pattern.move runs only when that index differs from the current one.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

final class PatternItemMover extends EditorPart {

	/**
	 * Marker width in font-size units, converted to pixels when painting.
	 */
	private static final float DND_MARKER_WIDTH = 0.1f;

	private final CandlestickPattern pattern;
	private Collection<CalculatedPatternItem> draggables;

	private State                  state = State.START;
	private CalculatedPatternItem current;
	private int xStart;

	public PatternItemMover(CandlestickPattern pattern) {
		this.pattern = pattern;
	}

	@Override
	void update(CalculatedCandlestickPattern calculatedPattern) {
		draggables = calculatedPattern.getCalculatedPatternItems();
	}

	@Override
	public void process(MouseEvent event, Converters converters) {
		// Clicks and non-left-button events are filtered out before the consumed check, so they
		// cannot reset a drag in progress.
		if (isIgnored(event))
			return;

		// other dnds
		if (event.isConsumed()) {
			reset();
			return;
		}

		switch (state) {
		case START:
			if (!MouseUtils.isLeftButtonPressed(event))
				return;

			possibleDrag(event, converters);
			break;
		// Anything but a drag, such as a release without movement, returns to START without moving
		// the item.
		case POSSIBLE_DRAG:
			if (MouseUtils.isLeftButtonDragged(event)) {
				startDrag(event);
				return;
			}
			reset();
			break;
		case DRAG:
			if (MouseUtils.isLeftButtonDragged(event)) {
				continueDrag(event);
				return;
			}
			else if (MouseUtils.isLeftButtonReleased(event)) {
				drop(event, converters);
			}
			break;
		default:
			throw new IllegalStateException("Unhandled State enum value: " + state);
		}
	}

	@Override
	void focusLost() {
		reset();
	}

	@Override
	CursorStyle getCurrentCursorStyle() {
		switch (state) {
		case START:
			return CursorStyle.NONE;
		case POSSIBLE_DRAG:
		case DRAG:
			return CursorStyle.DRAG_IN_PROGRESS;
		default:
			throw new IllegalStateException("Unhandled State enum value: " + state);
		}
	}

	@Override
	public boolean isActive() {
		return state == State.DRAG;
	}

	@Override
	void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
		if (state == State.DRAG) {
			styles.addStyle(current, CalculatedPatternItem.PatternItemStyle.DRAGGED);
		}
	}

	@Override
	public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {
		switch (state) {
		case START:
		case POSSIBLE_DRAG:
			return;
		case DRAG:
			paintDraggedItem(g2, converters, cursor, lafOwner);
			return;
		default:
			throw new IllegalStateException("Unhandled State enum value: " + state);
		}
	}

	@Override
	public int getPriority(PatternWizardStyles styles) {
		return DRAG_N_DROP;
	}

	private void paintDraggedItem(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {
		// The copy is shifted by the cursor's distance from the press point.
		int xMove = cursor.x - xStart;
		current.paintDragged(g2, converters, xMove, lafOwner);
		paintMarker(g2, converters, cursor.x, lafOwner);
	}

	private void paintMarker(Graphics2D g2, Converters converters, int x, PatternWizardLafOwner lafOwner) {
		XAxisConverter xConverter = converters.getXConverter();
		YAxisConverter yConverter = converters.getYConverter();

		int startIndex = getCurrentIndex();
		int index = getCandidateIndex(xConverter, x);
		if (index == startIndex)
			return;

		// The marker sits on the boundary where the item would land. Moving right uses the start
		// of the column after the target, and moving left uses the target column's start; for
		// example, item 1 heading to index 3 draws at columnStartToPixel(4).
		int center = xConverter.columnStartToPixel(index > startIndex ? (index + 1) : index);
		// The line spans the full value range of the y axis.
		int top = yConverter.valueToPixel(yConverter.getMaxY());
		int bottom = yConverter.valueToPixel(yConverter.getMinY());

		g2.setStroke(new BasicStroke(lafOwner.getFontSizeConverter().convertFontSizeToPixels(DND_MARKER_WIDTH)));
		g2.setColor(lafOwner.getPatternWizardLaf().getDragNDropMarkerColor());
		g2.drawLine(center, top, center, bottom);
	}

	private void startDrag(MouseEvent event) {
		assert state == State.POSSIBLE_DRAG;
		state = State.DRAG;
		continueDrag(event);
	}

	private void continueDrag(MouseEvent event) {
		// Consuming the event keeps other parts from reacting while the drag is in progress.
		event.consume();
		needRepaint();
	}

	private void possibleDrag(MouseEvent event, Converters converters) {
		assert state == State.START;
		Point cursor = event.getPoint();

		Optional<CalculatedPatternItem> clickable = MouseUtils.find(draggables, cursor, converters);
		if (!clickable.isPresent())
			return;

		event.consume();
		current = clickable.get();

		state = State.POSSIBLE_DRAG;
		// The press x is kept so that later movement is measured relative to it.
		xStart = cursor.x;
	}

	private void drop(MouseEvent event, Converters converters) {
		event.consume();
		final int index = getCandidateIndex(converters.getXConverter(), event.getX());
		if (index != getCurrentIndex()) {
			pattern.move(current.getUnderlying(), index);
		}
		reset();
	}

	private void reset() {
		if (state == State.START)
			return;

		state = State.START;
		current = null;
		needRepaint();
	}

	/**
	 * Returns the index the dragged item would get if dropped with the cursor at {@code x}.
	 */
	private int getCandidateIndex(XAxisConverter xConverter, int x) {
		assert current != null;

		int startIndex = getCurrentIndex();
		int startCenter = xConverter.columnCenterToPixel(startIndex);

		int xMove = x - xStart;
		// Where the item's center would be after the move: its own column center plus the x
		// movement.
		int finishCenter = startCenter + xMove;

		// The item keeps its index while its center stays between the neighbouring centers. Index
		// 0 has no left neighbour, so it has no left bound. With centers 10, 30, 50 and item 1,
		// the item stays put for any center from 10 to 50.
		int stayLeftBound = startIndex == 0 ? Integer.MIN_VALUE : xConverter.columnCenterToPixel(startIndex - 1);
		int stayRightBound = xConverter.columnCenterToPixel(startIndex + 1);

		int index;
		if (stayLeftBound <= finishCenter && finishCenter <= stayRightBound) {
			index = startIndex;
		} else {
			List<Integer> columnCenters = new ArrayList<>();
			int patternItemsCount = pattern.getPatternItems().size();

			for (int i = 0; i < patternItemsCount; i++) {
				columnCenters.add(xConverter.columnCenterToPixel(i));
			}

			// binarySearch needs the centers in ascending order. A miss returns -(insertion
			// point)-1, which the next lines turn back into the insertion point.
			int foundIndex = Collections.binarySearch(columnCenters, finishCenter);
			if (foundIndex < 0) {
				foundIndex = -(foundIndex + 1);
			}

			// Moving right, the item's own removal shifts later items left by one. For example,
			// centers 10, 30, 50, 70, start index 1 and a center of 60 give insertion point 3,
			// which becomes index 2.
			if (foundIndex > startIndex) {
				assert finishCenter > stayRightBound;
				foundIndex--;
			}

			index = foundIndex;
		}

		// Clamps the result to the range 0 to count-1, so dragging past either end lands on the
		// first or last position.
		int maxIndex = pattern.patternItemsCount() - 1;

		return index > maxIndex ? maxIndex : (index < 0 ? 0 : index);
	}

	private int getCurrentIndex() {
		assert current != null;
		return current.getIndex();
	}

	private enum State {
		START,
		POSSIBLE_DRAG,
		DRAG,;
	}

	private static boolean isIgnored(MouseEvent event) {
		// Clicks are ignored, and so is any event not from the left button.
		return MouseUtils.isLeftButtonClicked(event) || !GuiUtils.isLeftButtonEvent(event);
	}
}
