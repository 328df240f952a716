/*
 * Lays out trade pills again on every paint call. It applies the look-and-feel font, measures text
 * with that font's metrics, and has a new TradePillCalculator lay out pills for the visible items.
 * It then stores the pills and asks the TradePillPainter to draw what was stored. Layout is redone
 * each time because positions depend on the visible bars and the font size.
 */
package com.fenvetro.toschart.tradehistory.painter;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLafOwner;

import java.awt.FontMetrics;

public class TradePillBackgroundPainter implements BackgroundPainter<TradeHistoryLafOwner> {

    /**
     * Holds the pills of the most recent paint; each call replaces them.
     */
    private final TradePillStorage pillStorage;

    private final DoubleKey buyAnchorKey;
    private final DoubleKey sellAnchorKey;

    private final ConvertersAndFormatters converters;
    private final TradePillPainter painter;
    private final TickSizeProvider tickSizeProvider;

    public TradePillBackgroundPainter(TradePillStorage pillStorage, DoubleKey buyAnchorKey,
                                      DoubleKey sellAnchorKey, ConvertersAndFormatters converters, TradePillPainter painter, TickSizeProvider tickSizeProvider) {
        this.pillStorage = pillStorage;
        this.buyAnchorKey = buyAnchorKey;
        this.sellAnchorKey = sellAnchorKey;
        this.painter = painter;
        this.converters = converters;
        this.tickSizeProvider = tickSizeProvider;
    }

    @Override
    public void paint(ChartGraphics<? extends TradeHistoryLafOwner> chartGraphics, VisibleChartData visibleData) {

        // The font must be set before the metrics are taken, or text widths would be measured in a
        // font other than the one drawn.
        chartGraphics.getGraphics().setFont(chartGraphics.getLookAndFeel().getFontLookAndFeel().getFont());
        final FontMetrics fontMetrics = chartGraphics.getGraphics().getFontMetrics();
        final FontSizeConverter fontSizeConverter = chartGraphics.getLookAndFeel().getFontSizeConverter();

        // A new calculator per paint starts with an empty overlap map.
        TradePillCalculator calculator = new TradePillCalculator(buyAnchorKey, sellAnchorKey, tickSizeProvider);
        /* recalculate pill shapes & positions */
        pillStorage.setPills(calculator.calculatePills(visibleData, converters, fontSizeConverter, fontMetrics));
        /* paint all shapes */
        painter.paintBackground(chartGraphics, pillStorage.getPills());
    }

}
