/*
 * Static lookup that maps a ChartPaintingType to its icon from a StyleSettingsLookAndFeel; the
 * private constructor blocks instances.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;

import javax.swing.Icon;

public class ThinkScriptIconInfo {
    private ThinkScriptIconInfo() {
    }

    public static Icon getChartTypeIcon(ChartPaintingType chartPaintingType, StyleSettingsLookAndFeel laf) {
        Icon icon;
        // Switching on a null type throws a NullPointerException.
        switch (chartPaintingType) {
            case BAR:
                icon = laf.getBarIcon();
                break;
            case CANDLE:
                icon = laf.getCandleIcon();
                break;
            case CANDLE_TREND:
                icon = laf.getCandleTrendIcon();
                break;
            case HEIKIN_ASHI:
                icon = laf.getHeikinAshiIcon();
                break;
            case LINE:
                icon = laf.getLineIcon();
                break;
            case AREA:
                icon = laf.getAreaIcon();
                break;
            case EQUIVOLUME:
                icon = laf.getEquiVolumeIcon();
                break;
            // Any constant not listed above gives null, so callers must handle a missing icon.
            default:
                icon = null;
                break;
        }
        return icon;
    }
}
