/*
 * Lets the user click a pattern item's button to open a popup that replaces the item with another
 * type or deletes it. process runs a press-then-click sequence. A left press on a button records
 * pressedButton, and a following left click on a button opens the popup and makes that button
 * selectedButton. Any other event that is not ignored clears both fields. addStyles turns these
 * fields into PRESSED and HOVER styles and also gives the button in the column under the cursor
 * the REGULAR style. update rebuilds the button list from the calculated pattern and drops both
 * fields.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.PatternItemType;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

final class PatternItemMenu extends EditorPart {
	private static final Logging log = Logging.getLogging(PatternItemMenu.class);

	static {
		// Turns debug output off for this class's logger.
		log.configureDebugEnabled(false);
	}

	private final CandlestickPattern pattern;
	private final List<PatternItemButton> buttons = new ArrayList<>();

	private PatternItemButton pressedButton;
	private PatternItemButton selectedButton;

	PatternItemMenu(CandlestickPattern pattern) {
		this.pattern = pattern;
	}

	@Override
	void update(CalculatedCandlestickPattern calculatedPattern) {
		pressedButton = null;
		selectedButton = null;
		buttons.clear();

		calculatedPattern.getCalculatedPatternItems().stream()
			.map(CalculatedPatternItem::getButton)
			.forEach(buttons::add);

		needRepaint();
	}

	@Override
	void focusLost() {
		reset();
	}

	@Override
	public void process(MouseEvent event, Converters converters) {
		// An event consumed by another part, such as a drag, cancels any press or selection here.
		if (event.isConsumed()) {
			reset();
			return;
		}

		// Moves and left releases must not break the sequence, because a release always comes
		// between the press and the click.
		if (isIgnored(event))
			return;

		// A press is accepted only when nothing is pressed or selected; a press away from every
		// button leaves the state unchanged.
		if (pressedButton == null && selectedButton == null && MouseUtils.isLeftButtonPressed(event)) {
			Optional<PatternItemButton> underCursor = MouseUtils.find(buttons, event.getPoint(), converters);
			if (underCursor.isPresent()) {
				event.consume();
				pressedButton = underCursor.get();
				needRepaint();
			}
			return;
		}

		if (pressedButton != null && selectedButton == null && MouseUtils.isLeftButtonClicked(event)) {
			// The popup opens for the button under the cursor at click time, which is looked up
			// again rather than taken from pressedButton.
			Optional<PatternItemButton> underCursor = MouseUtils.find(buttons, event.getPoint(), converters);
			if (underCursor.isPresent()) {
				event.consume();
				centerButtonClick((JComponent)event.getSource(), underCursor.get(), converters);
			}

			return;
		}

		// Any other event, for example a new press while a popup's button is selected, clears the
		// state.
		reset();
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public int getPriority(PatternWizardStyles styles) {
		return 0;
	}

	@Override
	public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {
		// Nothing to do. Pattern items are painted according to styles.
	}

	@Override
	void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
		if (pressedButton != null) {
			styles.addStyle(pressedButton, PatternItemButton.Style.PRESSED);
		}

		if (selectedButton != null) {
			styles.addStyle(selectedButton, PatternItemButton.Style.HOVER);
		}

		// Maps the cursor to a column and styles that button only when the column holds an item (0
		// to size-1); the cursor over the adder slot or outside the items styles nothing.
		int index = converters.getXConverter().pixelToIndex(cursor.x);
		int maxIndex = buttons.size() - 1;
		if (index >= 0 && index <= maxIndex) {
			PatternItemButton button = buttons.get(index);
			styles.addStyle(button, PatternItemButton.Style.REGULAR);
		}
	}

	private void centerButtonClick(JComponent invoker, PatternItemButton button, Converters converters) {
		selectedButton = button;
		pressedButton = null;
		needRepaint();

		PatternItem target = button.getCalculatedPatternItem().getUnderlying();

		JPopupMenu popupMenu = new JPopupMenu();
		// Offers every type other than the item's own, but only when pattern.checkReplace accepts
		// it. The replacement is created while the menu is built, and that same instance is used
		// if its entry is chosen.
		for (PatternItemType type : PatternItemType.values()) {
			if (target.getType() != type) {
				PatternItem replacement = type.create();
				if (pattern.checkReplace(target, replacement)) {
					JMenuItem menuItem = createMenuItem(type.getText(), e -> pattern.replace(target, replacement));
					popupMenu.add(menuItem);
				}
			}
		}

		popupMenu.add(new JSeparator());

		// The delete entry is always added after the separator; a failed removal is only logged.
		popupMenu.add(createMenuItem(StringConstants.DELETE_BUTTON, e -> {
			boolean removed = pattern.remove(button.getCalculatedPatternItem().getUnderlying());
			if (!removed) {
				log.error("Item to be removed from popup menu was not in the pattern");
			}
		}));

		Point p = button.getCenter(converters);
		popupMenu.show(invoker, p.x, p.y);
	}

	private void reset() {
		// Requests a repaint only when there was state to clear.
		if (selectedButton != null || pressedButton != null) {
			pressedButton = null;
			selectedButton = null;
			needRepaint();
		}
	}

	private static JMenuItem createMenuItem(String text, ActionListener action) {
		JMenuItem menuItem = new JMenuItem(text);
		menuItem.addActionListener(action);
		return menuItem;
	}

	private static boolean isIgnored(MouseEvent event) {
		return MouseUtils.isMouseMovement(event.getID()) || MouseUtils.isLeftButtonReleased(event);
	}
}
