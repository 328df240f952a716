/*
 * Shrinks a JLabel by trimming its text. Each further state halves the allowed width again, the
 * last state hides the text, and every state other than the original shows the full text as its
 * tooltip.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.fred.ui.FredUiUtils;

import java.awt.Insets;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

class TrimTextShrinkableLogic extends TextChangingShrinkableLogic<JLabel> {
    private static final float WIDTH_CHANGE_COEF = 0.5f;
    @NonNls
    private static final String TEXT_CHANGED_PROPERTY_NAME = "text";

    public TrimTextShrinkableLogic(JLabel label, int numberOfTrims) {
        super(label, TEXT_CHANGED_PROPERTY_NAME, numberOfTrims, true);
        // This check runs after super has built the width cache. Zero passes the base check but is
        // rejected here.
        if (numberOfTrims < 1) {
            throw new IllegalArgumentException("Number of trims should be more than one");
        }
        // Measures every state now, as the base class requires once construction is done.
        fillWidths(label);
    }

    @Override
    protected String chooseText(JLabel label, int textChangeIndex) {
        int originalComponentWidth = getOriginalWidth(label);
        // For example, with an original width of 200, text change 0 allows 100 and text change 1
        // allows 50. The left and right insets are then subtracted to get the text width.
        double trimmingCoef = Math.pow(WIDTH_CHANGE_COEF, textChangeIndex + 1);
        int maxComponentWidth = (int) Math.round(originalComponentWidth * trimmingCoef);
        Insets insets = label.getInsets();
        int maxTextWidth = maxComponentWidth - (insets.left + insets.right);
        return FredUiUtils.formatTrimmedText(label, maxTextWidth, getOriginalText());
    }

    @Override
    protected void updateTooltip(JLabel label, int stateIndex) {
        boolean originalState = stateIndex == 0;
        // The hidden state also gets the full text as its tooltip.
        String tooltip = originalState ? null : getOriginalText();
        label.setToolTipText(tooltip);
    }

    @Override
    protected String getText(JLabel label) {
        return label.getText();
    }

    @Override
    protected void setText(JLabel label, String text) {
        label.setText(text);
    }
}
