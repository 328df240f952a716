// Stand-in for the trading platform's colour swatch button.
package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button showing a colour swatch; a click opens the colour picker popup below it.
 */
public class ColorPickerButton extends JButton {

    private static final int SWATCH_WIDTH = 28;
    private static final int SWATCH_HEIGHT = 12;

    private Color color;

    ColorPickerButton(Color[] palette, Color initialColor, ColorPickerListener listener) {
        color = initialColor;
        setIcon(new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(x, y, SWATCH_WIDTH, SWATCH_HEIGHT);
                }
                g.setColor(Color.GRAY);
                g.drawRect(x, y, SWATCH_WIDTH - 1, SWATCH_HEIGHT - 1);
            }

            @Override
            public int getIconWidth() {
                return SWATCH_WIDTH;
            }

            @Override
            public int getIconHeight() {
                return SWATCH_HEIGHT;
            }
        });
        ColorPickerListener updating = new ColorPickerListener() {
            @Override
            public void colorChanged(Color customColor) {
                setColor(customColor);
                listener.colorChanged(customColor);
            }

            @Override
            public void colorChanged(Color[] colors, int selectedItem) {
                setColor(colors[selectedItem]);
                listener.colorChanged(colors, selectedItem);
            }
        };
        addActionListener(e -> ColorPickers.createColorPickerPopup(palette, color, updating).show(this, 0, getHeight()));
    }

    /** Shows another colour; the listener is not told. */
    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    public Color getColor() {
        return color;
    }
}
