/*
 * Creates spinners for the pattern editor with a width tied to the font size and a change listener
 * attached.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

class UiControlsUtils {
    private static final float SPINNER_WIDTH_FONT_MULTIPLIER = 6;

    private UiControlsUtils() {

    }

    /**
     * The width is six font sizes converted to pixels, and the height stays at the spinner's
     * default preferred height.
     */
    @NotNull
    static JSpinner createSpinner(ChangeListener changeListener, PatternWizardLafOwner lafOwner) {
        final JSpinner spinner = new JSpinner();
        final int width = lafOwner.getFontSizeConverter().convertFontSizeToPixels(SPINNER_WIDTH_FONT_MULTIPLIER);
        spinner.setPreferredSize(new Dimension(width, spinner.getPreferredSize().height));
        spinner.addChangeListener(changeListener);
        return spinner;
    }
}
