/*
 * PaletteBasedColor that blends two ChartColor values, each resolved through the given look and
 * feel, with ratio setting the weights.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.util.Objects;

public class GradientColor implements PaletteBasedColor {

    private final ChartColor firstColor;
    private final ChartColor secondColor;
    private final double ratio;

    public GradientColor(ChartColor first, ChartColor second, double ratio) {
        // Both colors must be non-null or a NullPointerException is thrown here; ratio is not
        // checked.
        Objects.requireNonNull(first);
        Objects.requireNonNull(second);
        this.firstColor = first;
        this.secondColor = second;
        this.ratio = ratio;
    }

    @Override
    public Color getColor(PaletteLookAndFeel laf) {
        Color first = firstColor.getColor(laf);
        Color second = secondColor.getColor(laf);
        // Each channel is ((1 - ratio) * first + (1 + ratio) * second), cast to int and then
        // halved by integer division. Ratio -1 gives first, 0 the average, 1 second; red 200 and
        // 100 at 0.5 gives 250 / 2 = 125. Color throws IllegalArgumentException for a channel
        // outside 0–255, and a ratio between -1 and 1 keeps every channel inside that range.
        int r = (int) ((1 - ratio) * first.getRed() + (1 + ratio) * second.getRed()) / 2;
        int g = (int) ((1 - ratio) * first.getGreen() + (1 + ratio) * second.getGreen()) / 2;
        int b = (int) ((1 - ratio) * first.getBlue() + (1 + ratio) * second.getBlue()) / 2;
        return new Color(r, g, b);
    }
}
