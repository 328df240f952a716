/*
 * Y-axis model fixed to a 0–100 percent range. calcCoordByValue first rescales a value within its
 * regulator's min–max span into a percentage, and updateData widens the range by the regulators'
 * pixel offsets.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.Utils;

public class PercentYAxisModel extends YAxisModelImpl {

  private static final Logging log = Logging.getLogging(PercentYAxisModel.class);

  public PercentYAxisModel(ChartContext chart, boolean forceUsualScaleHelper) {
    super(chart, forceUsualScaleHelper);
    maxY = 100;
    minY = 0;
  }

  public PercentYAxisModel(ChartContext chartContext) {
    this(chartContext, false);
  }

  @Override
  public int calcCoordByValue(double y, IRegulator regulator) {
    if (regulator == null) {
      log.error("ERROR: wrong parameter in calcCoordByValue() - regulator is null");
      return calcCoordByValue(y);
    }
    double min = regulator.getMinValue();
    double max = regulator.getMaxValue();
    // Symbol indicators and internal studies also take in the current symbol's min and max, so
    // they share its scale.
    if (regulator instanceof SymbolIndicator
            || (regulator instanceof Study && SymbolHelper.isInternalStudy((Indicator)regulator))) {
      min = Utils.min(min, context.getCurrentSymbol().calculateMinValue());
      max = Utils.max(max, context.getCurrentSymbol().calculateMaxValue());
    }

    double min_max = max - min;
    // A zero span maps to 100; otherwise, e.g. min 10, max 20, y 15 gives 50.
    double percent_y = TosMath.isZero(min_max) ? 100 : (y - min) / min_max * 100;
    return calcCoordByValue(percent_y);
  }

  @Override
  public boolean isPersentScale() {
    return true;
  }

  @Override
  public void updateData() {
    recalculateRegulatorOffsets();
    // Percent per pixel; e.g. height 200 and upper offset 20 give coeff 0.5 and maxY 110.
    double coeff = 100 / (double) height;
    maxY = 100 + coeff * regulatorsUpperOffset;
    minY = -coeff * regulatorsLowerOffset;
  }

  @Override
  public boolean isNotDefined() {
    return false;
  }
}
