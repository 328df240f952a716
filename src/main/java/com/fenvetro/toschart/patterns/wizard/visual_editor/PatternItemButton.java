/*
 * Each per-item button works out its Style from the shared PatternWizardStyles on every call, so
 * getPriority and paint both follow the styles' current state. Subclasses supply the item, its
 * centre, a default style and the actual drawing. The final paint picks the style, skips NONE, and
 * passes that style's look-and-feel to the abstract paint.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternItemButtonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Base for per-item buttons. The style comes from PatternWizardStyles, falling back to
 * getDefaultStyle().
 */
abstract class PatternItemButton implements Paintable, Clickable {
	abstract CalculatedPatternItem getCalculatedPatternItem();

	abstract Point getCenter(Converters converters);

	@Override
	public final int getPriority(PatternWizardStyles styles) {
		// Priority follows whichever style is currently resolved.
		return getStyle(styles).getPriority();
	}

	@Override
	public final void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner, PatternWizardStyles styles) {
		// The style is resolved once and reused, so the NONE check and the look-and-feel come from
		// the same Style.
		Style style = getStyle(styles);

		// NONE means the button is not drawn. Returning here also matters because
		// NONE.getLookAndFeel throws.
		if (style == Style.NONE)
			return;

		paint(g2, style.getLookAndFeel(lafOwner), lafOwner);
	}

	/**
	 * The final paint calls this with the look-and-feel of a style other than NONE, so subclasses
	 * draw with the laf they are given.
	 */
	abstract void paint(Graphics2D g2, PatternItemButtonLaf laf, PatternWizardLafOwner lafOwner);

	abstract Style getDefaultStyle();

	private Style getStyle(PatternWizardStyles styles) {
		// The lookup is keyed by this button instance, so each button gets its own style.
		return styles.getStyle(this, getDefaultStyle());
	}

	/**
	 * Priorities: NONE 0, REGULAR 200; HOVER and PRESSED share 900.
	 */
	enum Style implements PatternWizardStyle<PatternItemButton, Style> {
		NONE {
			@Override
			PatternItemButtonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
				throw new UnsupportedOperationException();
			}

			// Unlike getLookAndFeel, this works for NONE, so getPriority can still rank a button
			// that is not drawn.
			@Override
			int getPriority() {
				return 0;
			}
		},

		REGULAR() {
			@Override
			PatternItemButtonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
				return lafOwner.getPatternWizardLaf().getRegularButtonLaf();
			}

			@Override
			int getPriority() {
				return PATTERN_ITEM_BUTTON;
			}
		},

		HOVER {
			@Override
			PatternItemButtonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
				return lafOwner.getPatternWizardLaf().getHoverButtonLaf();
			}

			@Override
			int getPriority() {
				return RAISED_PATTERN_ITEM_BUTTON;
			}
		},

		PRESSED {
			@Override
			PatternItemButtonLaf getLookAndFeel(PatternWizardLafOwner lafOwner) {
				return lafOwner.getPatternWizardLaf().getPressedButtonLaf();
			}

			@Override
			int getPriority() {
				// PRESSED uses the same priority as HOVER, so pressing a hovered button keeps its
				// place in the ordering.
				return RAISED_PATTERN_ITEM_BUTTON;
			}
		},
		;

		abstract PatternItemButtonLaf getLookAndFeel(PatternWizardLafOwner lafOwner);

		abstract int getPriority();
	}
}
