/*
 * Paints a Y axis strip: paintBackground fills the background, draws each precomputed mark label,
 * then draws the scale-unit suffix rotated vertically and centred along the axis. Marks, colour
 * and multiplier come from the subgraph's runtime model, so the calculator must fill it in first.
 * The left flag decides whether labels hug the chart-facing edge on a left or a right axis. Each
 * paint method draws on its own copy from create() and disposes it, so font, colour and rotation
 * changes do not leak into the caller's graphics. paintForeground draws nothing.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.yaxis.api.YAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * YAxis painter
 */
public class DefaultYAxisPainter<I extends IndicatorModel> implements YAxisPainter<I> {
    private static final int SCALE_MULTIPLIER_MARGIN = 3;
    protected final boolean left;

    public DefaultYAxisPainter(boolean left) {
        this.left = left;
    }

    @Override
    public int getPreferredWidth(YAxisLafOwner laf, FontRenderContext renderContext) {
        // The preferred width is the pixel width of a wide sample label in the axis font, plus 7
        // pixels of padding.
        return YAxisUtil.calculateStringWidth(laf.getFontLookAndFeel().getFont(), renderContext, "-888,899%") + 7;
    }

    @Override
    public void paintBackground(ChartGraphics<? extends YAxisLafOwner> chartGraphics, SubgraphModel<I> subgraphModel,
                                KeyPair.Key<YAxisSubgraphModel> key, ConvertersAndFormatters converters) {
        YAxisRuntimeModel runtimeModel = subgraphModel.getRuntimeModel().getValue(key).getBaseRuntimeModel();
        Color foreground = runtimeModel.getForeground();
        paint(chartGraphics, foreground, runtimeModel.getMarks(), subgraphModel);
        String multiplier = DefaultYAxisCalculator.getTextRepresentation(runtimeModel.getMultiplier());
        paintMultiplier(chartGraphics, foreground, multiplier);
    }

    @Override
    public void paintForeground(ChartGraphics<? extends YAxisLafOwner> chartGraphics,
                                SubgraphModel<I> subgraphModel, KeyPair.Key<YAxisSubgraphModel> runtimeModelKey,
                                ConvertersAndFormatters converters) {
    }

    public void paint(ChartGraphics<? extends YAxisLafOwner> chartGraphics, Color fg, Collection<AxisMark<Value>> marks, SubgraphModel<I> subgraphModel) {
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();

        YAxisLafOwner laf = chartGraphics.getLookAndFeel();

        g.setColor(laf.getBackgroundLookAndFeel().getBackgroundColor());

        int width = chartGraphics.getWidth();

        g.fillRect(0, 0, width, chartGraphics.getHeight());

        g.setColor(fg);
        Font font = laf.getFontLookAndFeel().getFont();
        g.setFont(font);
        GraphicsUtils.enableAntialiasing(g);
        for (AxisMark<Value> mark : marks) {
            paintMark(g, width, mark, subgraphModel);
        }

        g.dispose();
    }

    protected void paintMark(Graphics2D g, int width, AxisMark<Value> mark, SubgraphModel<I> subgraphModel) {
        Font font = g.getFont();
        String fullValue = mark.getValue().getFullValue();
        float height = g.getFont().getLineMetrics(fullValue, g.getFontRenderContext()).getHeight();
        int thirdFontHeight = Math.round(height / 3);
        int textWidth = g.getFontMetrics(font).stringWidth(fullValue);
        // A left axis right-aligns text 1 px from its right edge, e.g. width 60 and text 50 start
        // at 9. A right axis starts at x 2, or at 1 when the text does not fit in width minus 2.
        int startPosition = left ? width - textWidth - 1 : (textWidth < width - 2 ? 2 : 1);
        // Adding a third of the line height moves the baseline below the mark coordinate, so the
        // text sits roughly centred on it.
        g.drawString(fullValue, startPosition, mark.getCoordinate() + thirdFontHeight);
    }

    public void paintMultiplier(ChartGraphics<? extends YAxisLafOwner> chartGraphics, Color fg, String text) {
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        // draw a label vertically
        Font font = chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont();
        g.setFont(font);
        g.setColor(fg);
        int textWidth = g.getFontMetrics().stringWidth(text);

        GraphicsUtils.enableAntialiasing(g);
        // The label runs along the axis once rotated, so it is shortened with dots to the axis
        // height.
        if (textWidth > chartGraphics.getHeight()) { // length of the axis name label cannot
            // be greater than length of the axis
            text = UiUtils.createShortLabelWithDots(text, g, font, chartGraphics.getHeight());
        }

        Rectangle2D bounds = font.getStringBounds(text, g.getFontRenderContext());

        // it will be painted in middle of scale
        double shiftY = (chartGraphics.getHeight() + bounds.getWidth()) / 2;
        // Rotated glyphs extend to the left of shiftX. A left axis puts the baseline one text
        // height in from the left edge, a right axis at the right edge, each less the margin.
        double leftSpace = left ? bounds.getHeight() : chartGraphics.getWidth();
        double shiftX = leftSpace - SCALE_MULTIPLIER_MARGIN;
        g.rotate(-Math.PI / 2, shiftX, shiftY);
        g.drawString(text, (int) shiftX, (int) shiftY);
        g.rotate(Math.PI / 2, shiftX, shiftY);

        g.dispose();
    }
}
