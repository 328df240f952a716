/*
 * Resolves the color of each series. A color chosen in the model's plot settings wins; otherwise
 * the look-and-feel default for that series is used. Each public method picks its series' settings
 * and default, then hands both to getColor together with the palette look-and-feel. A chosen
 * ChartColor is resolved against that palette.
 */
package com.fenvetro.toschart.likefolio.model;

import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;

public class LikefolioSettingsAccessor {

    private LikefolioSettingsAccessor() {
    }

    public static Color getNeutralColor(LikefolioModel model, LikefolioLafOwner lafOwner) {
        ChartColor selected = model.getPaintingSettings().getNeutralPlotSettings().getColor();
        // The default and the palette are fetched before getColor decides which one is needed, so
        // both getters run even when a color is selected.
        return getColor(selected, lafOwner.getLikefolioLaf().getNeutralColor(), lafOwner.getPaletteLookAndFeel());
    }

    public static Color getNegativeColor(LikefolioModel model, LikefolioLafOwner lafOwner) {
        ChartColor selected = model.getPaintingSettings().getNegativePlotSettings().getColor();
        return getColor(selected, lafOwner.getLikefolioLaf().getNegativeColor(), lafOwner.getPaletteLookAndFeel());
    }

    public static Color getPositiveColor(LikefolioModel model, LikefolioLafOwner lafOwner) {
        ChartColor selected = model.getPaintingSettings().getPositivePlotSettings().getColor();
        return getColor(selected, lafOwner.getLikefolioLaf().getPositiveColor(), lafOwner.getPaletteLookAndFeel());
    }

    public static Color getSentimentColor(LikefolioModel model, LikefolioLafOwner lafOwner) {
        ChartColor selected = model.getPaintingSettings().getSentimentPlotSettings().getColor();
        return getColor(selected, lafOwner.getLikefolioLaf().getSentimentColor(), lafOwner.getPaletteLookAndFeel());
    }

    private static Color getColor(ChartColor selectedColor, Color defaultColor, PaletteLookAndFeel paletteLaf) {
        // A null selection means no explicit choice, so the look-and-feel default is returned
        // unchanged and the palette is not consulted.
        if (selectedColor == null) {
            return defaultColor;
        }
        return selectedColor.getColor(paletteLaf);
    }

}
