/*
 * Converts between the FibonacciProjections drawing and FibonacciExtensionsData, so the class and
 * data names differ. The shape has three anchors: begin, end and middle. There are separate
 * trendline and extension curves, price and coefficient label styles, and a flag stored as
 * extension in the data and as autoExtend on the drawing. Label styles go through toNameStyle
 * toward the drawing and toHorizontalLabelShowStyle toward the data.
 */
package com.fenvetro.drawings.sync.converter;

import com.fenvetro.toschart.drawings.FibonacciProjections;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciExtensionsData;
import com.fenvetro.toschart.drawings.model.builder.FibonacciExtensionsBuilder;

public class FibonacciExtensionsConverter extends DrawingConverter<FibonacciProjections, FibonacciExtensionsData> {

    public static final FibonacciExtensionsConverter INSTANCE = new FibonacciExtensionsConverter();

    @Override
    public FibonacciProjections toDrawing(final String id, final FibonacciExtensionsData data) {
        final FibonacciProjections result = new FibonacciProjections(id);
        result.setCurves(toFibonacciCurves(data.getFibonacciCurves()));
        result.setTrendlineCurve(toCurve(data.getTrendlineCurve()));
        result.setExtensionCurve(toCurve(data.getExtensionCurve()));
        result.setBegin(toChartingPoint(data.getStart()));
        result.setEnd(toChartingPoint(data.getEnd()));
        result.setMiddle(toChartingPoint(data.getMiddle()));
        result.setCoeffStyle(toNameStyle(data.getCoeffStyle()));
        result.setPriceStyle(toNameStyle(data.getPriceStyle()));
        result.setAutoExtend(data.isExtension());
        return result;
    }

    @Override
    public FibonacciExtensionsData newDrawingData() {
        // Three NA points, in the same begin, end, middle order that toDrawingData passes to the
        // builder.
        return new FibonacciExtensionsBuilder(DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint(), DrawingPoint.createNaPoint()).build();
    }

    @Override
    public FibonacciExtensionsData toDrawingData(final FibonacciProjections drawing) {
        return new FibonacciExtensionsBuilder(toDrawingPoint(drawing.getBegin()), toDrawingPoint(drawing.getEnd()), toDrawingPoint(drawing.getMiddle()))
            .withName(drawing.getName())
            .withFibonacciCurves(toOptionalCurves(drawing.getCurves()))
            .withTrendlineCurve(toDrawingCurve(drawing.getTrendlineCurve()))
            .withExtensionCurve(toDrawingCurve(drawing.getExtensionCurve()))
            .withCoeffStyle(toHorizontalLabelShowStyle(drawing.getCoeffStyle()))
            .withPriceStyle(toHorizontalLabelShowStyle(drawing.getPriceStyle()))
            .withExtension(drawing.isAutoExtend())
            .build();
    }
}
