/*
 * Implements drag-to-zoom on a chart. Left-button events reach processMouseEvent through
 * onModelChange: a press records the start point and the subgraph under it, each drag updates the
 * end point and decides whether time, price, both or neither axis would be zoomed, and a release
 * applies that choice to the visible bar range and/or a manual axis regulator. While a drag is
 * active, paint fills a translucent band or rectangle, and a key dispatcher lets Escape cancel.
 * Release, right-click, Escape, deactivation, focus loss and close all call passivate, which
 * resets the drag state. init must run before any other call, because most methods dereference the
 * context.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.control.mousehandling.YAxisMouseEventHandler;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingController;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.painters.ChartFeature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;

public class Zooming implements Paintable, ChartEventListener, ModelListener<MouseData.SubgraphMouseEvent> {
	/**
	 * Unless this set contains SCALING, processMouseEvent ignores every event, so zooming is
	 * switched off.
	 */
	private final Set<ChartFeature> features;

	public Zooming(Set<ChartFeature> features) {
		this.features = features;
	}

	/**
	 * Becomes CREATION on the first drag after an accepted press and returns to PASSIVE in
	 * passivate.
	 */
	private enum ModificationMode {CREATION, PASSIVE}

	/**
	 * INITIAL means the drag is too small on both axes; on release, TIME, PRICE or BOTH selects
	 * which axes are zoomed.
	 */
	private enum ModificationType {INITIAL, TIME, PRICE, BOTH}

	private ChartContext context;
	private ModificationMode mode = ModificationMode.PASSIVE;
	private ModificationType type = ModificationType.INITIAL;
	/**
	 * Press point in component coordinates; begin and end are both null whenever passivate has
	 * run.
	 */
	private Point begin;
	private Point end;
	private KeyEventDispatcher keyDispatcher;
	/**
	 * Subgraph under the mouse at press time. Drags and release use it for value conversion and
	 * clamping, and price and rectangle painting are limited to its indicator panel.
	 */
	private SubgraphController subgraphZoomingStart;

	/**
	 * A time zoom needs at least this many bars; MIN_DELTA_X and MIN_DELTA_Y are pixel distances
	 * that a drag must strictly exceed.
	 */
	public static final int MIN_ZOOMING_INTERVAL = 6;
	public static final int MIN_DELTA_X = 10;
	public static final int MIN_DELTA_Y = 10;

	public void init(ChartContext context) {
		if (context == null) {
			throw new NullPointerException("Context can't be null");
		}
		this.context = context;
	}

	@Override
	public void close() {
		// Clears the drag state and removes any key dispatcher before the context reference is
		// dropped.
		passivate();
		context = null;
	}

	@Override
	public void paint(YAxisModel yModel, Graphics2D g, JComponent host) {
		g.setColor(getZoomingColor());

		// Nothing is drawn until a drag has both points and is in creation mode; INITIAL type
		// draws nothing.
		if (isCreationMode()) {
			if (begin == null) return;
			if (end == null) return;

			if (type == ModificationType.BOTH) {
				paintRectangularSelection(g, host);
			} else if (type == ModificationType.PRICE) {
				paintPriceSelection(g, host);
			} else if (type == ModificationType.TIME) {
				paintTimeSelection(g, host);
			}
		}
	}

	/**
	 * This band has no panel check, so it is filled at full height on every panel that paints this
	 * overlay.
	 */
	private void paintTimeSelection(Graphics2D g, JComponent host) {
		Point realBegin = getBeginPoint();
		Point realEnd = getEndPoint(host);

		g.fillRect(realBegin.x, 0, realEnd.x - realBegin.x, host.getHeight());
	}

	private void paintPriceSelection(Graphics2D g, JComponent host) {
		if (subgraphZoomingStart == null || host != subgraphZoomingStart.getView().getIndicatorPanel()) return;

		Point realBegin = getBeginPoint();
		Point realEnd = getEndPoint(host);

		g.fillRect(0, realBegin.y, host.getWidth(), realEnd.y - realBegin.y);
	}

	private void paintRectangularSelection(Graphics2D g, JComponent host) {
		if (subgraphZoomingStart == null || host != subgraphZoomingStart.getView().getIndicatorPanel()) return;

		Point realBegin = getBeginPoint();
		Point realEnd = getEndPoint(host);

		g.fillRect(realBegin.x, realBegin.y, realEnd.x - realBegin.x, realEnd.y - realBegin.y);
	}

	/**
	 * Normalises the two corners into a top-left point clamped at zero; begin (50,80) with end
	 * (20,120) gives (20,80), and getEndPoint gives (50,120), capped at the host size.
	 */
	private Point getBeginPoint() {
		int xBegin = Math.max(Math.min(end.x, begin.x), 0);
		int yBegin = Math.max(Math.min(end.y, begin.y), 0);

		return new Point(xBegin, yBegin);
	}

	private Point getEndPoint(JComponent host) {
		int xEnd = Math.min(Math.max(end.x, begin.x), host.getWidth());
		int yEnd = Math.min(Math.max(end.y, begin.y), host.getHeight());

		return new Point(xEnd, yEnd);
	}

	private void processMouseEvent(MouseEvent e) {
		if (!features.contains(ChartFeature.SCALING)) return;
		if (Utils.isLeftButtonEvent(e)) {
			XAxisModel xModel = context.getBaseModel();
			Point relativeEventPoint = e.getPoint();
			SubgraphController subGraph = context.getCommands().getChart().getSubGraphUnderMouse(e);
			AxisScaleMode verticalScaleMode = context.getCommonStyleSettings().getAxisScaleMode();
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				// A press counts only when the bar index under it does not exceed the model's end
				// index; otherwise begin stays null, and later drags return early.
				if (xModel.calculateXindexByCoord(relativeEventPoint.x) <= xModel.getEndIndex()) {
					begin = relativeEventPoint;
					subgraphZoomingStart = subGraph;
				}
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				// A price zoom is applied before a time zoom; passivate runs after every release,
				// even one that never became a drag.
				if (isCreationMode()) {

					if (type == ModificationType.BOTH || type == ModificationType.PRICE) {
						selectPriceInterval(subgraphZoomingStart);
					}

					if (type == ModificationType.BOTH || type == ModificationType.TIME) {
						// The release point is clamped the same way as drag points before it is
						// converted to bars.
						selectTimeInterval(determinateEndPoint(e, verticalScaleMode));
					}
				}

				passivate();
			} else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				if (begin == null) return;

				end = determinateEndPoint(e, verticalScaleMode);

				// In manual scale mode the type is reclassified on every drag. Price zooming needs
				// a non-percent scale or a price subgraph, more than 10 px of vertical movement,
				// and a value span that isAbleZoomInValues accepts. In auto mode only time zooming
				// is possible.
				if (verticalScaleMode == AxisScaleMode.MANUAL) {
					// Thresholds are checked against the subgraph where the drag began, not the
					// one under the current mouse position.
					subGraph = subgraphZoomingStart;
					boolean passTimeDragThreshold = isPassTimeDragThreshold();
					YAxisModel yModel = subGraph.getYModel();
					boolean passPriceDragThreshold =
							(!yModel.isPersentScale() || subGraph.isPriceSubgraph()) &&
									isPassValueDragThreshold() && checkValueDelta(subGraph);
					if (passTimeDragThreshold && passPriceDragThreshold) {
						type = ModificationType.BOTH;
					} else if (passTimeDragThreshold) {
						type = ModificationType.TIME;
					} else if (passPriceDragThreshold) {
						type = ModificationType.PRICE;
					} else {
						type = ModificationType.INITIAL;
					}
				} else if (verticalScaleMode == AxisScaleMode.AUTO) {
					setTimeMode();
				}

				mode = ModificationMode.CREATION;

				// An active drawing is passivated so that its controller does not also react to
				// this drag.
				Drawing activeDrawing = context.getActiveDrawing();
				if (activeDrawing != null) {
					activeDrawing.takeController().passivate();
				}

				// At most one dispatcher is registered per drag. Escape cancels and repaints;
				// returning true for Space stops the Space key from being dispatched further while
				// the dispatcher is installed.
				boolean addDispatcher = keyDispatcher == null;
				if (addDispatcher) {
					KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					keyDispatcher = new KeyEventDispatcher() {
						@Override
						public boolean dispatchKeyEvent(KeyEvent ke) {
							if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
								passivate();
								context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
							}
							return ke.getKeyCode() == KeyEvent.VK_SPACE;
						}
					};
					kfm.addKeyEventDispatcher(keyDispatcher);
				}
			}
		} else if (SwingUtilities.isRightMouseButton(e) && isCreationMode()) {
			passivate();
		}
	}

	/**
	 * Except in auto mode, a point outside the starting subgraph's view bounds is clamped to
	 * 0..width and 0..height; with bounds of 400x200, the point (450,-30) becomes (400,0).
	 */
	private Point determinateEndPoint(MouseEvent e, AxisScaleMode verticalScaleMode) {
		Rectangle subgraphZoomingStartBounds = subgraphZoomingStart.getView().getBounds();
		Point mousePoint = e.getPoint();

		if (!subgraphZoomingStartBounds.contains(mousePoint) && verticalScaleMode != AxisScaleMode.AUTO) {
			Point newEnd = new Point(mousePoint);

			if (newEnd.getX() < 0) {
				newEnd.x = 0;
			} else if (subgraphZoomingStartBounds.width < newEnd.getX()) {
				newEnd.x = subgraphZoomingStartBounds.width;
			}

			if (newEnd.getY() < 0) {
				newEnd.y = 0;
			} else if (subgraphZoomingStartBounds.height < newEnd.getY()) {
				newEnd.y = subgraphZoomingStartBounds.height;
			}

			return newEnd;
		}
		return mousePoint;
	}

	private void setTimeMode() {
		type = isPassTimeDragThreshold() ? ModificationType.TIME : ModificationType.INITIAL;
	}

	public boolean isPriceZooming() {
		return type == ModificationType.BOTH || type == ModificationType.PRICE;
	}

	public boolean isTimeZooming() {
		return type == ModificationType.BOTH || type == ModificationType.TIME;
	}

	public boolean isInitialType() {
		return type == ModificationType.INITIAL;
	}

	/**
	 * True only when the drag moves more than 10 px horizontally and covers at least
	 * MIN_ZOOMING_INTERVAL bars.
	 */
	private boolean isPassTimeDragThreshold() {
		if (end == null || begin == null) {
			return false;
		}
		int deltaX = Math.abs(end.x - begin.x);
		return deltaX > MIN_DELTA_X && checkMinimalBarsInterval();
	}

	private boolean isPassValueDragThreshold() {
		if (end == null || begin == null) {
			return false;
		}
		int deltaY = Math.abs(end.y - begin.y);
		return deltaY > MIN_DELTA_Y;
	}

	private boolean checkMinimalBarsInterval() {
		int barsToZoom = getZoomingIntervalInBars();
		return barsToZoom >= MIN_ZOOMING_INTERVAL;
	}

	/**
	 * Converts the begin and end y coordinates to axis values and passes them in ascending order.
	 */
	private boolean checkValueDelta(SubgraphController subgraph) {
		if (subgraph == null) {
			throw new IllegalArgumentException("Subgraph is null");
		}
		double beginValue = getBeginValue(subgraph);
		double endValue = getEndValue(subgraph);

		return isAbleZoomInValues(context, subgraph.getYModel(),
				Math.min(beginValue, endValue),
				Math.max(beginValue, endValue));
	}

	/**
	 * The range must be ordered and non-zero. For base-subgraph axes, other than a left axis that
	 * is not also the main axis, the span must also be at least one positive tick; with a tick of
	 * 0.01, a span of 0.005 is rejected.
	 */
	public static boolean isAbleZoomInValues(ChartContext context, YAxisModel yModel, double newMin, double newMax) {
		double delta = newMax - newMin;
		boolean ableToZoom = newMin <= newMax && !TosMath.isZero(delta);
		boolean isLeftAxis = context.getBaseSubgraph().getModel().getLeftYModel() == yModel &&
				context.getBaseSubgraph().getModel().getyModel() != yModel;
		if (yModel.isOnBaseSubgraph() && !isLeftAxis) {
			double ts = context.getExtendedSymbol().getTickSize();
			ableToZoom &= ts > 0 && ts <= delta;
		}
		return ableToZoom;
	}

	private static double calcMinDeltaPerUnit(double newMax, double newMin, double scaleUnit) {
		boolean negativeMinValue = newMin < 0;
		double valueToAnalyze = negativeMinValue ? -newMin : newMax;
		int digitCount = negativeMinValue ? 4 : 5;

		int digitsBeforeDot = (int) Math.round(Math.log10(valueToAnalyze / scaleUnit));
		return pow(0.1, digitCount - digitsBeforeDot);
	}

	/**
	 * Each x is converted to a bar index and clamped into the start..end range. The absolute
	 * difference is capped at end minus start, and one is added: with range 0..99 and indices 10
	 * and 25, the result is 16 bars.
	 */
	private int getZoomingIntervalInBars() {
		XAxisModel xModel = context.getBaseModel();
		int endX = end.x;
		int beginX = begin.x;

		double result = min(
				abs(max(xModel.getStartIndex(), min(xModel.getEndIndex(), xModel.calculateXindexByCoord(endX))) -
						max(xModel.getStartIndex(), min(xModel.getEndIndex(), xModel.calculateXindexByCoord(beginX)))),
				xModel.getEndIndex() - xModel.getStartIndex()) + 1;

		return (int) result;
	}

	/**
	 * Widens the x range with the release point. The start bar is the smaller index, not below the
	 * model start, and the zoom state is reset before the new visible interval is set.
	 */
	private void selectTimeInterval(Point point) {
		XAxisModel xModel = context.getBaseModel();
		int endX = Math.max(point.x, end.x);
		int beginX = Math.min(point.x, begin.x);

		// Drags that cover fewer than MIN_ZOOMING_INTERVAL bars leave the visible interval
		// unchanged.
		if (checkMinimalBarsInterval()) {
			double zoomingIntervalInBars = getZoomingIntervalInBars();
			double start = Math.max(xModel.getStartIndex(), min(xModel.calculateXindexByCoord(beginX),
					xModel.calculateXindexByCoord(endX)));

			context.setZoomState(ZoomState.NO_ZOOM);
			context.getDataProvider().getVisibleData()
					.setVisibleInterval(Math.max((int) start, 0), (int) zoomingIntervalInBars);
		}
	}

	private void selectPriceInterval(SubgraphController subgraph) {
		if (subgraph == null) {
			throw new IllegalArgumentException("Subgraph is null!");
		}
		double minValue = min(getBeginValue(subgraph), getEndValue(subgraph));
		double maxValue = max(getBeginValue(subgraph), getEndValue(subgraph));

		ManualAxisRegulator axisRegulator;

		// Price subgraphs share the common manual regulator and must pass the value check; other
		// subgraphs set their own y-model regulator with no check.
		if (subgraph.isPriceSubgraph()) {
			if (!checkValueDelta(subgraph)) return;
			axisRegulator = context.getCommonStyleSettings().getManualAxisRegulator();
		} else {
			axisRegulator = subgraph.getYModel().getManualRegulator();
		}

		axisRegulator.setBounds(minValue, maxValue);
		context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
	}

	/**
	 * Resets mode, type, both points and the start subgraph, and unregisters the key dispatcher.
	 * Calling it repeatedly has no further effect.
	 */
	public void passivate() {
		mode = ModificationMode.PASSIVE;
		type = ModificationType.INITIAL;
		begin = null;
		end = null;
		if (keyDispatcher != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
			keyDispatcher = null;
		}
		subgraphZoomingStart = null;
	}

	@Override
	public boolean isHiddenZ() {
		return false;
	}

	@Override
	public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
		return false;
	}

	private double getBeginValue(SubgraphController subgraph) {
		// Negative y values are clamped to zero before conversion, so a press above the panel maps
		// to its top edge.
		int yBegin = Math.max(begin.y, 0);
		return subgraph.getYModel().calcValueByCoord(yBegin);
	}

	private double getEndValue(SubgraphController subgraph) {
		final IndicatorPanel host = subgraph.getView().getIndicatorPanel();
		// Both branches reduce to min(end.y, panel height), so the end value never comes from
		// below the panel.
		int yEnd = end.y < host.getHeight() ? end.y : min(end.y, host.getHeight());
		return subgraph.getYModel().calcValueByCoord(yEnd);
	}

	public boolean isCreationMode() {
		return mode.equals(ModificationMode.CREATION);
	}

	public boolean isPassiveMode() {
		return mode.equals(ModificationMode.PASSIVE);
	}

	private Color getZoomingColor() {
		CustomColor cc = context.getCommonStyleSettings().getColorSettings().getCursorColor();
		Color crossColor = context.getColor(cc);

		// Keeps the cursor colour but sets alpha to 150 of 255, so the selection stays
		// see-through.
		return new Color(crossColor.getRed(), crossColor.getGreen(), crossColor.getBlue(), 150);
	}

	@Override
	public void onModelChange(MouseData.SubgraphMouseEvent componentMouseEvent) {
		// Mouse-out events are ignored. Input is also skipped when the tool has just changed, in
		// preview mode, with the panning tool, while a trading drawing is active, or while a
		// drawing is being created or edited or is under the cursor.
		if (componentMouseEvent == MouseData.SubgraphMouseEvent.OUT) return;
		Tool activeDrawingClass = context.getStyleSettings().takeActiveTool();
		if (!context.isChangedCurrTool() && !context.isPreviewMode()) {
			if (activeDrawingClass.equals(Tool.PANNING)) {
				return;
			}

			if (context.getActiveTradingDrawing() != null) {
				return;
			}

			Drawing activeDrawing = context.getActiveDrawing();
			if (activeDrawing != null) {
				DrawingController drawingController = activeDrawing.takeController();
				if (drawingController.isCreationMode() || drawingController.isModificationDrawingMode()) {
					return;
				}
				if (drawingController.isModificationMode() && activeDrawing.isCursorOver()) {
					return;
				}
			}
			// Handles the context's current raw mouse event, then repaints the active pane so the
			// selection follows the mouse.
			processMouseEvent(context.getMouseEvent());
			context.getEventManager().stateChanged(ChartChangeEvent.createActivePaneRepaintEvent());
		}
	}

	@Override
	public void handleEvent(ChartEvent event) {
		// Losing activation or focus mid-drag cancels it, so the key dispatcher is not left
		// registered.
		if ((event.getEventType() == ChartEventType.DEACTIVATED || event.getEventType() == ChartEventType.FOCUS_LOST)
				&& isCreationMode()) {
			passivate();
			context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
		}
	}

	public Point getBegin() {
		if (begin == null) {
			return null;
		}
		// Returns a copy, so callers cannot move the stored press point.
		return new Point(begin);
	}

	/**
	 * Independent of this class's own drag state: true only while the y-axis handler is dragging
	 * on this exact subgraph model instance.
	 */
	public boolean isYAxisZooming(SubgraphModel<?> subgraphModel) {
		YAxisMouseEventHandler yAxisMouseEventHandler = context.getyAxisMouseEventHandler();
		if (yAxisMouseEventHandler == null) {
			return false;
		}
		return yAxisMouseEventHandler.isDragActive() && yAxisMouseEventHandler.getSubgraphModel() == subgraphModel;
	}

}
