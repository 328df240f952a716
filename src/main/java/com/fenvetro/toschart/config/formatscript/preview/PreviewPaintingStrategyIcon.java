/*
 * An icon that draws a small live sample of a plot style. At construction it maps the line type to
 * a painting style and prepares seven-point preview data with an x converter over 70 pixels. On
 * each paint it builds a throwaway plot model coloured like the host component and lets the
 * painter registered for that style draw it.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.data.SimpleXAxisConverter;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.StubAnchorKeyProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.painter.plot.PlotPaintersByStyles;

import java.awt.Component;
import java.awt.Graphics;

import org.jetbrains.annotations.NonNls;

public class PreviewPaintingStrategyIcon extends PaintingStrategyIcon {
    /**
     * The look-and-feel and the painter registry are created once and shared by every preview
     * icon.
     */
    private static final ChartLookAndFeel LAF = new ChartLookAndFeel();
    private static final PlotPaintersByStyles PLOT_PAINTERS = new PlotPaintersByStyles(StubAnchorKeyProvider.INSTANCE);

    private final PaintingStyle style;
    @NonNls
    private final DoubleKey dataKey = new DoubleKey("preview data");
    private final ItemObjectKey<PaletteBasedColor> colorKey = new ItemObjectKey<PaletteBasedColor>(PaletteBasedColor.class);
    private final SimpleXAxisConverter xAxisConverter;
    /**
     * The y converter is sized to the icon height, matching the height passed to the data provider
     * below.
     */
    private final YAxisConverter yAxisConverter = new DummyYAxisConverter(ICON_HEIGHT);
    private final MutableVisibleData visibleData;

    public PreviewPaintingStrategyIcon(LineType lineType) {
        super(lineType);
        style = ThinkscriptUiIntegrationUtil.getByLineTypeId(lineType.getId());
        IconMainDataProvider mainDataProvider = new IconMainDataProvider(dataKey, getIconHeight());
        // `init` must run before the visible data is read, because that is where the values are
        // bound and the item count is set.
        mainDataProvider.init();
        visibleData = mainDataProvider.getVisibleData();
        xAxisConverter = new SimpleXAxisConverter(visibleData);
        // The seven items are spread across 70 pixels horizontally.
        xAxisConverter.setPixelAmount(70);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The origin is shifted so the painter can draw at (0, 0). The second translate restores
        // it, so later painting on the same Graphics is not offset.
        g.translate(x, y);
        // The plot takes the host component's foreground colour, so the preview matches the
        // surrounding text colour.
        ChartColor defaultColor = new ChartColor(c.getForeground());
        ThinkscriptPlotModel plotModel = new ThinkscriptPlotModel(dataKey, colorKey, "PreviewPainter", defaultColor, style);
        DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel> painter = PLOT_PAINTERS.getPainter(style);
        ChartGraphics<ChartLookAndFeel> graphics = new ChartGraphics<ChartLookAndFeel>(c.getHeight(), c.getWidth(), g, LAF);
        painter.paintBackground(graphics, plotModel, visibleData, xAxisConverter, yAxisConverter, null);
        g.translate(-x, -y);
    }

    @Override
    public String toString() {
        // The empty text is what makes the combo renderer pass this icon to the base renderer
        // instead of a label string.
        return "";
    }

    private static class DummyYAxisConverter implements YAxisConverter {
        private final int height;

        public DummyYAxisConverter(int height) {
            this.height = height;
        }

        @Override
        public double convertCoordinateToValue(double pixel) {
            return 0;
        }

        @Override
        public double convertValueToCoordinate(double value) {
            // This flips the y axis and truncates the value first. For example, with height 15,
            // the value 11.83 becomes 11 and maps to pixel 4, so larger values are drawn higher.
            return height - ((int) value);
        }

        @Override
        public int getPixelHeight() {
            return height;
        }
    }

}
