// Stand-in for the thinkScript engine's price row of a Monkey Bars profile.
package com.fenvetro.tos.thinkscript.data.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The time intervals that traded at a price, in order; the value of the row is their number.
 */
public class MonkeyProfileBar extends ProfileBar {
    private final List<MonkeyProfileColorItem> colors = new ArrayList<>();

    /** Adds the interval (with the chart bar it was first seen on) unless the row has it. */
    public void addInterval(int interval, int bar) {
        for (MonkeyProfileColorItem item : colors) {
            if (item.interval == interval)
                return;
        }
        colors.add(new MonkeyProfileColorItem(interval, bar));
        value = colors.size();
    }

    public List<MonkeyProfileColorItem> getColors() {
        return Collections.unmodifiableList(colors);
    }

    /**
     * A time interval at a price row: its number within the period and the chart bar it was seen on.
     */
    public static class MonkeyProfileColorItem {
        private final int interval;
        private final int bar;

        public MonkeyProfileColorItem(int interval, int bar) {
            this.interval = interval;
            this.bar = bar;
        }

        public int getInterval() {
            return interval;
        }

        public int getBar() {
            return bar;
        }
    }
}
