package com.fenvetro.toschart.tvchart.toppanel;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This mixin is responsible for the top info panel, which displays the following information:
 * <pre>
 * Description
 * Symbol  Price  +(-)Change  Bid:   Time frame
 *                +(-)%       Ask:   Aggregation
 * </pre>
 */
public class TopPanelMixin<L extends TvChartLaf> extends WholeComponentMixin<L> {

    /**
     * This constant defines the top and bottom border width of the chart, in font sizes
     */
    private static final float TOP_BOTTOM_GAP = 2f;

    private final TvChartModel model;
    private final TvChartExternalDataProvider provider;
    private final ChartFormatter formatter;
    private final TopPanel<L> topPanel;

    /**
     * The constructor creates this TopPanel mixin instance
     *
     * @param model     is the model
     * @param provider  is the data provider of the quote values
     * @param formatter is the value formatter of the labels
     * @param laf       is the LAF
     */
    public TopPanelMixin(TvChartModel model, TvChartExternalDataProvider provider, ChartFormatter formatter, L laf) {
        this.model = model;
        this.provider = provider;
        this.formatter = formatter;
        // Building the panel here subscribes the provider to the current symbol while the mixin is
        // being constructed.
        this.topPanel = createInfoPanel(laf);
    }

    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, L laf) {
        JPanel result = new JPanel(new BorderLayout());

        int topBottomOffset = laf.getFontSizeConverter().convertFontSizeToPixels(TOP_BOTTOM_GAP);
        // The chart gets TOP_BOTTOM_GAP font sizes of axis background above and below. This color
        // is read once here, not on later appearance changes.
        chart.setBorder(BorderFactory.createMatteBorder(topBottomOffset, 0, topBottomOffset, 0, model.getAppearanceSettings().getAxisBackgroundColor().getColor(laf.getPaletteLookAndFeel())));
        result.add(chart, BorderLayout.CENTER);
        // The same topPanel is reused on each call. Swing moves it to the newest result panel.
        result.add(topPanel, BorderLayout.NORTH);
        // This is called after the panel is placed, and attaches the data callback.
        topPanel.init();

        return new CloseableBufferedComponent(result, provider, BufferTrigger.NOTHING);
    }

    private TopPanel<L> createInfoPanel(L laf) {
        return new TopPanel<>(laf, provider, model, formatter);
    }

}
