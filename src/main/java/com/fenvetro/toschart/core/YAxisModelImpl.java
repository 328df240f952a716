/*
 * Computes a vertical axis's visible value range and converts values to coordinates through a
 * YAxisLogic that reads this model's current min, max and height. updateData drives the work:
 * unless a valid manual scale is set, recalculateMaxMin gathers YData points with pixel offsets
 * from the visible regulators and from an accumulator set from outside, pads a lone point, solves
 * min and max with the log-scale solver or with SimplexSolver plus offsets and expansion, rounds
 * them and writes them into the manual regulator. A zero floor and a forced upper offset stay
 * until clearForces, and the accumulator stays until clearRegulators, so they carry over into
 * later recalculations until those are called.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.yaxis.MinMax;
import com.fenvetro.toschart.yaxis.SimplexSolver;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 *  vertical axis model
 */
public class YAxisModelImpl extends BaseYAxisModel {

    /**
     * Default top and bottom margin as a percent of the height; 4% of 400 pixels is 16.
     */
    final static int DEFAULT_VERTICAL_OFFSET_PERCENT = 4;

    private int verticalOffsetPercent = DEFAULT_VERTICAL_OFFSET_PERCENT;

    /**
     * Largest offsets over the visible regulators, filled only by recalculateRegulatorOffsets.
     */
    protected int regulatorsUpperOffset;
    protected int regulatorsLowerOffset;
    /**
     * Pixel minimum for the upper offset; 0 after clearForces.
     */
    private int forceUpperOffset;

    /**
     * Stays true until a recalculation finds data or a valid manual scale is seen.
     */
    private boolean isNotDefined = true;

    private YDataAccumulator accumulatedYDatas;
    private int preferredTopOffset;
    /**
     * When true the logic uses the usual scale helper whatever the context and subgraph.
     */
    private final boolean forceUsualScaleHelper;

    /**
     * Each call reads this model's live range and height, so conversions reflect the last
     * recalculation.
     */
    private final YAxisLogic logic = new YAxisLogic() {
        @Override
        public double getMaxY() {
            return YAxisModelImpl.this.getMaxY();
        }
        @Override
        public double getMinY() {
            return YAxisModelImpl.this.getMinY();
        }
        @Override
        protected ScaleHelper getScaleHelper() {
            if (forceUsualScaleHelper) {
                return ScaleHelper.getUsualScaleHelper();
            }
            return ScaleHelper.getScaleHelper(context, isOnBaseSubgraph);
        }

        @Override
        public int getHeight() {
            return YAxisModelImpl.this.getHeight();
        }
    };

    public YAxisModelImpl(ChartContext context, boolean forceUsualScaleHelper) {
        super (context);
        this.forceUsualScaleHelper = forceUsualScaleHelper;
    }

    public YAxisModelImpl(ChartContext context) {
        this(context, false);
    }

    @Override
    public int calcCoordByValue(double y, IRegulator regulator) {
        return calcCoordByValue(y);
    }

    @Override
    public double calcViewByValue(double value, double baseValue, boolean percentScale) {
        // Example: value 110 with base 100 gives 10; value -40 with base -50 gives 20, since the
        // base's absolute value is used. A zero base returns the raw value.
        if (percentScale && baseValue != 0.) {
            return (value - baseValue) / Math.abs(baseValue) * 100.;
        } else
            return value;
    }

    @Override
    public double calcPreciseCoordByValue(double y) {
        return logic.calcPreciseCoordByValue(y);
    }

    @Override
    public int calcCoordByValue(double y) {
        return logic.calcCoordByValue(y);
    }

    @Override
    public double calcValueByCoord(double coord) {
        return logic.calcValueByCoord(coord);
    }

    @Override
    public void resetManualRegulator() {
        // Recomputes the automatic range and writes it into the current manual regulator's bounds.
        recalculateMaxMin(getManualRegulator());
    }

    @Override
    public void updateData() {
        // With a valid manual scale the range is not recomputed here; with an empty base model
        // nothing changes and the previous range stays.
        if (isManualScale() && getManualRegulator().isValid()) {
            isNotDefined = false;
        } else if (!context.getBaseModel().isEmptyModel()) {
            recalculateMaxMin(getManualRegulator());
        }
    }

    @Override
    public void setAccumulatedYDatas(YDataAccumulator accumulator) {
        accumulatedYDatas = accumulator;
    }

    @Override
    public void setPreferredTopOffset(int preferredTopOffset) {
        this.preferredTopOffset = preferredTopOffset;
    }

    private void recalculateMaxMin(ManualAxisRegulator manualRegulator) {
        // With no height the previous range and defined state are kept.
        if (getHeight() <= 0) {
            return;
        }

        Set<YData> yDatas = new HashSet<>();

        addRegulatorsYDatas(yDatas);
        addAccumulatedYDatas(yDatas);

        // Example: a lone 200 gives delta 10 and points 190 and 210; a lone 0 gives -1 and 1. The
        // point's bottom offset goes to the lower point and its top offset to the upper.
        if (yDatas.size() == 1) {
            // reserve space if only 1 point is present
            YData yData = yDatas.iterator().next();
            double data = yData.getData();
            double delta = data != 0 ? Math.abs(data) * 0.05 : 1; // 5% or just 1 at bottom and top
            addIfValidData(yDatas, data - delta, yData.getBottomOffset(), 0);
            addIfValidData(yDatas, data + delta, 0, yData.getTopOffset());
        }

        isNotDefined = yDatas.isEmpty();
        // Reset to 1 so chooseScaleUnit starts from a known unit.
        scaleUnit = 1.;

        if (!isNotDefined) {
            MinMax mm = calculateMinMax(yDatas);
            double min = mm.getMin();
            double max = mm.getMax();
            chooseScaleUnit(max, min);

            maxY = TosMath.round(max);
            minY = TosMath.round(min);
        }

        // Bounds are pushed only when ordered; when no data was found, the previous minY and maxY
        // are the ones pushed.
        if (manualRegulator != null && minY <= maxY)
            manualRegulator.setBounds(minY, maxY);
    }

    private void addRegulatorsYDatas(Collection<YData> yDatas) {
        for (IRegulator regulator : yaxisRegulators) {
            // Hidden regulators add nothing; each visible one adds its min with its lower offset
            // and its max with its upper offset.
            if (regulator.isHiddenZ()) {
                continue;
            }
            addIfValidData(yDatas, regulator.getMinValue(), regulator.getLowerOffset(), 0);
            addIfValidData(yDatas, regulator.getMaxValue(), 0, regulator.getUpperOffset());
        }
    }

    private MinMax calculateMinMax(Collection<YData> yDatas) {
        double upperExpand = getUpperExpand();
        double downExpand = getDownExpand();
        // The log-scale branch gets the full height and no vertical offsets, preferred top offset
        // or forced floor.
        if (context.getCommonStyleSettings().isLogScale() && LogScaleYAxisSolver.canLogScaleBeCalculated(yDatas)) {
            return LogScaleYAxisSolver.solve(yDatas, height, upperExpand, downExpand);
        } else {
            // With a forced floor the lower offset is 0, so the floor sits at the bottom edge.
            int lowerOffset = calculateLowerOffset();
            int upperOffset = Math.max(calculateUpperOffset(), preferredTopOffset);
            int availableHeight = getHeight() - lowerOffset - upperOffset;
            MinMax result = SimplexSolver.solve(availableHeight, yDatas, -1, 1);
            double min = result.getMin();
            double max = result.getMax();
            // Example: volumes 1000 to 5000 with a zero floor solve to min 1000, so 0 is added and
            // the solver runs again, bringing min down to the floor. A min already at or below the
            // floor skips this.
            if (isForceMinY() && min > forceMinY) { // special case for volume
                yDatas.add(new YData(forceMinY)); // need to recalculate solver if forceMinY exists
                result = SimplexSolver.solve(availableHeight, yDatas, min, max);
                min = result.getMin();
                max = result.getMax();
            }
            // Turns pixel offsets into value units. Example: range 0 to 1000, height 400, forced
            // floor: lower 0, upper 16, available 384, ratio about 2.6, so max becomes about
            // 1041.7 and min stays 0.
            double priceToPixelRatio = (max - min) / availableHeight;
            min -= priceToPixelRatio * lowerOffset;
            max += priceToPixelRatio * upperOffset;
            // Expansion percents are shares of the final range: a range of 100 with 10% up and 10%
            // down gives 125, so max rises 12.5 and min falls 12.5.
            double scaleHeight = (max - min) / (1. - (upperExpand + downExpand) / 100.);
            double heightPercent = scaleHeight / 100.;
            max = max + upperExpand * heightPercent;
            min = min - downExpand * heightPercent;
            return new MinMax(min, max);
        }
    }

    private void addAccumulatedYDatas(Collection<YData> yDatas) {
        if (accumulatedYDatas == null)
            return;
        for (YData yData : accumulatedYDatas) {
            yDatas.add(yData);
        }
        // A zero-based accumulator forces the floor, which stays until clearForces.
        if (accumulatedYDatas.isZerobase()) {
            setForceMinYZero();
        }
    }

    private static void addIfValidData(Collection<YData> target, double data, int bottomOffset, int topOffset) {
        if (isNotValidData(data)) {
            return;
        }
        target.add(createYData(data, bottomOffset, topOffset));
    }

    private static boolean isNotValidData(double data) {
        // NaN, infinities and the ±MAX_VALUE sentinels are left out of the range.
        return Double.isNaN(data) || data == Double.MAX_VALUE || data == -Double.MAX_VALUE || Double.isInfinite(data);
    }

    private static YData createYData(double data, int bottomOffset, int topOffset) {
        assert !isNotValidData(data);
        YData result = new YData(data);
        // Only positive offsets are recorded; zero or negative leave the point bare.
        if (bottomOffset > 0)
            result.addBottomOffset(bottomOffset);
        if (topOffset > 0)
            result.addTopOffset(topOffset);
        return result;
    }

    private int calculateUpperOffset() {
        // Example: height 400 gives 16; a forced offset of 280 wins.
        return Math.max(forceUpperOffset, calculateVerticalOffset());
    }

    private int calculateVerticalOffset() {
        // Integer arithmetic: height 30 at 4% gives 120 / 100 = 1 pixel.
        return getHeight() * verticalOffsetPercent / 100;
    }

    private int calculateLowerOffset() {
        return isForceMinY() ? 0 : calculateVerticalOffset();
    }

    /**
     * calculate offsets from Y regulators
     */
    protected void recalculateRegulatorOffsets() {
        // Starts from the default offsets, takes the largest offset of any visible regulator, then
        // drops the lower one to 0 when a floor is forced.
        regulatorsUpperOffset = calculateUpperOffset();
        regulatorsLowerOffset = calculateVerticalOffset();

        for (IRegulator regulator : yaxisRegulators) {
            if (regulator.isHiddenZ())
                continue;
            regulatorsLowerOffset = Math.max(regulatorsLowerOffset, regulator.getLowerOffset());
            regulatorsUpperOffset = Math.max(regulatorsUpperOffset, regulator.getUpperOffset());
        }

        if (isForceMinY())
            regulatorsLowerOffset = 0;
    }

    private boolean isForceMinY() {
        // MAX_VALUE is the no-floor sentinel set by clearForces.
        return forceMinY != Double.MAX_VALUE;
    }

    @Override
    public void clearForces() {
        forceMinY = Double.MAX_VALUE;
        forceUpperOffset = 0;
    }

    @Override
    public void clearRegulators() {
        super.clearRegulators();
        accumulatedYDatas = null;
    }

    @Override
    public void setForceMinYZero() {
        // Math.min keeps a floor that is already below zero, and repeated calls change nothing.
        forceMinY = Math.min(0, forceMinY);
    }

    @Override
    public void setForceUpperOffset(int force_upper_offset) {
        forceUpperOffset = force_upper_offset;
    }

    @Override
    public boolean isPersentScale() {
        SubgraphController baseSubgraph = context.getBaseSubgraph();

        // Only the base subgraph's own axis shows percents, and never when there is no base
        // subgraph.
        return context.getCommonStyleSettings().isPercentageView() && baseSubgraph != null &&
                baseSubgraph.getYModel() == this;
    }

    @Override
    public boolean isNotDefined() {
        return isNotDefined;
    }

    private double getUpperExpand() {
        // Expansion applies only on the base subgraph and only when it is not ignored.
        return isOnBaseSubgraph && !ignoreExpansion ? context.getCommonStyleSettings().getExpansion().getUp() : 0;
    }

    private double getDownExpand() {
        return isOnBaseSubgraph && !ignoreExpansion ? context.getCommonStyleSettings().getExpansion().getDown() : 0;
    }

    /**
     * Takes effect at the next recalculation; the current range is not recomputed.
     */
    public void setVerticalOffsetPercent(int verticalOffsetPercent) {
        this.verticalOffsetPercent = verticalOffsetPercent;
    }

}
