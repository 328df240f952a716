/*
 * Keeps a subgraph's Y-axis runtime models in step with its converters and with user scale
 * settings. updateYAxisRuntimeModel recomputes the scale unit and marks for the base axis and, for
 * each runtime model in AUTO mode, stores the visible range as its manual min-max. The setters
 * change the base runtime model found through the key and ask the buffer trigger for an update
 * when the scale changes.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.api.MutableYAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.MutableYAxisSubgraphModel;
import com.fenvetro.toschart.yaxis.api.YAxisCalculator;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Collection;

/**
 * Controller for Y axes.
 */
public class YAxisController<I extends IndicatorModel> {

    private final KeyPair.Key<MutableYAxisSubgraphModel> key;
    private final YAxisCalculator calculator;
    private final YAxisFormatterLogic<I> formatterLogic;
    private final YAxisLafOwner laf;
    /**
     * Identity transform, no antialiasing and no fractional metrics; the one instance is reused to
     * measure every mark label.
     */
    private final FontRenderContext frc = new FontRenderContext(new AffineTransform(), false, false);
    private final BufferTrigger bufferTrigger;

    public YAxisController(final KeyPair.Key<MutableYAxisSubgraphModel> key,
                           final YAxisCalculator calculator,
                           final YAxisFormatterLogic<I> formatterLogic,
                           final YAxisLafOwner laf,
                           final BufferTrigger bufferTrigger) {
        this.key = key;
        this.calculator = calculator;
        this.formatterLogic = formatterLogic;
        this.laf = laf;
        this.bufferTrigger = bufferTrigger;
    }

    /**
     * Calculate auto boundaries from the converter's visible range.
     *
     * @param yConverter converter
     * @return boundaries for Y axis
     */
    private static MinMax calculateMinMax(YAxisConverter yConverter) {
        // Pixel 0 is the top edge and getPixelHeight() the bottom, so the top maps to max and the
        // bottom to min.
        double max = yConverter.convertCoordinateToValue(0.0);
        double min = yConverter.convertCoordinateToValue(yConverter.getPixelHeight());
        return new MinMax(min, max);
    }

    /**
     * Recalculate scaleUnit and marks.
     */
    public void updateYAxisRuntimeModel(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        MutableYAxisSubgraphModel yAxisSubgraphModel = subgraphModel.getRuntimeModel().getValue(key);
        // The converter returned for null serves as the base for the marks, the multiplier and the
        // base min-max.
        YAxisConverter baseConverter = converters.getYConverter(null);
        ChartFormatter formatter = formatterLogic.chooseFormatter(subgraphModel, converters);
        // Marks are computed after the scale unit because they take it as input.
        double scaleUnit = calculator.calculateScaleUnit(baseConverter);
        Collection<AxisMark<Value>> axisMarks = calculator.calculateMarks(baseConverter, formatter, scaleUnit, laf, frc);
        MutableYAxisRuntimeModel baseModel = yAxisSubgraphModel.getBaseRuntimeModel();
        baseModel.setMultiplier(scaleUnit);
        baseModel.setMarks(axisMarks);
        // In AUTO mode the stored manual range follows what is shown, so a later switch to MANUAL
        // through setBaseScaleMode keeps the current view rather than an old range.
        if (baseModel.getScaleMode() == AxisScaleMode.AUTO) {
            baseModel.setManualMinMax(calculateMinMax(baseConverter));
        }

        ReadOnlyList<I> indicators = subgraphModel.getIndicators();
        // Each indicator's runtime model gets the same treatment with its own converter; models in
        // MANUAL mode keep their stored range.
        indicators.forEach(indicatorModel -> {
            MutableYAxisRuntimeModel runtimeModel = yAxisSubgraphModel.getRuntimeModel(indicatorModel);
            if (runtimeModel.getScaleMode() == AxisScaleMode.AUTO) {
                YAxisConverter currentConverter = converters.getYConverter(indicatorModel);
                runtimeModel.setManualMinMax(calculateMinMax(currentConverter));
            }
        });
    }

    /**
     * Set the manual scale for graph.
     */
    public void setBaseManualScale(SubgraphModel<I> subgraphModel, MinMax manualMinMax) {
        // Stores the range before switching the mode, and requests a buffer update every time,
        // even if neither changed.
        MutableYAxisRuntimeModel baseRuntimeModel = getMutableYAxisRuntimeModel(subgraphModel);
        baseRuntimeModel.setManualMinMax(manualMinMax);
        baseRuntimeModel.setScaleMode(AxisScaleMode.MANUAL);
        bufferTrigger.needBufferUpdate();
    }

    /**
     * Set the scale mode for graph.
     */
    public void setBaseScaleMode(SubgraphModel<I> subgraphModel, AxisScaleMode scaleMode) {
        MutableYAxisRuntimeModel baseRuntimeModel = getMutableYAxisRuntimeModel(subgraphModel);
        // Requests a buffer update only when the mode actually changes.
        if (baseRuntimeModel.getScaleMode() != scaleMode) {
            baseRuntimeModel.setScaleMode(scaleMode);
            bufferTrigger.needBufferUpdate();
        }
    }

    /**
     * Set color for scale lines.
     */
    public void setScaleLinesColor(SubgraphModel<I> subgraphModel, Color scaleLinesColor) {
        // Unlike the scale setters, this does not request a buffer update.
        MutableYAxisRuntimeModel baseRuntimeModel = getMutableYAxisRuntimeModel(subgraphModel);
        baseRuntimeModel.setScaleLineColor(scaleLinesColor);
    }

    private MutableYAxisRuntimeModel getMutableYAxisRuntimeModel(SubgraphModel<I> subgraphModel) {
        MutableYAxisSubgraphModel yAxisSubgraphModel = subgraphModel.getRuntimeModel().getValue(key);
        return yAxisSubgraphModel.getBaseRuntimeModel();
    }

    public void resetBaseScaleMode(SubgraphModel<I> subgraphModel) {
        // Goes through setBaseScaleMode, so an update is requested only if the mode was not
        // already AUTO.
        setBaseScaleMode(subgraphModel, AxisScaleMode.AUTO);
    }
}
