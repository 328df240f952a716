/*
 * Keeps a named set of charts that share one property set and one crosshair handler. addChart asks
 * ChartGroupManager whether the chart already belongs to another group, records it, tags it with
 * this group id and hooks a charting-point listener that forwards pointer moves to the shared
 * CrosshairGroupHandler; removeChart undoes this. A change to hideStatusString or databoxMode
 * makes every member chart fully repaint. The isolated group uses stub properties and does not
 * wire crosshair synchronization. Persistence stores only the group id and the properties map, so
 * decoding yields a group with no charts.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.mousehandling.ChartingPointChangeListener;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.CrosshairGroupHandler;
import com.fenvetro.toschart.facade.event.ChartGroupEvent;
import com.fenvetro.toschart.facade.event.ChartGroupEventListener;
import com.fenvetro.toschart.facade.event.ChartGroupEventType;
import com.fenvetro.toschart.facade.persistence.ChartGroupPersistence;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class ChartGroup {
    private static final Logging log = Logging.getLogging(ChartGroup.class);

    @NonNls
    public static final String DEFAULT = "default";
    @NonNls
    public static final String ISOLATED = "isolated";

    private final String groupId;
    /**
     * The LinkedHashSet keeps insertion order for getCharts and rejects duplicates, and addChart
     * relies on that rejection to detect a chart added twice.
     */
    private final Set<Chart> charts = new LinkedHashSet<Chart>();
    /**
     * Maps each per-chart listener back to its chart, so a charting-point callback knows which
     * chart it came from; detachChart has to search it by value.
     */
    private final Map<ChartingPointChangeListenerImpl, Chart> crossToChart = new HashMap<ChartingPointChangeListenerImpl, Chart>(2);
    private final ChartGroupProperties properties;
    private final List<ChartGroupEventListener> groupListeners = new ArrayList<ChartGroupEventListener>();

    /**
     * One handler serves all charts in the group; it reacts to synchronizeCrosshair changes only
     * in non-isolated groups.
     */
    private CrosshairGroupHandler crosshairHandler = new CrosshairGroupHandler(this);

    static {
        // initializes chart context classes before any group is created
        ChartContext.init();
    }

    ChartGroup(String groupId) {
        this.groupId = groupId;
        // The isolated group gets stub properties and skips the synchronizeCrosshair wiring.
        if (ISOLATED.equals(groupId)) {
            properties = new ChartGroupProperties.ChartGroupPropertiesStub();
        } else {
            properties = new ChartGroupProperties();
            // crosshair handler follows the crosshair synchronization setting of the group
            properties.addPropertyChangeListener("synchronizeCrosshair", crosshairHandler);
        }

        // This listener is registered for both kinds of properties, including the stub.
        properties.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                boolean dataBoxChanged = propertyName.equals("databoxMode");
                // Only these two property names trigger repaints; other properties are ignored
                // here.
                if (propertyName.equals("hideStatusString") || dataBoxChanged) {
                    for (Chart chart : getCharts()) {
                        ChartEventManager eventManager = chart.getContext().getEventManager();
                        eventManager.stateChanged(ChartChangeEvent.createFullRepaintEvent());
                    }
                }
            }
        });
    }

    // ==================== public methods ====================

    public String getGroupId() {
        return groupId;
    }

    /** Add new group listener */
    public void addGroupListener(ChartGroupEventListener listener) {
        // A listener already registered is not added again, so it receives one event per change.
        if (!groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    /**  Remove group listener */
    public void removeGroupListener(ChartGroupEventListener listener) {
        groupListeners.remove(listener);
    }

    /** Add chart to group */
    public void addChart(Chart chart) {
        // A chart owned by another group throws IllegalStateException; a chart already in this
        // group passes this check and is caught by the duplicate test below, which only logs a
        // warning.
        ChartGroup chartGroup = ChartGroupManager.getInstance().getChartGroup(chart);
        if (chartGroup != null && chartGroup != this) {
            throw new IllegalStateException("Error! Given chart already exist in group \"" + chart.getChartGroupId() + "\"! " + chart.toString());
        }
        if (!charts.add(chart)) {
            log.warn("Trying to add chart, that already exists in current group '" + groupId + "'!");
            return;
        }
        // The chart is tagged, hooked up and has its tools initialized before CHART_ADDED fires,
        // so listeners are notified only about a fully attached chart.
        ChartGroupManager.setGroupIdToChart(chart, groupId);
        applySettingsToNewChart(chart);
        chart.initMyTools();
        fireChartGroupEvent(ChartGroupEventType.CHART_ADDED, chart);
    }

    /** Remove chart from group */
    public void removeChart(Chart chart) {
        // Removing a chart that is not a member throws instead of being ignored.
        if (!charts.remove(chart)) {
            throw new IllegalStateException("Trying to remove chart that doesn't exists in current chart group! " +
                    "Current group ID = \"" + groupId + "\"; Chart group ID = \"" + chart.getChartGroupId() + "\"");
        }
        detachChart(chart);
        fireChartGroupEvent(ChartGroupEventType.CHART_REMOVED, chart);
    }

    /** Remove all charts from group */
    public List<Chart> removeAllCharts() {
        List<Chart> removedCharts = new ArrayList<Chart>();
        // need converting to array temporary to avoid concurrent modification
        for (Chart chart : charts.toArray(new Chart[charts.size()])) {
            removeChart(chart);
            removedCharts.add(chart);
        }
        return removedCharts;
    }

    public boolean isEmpty() {
        return charts.isEmpty();
    }

    /** Return count of charts in group */
    public int getChartsCount() {
        return charts.size();
    }

    /** Return charts that contains in group */
    public List<Chart> getCharts() {
        // Returns a copy, so callers cannot change membership through it; the repaint listener
        // also iterates such a copy.
        return new ArrayList<Chart>(charts);
    }

    /** Return true if given chart contains in group */
    public boolean containsChart(Chart chart) {
        return charts.contains(chart);
    }

    /** Return properties for this group */
    public ChartGroupProperties getProperties() {
        return properties;
    }

    public CrosshairGroupHandler getCrosshairHandler() {
        return crosshairHandler;
    }

    /** Encode group to string */
    public String encodeGroup() {
        // Only the group id and properties are encoded, not the member charts or listeners.
        return PersistenceFacade.encodeToString(createPersistence(this));
    }

    public static ChartGroup decodeGroup(String encodedGroup) {
        // The decoded group is built through the constructor, so its property listeners are in
        // place before initFromMap loads the saved values.
        return createFromPersistence((ChartGroupPersistence) PersistenceFacade.decodeFromString(encodedGroup));
    }

    // ==================== private methods ====================

    private void fireChartGroupEvent(ChartGroupEventType eventType, Chart chart) {
        for (ChartGroupEventListener listener : groupListeners) {
            // Each listener receives its own ChartGroupEvent instance.
            listener.handleChartGroupEvent(new ChartGroupEvent(this, eventType, chart));
        }
    }

    private boolean isIsolated() {
        return groupId.equals(ISOLATED);
    }

    private void applySettingsToNewChart(Chart newChart) {
        // Each chart gets its own listener instance, which serves as the key into crossToChart.
        ChartingPointChangeListenerImpl chartingPointListner = new ChartingPointChangeListenerImpl();
        newChart.getContext().getMouseData().addChartingPointListener(chartingPointListner);
        crossToChart.put(chartingPointListner, newChart);
    }

    private void detachChart(Chart chart) {
        ChartingPointChangeListenerImpl listenerToRemove = null;
        // The map is keyed by listener, so finding a chart's listener takes a linear scan;
        // addChart's duplicate check keeps it to one entry per chart.
        for (ChartingPointChangeListenerImpl listner : crossToChart.keySet()) {
            if (crossToChart.get(listner) == chart) {
                listenerToRemove = listner;
                break;
            }
        }
        if (listenerToRemove != null) {
            chart.getContext().getMouseData().removeChartingPointListener(listenerToRemove);
            crossToChart.remove(listenerToRemove);
        }
        // In the isolated group a removed chart keeps its group id; other groups clear it.
        if (isIsolated()) {
            return;
        }
        ChartGroupManager.setGroupIdToChart(chart, null);
    }

    // ==================== inner classes ====================

    private class ChartingPointChangeListenerImpl implements ChartingPointChangeListener {
        public void onChartingPointChange(ChartingPoint point) {
            // The listener finds its chart through its own entry in crossToChart.
            final Chart chart = crossToChart.get(this);

            crosshairHandler.onPointChange(chart, point);
        }
    }

    /**
     * Closes every member chart and clears its group id, including in the isolated group, without
     * firing CHART_REMOVED events.
     */
    void close() {
        properties.removeAllListeners();
        for (Chart chart : charts) {
            chart.close();
            ChartGroupManager.setGroupIdToChart(chart, null);
        }
        charts.clear();
        log.info("Chart group \"" + groupId + "\" was closed!");
    }

    // ==================== persistence ====================

    static ChartGroup createFromPersistence(ChartGroupPersistence persistence) {
        ChartGroup group = new ChartGroup(persistence.getGroupId());
        group.properties.initFromMap(persistence.getProperties());
        return group;
    }

    static ChartGroupPersistence createPersistence(ChartGroup chartGroup) {
        ChartGroupPersistence persistence = new ChartGroupPersistence();
        persistence.setGroupId(chartGroup.groupId);
        persistence.setProperties(chartGroup.properties.getPropertiesCopy());
        return persistence;
    }
}
