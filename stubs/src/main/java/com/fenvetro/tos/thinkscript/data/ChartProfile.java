// Stand-in for the thinkScript engine's price profile (time or volume per price row) of a study.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.data.profile.ChartProfileType;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.tos.thinkscript.data.profile.ProfileBar;

import java.util.Collections;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The profiles of a study by the first chart bar of their time period.
 */
public class ChartProfile implements IChartProfile {
    private final ChartProfileType type;
    private final double yStep;
    private final double vaPercent;
    private final int size;
    private final boolean onExpansion;
    private final NavigableMap<Integer, TimePeriodProfile> profiles = new TreeMap<>();

    public ChartProfile(ChartProfileType type, double yStep, double vaPercent, int size, boolean onExpansion) {
        this.type = type;
        this.yStep = yStep;
        this.vaPercent = vaPercent;
        this.size = size;
        this.onExpansion = onExpansion;
    }

    public void putProfile(int from, TimePeriodProfile profile) {
        profiles.put(from, profile);
    }

    @Override
    public NavigableMap<Integer, TimePeriodProfile> getProfiles() {
        return Collections.unmodifiableNavigableMap(profiles);
    }

    /** The profile whose period starts at that bar, or null. */
    public TimePeriodProfile getTimePeriodProfile(int from) {
        return profiles.get(from);
    }

    /** The largest row value of the profile that starts at that bar, 0 if none. */
    public double getMax(int from) {
        TimePeriodProfile profile = profiles.get(from);
        double max = 0;
        if (profile != null) {
            for (int i = 0; i < profile.getBarCount(); i++)
                max = Math.max(max, profile.getBarValue(i));
        }
        return max;
    }

    @Override
    public ChartProfileType getProfileType() {
        return type;
    }

    @Override
    public double getYStep() {
        return yStep;
    }

    @Override
    public double getYMin(int from) {
        TimePeriodProfile profile = profiles.get(from);
        return profile == null ? Double.NaN : profile.getYMin();
    }

    @Override
    public int getPOCIndex(int from) {
        TimePeriodProfile profile = profiles.get(from);
        int poc = 0;
        if (profile != null) {
            for (int i = 1; i < profile.getBarCount(); i++) {
                if (profile.getBarValue(i) > profile.getBarValue(poc))
                    poc = i;
            }
        }
        return poc;
    }

    @Override
    public boolean isOnExpansion() {
        return onExpansion;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public double getOpacity() {
        return 0.5;
    }

    @Override
    public CustomColor getColor() {
        return type == ChartProfileType.VOLUME ? CustomColor.VOLUME_COLOR : CustomColor.COLOR_0;
    }

    @Override
    public CustomColor getPocColor() {
        return CustomColor.MONKEY_POC_COLOR;
    }

    @Override
    public CustomColor getVaColor() {
        return CustomColor.MONKEY_VA_COLOR;
    }

    @Override
    public double getVaPercent() {
        return vaPercent;
    }

    /**
     * The price rows of one time period.
     */
    public static class TimePeriodProfile implements ITimePeriodProfile {
        private final double yMin;
        private final double yStep;
        private final ProfileBar[] bars;
        private final int lastBarIndex;
        private final int size;

        public TimePeriodProfile(double yMin, double yStep, ProfileBar[] bars, int lastBarIndex, int size) {
            this.yMin = yMin;
            this.yStep = yStep;
            this.bars = bars;
            this.lastBarIndex = lastBarIndex;
            this.size = size;
        }

        public ProfileBar[] getBars() {
            return bars;
        }

        @Override
        public double getYMin() {
            return yMin;
        }

        @Override
        public double getYMax() {
            return yMin + (bars.length - 1) * yStep;
        }

        @Override
        public int getBarCount() {
            return bars.length;
        }

        @Override
        public double getBarValue(int row) {
            return row >= 0 && row < bars.length ? bars[row].getValue() : 0;
        }

        @Override
        public double getBarValuesSum(int from, int to) {
            double sum = 0;
            for (int i = Math.max(0, from); i < Math.min(to, bars.length); i++)
                sum += bars[i].getValue();
            return sum;
        }

        @Override
        public int getLastBarIndex() {
            return lastBarIndex;
        }

        @Override
        public int getSize() {
            return size;
        }
    }
}
