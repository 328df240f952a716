/*
 * Computes the y-axis scale in two steps: first a scale unit from the converter, then the marks
 * for that unit, using the formatter, look and feel and font render context.
 */
package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;

import java.awt.font.FontRenderContext;
import java.util.Collection;

public interface YAxisCalculator {

    double calculateScaleUnit(YAxisConverter converter);

    Collection<AxisMark<Value>> calculateMarks(YAxisConverter converter, ChartFormatter formatter, double scaleUnit,
                                               YAxisLafOwner laf, FontRenderContext frc);
}
