/*
 * Plugs the earnings compare chart into a subgraph. It builds buffer-layer painters for plot lines
 * and the palette fill, and quick-layer painters for mouse dots, value bubbles and the
 * current-subgraph highlight. It computes the Y range through EccPlotPainter and wraps the chart
 * panel with a vertical title label. Every plot-driven painter is built from the plots of all
 * EccIndicatorModel instances in the subgraph.
 */
package com.fenvetro.toschart.earnings.comparechart.mixin;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.earnings.common.laf.EarningsPaletteUtil;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccIndicatorModel;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccPlotModel;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.painter.EccPlotPainter;
import com.fenvetro.toschart.earnings.comparechart.view.VerticalLabel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.fill.HighlightSubgraphPainter;
import com.fenvetro.toschart.facade.painters.generic.MouseDotPainter;
import com.fenvetro.toschart.facade.painters.painter.BubblePainterWrapper;
import com.fenvetro.toschart.facade.painters.painter.PlotAndHlocBubblePainter;
import com.fenvetro.toschart.regular.painter.PaletteFillPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Earnings Compare Chart mixin capable of building painters.
 */
public class EccMixin extends SubgraphMixin<IndicatorModel, EccLookAndFeel> {

    /**
     * Width of the left title label in font-size units; createLeftLabel turns it into pixels
     * through the font size converter, so the label scales with font settings.
     */
    private static final float LEFT_LABEL_WIDTH = 3f;
    /**
     * Radius passed to every mouse dot painter, one dot per plot.
     */
    private static final int DOTS_RADIUS = 3;

    /**
     * {@inheritDoc}
     * <p>
     * Creates the plot painter and the palette fill painter.
     */
    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super EccLookAndFeel>>> createBufferLayerPainters(
        SubgraphModel<IndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        Set<Prioritized<? extends BackgroundPainter<? super EccLookAndFeel>>> painters = new HashSet<>();
        // The plot painter gets priority 1000 and the palette fill priority 0, which keeps the two
        // painters apart in drawing order.
        painters.add(Prioritized.create(1000, new EccPlotPainter(subgraphModel, converters)));
        painters.add(Prioritized.create(0, new PaletteFillPainter(EarningsPaletteUtil.createColorProvider(subgraphModel))));
        return painters;
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super EccLookAndFeel>>> createQuickLayerPainters(
        SubgraphModel<IndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        // Flattens the plots of every ECC indicator and makes one dot painter per plot, using that
        // plot's color and values key; two indicators with two plots each give four dot painters.
        Set<Prioritized<? extends ForegroundPainter<? super EccLookAndFeel>>> painters = subgraphModel
            .getIndicatorsByClass(EccIndicatorModel.class)
            .stream()
            .flatMap(model -> model.getPlots().stream())
            .map(plot -> MouseDotPainter
                .<EccLookAndFeel>builder(converters)
                .withColor(plot.getPaintingSettings().getColor())
                .withValueKey(plot.getValuesKey())
                .withRadius(DOTS_RADIUS)
                .build())
            .map(painter -> Prioritized.<ForegroundPainter<? super EccLookAndFeel>>create(1000, painter))
            .collect(Collectors.toSet());

        // Maps each plot's values key to its color for the bubble painter. Collectors.toMap throws
        // IllegalStateException when two plots share a values key, and NullPointerException when a
        // plot's color is null.
        Map<DoubleKey, Color> plots = subgraphModel.getIndicatorsByClass(EccIndicatorModel.class)
            .stream()
            .flatMap(model -> model.getPlots().stream())
            .collect(Collectors.toMap(EccPlotModel::getValuesKey, plot -> plot.getPaintingSettings().getColor()));

        PlotAndHlocBubblePainter<EccLookAndFeel> bubblePainter = new PlotAndHlocBubblePainter<>(plots);
        // The wrapper places bubbles only for a crosshair inside this subgraph and shows the value
        // of each mapped plot in its color.
        painters.add(Prioritized.<ForegroundPainter<? super EccLookAndFeel>>create(1000,
            new BubblePainterWrapper<>(bubblePainter, converters, CrosshairPoint.Location.IN_CURRENT_SUBGRAPH)));

        // The highlight painter gets priority 100, lower than the dot and bubble painters at 1000.
        painters.add(Prioritized.<ForegroundPainter<? super EccLookAndFeel>>create(100,
            HighlightSubgraphPainter.CURRENT));

        return painters;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<IndicatorModel> indicators,
                                     VisibleChartData visibleChartData, ChartData chartData,
                                     TimeAxisConverter timeAxisConverter, EccLookAndFeel lafOwner) {
        // Defers to EccPlotPainter so that the Y axis range comes from the same code that paints
        // the plots.
        EccPlotPainter.fillYDataAccumulator(result, indicators, visibleChartData, timeAxisConverter, lafOwner);
    }

    @Override
    public CloseableValue<JComponent> wrapSubgraph(JComponent panel,
                                                   SubgraphModel<IndicatorModel> subgraphModel,
                                                   @Deprecated ConvertersAndFormatters converters,
                                                   EccLookAndFeel laf
    ) {
        // BorderLayout puts the chart panel in the center, where it takes all space the label
        // leaves free.
        JPanel result = new JPanel(new BorderLayout());
        result.add(panel, BorderLayout.CENTER);
        result.add(createLeftLabel(subgraphModel, laf), BorderLayout.WEST);
        return new CloseableValue<>(result);
    }

    @NotNull
    private static JLabel createLeftLabel(SubgraphModel<IndicatorModel> subgraphModel, EccLookAndFeel laf) {
        // The title comes from the data type of the first ECC indicator returned; with no such
        // indicator the label is empty, and with several only the first is used.
        String text = subgraphModel.getIndicatorsByClass(EccIndicatorModel.class)
            .stream()
            .findFirst()
            .map(EccIndicatorModel::getDataType)
            .map(DataType::getTitle)
            .orElse("");
        final VerticalLabel label = new VerticalLabel(text);
        // Uses the Y axis foreground so the title matches the axis text color.
        label.setForeground(laf.getYAxisLookAndFeel().getAxisForeground());
        // The height of 1 does not matter: BorderLayout stretches a WEST component to the
        // container's height and uses only the preferred width.
        label.setPreferredSize(new Dimension(laf.getFontSizeConverter().convertFontSizeToPixels(LEFT_LABEL_WIDTH), 1));
        return label;
    }
}
