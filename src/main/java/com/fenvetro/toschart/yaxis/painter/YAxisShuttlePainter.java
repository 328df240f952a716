/*
 * Paints the Y-axis label that follows the crosshair, showing the formatted value under the mouse
 * at the crosshair row in the axis foreground color. Only the foreground pass draws; the
 * background pass does nothing. paintForeground stops early in three cases: the visibility
 * supplier returns false, the crosshair is outside this subgraph, or its row lies outside 0 to
 * pixel height minus one. Otherwise it divides the crosshair value by the runtime model's
 * multiplier and lets the formatter logic choose a formatter. It then aligns and paints the label
 * through YAxisUtil.
 */
package com.fenvetro.toschart.yaxis.painter;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.yaxis.YAxisUtil;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.function.BooleanSupplier;

public class YAxisShuttlePainter<I extends IndicatorModel> implements YAxisPainter<I> {
    private final MouseData mouseData;
    private final YAxisFormatterLogic<I> formatterLogic;
    private final BooleanSupplier isVisible;

    public YAxisShuttlePainter(MouseData mouseData, YAxisFormatterLogic<I> formatterLogic, BooleanSupplier isVisible) {
        this.mouseData = mouseData;
        this.formatterLogic = formatterLogic;
        this.isVisible = isVisible;
    }

    /**
     * Without a supplier the label is always allowed to show.
     */
    public YAxisShuttlePainter(MouseData mouseData, YAxisFormatterLogic<I> formatterLogic) {
        this(mouseData, formatterLogic, () -> true);
    }

    @Override
    public int getPreferredWidth(YAxisLafOwner lookAndFeel, FontRenderContext context) {
        // Width is that of the fixed sample text in the axis font plus 7 pixels, so it does not
        // change with the value shown.
        return YAxisUtil.calculateStringWidth(
                lookAndFeel.getFontLookAndFeel().getFont(),
                context,
                "-888,899%") + 7;
    }

    @Override
    public void paintBackground(
            ChartGraphics<? extends YAxisLafOwner> chartGraphics,
            SubgraphModel<I> subgraphModel,
            KeyPair.Key<YAxisSubgraphModel> runtimeModelKey,
            ConvertersAndFormatters converters) {
        // empty body
    }

    @Override
    public void paintForeground(
            ChartGraphics<? extends YAxisLafOwner> chartGraphics,
            SubgraphModel<I> subgraphModel,
            KeyPair.Key<YAxisSubgraphModel> modelKey,
            ConvertersAndFormatters converters) {

        if (!isVisible.getAsBoolean()) {
            return;
        }

        CrosshairPoint crosshairPoint = mouseData.getCrosshairPoint(subgraphModel);
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }

        int y = crosshairPoint.getY();
        YAxisConverter yConverter = converters.getYConverter(null);
        // The row must lie in [0, pixel height), e.g. with height 300 a crosshair at y = 300
        // paints nothing.
        if (y < 0 || y >= yConverter.getPixelHeight()) {
            return;
        }

        // The crosshair value is divided by the subgraph's multiplier before formatting, e.g. 250
        // with multiplier 100 formats 2.5.
        double multiplier =
            subgraphModel.getRuntimeModel().getValue(modelKey).getBaseRuntimeModel().getMultiplier();
        double yValue = crosshairPoint.getValue() / multiplier;

        ChartFormatter yFormatter = formatterLogic.chooseFormatter(subgraphModel, converters);
        Value value = yFormatter.formatValue(yValue);

        // Works on a copy of the graphics, disposed at the end, so the paint and font set here do
        // not leak to later painters.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        YAxisLafOwner laf = chartGraphics.getLookAndFeel();
        g2.setPaint(laf.getYAxisLookAndFeel().getAxisForeground());
        g2.setBackground(laf.getYAxisLookAndFeel().getAxisForeground());
        g2.setFont(laf.getFontLookAndFeel().getFont());
        // The label is painted at the row returned by alignYCoord from the value, the crosshair
        // row and the chart height, not at the raw crosshair row.
        y = YAxisUtil.alignYCoord(g2, value, y, chartGraphics.getHeight());
        YAxisUtil.paintLabel(g2, 0, y, value, laf);

        g2.dispose();
    }
}
