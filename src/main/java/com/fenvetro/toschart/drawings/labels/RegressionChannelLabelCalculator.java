/*
 * Builds the label texts for a regression channel. It starts from LineLabelCalculator's map for
 * the begin-to-end line, then adds DEVIATION as a price-formatted distance and PERCENT_DEVIATION
 * relative to begin's value. One overload takes a single deviation; the other takes high and low
 * deviations and joins each pair through HIGH_LOW_DEVIATION_FORMAT.
 */
package com.fenvetro.toschart.drawings.labels;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;

import java.util.EnumMap;
import java.util.Map;

public enum RegressionChannelLabelCalculator {
  INSTANCE;

  /**
   * Positional arguments let a localized pattern reorder high and low; the default writes high, a
   * slash, then low.
   */
  private static final String HIGH_LOW_DEVIATION_FORMAT = LocalizerHook.getString_u(
      "toschart.drawings.labels.RegressionChannelLabelCalculator.HighLowDeviationFormat",
      "%1$s/%2$s"
  );

  public Map<DrawingParameter, String> calculate(ChartContext context, YAxisModel yModel,
      ChartingPoint begin, ChartingPoint end, double deviation) {
    Map<DrawingParameter, String> data = new EnumMap<>(DrawingParameter.class);
    data.putAll(LineLabelCalculator.INSTANCE.calculate(context, yModel, begin, end));
    String text = formatDeviation(context, deviation, yModel);
    data.put(DrawingParameter.DEVIATION, text);
    // The percent is taken against the caller's begin, not the possibly swapped earlier point; a
    // deviation of 2 at a begin of 50 gives 4.0.
    double percentDeviation = calculatePercentDeviation(deviation, begin.getValue());
    String percentText = formatPercentDeviation(percentDeviation);
    data.put(DrawingParameter.PERCENT_DEVIATION, percentText);
    return data;
  }

  public Map<DrawingParameter, String> calculate(ChartContext context, YAxisModel yModel,
      ChartingPoint begin, ChartingPoint end, double highDeviation, double lowDeviation) {
    Map<DrawingParameter, String> data = new EnumMap<>(DrawingParameter.class);
    data.putAll(LineLabelCalculator.INSTANCE.calculate(context, yModel, begin, end));
    String formattedHigh = formatDeviation(context, highDeviation, yModel);
    String formattedLow = formatDeviation(context, lowDeviation, yModel);
    // Example: high "1.20" and low "0.80" become "1.20/0.80" under the default pattern.
    String highLowDeviation = formatHighLowDeviation(formattedHigh, formattedLow);
    data.put(DrawingParameter.DEVIATION, highLowDeviation);
    double percentHighDeviation = calculatePercentDeviation(highDeviation, begin.getValue());
    double percentLowDeviation = calculatePercentDeviation(lowDeviation, begin.getValue());
    String percentHighLowDeviation = formatHighLowDeviation(
        formatPercentDeviation(percentHighDeviation), formatPercentDeviation(percentLowDeviation));
    data.put(DrawingParameter.PERCENT_DEVIATION, percentHighLowDeviation);
    return data;
  }

  private static String formatHighLowDeviation(String high, String low) {
    return String.format(HIGH_LOW_DEVIATION_FORMAT, high, low);
  }

  /**
   * Uses the same formatter that NumericalDrawingParameter uses for CHANGE and HEIGHT, so
   * deviations print like price distances.
   */
  private static String formatDeviation(ChartContext context, double value, YAxisModel yModel) {
    return ChartNumberFormatHelper.formatValue(value, context, yModel.isOnBaseSubgraph());
  }


  private static String formatPercentDeviation(double value) {
    return Utils.activeDrawingFormat(value);
  }

  /**
   * A begin value of 0 gives an infinite or NaN result.
   */
  private static Double calculatePercentDeviation(double deviation, double value) {
    return deviation / value * 100.0;
  }
}
