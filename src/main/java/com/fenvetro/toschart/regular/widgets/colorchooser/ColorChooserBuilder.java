/*
 * Fluent builder that collects a palette, an initial color and an optional listener, then turns
 * them into a ColorChooser button or a bare picker popup. Both build paths wrap the settings in a
 * fresh ColorChooserListener seeded with the initial color. They also resolve every ChartColor to
 * a concrete Color through the look-and-feel before handing the palette to ColorPickers.
 */
package com.fenvetro.toschart.regular.widgets.colorchooser;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;

import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ColorChooserBuilder {
    @NonNls private static final String EMPTY_PALETTE_ERROR_MSG = "Palette can't be empty";

    private final PaletteLookAndFeel laf;
    private ChartColor[] palette;
    private ChartColor initialColor;
    private ChartColorUpdateListener listener;

    /**
     * Defaults: SIMPLE_PALETTE, with its first entry as the initial color, so a builder given
     * nothing else still yields a usable chooser.
     */
    public ColorChooserBuilder(PaletteLookAndFeel laf) {
        this.palette = PaletteLafBuilder.SIMPLE_PALETTE;
        this.initialColor = palette[0];
        this.laf = laf;
    }

    public ColorChooserBuilder withPalette(ChartColor... palette) {
        // An empty palette is rejected here because extractPaletteName reads palette[0] at build
        // time.
        if (palette.length == 0) {
            throw new IllegalArgumentException(EMPTY_PALETTE_ERROR_MSG);
        }
        this.palette = palette;
        return this;
    }

    /**
     * Not checked against the palette; any ChartColor is accepted, and a null one fails later when
     * getColor(laf) is called on it.
     */
    public ColorChooserBuilder withInitialColor(ChartColor color) {
        this.initialColor = color;
        return this;
    }

    public ColorChooserBuilder withListener(ChartColorUpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call creates a new adapter, so two choosers built from one builder keep separate color
     * state and listener lists.
     */
    public ColorChooser build() {
        ColorChooserListener adapter = adaptListener(palette, initialColor, listener);
        return new ColorChooser(convertToColors(laf, palette), initialColor, adapter, laf);
    }

    public JPopupMenu buildPopup() {
        ColorChooserListener adapter = adaptListener(palette, initialColor, listener);
        return ColorPickers.createColorPickerPopup(convertToColors(laf, palette), initialColor.getColor(laf), adapter);
    }

    private static ColorChooserListener adaptListener(ChartColor[] palette, ChartColor initialColor,
            ChartColorUpdateListener listener)
    {
        // The palette's name comes from its first entry. When it is null, the adapter records
        // picks as raw Colors rather than as palette indexes.
        ColorChooserListener adapter = new ColorChooserListener(listener, extractPaletteName(palette));
        adapter.setColor(initialColor);
        return adapter;
    }

    private static Color[] convertToColors(PaletteLookAndFeel laf, ChartColor... palette) {
        Color[] colors = new Color[palette.length];
        for (int i = 0; i < palette.length; i++) {
            colors[i] = palette[i].getColor(laf);
        }
        return colors;
    }

    @Nullable
    private static String extractPaletteName(ChartColor... palette) {
        return palette[0].getPalette();
    }
}
