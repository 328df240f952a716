/*
 * Panel with one label, centered by the grid-bag layout, showing the last price in a given color;
 * NaN blanks it.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.thinkscript.functions.InternalFunctions;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChartLastPriceControl extends JPanel {

    private final JLabel priceLabel = new JLabel();

    public ChartLastPriceControl() {
        super(new GridBagLayout());
        add(priceLabel);
    }

	public void setLastPrice(double value, Color color) {
        // NaN clears the text but keeps the previous color, so clearLastPrice's null color is
        // never applied.
        if (Double.isNaN(value)) {
            priceLabel.setText("");
            return;
        }
        priceLabel.setForeground(color);
        priceLabel.setText(InternalFunctions.formatDefault(value));
	}

	public void clearLastPrice() {
		setLastPrice(Double.NaN, null);
	}
}
