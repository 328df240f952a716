/*
 * Holds a color picker button together with the ColorChooserListener that tracks the chosen
 * ChartColor, so the button and the stored color stay in step. The constructor resolves the
 * initial ChartColor to a concrete Color through the look-and-feel and builds the button around
 * that listener. getColor reads back what the listener last stored. Registering and removing
 * listeners is handed on to the same listener object.
 */
package com.fenvetro.toschart.regular.widgets.colorchooser;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;

import javax.swing.JButton;

public class ColorChooser {
    private final JButton button;
    private final ColorChooserListener colorListener;
    private final PaletteLookAndFeel laf;

    /**
     * Package-private; ColorChooserBuilder.build creates it with an adapter already holding the
     * initial color.
     */
    ColorChooser(Color[] palette, ChartColor initialColor, ColorChooserListener colorListener,
            PaletteLookAndFeel laf)
    {
        this.laf = laf;
        this.colorListener = colorListener;
        this.button = ColorPickers.createColorPickerButton(palette, initialColor.getColor(laf), colorListener);
    }

    public JButton getButton() {
        return button;
    }

    public ChartColor getColor() {
        return colorListener.getColor();
    }

    /**
     * The button is cast to ColorPickerButton, so it must come from ColorPickers. The listener's
     * setColor only stores the value, so calling this notifies no ChartColorUpdateListener.
     */
    public void setColor(ChartColor color) {
        ((ColorPickerButton)button).setColor(color.getColor(laf));
        colorListener.setColor(color);
    }

    public boolean addListener(ChartColorUpdateListener listener) {
        return colorListener.addListener(listener);
    }

    public boolean removeListener(ChartColorUpdateListener listener) {
        return colorListener.removeListener(listener);
    }
}
