/*
 * Maintains the user's favorite ("quick") time frames, stored as a list property on the
 * GeneralChartsProperties singleton. Each method reads the current list from that property.
 * Changes are made by building a new list and setting it, never by editing the stored list in
 * place. Two time frames count as the same by isSameTimeFrames, a field-by-field comparison, not
 * by equals.
 */
package com.fenvetro.toschart.utils;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FavoriteTimeFrames {

    /**
     * Maximum number of favorites; addToFavorites refuses to add once the list size equals this.
     */
    public static final int FAVORITE_TIME_FRAMES_LIMIT = 100;

    private FavoriteTimeFrames() {
    }

    public static boolean contains(TimeFrame timeFrame) {
        return getQuickTimeFrames().stream()
                .anyMatch(tf -> isSameTimeFrames(timeFrame, tf));
    }

    public static boolean isLimitReached() {
        // Uses ==, so only a size of exactly 100 counts as reached.
        return getQuickTimeFrames().size() == FAVORITE_TIME_FRAMES_LIMIT;
    }

    public static void addToFavorites(TimeFrame timeFrame) {
        // Adding is a no-op when the list is full or an equivalent frame is already present, so
        // duplicates are never added here.
        if (isLimitReached() || contains(timeFrame)) {
            return;
        }

        List<TimeFrame> quickPeriods = new ArrayList<>(getQuickTimeFrames());
        quickPeriods.add(timeFrame);
        updateQuickTimeFrames(quickPeriods);
    }

    public static void removeFromFavorites(TimeFrame timeFrame) {
        if (!contains(timeFrame)) {
            return;
        }

        // Keeps every entry that does not match, so all equivalent entries are removed, not only
        // the first.
        List<TimeFrame> quickTimeFrames = getQuickTimeFrames().stream()
                .filter(tf -> {
                    return !isSameTimeFrames(timeFrame, tf);
                })
                .collect(Collectors.toList());
        updateQuickTimeFrames(quickTimeFrames);
    }

    /**
     * Compares the settings by converting both to TimeFrame and applying the same field rules.
     */
    public static boolean isSameTimeFrameSettings(TimeFrameAggregationSettings one, TimeFrameAggregationSettings two) {
        return isSameTimeFrames(one.toTimeFrame(), two.toTimeFrame());
    }

    /**
     * Equal when aggregation period (equals), till time, range length, range unit and range
     * toString() all match; the ternary also treats two null strings as equal.
     */
    private static boolean isSameTimeFrames(TimeFrame one, TimeFrame two) {
        ChartRange rangeOne = one.getTimeRange();
        ChartRange rangeTwo = two.getTimeRange();
        String nameOne = rangeOne.toString();
        String nameTwo = rangeTwo.toString();
        return one.getAggregationPeriod().equals(two.getAggregationPeriod())
                && one.getTillTime() == two.getTillTime()
                && rangeOne.getLength() == rangeTwo.getLength()
                && rangeOne.getUnit() == rangeTwo.getUnit()
                && (nameOne == null ? nameTwo == null : nameOne.equals(nameTwo));
    }

    private static void updateQuickTimeFrames(List<TimeFrame> quickPeriods) {
        GeneralChartsProperties.getInstance().getQuickTimeFrames().setValue(quickPeriods);
    }

    private static List<TimeFrame> getQuickTimeFrames() {
        return GeneralChartsProperties.getInstance().getQuickTimeFrames().getValue();
    }

}
