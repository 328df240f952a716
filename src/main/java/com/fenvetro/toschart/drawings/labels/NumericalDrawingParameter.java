/*
 * Pairs each DrawingParameter with the way its number becomes text and with a sample value for
 * calculateMaxValueRepresentation. formatValue defaults to Utils.activeDrawingFormat. CHANGE and
 * HEIGHT instead use ChartNumberFormatHelper with the context and whether the y axis is on the
 * base subgraph. Every constant must supply calculateMaxValue, whose result is formatted through
 * the same formatValue, so the sample uses the parameter's own format.
 */
package com.fenvetro.toschart.drawings.labels;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Encapsulates logic to format value for {@link DrawingParameter}
 */
public enum NumericalDrawingParameter {
  CHANGE(DrawingParameter.CHANGE) {
    @Override
    public String formatValue(double value, YAxisModel yModel, ChartContext context) {
      return ChartNumberFormatHelper.formatValue(value, context, yModel.isOnBaseSubgraph());
    }

    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      // Example: a max y of 1234.5 and a min y of -10 give the larger magnitude 1234.5, truncated
      // to 1234, so the result is -1234.99.
      return -(Math.abs((int) Math.max(Math.abs(yModel.getMaxY()), Math.abs(yModel.getMinY()))) + 0.99);
    }
  },
  PERCENT_CHANGE(DrawingParameter.PERCENT_CHANGE) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return -99.99;
    }
  },
  PERCENT_CHANGE_PER_DAY(DrawingParameter.PERCENT_CHANGE_PER_DAY) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return -99.99;
    }
  },
  PERCENT_CHANGE_PER_YEAR(DrawingParameter.PERCENT_CHANGE_PER_YEAR) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return -999.99;
    }
  },
  DAYS(DrawingParameter.DAYS) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      XAxisModel xModel = context.getBaseModel();
      // Whole days between the times at the axis start and end indices; the long division
      // truncates before widening, so 2.9 days yields 2.0.
      return (xModel.getTime(xModel.getEndIndex()) - xModel.getTime(xModel.getStartIndex())) / TimeUnit.DAYS.toMillis(1);
    }
  },
  HOURS(DrawingParameter.HOURS) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return 23;
    }
  },
  MINUTES(DrawingParameter.MINUTES) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return 59;
    }
  },
  BARS(DrawingParameter.BARS) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      XAxisModel xModel = context.getBaseModel();
      // A plain index difference: indices 0 to 99 give 99.
      return xModel.getEndIndex() - xModel.getStartIndex();
    }
  },
  ANGLE(DrawingParameter.ANGLE) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return -999.99;
    }
  },
  HEIGHT(DrawingParameter.HEIGHT) {
    @Override
    public String formatValue(double value, YAxisModel yModel, ChartContext context) {
      return ChartNumberFormatHelper.formatValue(value, context, yModel.isOnBaseSubgraph());
    }

    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      // Derived the same way as CHANGE, from the larger of the two y-axis magnitudes.
      return -(Math.abs((int) Math.max(Math.abs(yModel.getMaxY()), Math.abs(yModel.getMinY()))) + 0.99);
    }
  },
  PERCENT_HEIGHT(DrawingParameter.PERCENT_HEIGHT) {
    @Override
    protected double calculateMaxValue(YAxisModel yModel, ChartContext context) {
      return -99.99;
    }
  };

  /**
   * The label-side key under which addParameterData stores this value's text.
   */
  private final DrawingParameter drawingParameter;

  NumericalDrawingParameter(DrawingParameter drawingParameter) {
    this.drawingParameter = drawingParameter;
  }

  /**
   * Used by every constant except CHANGE and HEIGHT; the axis model and context are not read here.
   */
  public String formatValue(double value, YAxisModel yModel, ChartContext context) {
    return Utils.activeDrawingFormat(value);
  }

  /**
   * Calculates and formats max value for this parameter.
   *
   * @param yModel  y axis model
   * @param context context
   * @return max formatted value
   */
  public String calculateMaxValueRepresentation(YAxisModel yModel, ChartContext context) {
    // Computes the constant's sample value, then formats it with that constant's formatValue.
    return formatValue(calculateMaxValue(yModel, context), yModel, context);
  }

  protected abstract double calculateMaxValue(YAxisModel yModel, ChartContext context);

  public DrawingParameter getDrawingParameter() {
    return drawingParameter;
  }
}
