/*
 * Contract for a set of Swing controls that pick a chart range ending at a till time, with input
 * validation, rollback, update listeners and a default enable toggle.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.utils.UiUtils;

import javax.swing.JComponent;

public interface IntervalSelection {

    default void enable(boolean enable) {
        UiUtils.enableComponents(getComponents(), enable);
    }

    void setInterval(ChartRange interval, long tillTime);

    JComponent[] getComponents();

    void addUpdateListener(Runnable updateListener);

    long getTillTime();

    ChartRange getChartRange();

    boolean validateInput();

    void rollbackSelectedInterval();

}
