/*
 * Keeps one cursor position on the chart in three forms: the raw mouse point held by its own
 * SubgraphMouseData, the ChartingPoint derived from that point or set from outside, and the
 * snapped cross point with its price value. Every change of the mouse data goes through
 * updateChartingPoint, which snaps and translates the point and hands it to setChartingPoint.
 * Outside callers can also call setChartingPoint directly with broadcasted true. setChartingPoint
 * recomputes the cross point and fires MOVED or OUT to model listeners;
 * ChartingPointChangeListeners are notified only when the charting point or its broadcast flag
 * changed.
 */
package com.fenvetro.toschart.control.mousehandling;

import com.fenvetro.toschart.control.mousehandling.MouseData.SubgraphMouseEvent;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.toschart.utils.SnappedPoint;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores information about a position pointed by the cursor on a chart.
 * It provides various representations of this position, in screen coordinates, abstract chart,
 * and dataset.
 *
 * Serves as a single source of truth about cursor position pointer - model listeners are notified
 * if pointed point actually changed, independently of how it is being modified.
 */
public class CrossPointData extends SubscribableModel<SubgraphMouseEvent> {

    /**
     * Sentinel for "no position"; the code below compares against it with equals.
     */
    public static final ChartingPoint NO_CHART_POINT = new ChartingPoint(-1L, Double.NaN);
    private final SubgraphMouseData indicatorPanelMouseData;

	private final ChartContext context;


    private Point crossPoint;
    private double snappedValue;
    private ChartingPoint chartingPoint;
    /**
     * True when the current charting point came from a setChartingPoint call with broadcasted true
     * rather than from the local mouse data.
     */
    private boolean broadcasted;

	private final List<ChartingPointChangeListener> chartingPointChangeListeners =
			new ArrayList<ChartingPointChangeListener>(1);

	public CrossPointData(ChartContext context) {
        this.crossPoint = SubgraphMouseData.NO_POINT;
        this.snappedValue = Double.NaN;
        this.chartingPoint = NO_CHART_POINT;
        this.context = context;
        indicatorPanelMouseData = new SubgraphMouseData();


        // Every change of the owned mouse data recomputes the charting point, so updating that
        // data is what drives this model.
        indicatorPanelMouseData.addListener(new ModelListener<SubgraphMouseEvent>() {
            @Override
            public void onModelChange(SubgraphMouseEvent event) {
                updateChartingPoint();
            }
        });
    }

    /**
     * Recomputes only for a local point, so a broadcast point is not replaced by the current mouse
     * state.
     */
    public void refreshState() {
        if (!broadcasted) {
        	updateChartingPoint();
        }
    }

	private void updateChartingPoint() {
        SubGraph<?> subGraph = indicatorPanelMouseData.getTypedAncestor(SubGraph.class);
        ChartingPoint chartingPoint;

        if (subGraph != null && indicatorPanelMouseData.getPoint() != SubgraphMouseData.NO_POINT) {
            // Without a context nothing is updated, and the previous point stays in place.
            if (subGraph.getModel().getContext() == null) {
                return;
            }
            Point point = indicatorPanelMouseData.getPoint();
            SnappedPoint snapped = SnapUtils.snapCrosshairPointIfNeeded(subGraph.getModel().getBaseIndicator(),
                    subGraph.getModel().getContext(), point);
            // Snapped coordinates are truncated to int before translation; e.g. 10.9 becomes 10.
            point = new Point((int)snapped.getPointCoordinates().getX(), (int)snapped.getPointCoordinates().getY());
            chartingPoint = DrawingUtil.translatePoint(subGraph.getModel().getyModel(),
                    subGraph.getModel().getContext(), point);
        } else {
            chartingPoint = NO_CHART_POINT;
        }

        // Local updates always clear the broadcast flag.
        setChartingPoint(chartingPoint, false);
    }

    public SubgraphMouseData getIndicatorPanelMouseData() {
        return indicatorPanelMouseData;
    }

    public boolean isBroadcasted() {
        return broadcasted;
    }


    public void setChartingPoint(@NotNull ChartingPoint chartingPoint, boolean broadcasted) {
        // !this.broadcasted == broadcasted is true exactly when the flags differ; e.g. stored
        // false and passed true give true == true.
        boolean chartingPointChanged = !this.chartingPoint.equals(chartingPoint) || !this.broadcasted == broadcasted;

        // With an unchanged point, a cross point that no longer equals the mouse point (for
        // instance one moved by snapping) is still recomputed and fires a model event, but
        // charting point listeners are not called.
        if (!chartingPointChanged && crossPoint.equals(indicatorPanelMouseData.getPoint())) {
            return;
        }

        this.broadcasted = broadcasted;
        this.chartingPoint = chartingPoint;

        updateCrossOnChartPoint();

        if (chartingPointChanged) {
            onChartingPointChange();
        }
    }

    private void updateCrossOnChartPoint() {
        // When the chart is closed, the cross point and value keep their old values and no event
        // is fired.
        if (context.getEventManager().getChart().isClosed()) {
            return;
        }

        Point point = indicatorPanelMouseData.getPoint();
        // Cases: a mouse over a subgraph gives the snapped point; a mouse with no subgraph
        // ancestor keeps the raw point; no mouse but a real charting point, as when broadcast, is
        // translated back into the base subgraph; otherwise there is no cross.
        if(!SubgraphMouseData.NO_POINT.equals(point)) {
            SubGraph<?> subGraph = indicatorPanelMouseData.getTypedAncestor(SubGraph.class);
            if (subGraph != null) {
                SnappedPoint snappedPoint = SnapUtils.snapCrosshairPointIfNeeded(subGraph.getModel()
                        .getBaseIndicator(), subGraph.getModel().getContext(), point);
                crossPoint = new Point((int)snappedPoint.getPointCoordinates().getX(),
                        (int)snappedPoint.getPointCoordinates().getY());
                snappedValue = snappedPoint.getPriceValue(chartingPoint.getValue());
            } else {
                crossPoint = point;
                snappedValue = chartingPoint.getValue();
            }
        } else if (!NO_CHART_POINT.equals(chartingPoint)) {
            SubGraph<?> baseSubgraph = context.getBaseSubgraph().getView();
            crossPoint = DrawingUtil.translatePointBack(context, baseSubgraph.getModel().getyModel(), chartingPoint);
            snappedValue = chartingPoint.getValue();
        } else {
            crossPoint = SubgraphMouseData.NO_POINT;
            snappedValue = chartingPoint.getValue();
        }
        // Model listeners get an event on every recompute, even when the cross point did not move.
        if(SubgraphMouseData.NO_POINT.equals(getCrossPoint())) {
            fireEvent(SubgraphMouseEvent.OUT);
        } else {
            fireEvent(SubgraphMouseEvent.MOVED);
        }
    }


    public Point getCrossPoint() {
        return crossPoint;
    }

    public double getSnappedValue() {
        return snappedValue;
    }

    public ChartingPoint getChartingPoint() {
        return chartingPoint;
    }

    /**
     * Returns -2 when there is no cross; otherwise returns the base model's x index for the cross
     * point's x coordinate.
     */
    public int getCrossIndex() {
        if (crossPoint == SubgraphMouseData.NO_POINT) {
            return -2;
        }
        return context.getBaseModel().calcExpectedXindexByDoubleCoord(crossPoint.getX());
    }


    /**
     * With the mouse inside, the panel is found among the mouse data's ancestors; without it, a
     * real charting point with a non-NaN value falls back to the base subgraph's panel, and
     * otherwise the result is null.
     */
    @Nullable
    public IndicatorPanel<?> getCrossIndicatorPanel() {
        Point2D point = indicatorPanelMouseData.getPoint();
        if(!SubgraphMouseData.NO_POINT.equals(point)) {
            return indicatorPanelMouseData.getTypedAncestor(IndicatorPanel.class);
        } else {
            if (!NO_CHART_POINT.equals(chartingPoint) && !Double.isNaN(chartingPoint.getValue())) {
                SubGraph<?> baseSubgraph = context.getBaseSubgraph().getView();
                return baseSubgraph.getIndicatorPanel();
            } else {
                return null;
            }
        }

    }

    /**
     * Same lookup as getCrossIndicatorPanel, but returns the subgraph itself.
     */
    @Nullable
    public SubGraph<?> getCrossSubgraph() {
        Point2D point = indicatorPanelMouseData.getPoint();
        if(!SubgraphMouseData.NO_POINT.equals(point)) {
            return indicatorPanelMouseData.getTypedAncestor(SubGraph.class);
        } else {
            if (!NO_CHART_POINT.equals(chartingPoint) && !Double.isNaN(chartingPoint.getValue())) {
                return context.getBaseSubgraph().getView();
            } else {
                return null;
            }
        }
    }



	/**
	 * Duplicates are ignored; the null check runs only when assertions are enabled.
	 */
	public void addChartingPointListener(ChartingPointChangeListener listener) {
        assert listener != null;
        if (!chartingPointChangeListeners.contains(listener)) {
			chartingPointChangeListeners.add(listener);
		}
	}

    public void removeChartingPointListener(ChartingPointChangeListener listener) {
        assert listener != null;
        chartingPointChangeListeners.remove(listener);
    }

	/**
	 * Listeners run in registration order and must not add or remove listeners during the
	 * callback, since the ArrayList iterator would then throw ConcurrentModificationException.
	 */
	private void onChartingPointChange() {
        for (ChartingPointChangeListener listener : chartingPointChangeListeners) {
            listener.onChartingPointChange(chartingPoint);
        }
    }
}
