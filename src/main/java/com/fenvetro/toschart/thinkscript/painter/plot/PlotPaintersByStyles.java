/*
 * Builds a fixed, read-only lookup from each thinkScript painting style to the painter that draws
 * plots in that style, and hands painters out by style. The constructor creates every painter
 * once, so each later lookup for a style returns the same instance. One SimpleLinePainter, backed
 * by the palette colour converter, serves the plain line style, the automatic style and the line
 * half of the three combined styles. Styles that place markers or values against bars also receive
 * the anchor key provider passed in.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.regular.painter.plot.HistogramPainter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class PlotPaintersByStyles {
    /**
     * Filled as an EnumMap and wrapped read-only at the end of the constructor, so the set of
     * registered styles cannot change after construction.
     */
    private final Map<PaintingStyle, DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel>> painters;

    public PlotPaintersByStyles(AnchorKeyProvider anchorKeyProvider) {
        ColorConverter<PaletteBasedColor, ToschartThinkScriptLafOwner> colorConverter = PaletteColorConverter.converter();
        // Kept in a local so this single instance can be registered under several styles below.
        DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel> line = new SimpleLinePainter<>(colorConverter);
        Map<PaintingStyle, DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel>> map = new EnumMap<>(PaintingStyle.class);

        map.put(PaintingStyle.SIMPLE_LINE, line);
        map.put(PaintingStyle.DASHED_LINE, new DashedSegmentPainter());
        map.put(PaintingStyle.HORIZONTAL_LINE, new HorizontalSegmentPainter());
        map.put(PaintingStyle.HISTOGRAM, new HistogramPainter<>(colorConverter));
        map.put(PaintingStyle.HISTOGRAM_WITH_GAPS, new HistogramWithGapsPainter());
        map.put(PaintingStyle.SQUARES, new SquarePainter());
        map.put(PaintingStyle.TRIANGLES, new TrianglePainter());
        map.put(PaintingStyle.POINTS, new PointPainter());

        // Arrows
        map.put(PaintingStyle.BOOLEAN_POINTS, new BooleanPointPainter(anchorKeyProvider));
        // Plain arrows take only a direction; the boolean arrow and wedge variants also take the
        // anchor key provider.
        map.put(PaintingStyle.ARROWS_DOWN, new ArrowPainter(ArrowPainter.Orientation.DOWN));
        map.put(PaintingStyle.ARROWS_UP, new ArrowPainter(ArrowPainter.Orientation.UP));
        map.put(PaintingStyle.BOOLEAN_ARROWS_DOWN, new BooleanArrowPainter(ArrowPainter.Orientation.DOWN, anchorKeyProvider));
        map.put(PaintingStyle.BOOLEAN_ARROWS_UP, new BooleanArrowPainter(ArrowPainter.Orientation.UP, anchorKeyProvider));
        map.put(PaintingStyle.BOOLEAN_WEDGES_DOWN, new BooleanWedgePainter(ArrowPainter.Orientation.DOWN, anchorKeyProvider));
        map.put(PaintingStyle.BOOLEAN_WEDGES_UP, new BooleanWedgePainter(ArrowPainter.Orientation.UP, anchorKeyProvider));

        // Each combined style lists the shared line painter first and a marker painter of basic
        // size 5 second; for points and squares that is larger than their default of 3.
        map.put(PaintingStyle.LINE_WITH_POINTS,
                new PainterMultiplexor<>(Arrays.asList(line, new PointPainter(5))));
        map.put(PaintingStyle.LINE_WITH_SQUARES,
                new PainterMultiplexor<>(Arrays.asList(line, new SquarePainter(5))));
        map.put(PaintingStyle.LINE_WITH_TRIANGLES,
                new PainterMultiplexor<>(Arrays.asList(line, new TrianglePainter(5))));

        // Values
        map.put(PaintingStyle.VALUES_ABOVE, new ValuePainter(ValuePainter.Position.ABOVE, anchorKeyProvider));
        map.put(PaintingStyle.VALUES_BELOW, new ValuePainter(ValuePainter.Position.BELOW, anchorKeyProvider));

        map.put(PaintingStyle.AUTO, line);

        painters = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the shared painter registered for the style, or null for a style not put in the map,
     * as Map.get does.
     */
    public DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel> getPainter(PaintingStyle style) {
        return painters.get(style);
    }
}
