/*
 * Builds the label texts for a channel drawing. It takes every entry LineLabelCalculator produces
 * for the begin-to-end line, then adds HEIGHT and PERCENT_HEIGHT, measured from begin to the
 * height point, through the same addParameterData path.
 */
package com.fenvetro.toschart.drawings.labels;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartingPoint;

import java.util.EnumMap;
import java.util.Map;

public enum ChannelLabelCalculator {

  INSTANCE;

  public Map<DrawingParameter, String> calculate(ChartContext context, YAxisModel yModel,
      ChartingPoint begin, ChartingPoint end, ChartingPoint height) {
    // The height point must carry begin's timestamp; any other time throws before anything is
    // computed.
    if (height.getTime() != begin.getTime()) {
      throw new IllegalArgumentException("Height point should be located below/under the begin point");
    }

    LineLabelCalculator lineCalculator = LineLabelCalculator.INSTANCE;
    Map<DrawingParameter, String> data = new EnumMap<>(DrawingParameter.class);
    data.putAll(lineCalculator.calculate(context, yModel, begin, end));

    //calculate and add the size of height
    double beginValue = begin.getValue();
    // Uses the caller's begin even when begin is later than end. Example: begin 100 and height 104
    // give a height of 4 and a percent height of 4.0.
    double heightValue = height.getValue() - beginValue;
    lineCalculator.addParameterData(context, yModel, data, NumericalDrawingParameter.HEIGHT, heightValue);

    //calculate and add the percent height value
    double percentHeight = heightValue / beginValue * 100.0;
    lineCalculator.addParameterData(context, yModel, data, NumericalDrawingParameter.PERCENT_HEIGHT, percentHeight);
    return data;
  }
}
