package com.fenvetro.toschart.control;

import com.fenvetro.toschart.model.PerformanceLogger;

import org.junit.Test;

/**
 * The event manager of a chart built in test mode.
 */
public class ChartEventManagerTest {

    @Test
    public void managerInTestModeLogsNoChartStateOrEvents() {
        // what deleting drawings, removing studies and painting call; test mode has no performance logger
        ChartEventManager manager = new ChartEventManager(true);

        manager.logChartState();
        manager.logEventReceived(PerformanceLogger.PAINT_BACKGROUND);
        manager.logEventProcessed(PerformanceLogger.PAINT_BACKGROUND);
    }
}
