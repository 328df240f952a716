/*
 * Fixes the fractional-pip font size at construction and serves as its own owner by returning
 * itself.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.laf.FractionalPipsLafOwner;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DefaultFractionalPipsLookAndFeel implements FractionalPipsLookAndFeel, FractionalPipsLafOwner {
    private final int fractionalPipFontSize;

    public DefaultFractionalPipsLookAndFeel(UIDefaults defaults) {
        fractionalPipFontSize = extractSize(defaults);
    }

    private static int extractSize(UIDefaults defaults) {
        int result = UIManager.getInt("TosChart.FractionalPipFontSize");
        // UIManager.getInt yields 0 when the key is absent or not an Integer, so only a positive
        // value wins; otherwise a 12-point Label.font gives 11.
        if (result > 0) return result;
        return defaults.getFont("Label.font").getSize() - 1;
    }

    public int getFractionalPipFontSize() {
        return fractionalPipFontSize;
    }

    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return this;
    }
}
