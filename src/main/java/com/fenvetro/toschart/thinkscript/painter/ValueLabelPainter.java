/*
 * Draws text labels attached to visible chart items. For each visible item, it takes the list of
 * labels stored under the model key and draws each label's text just right of the item's x
 * coordinate, either just above or just below the label's level, in the label's palette color and
 * the chart's writing font. All settings go to a copy of the graphics context, so the caller's
 * font, color and antialiasing are left untouched.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ChartValueLabel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

public class ValueLabelPainter extends ThinkscriptPainter<ItemObjectKey<List<ChartValueLabel>>> {

    public static final ValueLabelPainter INSTANCE = new ValueLabelPainter();

    /**
     * Horizontal gap in pixels between the item's x coordinate and the left end of the label text.
     */
    public static final int X_LABEL_OFFSET = 3;

    @Override
    protected void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics,
                         ItemObjectKey<List<ChartValueLabel>> model, VisibleChartData chartData,
                         XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                         ChartFormatter formatter, boolean foreground) {
        // Work on a copy so the font, color and antialiasing set below do not leak to other
        // painters; the copy is disposed at the end.
        Graphics2D g = (Graphics2D)graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        ToschartThinkScriptLafOwner laf = graphics.getLookAndFeel();
        Font font = laf.getThinkScriptLaf().getWritingsOnChartFont();
        g.setFont(font);
        PaletteLookAndFeel paletteLaf = laf.getPaletteLookAndFeel();

        // The loop index is the visible index, used both to fetch the item and to turn into an x
        // coordinate.
        for (int i = 0; i < chartData.size(); i++) {
            ChartItem chartItem = chartData.getVisibleItems().get(i);
            List<ChartValueLabel> value = chartItem.getValue(model);
            // Items with no labels under this key draw nothing.
            if (value == null) {
                continue;
            }
            for (ChartValueLabel label : value) {
                g.setColor(label.getColor().getColor(paletteLaf));
                int x = (int)xAxisConverter.convertVisibleIndexToCoordinate(i) + X_LABEL_OFFSET;
                int levelY = (int)yAxisConverter.convertValueToCoordinate(label.getLevel());
                // drawString places the text baseline at y, so an above label sits one pixel over
                // the level and a below label shifts down by the font size to hang under it; for a
                // level at y 100 with a 12-point font, above gives baseline 99 and below gives
                // 112.
                int y = label.isAbove() ? levelY - 1 : levelY + font.getSize();

                g.drawString(label.getText(), x, y);
            }
        }
        g.dispose();
    }

}
