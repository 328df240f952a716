/*
 * Chooses the series transformation for the requested unit: a plain copy, a change against an
 * earlier entry, or an index to 100. The observations-per-year count, taken from the aggregation
 * frequency or, when that is DEFAULT, from the instrument's own frequency, sets the look-back
 * shift for year-over-year units and the annualizing factor for the compounded rates.
 */
package com.fenvetro.toschart.fred.dataprovider.transformation;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.toschart.fred.model.AggregationFrequency;
import com.fenvetro.toschart.fred.model.DataTransformationParameters;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory to create transformation objects.
 */
public class TransformationFactory {
  /**
   * Used both as an entry shift and as an exponent or multiplier, so one value here changes both
   * meanings.
   */
  private static final Map<FrequencyType, Integer> OBSERVATIONS_PER_YEAR = new EnumMap<>(FrequencyType.class);

  static {
    OBSERVATIONS_PER_YEAR.put(FrequencyType.DAILY, 260);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.ANNUAL, 1);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.MONTHLY, 12);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.QUARTERLY, 4);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.BIWEEKLY, 26);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.WEEKLY, 52);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.SEMIANNUAL, 2);
    OBSERVATIONS_PER_YEAR.put(FrequencyType.FIVEYEAR, 0);
  }

  private TransformationFactory() {
  }

  /**
   * Creates transformation based on specified transformation parameters. If instrument is not specified then
   * CopyTransformation would be used.
   *
   * @param params     parameters which specify transformation
   * @param instrument instrument for which transformation to be created
   * @return transformation based on specified parameters
   */
  @NotNull
  public static Transformation createTransformation(
      @NotNull DataTransformationParameters params,
      @Nullable FredInstrument instrument) {

    // Without an instrument no frequency can be resolved, so the unit is ignored and the data is
    // copied.
    if (instrument == null) {
      return new CopyTransformation();
    }

    // Resolved before the switch, so a frequency absent from the map fails even for DEFAULT or
    // INDEX units.
    final int yearObservationsCount = getYearObservationsCount(params, instrument);

    switch (params.getUnit()) {
      case DEFAULT:
        return new CopyTransformation();

      case CHANGE:
        return new ChangeTransformation((prev, curr) -> curr - prev);

      case CHANGE_FROM_YEAR:
        // Monthly data gives 12, so each value is compared with the one 12 entries earlier and the
        // first 12 entries become NaN.
        return new ChangeTransformation((prev, curr) -> curr - prev, yearObservationsCount);

      case PERCENT:
        return new ChangeTransformation((prev, curr) -> ((curr / prev) - 1) * 100);

      case PERCENT_FROM_YEAR:
        return new ChangeTransformation((prev, curr) -> ((curr / prev) - 1) * 100, yearObservationsCount);

      case COMPOUNDED_ANNUAL_RATE:
        // A steady 1% monthly rise gives (1.01^12 - 1) * 100, about 12.68.
        return new ChangeTransformation((prev, curr) -> (Math.pow(curr / prev, yearObservationsCount) - 1) * 100);

      case CONTINUOUSLY_COMPOUNDED_RATE:
        return new ChangeTransformation((prev, curr) -> (Math.log(curr) - Math.log(prev)) * 100);

      case CONTINUOUSLY_COMPOUNDED_ANNUAL_RATE:
        return new ChangeTransformation((prev, curr) ->
            (Math.log(curr) - Math.log(prev)) * 100 * yearObservationsCount);

      case INDEX:
        return new IndexTransformation(params.getIndexDate());

      default:
        throw new IllegalStateException("Unknown unit type");
    }
  }

  private static int getYearObservationsCount(
      DataTransformationParameters params,
      FredInstrument instrument
  ) {
    final FrequencyType frequency = (params.getFrequency() == AggregationFrequency.DEFAULT) ?
        instrument.getFrequencyType() : params.getFrequency().getFrequencyType();

    // A frequency with no entry yields null, which throws NullPointerException when unboxed to
    // int.
    return OBSERVATIONS_PER_YEAR.get(frequency);
  }
}
