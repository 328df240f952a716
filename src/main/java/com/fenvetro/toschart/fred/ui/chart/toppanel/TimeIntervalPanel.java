/*
 * Shows labelled "from" and "to" date selectors in two rows and keeps the chosen interval in two
 * millisecond fields. Each selector's change listener reads its new time and rejects it when it
 * would put the start after the end. Otherwise the listener stores the time and passes a new
 * IntervalTimeRange built from both fields to the supplied consumer. getInterval builds the same
 * kind of range from the current fields without notifying anyone.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.dataprovider.range.IntervalTimeRange;
import com.fenvetro.toschart.fred.ui.chart.model.FredTimeUtils;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.util.Pair;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;

class TimeIntervalPanel extends JPanel {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String FROM_PANEL_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeIntervalPanel.FromPanelName", "from:");
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TO_PANEL_NAME = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.toppanel.TimeIntervalPanel.ToPanelName", "to:");

    /**
     * Both values are in milliseconds. fromTime <= toTime holds from construction on, because both
     * listeners refuse any update that would break it.
     */
    private long fromTime;
    private long toTime;

    public TimeIntervalPanel(Pair<Long, Long> initialInterval, Consumer<IntervalTimeRange> intervalChangeListener, ComponentFactoryOwner lafOwner) {
        super(new GridBagLayout());

        // Equal start and end are accepted, giving an empty interval.
        if (initialInterval.first > initialInterval.second) {
            throw new IllegalArgumentException("Interval start can't be greater then the end");
        }

        fromTime = initialInterval.first;
        toTime = initialInterval.second;
        ComponentFactory componentFactory = lafOwner.getComponentFactory();
        DateSelector fromDateSelector = FredTimeUtils.createDateSelector(componentFactory, fromTime);
        DateSelector toDateSelector = FredTimeUtils.createDateSelector(componentFactory, toTime);

        fromDateSelector.addChangeListener(e -> {
            long newFromTime = fromDateSelector.getTimeInMillis();
            // A rejected start is dropped without notifying anyone. For example, with toTime at
            // day 10, picking day 12 as the start leaves fromTime unchanged.
            if (toTime < newFromTime) {
                return;
            }
            fromTime = newFromTime;
            notifyListener(intervalChangeListener);
        });

        toDateSelector.addChangeListener(e -> {
            long newToTime = toDateSelector.getTimeInMillis();
            // Same rule from the other side: an end earlier than the stored start keeps the old
            // toTime and sends nothing.
            if (newToTime < fromTime) {
                return;
            }
            toTime = newToTime;
            notifyListener(intervalChangeListener);
        });

        GridBagConstraints gbc = new GridBagConstraints();
        // Both rows sit in the same column, and the EAST anchor right-aligns each row within it.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridy = 0;
        add(createDateSelectorPanel(FROM_PANEL_NAME, fromDateSelector), gbc);
        gbc.gridy = 1;
        add(createDateSelectorPanel(TO_PANEL_NAME, toDateSelector), gbc);
    }

    private void notifyListener(Consumer<IntervalTimeRange> intervalChangeListener) {
        // Builds a new range from both current fields on every accepted change.
        intervalChangeListener.accept(new IntervalTimeRange(fromTime, toTime));
    }

    private static JPanel createDateSelectorPanel(String name, DateSelector dateSelector) {
        JPanel panel = new JPanel();
        panel.add(new JLabel(name));
        panel.add(dateSelector.getView());
        panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return panel;
    }

    public IntervalTimeRange getInterval() {
        return new IntervalTimeRange(fromTime, toTime);
    }
}
