/*
 * Bundles every look-and-feel helper the TV chart needs behind the TvChartLaf getters. The palette
 * is built from the fixed TV chart colors when the field is initialised, before the constructor
 * body runs. The constructor reads Swing's UIDefaults once and builds the dialog, font, border,
 * component, style-settings and icon helpers from it. Each getter then hands back that same
 * instance on every call. The font helper is subclassed so that font requests without an explicit
 * scale fall back to the small scale, and the border factory sizes itself through that font
 * helper.
 */
package com.fenvetro.toschart.tvchart.laf;

import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultBaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.DefaultChartBorderFactory;
import com.fenvetro.toschart.laf.DefaultComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogComponentFactory;
import com.fenvetro.toschart.laf.DefaultDialogLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.DefaultStyleSettingsLookAndFeel;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontScale;
import com.fenvetro.toschart.laf.FontStyle;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;

import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DefaultTvChartLaf extends DefaultSimpleChartLaf implements TvChartLaf {

    /**
     * Initialised before the constructor body, so the palette already exists while the other
     * helpers are being built.
     */
    private final PaletteLookAndFeel paletteLookAndFeel = DefaultTvChartPaletteLafCreator.create();
    private final ComponentFactory componentFactory;
    private final DialogComponentFactory dialogComponentFactory;
    private final DialogLookAndFeel dialogLookAndFeel;
    private final FontLookAndFeel fontLaf;
    private final ChartBorderFactory chartBorderFactory;
    private final StyleSettingsLookAndFeel styleSettingsLookAndFeel;
    private final BaseIconsLookAndFeel baseIconsLookAndFeel;

    public DefaultTvChartLaf() {
        // Read once and shared, so the dialog and font helpers see the same Swing defaults.
        UIDefaults defaults = UIManager.getDefaults();
        dialogLookAndFeel = new DefaultDialogLookAndFeel(defaults);
        // dialogLookAndFeel is passed in here, so it must be assigned first; the size converter
        // comes from the inherited getFontSizeConverter(), not from fontLaf below.
        dialogComponentFactory = new DefaultDialogComponentFactory(dialogLookAndFeel, getFontSizeConverter());
        componentFactory = new DefaultComponentFactory();
        // Both overloads without a scale resolve to FontScale.SMALL, so getFont() equals
        // getFont(PLAIN, SMALL); calls that pass a scale keep it.
        fontLaf = new DefaultFontLookAndFeel(defaults) {
            @Override
            public Font getFont() {
                return getFont(FontStyle.PLAIN, FontScale.SMALL);
            }

            @Override
            public Font getFont(FontStyle style) {
                return getFont(style, FontScale.SMALL);
            }
        };
        // Needs fontLaf, so this must stay after it; the converter is built from this class's
        // small-scale font helper.
        chartBorderFactory = new DefaultChartBorderFactory(new DefaultFontSizeConverter(fontLaf));
        styleSettingsLookAndFeel = new DefaultStyleSettingsLookAndFeel();
        baseIconsLookAndFeel = new DefaultBaseIconsLookAndFeel();
    }

    /**
     * All getters return the instances fixed at construction and create nothing new.
     */
    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    @Override
    public DialogComponentFactory getDialogComponentFactory() {
        return dialogComponentFactory;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLaf;
    }

    @Override
    public ChartBorderFactory getBorderFactory() {
        return chartBorderFactory;
    }

    @Override
    public StyleSettingsLookAndFeel getStyleSettingsLookAndFeel() {
        return styleSettingsLookAndFeel;
    }

    @Override
    public BaseIconsLookAndFeel getBaseIconsLookAndFeel() {
        return baseIconsLookAndFeel;
    }
}
