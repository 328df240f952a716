/*
 * Provides the icons for chart style settings, each created once at class initialization as a
 * public static IconInfo. Every constant is built through loadIcon with the dimension-dependent
 * flag set, and every getter returns getSizeDependentIcon, so all icons here are handled the same
 * way.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

@NonNls
public class DefaultStyleSettingsLookAndFeel implements StyleSettingsLookAndFeel {

    /**
     * Static fields initialize in textual order when the class first loads. An exception thrown
     * from loadIcon here fails initialization of the whole class.
     */
    public static final IconInfo STYLES = loadIcon("icon_ChartStyle.png");
    public static final IconInfo AREA = loadIcon("icon_ChartStyleArea.png");
    public static final IconInfo BAR = loadIcon("icon_ChartStyleBar.png");
    public static final IconInfo CANDLE = loadIcon("icon_ChartStyleCandle.png");
    public static final IconInfo CANDLE_TREND = loadIcon("icon_ChartStyleCandleTrend.png");
    public static final IconInfo HEIKIN_ASHI = loadIcon("icon_ChartStyleHA.png");
    public static final IconInfo LINE = loadIcon("icon_ChartStyleLine.png");
    /**
     * MONKEY_PROFILE and MONKEY_PROFILE_EXPANDED have no getter in this class and can be reached
     * only as public constants.
     */
    public static final IconInfo MONKEY_PROFILE = loadIcon("icon_ChartStyleMonkeyBars.png");
    public static final IconInfo MONKEY_PROFILE_EXPANDED = loadIcon("icon_ChartStyleMonkeyBarsExpanded.png");
    public static final IconInfo EQUI_VOLUME = loadIcon("icon_ChartStyleEquiVolume.png");
    public static final IconInfo PUBLIC_STYLE_SET = loadIcon("icon_PublicStyleSet.png");

    @Override
    public Icon getSettingsIcon() {
        return STYLES.getSizeDependentIcon();
    }

    @Override
    public Icon getPublicStyleSetIcon() {
        return PUBLIC_STYLE_SET.getSizeDependentIcon();
    }

    @Override
    public Icon getBarIcon() {
        return BAR.getSizeDependentIcon();
    }

    @Override
    public Icon getCandleIcon() {
        return CANDLE.getSizeDependentIcon();
    }

    @Override
    public Icon getCandleTrendIcon() {
        return CANDLE_TREND.getSizeDependentIcon();
    }

    @Override
    public Icon getLineIcon() {
        return LINE.getSizeDependentIcon();
    }

    @Override
    public Icon getAreaIcon() {
        return AREA.getSizeDependentIcon();
    }

    @Override
    public Icon getHeikinAshiIcon() {
        return HEIKIN_ASHI.getSizeDependentIcon();
    }

    @Override
    public Icon getEquiVolumeIcon() {
        return EQUI_VOLUME.getSizeDependentIcon();
    }

    /**
     * The flag is hardcoded to true, so this helper cannot create an icon without the
     * dimension-dependent flag. Such an icon needs a direct IconInfo constructor call, as in
     * DefaultStudiesLookAndFeel.
     */
    private static IconInfo loadIcon(String path) {
        return new IconInfo(path, true, DefaultStyleSettingsLookAndFeel.class);
    }
}
