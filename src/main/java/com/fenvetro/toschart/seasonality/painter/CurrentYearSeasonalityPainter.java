/*
 * Draws a filled dot where the current-year seasonality line ends. It walks the visible items in
 * order, finds the first item that has a value while the next item has none, and paints one circle
 * there in the plot's palette color. SeasonalityPainter combines it with the line painter through
 * a multiplexor for the plot with year offset 0.
 */
package com.fenvetro.toschart.seasonality.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;

public class CurrentYearSeasonalityPainter
        extends BaseDataSequencePainter<PaletteBasedColor, PaletteLafOwner, RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings>> {
    /**
     * Holds no per-paint state, so this single instance serves every plot.
     */
    public static final CurrentYearSeasonalityPainter INSTANCE = new CurrentYearSeasonalityPainter();

    /**
     * Dot radius in pixels, giving a 6-pixel diameter.
     */
    public static final int RADIUS = 3;

    protected CurrentYearSeasonalityPainter() {
        super(PaletteColorConverter.converter());
    }

    @Override
    public void paintBackground(
        ChartGraphics<? extends PaletteLafOwner> chartGraphics,
        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plotModel,
        VisibleChartData visibleData,
        XAxisConverter xAxisConverter,
        YAxisConverter yAxisConverter,
        ChartFormatter yFormatter
    ) {
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        DoubleKey valuesKey = plotModel.getValuesKey();

        for (int index = 0; index < visibleItems.size(); index++) {
            // One-item look-ahead: a dot is wanted only where a value is followed by a gap.
            double nextValue = visibleItems.get(index + 1).getValue(valuesKey);
            double value = visibleItems.get(index).getValue(valuesKey);

            // Marks the last value of the current year line
            if (!Double.isNaN(value) && Double.isNaN(nextValue)) {
                // Painting uses a copy of the graphics so its color and antialiasing do not carry
                // over into later painters; the copy is disposed before returning.
                Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
                PaletteLafOwner laf = chartGraphics.getLookAndFeel();

                g2.setColor(colorConverter.toColor(plotModel.getPaintingSettings().getColor(), laf));

                GraphicsUtils.enableAntialiasing(g2);

                // Adding 0.5 places the dot mid-slot; for example item 4 is converted as visible
                // index 4.5.
                int x = (int) xAxisConverter.convertVisibleIndexToCoordinate(index + 0.5);
                int y = (int) yAxisConverter.convertValueToCoordinate(value);
                int diameter = 2 * RADIUS;

                // fillOval takes the top-left corner of the bounding box, so shifting by RADIUS
                // centers the 6-pixel circle on (x, y).
                g2.fillOval(x - RADIUS, y - RADIUS, diameter, diameter);
                g2.dispose();

                // Only the first end point gets a dot; the loop stops there.
                return;
            }
        }
    }
}
