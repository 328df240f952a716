/*
 * Paints volume-style profiles by scanning the visible chart items to find where each profile
 * starts, then passing every profile and its start index to the per-profile paint overload that
 * subclasses implement. The same scan, extractValues, is run again by the Y-range accumulation and
 * the mouse-over test, so all three see the same set of profiles. The remaining helpers turn a
 * profile's 1-based price level (minimum painting price plus index times price step) into Y
 * coordinates, work out per-bar width, and build alpha composites and translucent colors.
 */
package com.fenvetro.toschart.thinkscript.painter.profile;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Paints single part of profile value.
 */
public abstract class ProfilePainter<V extends ChartProfileValue, M extends ProfileModel<? extends V>>
    extends ThinkscriptPainter<M> {

    private static final float MAX_OPACITY = 1F;
    /**
     * Highlighted profiles get 10% more opacity before the result is capped at MAX_OPACITY.
     */
    private static final float HIGHLIGHTED_OPACITY_COEFF = 1.1F;
    /**
     * Maps a 0-100 percentage to a 0-255 alpha channel, e.g. 100 * 2.55 = 255.
     */
    private static final float PERCENTAGE_ALPHA_CONVERTION_COEFF = 2.55F;
    /**
     * Opacities are expressed as percentages, so dividing by 100 gives the 0..1 fraction that
     * AlphaComposite expects.
     */
    private static final float OPACITY_DIVIDER = 100.0f;
    public static final float DEFAULT_OPACITY_COEFF = 1F;
    public static final float DECREASED_OPACITY_COEFF = 0.8F;

    /**
     * Final so that subclasses only supply the per-profile overload; this method does the profile
     * discovery.
     */
    @Override
    protected final void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics, M model,
                               VisibleChartData chartData, XAxisConverter xAxisConverter,
                               YAxisConverter yAxisConverter, ChartFormatter formatter, boolean foreground) {
        // The result is a HashMap, so profiles are painted in no particular index order.
        Map<Integer, V> profiles = extractValues(chartData, model);
        for (Map.Entry<Integer, V> entry : profiles.entrySet()) {
            V profileValue = entry.getValue();
            int from = entry.getKey();
            paint(graphics, from, profileValue, xAxisConverter, yAxisConverter, formatter, foreground);
        }
    }

    /**
     * Paint single profile value. Should actually implemented in derived classes.
     * @param graphics chartDataGraphics graphics
     * @param peakIntervalStartIndex the beginning of the segment corresponding to the profile value
     * @param profileValue profile value
     * @param xAxisConverter X axis converter
     * @param yAxisConverter Y axis converter
     */
    protected abstract void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics,
                                  int peakIntervalStartIndex, V profileValue,
                                  XAxisConverter xAxisConverter,
                                  YAxisConverter yAxisConverter,
                                  ChartFormatter formatter, boolean foreground);

    /**
     * Pixel height of one price step, measured between the midpoints of levels 1 and 2; it is
     * positive when higher prices map to smaller Y coordinates.
     */
    protected static int calcOpenCloseHeight(YAxisConverter yAxisConverter, ChartProfileValue profileValue) {
        double ystep = profileValue.getPriceStep();
        double minY = profileValue.getMinPaintingPrice();
        double endY = yAxisConverter.convertValueToCoordinate(minY + 0.5 * ystep);
        double startY = yAxisConverter.convertValueToCoordinate(minY + 1.5 * ystep);
        return (int) (endY - startY);
    }

    /**
     * Calculate x step per existing value in profile
     */
    protected static int calcXStep(XAxisConverter xConverter, ChartProfileValue profileValue, int from) {
        double startX = xConverter.convertVisibleIndexToCoordinate(from);
        int endBar = from + profileValue.getOriginalItemsCount();
        double endX = xConverter.convertVisibleIndexToCoordinate(endBar);
        // The cast applies to the difference before the integer division, which truncates: 5 bars
        // spanning x 100..150 with a max bar length of 20 give 50 / 20 = 2. A zero max bar length
        // throws ArithmeticException.
        return (int) (endX - startX) / profileValue.getMaxBarLength();
    }

    /**
     * Create color with transparency
     * @param color The color
     * @param opacityPercentage opacity level in range [0-100]
     * @return transparent color
     */
    protected Color createTransparentColor(Color color, int opacityPercentage) {
        // For example, 40% gives round(102.0) = 102. Percentages above 100 produce an alpha above
        // 255, which the Color constructor rejects.
        int alpha = Math.round(PERCENTAGE_ALPHA_CONVERTION_COEFF * opacityPercentage);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Calculate composite
     * @param defaultOpacity default opacity
     * @param opacityCoeff opacity coefficient
     * @param highlighted if true highlighting will be applied
     * @return AlphaComposite
     */
    protected static Composite calculateComposite(float defaultOpacity, float opacityCoeff, boolean highlighted) {
        float opacity = defaultOpacity;
        if (highlighted) {
            opacity *= HIGHLIGHTED_OPACITY_COEFF;
        }
        // For example, defaultOpacity 80, coefficient 0.8 and highlighted give 80 * 1.1 * 0.8 /
        // 100 = 0.704. With 100 and coefficient 1, highlighting would give 1.1, which is capped at
        // 1.
        opacity = Math.min(opacity * opacityCoeff / OPACITY_DIVIDER, MAX_OPACITY);
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    /**
     * Reports a range from one price step below each profile's minimum painting price up to the
     * price of its top level. For example, min 10, step 0.5 and 5 levels give 9.5..12.
     */
    @Override
    public void fillYDataAccumulator(YDataAccumulator result, M model, VisibleChartData visibleData, TimeAxisConverter timeAxisConverter,
                                     ToschartThinkScriptLafOwner laf) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (V value : extractValues(visibleData, model).values()) {
            double minPaintingPrice = value.getMinPaintingPrice();
            double priceStep = value.getPriceStep();
            min = Math.min(min, minPaintingPrice - priceStep);
            int lastItemIndex = value.getProfileItemsCount() - 1;
            double lastPrice = minPaintingPrice + lastItemIndex * priceStep;
            max = Math.max(max, lastPrice);
        }
        // With no profiles, min stays +infinity and max stays -infinity, so nothing is added to
        // the accumulator.
        if (min > max || !Double.isFinite(max) || !Double.isFinite(min)) {
            return;
        }
        result.add(new YData(min));
        result.add(new YData(max));
    }

    /**
     * Extracts all profile values from chart
     *
     * @param visibleData chart data
     * @param model profile model
     * @return Index in the array -> Profile value.
     */
    protected Map<Integer, V> extractValues(VisibleChartData visibleData, M model) {
        // A non-zero offset on an item means that the item lies inside a profile whose first item
        // is offset - 1 positions back, and the profile object is read from that first item. For
        // example, item 7 with offset 3 gives from = 5.
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        int size = visibleItems.size();

        ItemObjectKey<? extends V> profileKey = model.getProfileKey();
        DoubleKey offsetKey = model.getOffsetKey();

        Map<Integer, V> result = new HashMap<>();
        for (int i = 0; i < size; i++) {
            ChartItem chartItem = visibleItems.get(i);
            // The offset is stored as a double and truncated to an int here.
            int offset = (int) chartItem.getValue(offsetKey);
            if (offset == 0) {
                continue;
            }
            int from = i - offset + 1;
            V profile = visibleItems.get(from).getValue(profileKey);
            // Scanning stops entirely at the first missing profile, so any profiles further right
            // are not collected.
            if (profile == null) {
                break;
            }
            result.put(from, profile);
            // the loop increment moves on to the first item after the profile
            i = from + profile.getOriginalItemsCount() - 1;
        }
        return result;
    }

    /**
     * Gets index by specified price
     * @param profileValue profile value
     * @param price price
     * @return index
     */
    protected int getIndexByPrice(V profileValue, double price) {
        double minY = profileValue.getMinPaintingPrice();
        double ystep = profileValue.getPriceStep();
        // Levels are 1-based, and the cast truncates toward zero. For example, min 10, step 0.5
        // and price 11.2 give 1.2 / 0.5 + 1 = 3.4, which becomes level 3; a price equal to min
        // gives level 1.
        return (int) ((price - minY) / ystep + 1);
    }

    /**
     * Calculate middle point coordinate by index
     */
    protected double calculateMidY(V profileValue, YAxisConverter yAxisConverter, int index) {
        // Level index covers prices minPrice + (index - 1) * step up to minPrice + index * step,
        // so its midpoint sits at index - 0.5 steps.
        double ystep = profileValue.getPriceStep();
        double minPrice = profileValue.getMinPaintingPrice();
        return yAxisConverter.convertValueToCoordinate(minPrice + (index - 0.5) * ystep);
    }

    /**
     * Calculate bottom point coordinate by index
     */
    protected double calculateBottomY(V profileValue, YAxisConverter yAxisConverter, int index) {
        // The lower price edge of the level; the coordinate is truncated to an int before being
        // widened back to a double.
        double ystep = profileValue.getPriceStep();
        double minY = profileValue.getMinPaintingPrice();
        return (int) yAxisConverter.convertValueToCoordinate(minY + (index - 1) * ystep);
    }

    /**
     * Calculate top point coordinate by index
     */
    protected double calculateTopY(V profileValue, YAxisConverter yAxisConverter, int index) {
        // The upper price edge of the level, truncated in the same way as calculateBottomY.
        double ystep = profileValue.getPriceStep();
        double minY = profileValue.getMinPaintingPrice();
        return (int) yAxisConverter.convertValueToCoordinate(minY + index * ystep);
    }

    /**
     * Returns true as soon as any profile's subclass hit test succeeds.
     */
    @Override
    public boolean isMouseOver(Point2D point, M model, VisibleChartData visibleData,
                               XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                               ChartFormatter formatter, ToschartThinkScriptLafOwner laf) {
        Map<Integer, V> profiles = extractValues(visibleData, model);
        for (Map.Entry<Integer, V> entry : profiles.entrySet()) {
            V profileValue = entry.getValue();
            int from = entry.getKey();
            if (isMouseOverProfile(point, from, profileValue, xAxisConverter, yAxisConverter, formatter, laf)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false by default, so a subclass that does not override this never reports the mouse
     * as being over it.
     */
    protected boolean isMouseOverProfile(Point2D point, int from, V profileValue, XAxisConverter xAxisConverter,
                                         YAxisConverter yAxisConverter, ChartFormatter formatter,
                                         ToschartThinkScriptLafOwner laf) {
        return false;
    }

}
