package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents input swami model.
 */
public class ThinkscriptSwamiModel {
    /**
     * Built from builder defaults: empty input name, undefined extreme points, and min and max
     * input both 0. It therefore holds exactly one plot key, "plot #0".
     */
    public static final ThinkscriptSwamiModel NO_SWAMI = new ThinkscriptSwamiModelBuilder().build();

    private final List<DoubleKey> plotKeys;
    private final String targetInputName;
    private final int targetPlotIndex;
    private final ExtremePointModel minExtremePoint;
    private final ExtremePointModel maxExtremePoint;
    private final int minInputValue;
    private final int maxInputValue;

    /**
     * Constructs new input Swami with the specified parameters.
     */
    public ThinkscriptSwamiModel(String targetInputName, int targetPlotIndex, ExtremePointModel minExtremePoint,
                                 ExtremePointModel maxExtremePoint, int minInputValue, int maxInputValue) {
        this.targetInputName = targetInputName;
        // Plot keys depend only on the input range and are rebuilt on every construction.
        this.plotKeys = createPlotKeys(minInputValue, maxInputValue);
        this.targetPlotIndex = targetPlotIndex;
        this.minExtremePoint = minExtremePoint;
        this.maxExtremePoint = maxExtremePoint;
        this.minInputValue = minInputValue;
        this.maxInputValue = maxInputValue;
    }

    /**
     * Returns list of plot keys. One for each input value.
     *
     * @return list of plot keys.
     */
    public List<DoubleKey> getPlotKeys() {
        return plotKeys;
    }

    /**
     * Returns the name of target input.
     *
     * @return the target input name.
     */
    public String getTargetInputName() {
        return targetInputName;
    }

    /**
     * Returns target plot index for the target input.
     *
     * @return the target plot index.
     */
    public int getTargetPlotIndex() {
        return targetPlotIndex;
    }

    /**
     * Returns the minimum extreme point.
     *
     * @return the minimum extreme point.
     */
    public ExtremePointModel getMinExtremePoint() {
        return minExtremePoint;
    }

    /**
     * Returns the maximum extreme point.
     *
     * @return the maximum extreme point.
     */
    public ExtremePointModel getMaxExtremePoint() {
        return maxExtremePoint;
    }

    /**
     * Returns minimum input value. Zero if instance is not initialized.
     *
     * @return minimum input value.
     */
    public int getMinInputValue() {
        return minInputValue;
    }

    /**
     * Returns maximum input value. Zero if instance is not initialized.
     *
     * @return maximum input value.
     */
    public int getMaxInputValue() {
        return maxInputValue;
    }

    /**
     * One key per integer in [minInput, maxInput], inclusive. For example, 3..5 gives "plot #3",
     * "plot #4" and "plot #5". If maxInput is minInput - 1 the list is empty. If maxInput is
     * lower, the negative capacity makes ArrayList throw IllegalArgumentException.
     */
    private static List<DoubleKey> createPlotKeys(int minInput, int maxInput) {
        List<DoubleKey> plotKeys = new ArrayList<>(maxInput - minInput + 1);
        for (int i = minInput; i <= maxInput; i++) {
            plotKeys.add(new DoubleKey(String.format("plot #%d", i)));
        }
        return plotKeys;
    }

    /**
     * Extreme points are copied, and the plot keys are created again as new DoubleKey instances.
     * Throws NullPointerException if either extreme point is null.
     */
    public ThinkscriptSwamiModel copy() {
        return new ThinkscriptSwamiModel(this.getTargetInputName(), this.getTargetPlotIndex(),
                this.getMinExtremePoint().copy(), this.getMaxExtremePoint().copy(), this.getMinInputValue(), this.getMaxInputValue());
    }
}
