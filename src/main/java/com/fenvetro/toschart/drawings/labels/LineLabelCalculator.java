/*
 * Measures a line between two chart points and returns each measure as text keyed by
 * DrawingParameter: elapsed time, bar count, change, percent change in total, per day and per
 * year, and angle. The points are ordered by time and then translated to screen coordinates for
 * the bar count and angle. Every number passes through addParameterData, which formats it with its
 * NumericalDrawingParameter. The channel calculators start from this map and add their own
 * entries.
 */
package com.fenvetro.toschart.drawings.labels;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.model.ChartingPoint;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public enum LineLabelCalculator {
  INSTANCE;


  public Map<DrawingParameter, String> calculate(ChartContext context,
      YAxisModel yModel, ChartingPoint begin, ChartingPoint end) {
    Map<DrawingParameter, String> data = new EnumMap<>(DrawingParameter.class);

    // The swap makes the time span non-negative, and the values follow it, so change is the later
    // value minus the earlier value.
    if (begin.getTime() > end.getTime()) {
      ChartingPoint temp = begin;
      begin = end;
      end = temp;
    }

    Point2D beginPoint = DrawingUtil.translatePoint2DBack(context, yModel, begin);
    Point2D endPoint = DrawingUtil.translatePoint2DBack(context, yModel, end);

    calculateAndAddTimeData(context, yModel, data, begin.getTime(), end.getTime());
    calculateAndAddBarsData(context, yModel, data, beginPoint, endPoint);
    //calculate and add difference between two points
    double change = end.getValue() - begin.getValue();
    addParameterData(context, yModel, data, NumericalDrawingParameter.CHANGE, change);
    //calculate and add the percent change value
    double percentChange = change / begin.getValue() * 100.0;
    addParameterData(context, yModel, data, NumericalDrawingParameter.PERCENT_CHANGE, percentChange);
    //calculate and add the percent change per day value
    double preciseDayValue = (double) (end.getTime() - begin.getTime()) / TimeUnit.DAYS.toMillis(1);
    double percentChangePerDay = percentChange / preciseDayValue;
    addParameterData(context, yModel, data, NumericalDrawingParameter.PERCENT_CHANGE_PER_DAY, percentChangePerDay);
    //calculate and add the percent change per year value
    double percentChangePerYear = percentChangePerDay * 365;
    addParameterData(context, yModel, data, NumericalDrawingParameter.PERCENT_CHANGE_PER_YEAR, percentChangePerYear);
    //calculate and add the angle of line
    double angle = DrawingUtil.calculateLineAngle(beginPoint, endPoint);
    addParameterData(context, yModel, data, NumericalDrawingParameter.ANGLE, angle);
    return data;
  }

  private void calculateAndAddBarsData(ChartContext context, YAxisModel yModel, Map<DrawingParameter, String> data,
      Point2D beginPoint, Point2D endPoint) {
    XAxisModel axisModel = context.getBaseModel();
    int beginXIndex = axisModel.calculateXindexByCoord(beginPoint.getX());
    int endXIndex = axisModel.calculateXindexByCoord(endPoint.getX());
    // Counts bar indices inclusively: indices 10 and 14 give 5 bars, and a zero-length line gives
    // 1.
    double bars = Math.round(Math.abs(endXIndex - beginXIndex) + 1);
    addParameterData(context, yModel, data, NumericalDrawingParameter.BARS, bars);
  }

  private void calculateAndAddTimeData(ChartContext context, YAxisModel yModel,
      Map<DrawingParameter, String> data, long beginTime, long endTime) {
    // All three are truncated totals at this point; the steps below turn hours and minutes into
    // remainders.
    long minutes = TimeUnit.MILLISECONDS.toMinutes(endTime - beginTime);
    long hours = TimeUnit.MINUTES.toHours(minutes);
    long days = TimeUnit.MINUTES.toDays(minutes);

    ChartAggregationPeriod aggregationPeriod = context.takeAggregationPeriod();

    //set right values of hours and days for daily aggregation periods
    if (aggregationPeriod.isDaily() && hours % 24 == 23) {
      hours++;
      days++;
    }

    //convert total hours and minutes into remainders for presentation
    hours -= days * 24;
    minutes -= days * 24 * 60;
    minutes -= hours * 60;

    //check which parameters need to show
    boolean hoursAllowed = aggregationPeriod.isIntraday();
    boolean minutesAllowed = hoursAllowed && CandlePeriodUtil.compareAcrossTypes(
        aggregationPeriod.getPeriod(), ChartAggregationPeriod.HOUR1.getPeriod()) < 0;

    addParameterData(context, yModel, data, NumericalDrawingParameter.DAYS, days);
    if (hoursAllowed) {
      addParameterData(context, yModel, data, NumericalDrawingParameter.HOURS, hours);
    }
    if (minutesAllowed) {
      addParameterData(context, yModel, data, NumericalDrawingParameter.MINUTES, minutes);
    }
  }

  /**
   * Package-private so that ChannelLabelCalculator can add entries; a later put for the same
   * parameter replaces the earlier text.
   */
  void addParameterData(ChartContext context, YAxisModel yModel, Map<DrawingParameter, String> data,
      NumericalDrawingParameter parameter, double value) {
    String valueRepresentation = parameter.formatValue(value, yModel, context);
    data.put(parameter.getDrawingParameter(), valueRepresentation);
  }
}
