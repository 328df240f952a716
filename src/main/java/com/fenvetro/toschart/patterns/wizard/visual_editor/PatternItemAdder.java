/*
 * Draws an extra candle slot after the last pattern item, marked with a plus icon, that opens the
 * add-item menu when clicked. update places that slot at the index equal to the current item
 * count, so with three items it sits at index 3. process switches the look between the regular,
 * hover and pressed variants supplied by the look-and-feel owner and consumes the events it acts
 * on. paint draws the candle outline and centers the icon on it. update must run before process or
 * paint, because both use delegate.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardItemAdderLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.utils.CommonUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

final class PatternItemAdder extends EditorPart {
	private final CandlestickPattern pattern;
	private final PatternWizardLafOwner lafOwner;

	private int  index;
	private PaintableCandle         delegate;
	private PatternWizardItemAdderLaf laf;

	PatternItemAdder(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
		this.pattern = pattern;
		this.lafOwner = lafOwner;
		// Starts with the regular look so paint has a look to use before any mouse event arrives.
		laf = lafOwner.getPatternWizardLaf().getRegularItemAdderLaf();
	}

	@Override
	void update(CalculatedCandlestickPattern calculatedPattern) {
		index = calculatedPattern.getCalculatedPatternItems().size();
		delegate = new PaintableCandle(index);
	}

	int getMaxX(SimpleXAxisConverter simpleXAxisConverter) {
		// Returns the pixel where the column after the slot starts, which is the adder's right
		// edge; with index 3 this is columnStartToPixel(4).
		return simpleXAxisConverter.columnStartToPixel(index + 1);
	}

	@Override
	public void process(MouseEvent event, Converters converters) {
		// Events already consumed by another part are skipped entirely, so the current look is
		// kept.
		if (event.isConsumed())
			return;

		if (delegate.isMouseOver(event.getPoint(), converters)) {
			laf = lafOwner.getPatternWizardLaf().getHoverItemAdderLaf();
			// A click is checked before a press. A click opens the menu; a press without a click
			// only shows the pressed look.
			if (MouseUtils.isLeftButtonClicked(event)) {
				assert event.getSource() != null;
				showPopup((JComponent) event.getSource());
				event.consume();
			}
			else if (MouseUtils.isLeftButtonPressed(event)) {
				laf = lafOwner.getPatternWizardLaf().getPressedItemAdderLaf();
				event.consume();
			}
		}
		else {
			laf = lafOwner.getPatternWizardLaf().getRegularItemAdderLaf();
		}

		// Requests a repaint on every unconsumed event, because any of them may have changed the
		// look.
		needRepaint();
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public int getPriority(PatternWizardStyles styles) {
		return ADD_BUTTON;
	}

	@Override
	public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {
		Color borderColor = laf.getBorderColor();
		Color fillColor = laf.getFillColor();
		delegate.paint(g2, converters, 0, borderColor, fillColor, lafOwner);

		Point p = delegate.getCenter();
		Icon adderPlusIcon = laf.getPlusIcon();
		// Centers the icon on the candle; for example, a center x of 50 and an icon width of 16
		// put its left edge at 42.
		int left = p.x - adderPlusIcon.getIconWidth() / 2;
		int top = p.y - adderPlusIcon.getIconHeight() / 2;
		adderPlusIcon.paintIcon(null, g2, left, top);
	}

	@Override
	void focusLost() {
		// nothing to do
	}

	private void showPopup(JComponent invoker) {
		Point p = delegate.getCenter();
		CommonUtils.createAddPatternItemMenu(pattern).show(invoker, p.x, p.y);
	}
}
