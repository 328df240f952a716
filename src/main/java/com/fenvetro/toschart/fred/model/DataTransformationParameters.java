/*
 * Immutable value object bundling the frequency, aggregation method, unit type and index date that
 * describe how a raw series is transformed for display. equals and hashCode cover all four fields,
 * so two instances with the same settings compare equal. The enum fields are compared by identity,
 * which is exact for enum constants.
 */
package com.fenvetro.toschart.fred.model;

import org.jetbrains.annotations.NonNls;

/**
 * Specifies how raw data points have to be transformed before displayed.
 */
public class DataTransformationParameters {
    private final AggregationFrequency frequency;
    private final AggregationMethod aggregation;
    private final UnitType unit;
    private final long indexDate;

    public DataTransformationParameters(AggregationFrequency frequency, AggregationMethod aggregation, UnitType unit,
        long indexDate)
    {
        this.frequency = frequency;
        this.aggregation = aggregation;
        this.unit = unit;
        this.indexDate = indexDate;
    }

    /**
     * Returns default values for parameters.
     * @return default data transformation parameters
     */
    public static DataTransformationParameters createDefault() {
        // The defaults are no re-aggregation, the AVERAGE method, untransformed units and an index
        // date of 0.
        return new DataTransformationParameters(AggregationFrequency.DEFAULT, AggregationMethod.AVERAGE,
            UnitType.DEFAULT, 0);
    }

    public AggregationFrequency getFrequency() {
        return frequency;
    }

    public AggregationMethod getAggregation() {
        return aggregation;
    }

    public UnitType getUnit() {
        return unit;
    }

    /**
     * @return timestamp of a date to which all the values will be recalculated.
     */
    public long getIndexDate() {
        return indexDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DataTransformationParameters that = (DataTransformationParameters) o;

        if (indexDate != that.indexDate) {
            return false;
        }
        if (frequency != that.frequency) {
            return false;
        }
        if (aggregation != that.aggregation) {
            return false;
        }
        return unit == that.unit;
    }

    @Override
    public int hashCode() {
        // frequency, aggregation and unit are dereferenced here, so hashCode throws
        // NullPointerException for an instance built with a null in any of them, while equals
        // tolerates nulls.
        int result = frequency.hashCode();
        result = 31 * result + aggregation.hashCode();
        result = 31 * result + unit.hashCode();
        // Folds the 64-bit index date into an int by XORing its high and low halves, the same
        // mixing Long.hashCode uses.
        result = 31 * result + (int) (indexDate ^ (indexDate >>> 32));
        return result;
    }

    @NonNls
    @Override
    public String toString() {
        return "DataTransformationParameters{" +
            "frequency=" + frequency +
            ", aggregation=" + aggregation +
            ", unit=" + unit +
            ", indexDate=" + indexDate +
            '}';
    }
}
