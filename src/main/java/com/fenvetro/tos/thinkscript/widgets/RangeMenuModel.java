/*
 * Holds the active aggregation period, the fixed list of offered periods and the selection
 * listeners. Opening the menu is delegated to a single replaceable listener, so the model has no
 * reference to any popup.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RangeMenuModel {

    private ChartAggregationPeriod activeAggregation;
    private final List<ChartAggregationPeriod> supportedAggregations;
    private final List<RangeMenuItems.RangeSelectionListener> rangeSelectionListeners;

    @Nullable
    private ActionListener openMenuListener;

    public RangeMenuModel(
        ChartAggregationPeriod activeAggregation,
        List<ChartAggregationPeriod> supportedAggregations)
    {
        rangeSelectionListeners = new ArrayList<>();
        this.activeAggregation = activeAggregation;
        // Stored as a read-only view, so callers of getSupportedAggregations cannot modify it;
        // changes the caller makes to the original list still show through.
        this.supportedAggregations = Collections.unmodifiableList(supportedAggregations);
    }

    public ChartAggregationPeriod getActiveAggregation() {
        return activeAggregation;
    }

    public List<ChartAggregationPeriod> getSupportedAggregations() {
        return supportedAggregations;
    }

    /**
     * Has no equality check: choosing the current period again still notifies every listener, in
     * registration order. A listener added twice runs twice.
     */
    public void setAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
        activeAggregation = aggregationPeriod;
        rangeSelectionListeners.forEach(listeners -> listeners.onRangeSelection(aggregationPeriod));
    }

    public void addRangeSelectionListener(RangeMenuItems.RangeSelectionListener rangeSelectionListener) {
        rangeSelectionListeners.add(rangeSelectionListener);
    }

    /**
     * With no listener set, the event is ignored.
     */
    public void openAggPeriodPopupMenu(ActionEvent e) {
        if (openMenuListener != null) {
            openMenuListener.actionPerformed(e);
        }
    }

    public void setOpenMenuListener(@Nullable ActionListener openMenuListener) {
        this.openMenuListener = openMenuListener;
    }
}
