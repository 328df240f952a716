package com.fenvetro.toschart.earnings.fitallchart.indicator;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.facade.painters.PointShapeType;
import com.fenvetro.toschart.regular.model.ChartColor;

/**
 * Immutable description of one estimate series on the chart: where its data comes from and how it
 * is painted. Every field is fixed at construction.
 */
public class EstimateDataPlot {
    private final CommonObjectKey<EstimateData> dataKey;
    private final EstimateDataSource estimateSource;
    private final ChartColor color;
    private final PointShapeType shapeType;
    private final double widthWeight;

    /**
     * @param dataKey         the key used to fetch data
     * @param estimateSource  the source this data represents
     * @param color           the color that must be used to paint this plot
     * @param shapeType       the shape type this plot should be painted with
     * @param widthWeight     the width weight, must be in range 0.0 - 1.0
     */
    public EstimateDataPlot(CommonObjectKey<EstimateData> dataKey, EstimateDataSource estimateSource,
                            ChartColor color, PointShapeType shapeType, double widthWeight) {
        this.dataKey = dataKey;
        this.estimateSource = estimateSource;
        this.color = color;
        this.shapeType = shapeType;
        // Both bounds are inclusive, so 0.0 and 1.0 are accepted. The range check runs after the
        // other fields are assigned, but a failure still throws before the object can be used.
        if (widthWeight < 0 || widthWeight > 1) {
            throw new IllegalArgumentException("width weight must be in range 0.0 - 1.0");
        }
        this.widthWeight = widthWeight;
    }

    public CommonObjectKey<EstimateData> getDataKey() {
        return dataKey;
    }

    public EstimateDataSource getEstimateSource() {
        return estimateSource;
    }

    public ChartColor getColor() {
        return color;
    }

    public PointShapeType getShapeType() {
        return shapeType;
    }

    /**
     * Always within 0.0 to 1.0, because the constructor rejects anything outside that range.
     */
    public double getWidthWeight() {
        return widthWeight;
    }
}
