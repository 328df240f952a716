/*
 * Fits a least-squares line y = alpha + beta·x over a range of bars, where x is the bar index and
 * y is the value the owning RegressionLine plots at that index, and keeps the fit as running sums
 * so it can be moved cheaply. calculateParameters rebuilds the sums for two charting points, while
 * setNewStartPoint and setNewFinishPoint add or subtract only the bars between the old and new end
 * when that span is shorter than the new line. After either path, calculateEndPoints places the
 * stored end points on the fitted line. The recalculate methods read the same sums and index
 * range, so they must run after the fit is current.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.ChartingPoint;

import java.awt.geom.Point2D;

public class RegressionParameters {

    private final RegressionLine line;

    /**
     * Running sums over the counted bars, with x as the bar index and y as the plotted value: Σx,
     * Σx², Σy, Σxy and Σy². They describe exactly the bars from startIndex to finishIndex.
     */
    private double summX;
    private double summXX;
    private double summY;
    private double summXY;
    private double summYY;

    private double stDeviation;
    private double stErrDeviation;

    private double stEqDeviation;
    private double maxDeviation;

    private double maxHighLowDeviation;
    private double maxHighPointDeviation;
    private double maxLowPointDeviation;

    /**
     * Number of bars with a non-NaN value. It can be smaller than the index span.
     */
    private int count;

    /**
     * Sign of finishIndex − startIndex: -1, 0 or +1.
     */
    private double direction;
    private int startIndex;
    private int finishIndex;

    /**
     * End points lying on the fitted line rather than on the plot.
     */
    private ChartingPoint startChartingPoint;
    private ChartingPoint finishChartingPoint;

    public RegressionParameters(RegressionLine line) {
        this.line = line;
    }

    public double getAvaragePrice() {
        // Mean of the counted values, or 0 when nothing was counted.
        return count == 0 ? 0 : summY / count;
    }

    public double getBeta() {
        // Slope = (nΣxy − ΣxΣy) / (nΣx² − (Σx)²). For example, with bars (0,1) and (1,3): n=2,
        // Σx=1, Σy=4, Σxy=3 and Σx²=1, so x1 = 6−4 = 2, x2 = 2−1 = 1 and beta = 2.
        double x1 = count * summXY - summX * summY;
        double x2 = count * summXX - summX * summX;

        return x1 / x2;
    }

    public double getAlpha() {
        // Intercept taken from the means. In the example above, (4 − 2·1) / 2 = 1, so the line is
        // y = 1 + 2x.
        return (summY - getBeta() * summX) / count;
    }

    private void clear() {
        // Resets the sums, count, indexes and deviation results. The stored end charting points
        // are left untouched until calculateEndPoints replaces them.
        summX = summXX = summY = summXY = summYY = 0;

        count = 0;

        direction = 0;
        startIndex = finishIndex = 0;

        maxDeviation = stEqDeviation = stErrDeviation = stDeviation = maxLowPointDeviation = maxHighPointDeviation = maxHighLowDeviation = 0;
    }

    /**
     * @return true if fewer than two points were counted or the indexes of the end points have shifted
     */
    public boolean isNeedUpdate() {
        // With one bar or none, the slope has no meaning and the end points may never have been
        // set. Otherwise, if a stored end time now maps to a different index, the sums describe
        // the wrong bars.
        if (getCount() <= 1) {
            return true;
        }

        return calculateIndexByTime(startChartingPoint.getTime()) != startIndex || calculateIndexByTime(finishChartingPoint.getTime()) != finishIndex;
    }

    public void calculateParameters(ChartingPoint cp1, ChartingPoint cp2) {
        clear();

        startIndex = calculateIndexByTime(cp1.getTime());
        finishIndex = calculateIndexByTime(cp2.getTime());

        // An index of -1 is clamped to the first bar.
        if (startIndex == -1)
            startIndex = 0;

        // An index of -2 is replaced by the context's last real index.
        if (finishIndex == -2)
            finishIndex = getContext().getLastRealIndex();

        calculateParametersInternal(startIndex, finishIndex);

        calculateEndPoints();
    }

    private void calculateParametersInternal(int start, int finish) {
        // The loop covers the range inclusively in either order. For example, start 5 and finish 2
        // visits 5, 4, 3, 2.
        boolean course = start <= finish;
        direction = Math.signum(finish - start);

        for (int i = start; (course ? i <= finish : i >= finish); i += (course ? 1 : -1)) {
            ChartingPoint chP = getIndexPlotPoint(i);
            Point2D p = translateToPoint(chP, i);

            double xValue = p.getX();
            double yValue = p.getY();

            // NaN bars are skipped, so they affect neither the sums nor count.
            if (!Double.isNaN(yValue)) {
                count += 1;
                summX += xValue;
                summXY += xValue * yValue;
                summXX += xValue * xValue;
                summY += yValue;
                summYY += yValue * yValue;
            }
        }
    }

    private void calculateEndPoints() {
        double alpha = getAlpha();
        double beta = getBeta();

        ChartingPoint chP = getIndexPlotPoint(startIndex);
        Point2D p0 = translateToPoint(chP, startIndex);
        chP = getIndexPlotPoint(finishIndex);
        Point2D px = translateToPoint(chP, finishIndex);

        // Keeps each end's bar index but moves its value onto the fitted line.
        p0.setLocation(p0.getX(), alpha + beta * p0.getX());
        px.setLocation(px.getX(), alpha + beta * px.getX());

        startChartingPoint = translateFromPoint(p0);
        finishChartingPoint = translateFromPoint(px);

        // Recomputed here because setNewStartPoint and setNewFinishPoint change an index just
        // before calling this method.
        direction = Math.signum(finishIndex - startIndex);
    }

    /**
     * @param pointToChange point, that has changed
     * @param newPoint      new calculated point for the pointToChange
     * @param persistentPoint endPoint, that should NOT change. If this endPoint is start of the trendLine, then we're changing its end
     *                        else if other endPoint is persistent, we're changing the start of the trendLine
     *
     * @return true iff all calculation done and we don't need to recalculate parameters - just calculate endPoints
     */
    private boolean setNewPoint(ChartingPoint pointToChange, ChartingPoint newPoint, ChartingPoint persistentPoint) {
        // Collects sums only for the bars between the old and new position of the moving end, so
        // they can be merged into this instance.
        RegressionParameters delta = new RegressionParameters(line); // delta of 2 uneven regression lines

        int start = calculateIndexByTime(pointToChange.getTime());
        int finish = calculateIndexByTime(newPoint.getTime());

        // Moving the start before the first bar clamps it to index 0.
        if (finish == -1 && persistentPoint != startChartingPoint)
            finish = 0;

        int deltaPeriod = Math.abs(finish - start);
        int newGlobalPeriod = Math.abs(finish - calculateIndexByTime(persistentPoint.getTime()));

        // The incremental path is used only when the move is shorter than the new span. A new
        // point that crosses past the persistent end always makes deltaPeriod the larger, so such
        // a move, and any line of one bar or less, is rebuilt in full.
        if (deltaPeriod < newGlobalPeriod && newGlobalPeriod > 1) {
            // dir follows the line from the persistent end to the moving end: direction when the
            // finish moves, its opposite when the start moves.
            double dir = (persistentPoint == startChartingPoint ? direction : -direction);
            // A positive value means the line grows and bars are added; a negative value means it
            // shrinks and bars are subtracted. For example, with start 0 and the finish moving
            // from 10 to 13, start becomes 11 and bars 11..13 are added. Moving the finish from 10
            // to 7 makes finish 8, and bars 10..8 are subtracted.
            double globalDir = Math.signum(finish - start) * dir;

            if (globalDir > 0) {
                start += dir; // we cut first bar, because currently count contains it 
            } else {
                finish += dir; // same
            }

            delta.calculateParametersInternal(start, finish);
            mergeParameters(delta, globalDir);
            return true;
        } else {
            if (persistentPoint == startChartingPoint) {
                // A full rebuild already sets the indexes and end points, so false tells the
                // caller to stop.
                calculateParameters(startChartingPoint, newPoint);
            } else {
                calculateParameters(newPoint, finishChartingPoint);
            }
            return false;
        }
    }

    public void setNewFinishPoint(ChartingPoint newFinishChartingPoint) {
        int finish = calculateIndexByTime(newFinishChartingPoint.getTime());

        // On the incremental path only the sums changed, so the index and end points are updated
        // here.
        if (!setNewPoint(finishChartingPoint, newFinishChartingPoint, startChartingPoint))
            return;

        finishIndex = finish;

        calculateEndPoints();
    }

    public void setNewStartPoint(ChartingPoint newStartChartingPoint) {
        int start = calculateIndexByTime(newStartChartingPoint.getTime());

        // Matches the clamp that setNewPoint applies to a moving start.
        if (start == -1)
            start = 0;

        if (!setNewPoint(startChartingPoint, newStartChartingPoint, finishChartingPoint))
            return;

        startIndex = start;

        calculateEndPoints();
    }

    public void recalculateDeviation() {

        // Fewer than two bars give no meaningful slope, so the results are zeroed.
        if (count <= 1) {
            stEqDeviation = stErrDeviation = stDeviation = 0;
            return;
        }

        double alpha = getAlpha();
        double beta = getBeta();

        double avaragePrice = getAvaragePrice();

        // Σ(y − mean)² expanded into sums: Σy² − 2·mean·Σy + n·mean².
        double summStD = summYY - 2 * avaragePrice * summY + count * avaragePrice * avaragePrice;
        // Σ(y − alpha − beta·x)² expanded: Σy² − 2betaΣxy − 2alphaΣy + 2alpha·betaΣx + beta²Σx² +
        // n·alpha².
        double summStErr = summYY - 2 * (beta * summXY + alpha * summY - beta * alpha * summX) + beta * beta * summXX
                           + alpha * alpha * count;

        stDeviation = Math.sqrt(summStD / count);

        // Divides by count − 2 because two parameters were fitted. With exactly two bars the line
        // passes through both, so the result is 0.
        stErrDeviation = count > 2 ? Math.sqrt(summStErr / (count - 2)) : 0;

    }

    public void recalculateHighLowDeviation() {
        // Starting values that the first larger high and first smaller low replace.
        ChartingPoint highestChPoint = new ChartingPoint(0, 0);
        ChartingPoint lowestChPoint = new ChartingPoint(0, Double.MAX_VALUE);

        int highestPointIndex = 0;
        int lowestPointIndex = 0;

        boolean course = startIndex <= finishIndex;

        // Strict comparisons keep the first bar met in loop order when two bars tie.
        for (int i = startIndex; (course ? i <= finishIndex : i >= finishIndex); i += (course ? 1 : -1)) {
            double highValue = getContext().getSymbolPlot(FundamentalType.HIGH).getValue(i);
            double lowValue = getContext().getSymbolPlot(FundamentalType.LOW).getValue(i);
            long time = getContext().getBaseModel().getTime(i);

            if (highValue > highestChPoint.getValue()) {
                highestChPoint.setTime(time);
                highestChPoint.setValue(highValue);

                highestPointIndex = i;
            }

            if (lowValue < lowestChPoint.getValue()) {
                lowestChPoint.setTime(time);
                lowestChPoint.setValue(lowValue);

                lowestPointIndex = i;
            }
        }

        Point2D highPoint = translateToPoint(highestChPoint, highestPointIndex);
        Point2D lowPoint = translateToPoint(lowestChPoint, lowestPointIndex);

        double k = getBeta();
        double b = getAlpha();

        Point2D baseHighPoint = new Point2D.Double(highPoint.getX(), k * highPoint.getX() + b);
        Point2D baseLowPoint = new Point2D.Double(lowPoint.getX(), k * lowPoint.getX() + b);

        // Height of the highest high above the line at its own bar, and depth of the lowest low
        // below the line at its bar.
        maxHighPointDeviation = highestChPoint.getValue() - translateFromPoint(baseHighPoint).getValue();
        maxLowPointDeviation = translateFromPoint(baseLowPoint).getValue() - lowestChPoint.getValue();
    }

    public void recalculateMaxAndEqDeviation() {
        maxHighLowDeviation = maxDeviation = stEqDeviation = 0;

        if (count <= 1)
            return;

        double alpha = getAlpha();
        double beta = getBeta();

        double summStEq = 0;
        boolean course = startIndex <= finishIndex;

        for (int i = startIndex; (course ? i <= finishIndex : i >= finishIndex); i += (course ? 1 : -1)) {

            double highValue = getContext().getSymbolPlot(FundamentalType.HIGH).getValue(i);
            double lowValue = getContext().getSymbolPlot(FundamentalType.LOW).getValue(i);

            ChartingPoint chartingPoint = getIndexPlotPoint(i);
            long indexTime = chartingPoint.getTime();
            double indexValue = chartingPoint.getValue();

            // Skips the same NaN bars that the sums skipped.
            if (!Double.isNaN(indexValue)) {

                Point2D highPoint = translateToPoint(new ChartingPoint(indexTime, highValue), i);
                Point2D lowPoint = translateToPoint(new ChartingPoint(indexTime, lowValue), i);
                Point2D indexCoord = translateToPoint(new ChartingPoint(indexTime, indexValue), i);

                double fY = indexCoord.getX() * beta + alpha;
                double diff = indexCoord.getY() - fY;
                double maxHighDiff = Math.abs(fY - highPoint.getY());
                double maxLowDiff = Math.abs(fY - lowPoint.getY());

                // Largest vertical gap from the line to any counted bar's high or low.
                maxHighLowDeviation = Math.max(maxHighLowDeviation, Math.max(maxHighDiff, maxLowDiff));
                maxDeviation = Math.max(Math.abs(diff), maxDeviation);

                summStEq += Math.abs(diff);
            }
        }

        // Mean absolute residual, divided by the count kept in the sums.
        stEqDeviation = summStEq / count;
    }

    private void mergeParameters(RegressionParameters rp, double dir) {

        // A dir of +1 adds the other sums and -1 subtracts them.
        summX += dir * rp.summX;
        summXX += dir * rp.summXX;
        summXY += dir * rp.summXY;
        summY += dir * rp.summY;
        summYY += dir * rp.summYY;
        count += (int) dir * rp.count;
    }

    private ChartingPoint getIndexPlotPoint(int index) {
        return line.getIndexPlotPoint(index);
    }

    private ChartContext getContext() {
        return line.getContext();
    }

    private int calculateIndexByTime(long time) {
        return getContext().getBaseModel().calculateXindex(time);
    }

    public int getCount() { return count; }

    public ChartingPoint getStartChartingPoint() {
        return startChartingPoint;
    }

    public ChartingPoint getFinishChartingPoint() {
        return finishChartingPoint;
    }

    public double getStDeviation() {
        return stDeviation;
    }

    public double getStErrDeviation() {
        return stErrDeviation;
    }

    public double getMaxDeviation() {
        return maxDeviation;
    }

    public double getStEqDeviation() {
        return stEqDeviation;
    }

    public double getMaxHighPointDeviation() {
        return maxHighPointDeviation;
    }

    public double getMaxLowPointDeviation() {
        return maxLowPointDeviation;
    }

    public double getMaxHighLowdeviation() {
        return maxHighLowDeviation;
    }

    private static Point2D translateToPoint(ChartingPoint chP, int index) {
        // The time is dropped and x becomes the bar index, so translateFromPoint must look the bar
        // up again.
        return new Point2D.Double(index, chP.getValue());
    }

    private ChartingPoint translateFromPoint(Point2D p) {
        // points coming from translateToPoint (index, chP.getValue())
        ChartingPoint chP = line.getIndexPlotPoint((int) p.getX());
        // The bar comes from the truncated x, and only its value is replaced.
        chP.setValue(p.getY());

        return chP;
    }

    /**
     * The copy holds the same ChartingPoint objects for its end points; its numeric fields are
     * copied.
     */
    public RegressionParameters copy() {
        RegressionParameters copy = new RegressionParameters(line);

        copy.summX = summX;
        copy.summXX = summXX;
        copy.summY = summY;
        copy.summXY = summXY;
        copy.summYY = summYY;

        copy.stDeviation = stDeviation;
        copy.stErrDeviation = stErrDeviation;

        copy.stEqDeviation = stEqDeviation;
        copy.maxDeviation = maxDeviation;

        copy.maxHighLowDeviation = maxHighLowDeviation;
        copy.maxHighPointDeviation = maxHighPointDeviation;
        copy.maxLowPointDeviation = maxLowPointDeviation;

        copy.count = count;

        copy.direction = direction;
        copy.startIndex = startIndex;
        copy.finishIndex = finishIndex;

        copy.startChartingPoint = startChartingPoint;
        copy.finishChartingPoint = finishChartingPoint;

        return copy;
    }
}
