/*
 * Maps a fixed palette of thinkScript colors to AWT colors for the pattern wizard, and builds a
 * color-picker button that writes the chosen color back to a CandlestickPattern. A CustomColor is
 * treated as a palette index when its AWT color is null, and as a free AWT color otherwise. match
 * dispatches on that split and isValidColor checks it. The picker's swatches are built in PALETTE
 * order, so a selected swatch index maps straight back to a palette entry.
 */
package com.fenvetro.toschart.patterns.wizard.utils;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.awt.Color;
import java.util.function.Function;
import java.util.function.IntFunction;

import javax.swing.JButton;

public class PatternWizardColorUtils {

    private static final CustomColor[] PALETTE = new CustomColor[]{
        CustomColor.COLOR_0, CustomColor.COLOR_1, CustomColor.COLOR_2, CustomColor.COLOR_3,
        CustomColor.COLOR_4, CustomColor.COLOR_5, CustomColor.COLOR_6, CustomColor.COLOR_7,
        CustomColor.COLOR_8};

    public static final CustomColor DEFAULT = PALETTE[0];

    private PatternWizardColorUtils() {
    }

    /**
     * There is no bounds check: an index outside 0..paletteSize()-1 throws
     * ArrayIndexOutOfBoundsException. isValidColor can be used to test an index first.
     */
    public static CustomColor getColor(int index) {
        return PALETTE[index];
    }

    public static int paletteSize() {
        return PALETTE.length;
    }

    public static JButton createColorPicker(CandlestickPattern pattern, PaletteLookAndFeel paletteLaf) {
        Color[] patternWizardPalette = new Color[PALETTE.length];
        for (int i = 0; i < patternWizardPalette.length; i++) {
            CustomColor thinkScriptColor = PALETTE[i];
            Color awtColor = ThinkscriptUiIntegrationUtil.convertToChartColor(thinkScriptColor).getColor(paletteLaf);
            patternWizardPalette[i] = awtColor;
        }
        // The initial color is the converted swatch for an indexed color, or the pattern's own AWT
        // color otherwise.
        Color initialColor = getInitialColor(patternWizardPalette, pattern);
        return ColorPickers.createColorPickerButton(patternWizardPalette, initialColor, new ColorPickerListener() {

            @Override
            public void colorChanged(Color customColor) {
                // A custom color from the picker is stored as a free AWT color, not as a palette
                // index.
                pattern.setColor(new CustomColor(customColor));
            }

            @Override
            public void colorChanged(Color[] ignored, int selectedItem) {
                // selectedItem indexes the swatch array built above, which is in PALETTE order.
                // The pattern therefore keeps the palette entry itself, not its converted AWT
                // color.
                pattern.setColor(PALETTE[selectedItem]);
            }
        });
    }

    private static Color getInitialColor(Color[] patternWizardPalette, CandlestickPattern pattern) {
        return PatternWizardColorUtils.match(pattern.getColor(), index -> patternWizardPalette[index],
            Function.identity());
    }

    public static <R> R match(CustomColor customColor, IntFunction<R> indexFunction,
                              Function<Color, R> awtFunction) {
        // A null AWT color marks an indexed color; for example, a color with index 2 calls
        // indexFunction with 2.
        if (customColor.getColor() == null) {
            return indexFunction.apply(customColor.getIndex());
        } else {
            return awtFunction.apply(customColor.getColor());
        }
    }

    public static boolean isValidColor(CustomColor color) {
        return color.getColor() != null || (color.getIndex() >= 0 && color.getIndex() < PALETTE.length);
    }
}
