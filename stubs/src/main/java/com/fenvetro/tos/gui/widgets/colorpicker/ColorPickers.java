// Stand-in for the trading platform's colour picker factory.
package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Colour pickers: a popup with the palette swatches and a "More..." button for any colour.
 */
public final class ColorPickers {

    private static final int COLUMNS = 8;

    private ColorPickers() {
    }

    public static ColorPickerButton createColorPickerButton(Color[] palette, Color initialColor, ColorPickerListener listener) {
        return new ColorPickerButton(palette, initialColor, listener);
    }

    /** The popup closes after a pick; the initial colour's swatch is outlined. */
    public static JPopupMenu createColorPickerPopup(Color[] palette, Color initialColor, ColorPickerListener listener) {
        JPopupMenu popup = new JPopupMenu();
        JPanel swatches = new JPanel(new GridLayout(0, COLUMNS, 2, 2));
        for (int i = 0; i < palette.length; i++) {
            int index = i;
            JButton swatch = new JButton();
            swatch.setBackground(palette[i]);
            swatch.setOpaque(true);
            swatch.setContentAreaFilled(false);
            swatch.setPreferredSize(new Dimension(16, 16));
            swatch.setBorder(BorderFactory.createLineBorder(palette[i].equals(initialColor) ? Color.BLACK : Color.GRAY));
            swatch.addActionListener(e -> {
                popup.setVisible(false);
                listener.colorChanged(palette, index);
            });
            swatches.add(swatch);
        }
        JButton more = new JButton("More...");
        more.addActionListener(e -> {
            popup.setVisible(false);
            Color chosen = JColorChooser.showDialog(popup.getInvoker(), null, initialColor);
            if (chosen != null)
                listener.colorChanged(chosen);
        });
        JPanel content = new JPanel(new BorderLayout(0, 4));
        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        content.add(swatches, BorderLayout.CENTER);
        content.add(more, BorderLayout.SOUTH);
        popup.add(content);
        return popup;
    }
}
