/*
 * Draws a subgraph's title in the top-left corner, shortened to fit the width, and shows the full
 * title as a tooltip when it was shortened. The painter built in createBufferLayerPainters records
 * the drawn text and its vertical band in instance fields, and getTooltip reads them back, so
 * tooltip answers reflect the most recent paint. Title and color come from suppliers queried on
 * every paint, so they may change between repaints.
 */
package com.fenvetro.toschart.simplechart.mixins;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Mixin that adds subgraph's title to the top-left corner
 */
public class TitleMixin<I extends IndicatorModel, L extends FontLafOwner & FontSizeConverterOwner>
        extends SubgraphMixin<I, L> {

    /**
     * Padding in font-size units, turned into pixels by the look-and-feel's converter on each
     * paint; used as both the left and the top margin.
     */
    private static final float OFFSET_SIZE = 0.5f;

    private final Supplier<String> titleProvider;
    private final Supplier<Color> colorProvider;

    /**
     * These three fields are written by the painter and read by getTooltip; before the first paint
     * the title is empty and both bounds are zero.
     */
    private String truncatedTitle = "";
    private int textLineBottom;
    private int textLineTop;

    public TitleMixin(Supplier<String> titleProvider, Supplier<Color> colorProvider) {
        this.titleProvider = titleProvider;
        this.colorProvider = colorProvider;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
            SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        BackgroundPainter<? super L> painter = (cg, visibleData) -> {
            L laf = cg.getLookAndFeel();
            FontSizeConverter converter = laf.getFontSizeConverter();
            Font font = laf.getFontLookAndFeel().getFont();
            int offset = converter.convertFontSizeToPixels(OFFSET_SIZE);

            Graphics2D g2 = (Graphics2D) cg.getGraphics().create();
            GraphicsUtils.enableAntialiasing(g2);
            g2.setColor(colorProvider.get());
            g2.setFont(font);

            // Only the space right of the left offset is available, so the title is cut to the
            // graphics width minus the offset.
            truncatedTitle = UiUtils.truncateTextIfNeeded(titleProvider.get(), g2, font, cg.getWidth() - offset);
            textLineTop = offset;
            // The baseline sits one font size below the top padding, e.g. offset 6 px and font
            // size 12 put it at y 18, and the band 6 to 18 is what getTooltip tests.
            textLineBottom = textLineTop + font.getSize();
            g2.drawString(truncatedTitle, offset, textLineBottom);
            g2.dispose();
        };
        return Collections.singleton(Prioritized.create(4000, painter));
    }

    @Override
    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<I> subgraphModel, Point2D mousePoint,
            VisibleChartData visibleData, ConvertersAndFormatters converters) {
        // If the drawn text equals the full title, nothing was cut and no tooltip is needed.
        if (truncatedTitle.equals(titleProvider.get())) {
            return Collections.emptyList();
        }

        int y = (int) mousePoint.getY();
        if (y >= textLineTop && y <= textLineBottom) {
            return Collections.singletonList(HtmlPiece.rawText(titleProvider.get()));
        }

        return Collections.emptyList();
    }
}
