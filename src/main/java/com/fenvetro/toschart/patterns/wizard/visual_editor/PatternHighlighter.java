/*
 * Tracks what the mouse hovers over in the pattern editor and turns it into hover styles rather
 * than painting anything itself. On each plain mouse move, process clears the previous highlight
 * and searches in a fixed order: comparison labels first, then pattern item buttons, then the
 * pattern items themselves. A hovered item also pulls in every comparison connected to it.
 * addStyles later reads the three highlight fields to add HOVER styles, and getCurrentCursorStyle
 * reads them to pick the cursor. update must run before process, since the searches read
 * calculatedPattern.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class PatternHighlighter extends EditorPart {
	private CalculatedCandlestickPattern calculatedPattern;

	private final Collection<CalculatedPatternItem> highlightedPatternItems = new ArrayList<>();
	private final Collection<CalculatedComparison> highlightedComparisons = new ArrayList<>();
	private PatternItemButton highlightedButton;

	@Override
	void update(CalculatedCandlestickPattern calculatedPattern) {
		// Clears the highlights first so none of them refer to objects of the previously
		// calculated pattern.
		reset();
		this.calculatedPattern = calculatedPattern;
	}

	@Override
	void process(MouseEvent event, Converters converters) {
		// Leaving the editor or dragging with the left button ends hovering; a repaint is
		// requested only if something was actually highlighted, so repeated exits or drags cost
		// nothing.
		if (MouseUtils.isExited(event) || MouseUtils.isLeftButtonDragged(event)) {
			if (isSomethingHighlighted()) {
				reset();
				needRepaint();
			}
			return;
		}

		if (!MouseUtils.isMouseMoved(event))
			return;

		// Each move rebuilds the highlight from scratch, so the result never mixes with the
		// previous position.
		reset();
		Point cursor = event.getPoint();

		// The search order sets priority: a label wins over a button, and a button wins over an
		// item. Each later search runs only when the earlier ones found nothing.
		findComparisonToHighlight(converters, cursor);
		if (highlightedComparisons.isEmpty()) {
			findPatternItemButtonToHighlight(converters, cursor);
			if (highlightedButton == null) {
				findPatternItemToHighlight(converters, cursor);
			}
		}

		if (isSomethingHighlighted()) {
			needRepaint();
		}
	}

	@Override
	CursorStyle getCurrentCursorStyle() {
		if (highlightedButton != null) {
			return CursorStyle.BUTTON_HOVER;
		}
		// A button hover takes precedence over the others. A highlighted item shows the draggable
		// cursor, while highlighted comparisons alone show no special cursor.
		return highlightedPatternItems.isEmpty() ? CursorStyle.NONE : CursorStyle.DRAGGABLE;
	}

	private void findComparisonToHighlight(Converters converters, Point cursor) {
		List<CalculatedComparison> comparisons = calculatedPattern.getCalculatedComparisons();

		// Hands MouseUtils.find the labels in reverse comparison order; for example, comparisons
		// A, B, C give the label list C, B, A.
		LinkedList<CalculatedComparison.Label> reversedList = new LinkedList<>();
		comparisons.stream()
			.map(CalculatedComparison::getLabel)
			.forEach(reversedList::addFirst);

		Optional<CalculatedComparison.Label> maybeLabel = MouseUtils.find(reversedList, cursor, converters);
		if (maybeLabel.isPresent()) {
			CalculatedComparison.Label label = maybeLabel.get();
			highlightedComparisons.add(label.getComparison());
		}
	}

	private void findPatternItemToHighlight(Converters converters, Point cursor) {
		List<CalculatedComparison> comparisons = calculatedPattern.getCalculatedComparisons();

		Optional<CalculatedPatternItem> maybePatternItem = MouseUtils.find(calculatedPattern.getCalculatedPatternItems(), cursor, converters);
		if (maybePatternItem.isPresent()) {
			CalculatedPatternItem patternItem = maybePatternItem.get();

			highlightedPatternItems.add(patternItem);
			PatternItem underlying = patternItem.getUnderlying();

			// Hovering an item also highlights each comparison whose underlying model reports the
			// item as connected.
			highlightedComparisons.addAll(
				comparisons.stream()
					.filter(comparison -> comparison.getUnderlying().isPatternItemConnected(underlying))
					.collect(Collectors.toList())
			);
		}
	}

	private void findPatternItemButtonToHighlight(Converters converters, Point cursor) {
		List<PatternItemButton> buttons = calculatedPattern.getCalculatedPatternItems().stream()
			.map(CalculatedPatternItem::getButton)
			.collect(Collectors.toList());

		Optional<PatternItemButton> maybeButton = MouseUtils.find(buttons, cursor, converters);
		// A null field means no button is under the cursor, which lets process fall through to the
		// item search.
		highlightedButton = maybeButton.orElse(null);
	}

	@Override
	public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {
		// Nothing to do. Paintables of calculatedPattern items will be painted according to styles.
	}

	@Override
	void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
		for (CalculatedPatternItem highlightedPatternItem : highlightedPatternItems) {
			styles.addStyle(highlightedPatternItem, CalculatedPatternItem.PatternItemStyle.HOVER);
		}

		for (CalculatedComparison highlightedComparison : highlightedComparisons) {
			CalculatedComparison.addStyle(styles, highlightedComparison, CalculatedComparison.ComparisonStyle.HOVER,
				CalculatedCandlePoint.CandlePointStyle.HOVER_COMPARISON);
		}

		if (highlightedButton != null) {
			styles.addStyle(highlightedButton, PatternItemButton.Style.HOVER);
		}
	}

	@Override
	boolean isActive() {
		return false;
	}

	@Override
	public int getPriority(PatternWizardStyles styles) {
		return 0;
	}

	@Override
	void focusLost() {
		reset();
	}

	private boolean isSomethingHighlighted() {
		return !highlightedPatternItems.isEmpty() || !highlightedComparisons.isEmpty() || highlightedButton != null;
	}

	private void reset() {
		highlightedPatternItems.clear();
		highlightedComparisons.clear();
		highlightedButton = null;
	}
}
