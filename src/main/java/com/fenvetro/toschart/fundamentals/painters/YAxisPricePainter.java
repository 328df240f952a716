package com.fenvetro.toschart.fundamentals.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.yaxis.YAxisUtil;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Y-axis painter that renders a price label.
 *
 * @param <I> The indicator model type of the {@link SubgraphModel}
 */
public class YAxisPricePainter<I extends IndicatorModel> implements YAxisPainter<I> {

    // Dummy text used to calculate minimal width
    public static final String DUMMY_WIDTH = "-888,899%";

    /**
     * Provider of the price to draw
     */
    private final DoubleSupplier priceProvider;
    /**
     * Provider of color for a label
     */
    private final Supplier<Color> labelColor;

    /**
     * Provider of custom fonts
     */
    private final UnaryOperator<Font> fontDeriver;

    /**
     * The identity deriver keeps the look-and-feel font unchanged for both measuring and painting.
     */
    public YAxisPricePainter(DoubleSupplier priceProvider,
                             Supplier<Color> labelColor) {
        this(priceProvider, labelColor, UnaryOperator.identity());
    }

    public YAxisPricePainter(DoubleSupplier priceProvider,
                             Supplier<Color> labelColor,
                             UnaryOperator<Font> fontDeriver) {
        this.priceProvider = priceProvider;
        this.labelColor = labelColor;
        this.fontDeriver = fontDeriver;
    }

    /**
     * The width of a label depends on the price itself, so this method measures a dummy string
     * to get a width that fits the label.
     *
     * @param laf Configured L&F
     * @param renderContext Preset rendering context, required to measure strings
     * @return Integer value of a minimal possible width for a content to be drawn
     */
    @Override
    public int getPreferredWidth(YAxisLafOwner laf, FontRenderContext renderContext) {
        // Must derive the font the same way as paintPriceLabel, or the measured width will not
        // match the painted label.
        Font font = fontDeriver.apply(laf.getFontLookAndFeel().getFont());
        int stringWidth = YAxisUtil.calculateStringWidth(font, renderContext, DUMMY_WIDTH);
        // The result is the dummy-string width plus a fixed 7 pixels and does not depend on the
        // current price, so the axis width stays put as the price changes.
        return stringWidth + 7;
    }

    @Override
    public void paintBackground(ChartGraphics<? extends YAxisLafOwner> chartGraphics, SubgraphModel<I> subgraphModel,
                                KeyPair.Key<YAxisSubgraphModel> runtimeModelKey, ConvertersAndFormatters converters) {
        // The label is painted only in the background pass; paintForeground draws nothing, so each
        // repaint draws it once.
        paintPriceLabel(chartGraphics, converters);
    }

    @Override
    public void paintForeground(ChartGraphics<? extends YAxisLafOwner> chartGraphics, SubgraphModel<I> subgraphModel,
                                KeyPair.Key<YAxisSubgraphModel> runtimeModelKey, ConvertersAndFormatters converters) {
        // do nothing
    }

    private void paintPriceLabel(ChartGraphics<? extends YAxisLafOwner> chartGraphics, ConvertersAndFormatters convertersAndFormatters) {
        double price = priceProvider.getAsDouble();
        // Only NaN is skipped; infinite prices still go on to be formatted and converted.
        // Returning before create() means no graphics copy is left to dispose.
        if (Double.isNaN(price)) {
            return;
        }

        // Works on a copy so the background, font and antialiasing changes stay off the shared
        // graphics; the copy is disposed at the end.
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        YAxisLafOwner laf = chartGraphics.getLookAndFeel();
        g.setBackground(labelColor.get());
        g.setFont(fontDeriver.apply(laf.getFontLookAndFeel().getFont()));
        GraphicsUtils.enableAntialiasing(g);
        Value formattedValue = convertersAndFormatters.getYFormatter(null).formatValue(price);
        // The cast truncates the fractional coordinate toward zero, e.g. 12.7 becomes 12.
        int coordinate = (int) convertersAndFormatters.getYConverter(null).convertValueToCoordinate(price);
        int aligned = YAxisUtil.alignYCoord(g, formattedValue, coordinate, chartGraphics.getHeight());
        // Draws at the aligned coordinate, not the raw one, at x = 0 on the axis.
        YAxisUtil.paintLabel(g, 0, aligned, formattedValue, laf);
        g.dispose();
    }
}
