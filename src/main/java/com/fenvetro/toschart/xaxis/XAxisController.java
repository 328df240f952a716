/*
 * Keeps an axis runtime model's marks in step with the visible chart data. The calculator turns
 * the converters, formatter, look-and-feel, visible item count and a fixed font render context
 * into marks, which go into a mutable model that callers read through getModel. Marks are computed
 * once in the constructor, again on every ZOOM_CHANGED event, and whenever a caller invokes
 * recalculate, for example before each background paint.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.axis.api.AxisRuntimeModel;
import com.fenvetro.toschart.axis.api.MutableAxisRuntimeModel;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public class XAxisController<M> {

    private final MutableAxisRuntimeModel<M> model;
    private final VisibleChartData chartData;
    private final XAxisConverter converter;
    private final TimeAxisConverter timeAxisConverter;
    private final TimeFormatter formatter;
    private final XAxisCalculator<M> calculator;
    private final XAxisLafOwner laf;
    private final FontRenderContext frc;

    public XAxisController(VisibleChartData chartData, XAxisConverter converter, TimeAxisConverter timeAxisConverter, TimeFormatter formatter, XAxisCalculator<M> calculator, XAxisLafOwner laf) {
        // Identity transform with antialiasing and fractional metrics both off, so text
        // measurement for mark spacing does not depend on any screen Graphics.
        frc = new FontRenderContext(new AffineTransform(), false, false);
        this.chartData = chartData;
        this.converter = converter;
        this.timeAxisConverter = timeAxisConverter;
        this.formatter = formatter;
        this.calculator = calculator;
        this.laf = laf;
        // The model must exist before the recalculate call below, because recalculate writes its
        // marks into it; the scale line colour is read from the look-and-feel only once, here.
        model = new MutableAxisRuntimeModel<M>(laf.getXAxisLookAndFeel().getScaleLinesColor());
        recalculate();

        // Only zoom changes trigger a recalculation here; all other chart data events are ignored.
        chartData.addListener(event -> {
            if (event == VisibleChartData.Event.ZOOM_CHANGED) {
                recalculate();
            }
        });
    }

    public void recalculate() {
        int itemsCount = chartData.getVisibleItems().size();
        // Only the count of visible items is passed; the calculator gets positions and times
        // through the two converters.
        model.setMarks(calculator.calculateMarks(converter, timeAxisConverter, itemsCount, formatter, laf, frc));
    }

    public AxisRuntimeModel<M> getModel() {
        return model;
    }

    protected MutableAxisRuntimeModel<M> getMutableModel() {
        return model;
    }

    public XAxisConverter getConverter() {
        return converter;
    }

    public TimeAxisConverter getTimeAxisConverter() {
        return timeAxisConverter;
    }

    public TimeFormatter getFormatter() {
        return formatter;
    }

}
