/*
 * Base for drawings framed by a rectangle between two chart points, such as ovals. Subclasses
 * supply the shape via calculateFigure and its preview via drawFigure. The stored points are read
 * through getUpLeft and getDownRight, which normalize them to earliest time with highest value and
 * latest time with lowest value, so the order the user clicks does not matter. Creation takes two
 * clicks, begin then end, driven by the controller's modification point. Drags are previewed in
 * paintModifyingObject and committed in finishModification. Holding Ctrl turns the frame into a
 * square, and every point setter refreshes the tooltip.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import javax.swing.JComponent;

public abstract class GeometricDrawing extends LineBasedDrawing {
	private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.GeometricDrawing.Tooltip",
		"%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s");

	private CustomColor color = CustomColor.OVAL_COLOR;
	protected ChartingPoint upLeft;
	protected ChartingPoint downRight;

	protected GeometricDrawing() {
	}

	protected GeometricDrawing(String uuid) {
		super(uuid);
	}

	protected abstract void drawFigure(Graphics2D g, Point2D up, Point2D down);

	public abstract RectangularShape calculateFigure();

	@Override
	public boolean isOverActivePoint(Point point) {
		// The normalized corners are used, so the handles match where paintObject draws them.
		ChartingPoint up_left = getUpLeft();
		ChartingPoint down_right = getDownRight();
		if (up_left == null || down_right == null) {
			return false;
		}
		YAxisModel model = getBasedOn().getYModel();
		Point p_up = DrawingUtil.translatePointBack(context, model, up_left);
		Point p_down = DrawingUtil.translatePointBack(context, model, down_right);
		return DrawingUtil.getKeyPointBounds(p_up).contains(point) ||
				 DrawingUtil.getKeyPointBounds(p_down).contains(point);
	}

	@Override
	protected void actualCreateDrawing(MouseEvent e) {
		Point2D mouse_point = e.getPoint();
		mouse_point = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, mouse_point);
		DrawingController dc = takeController();
		// The first click places the begin corner and moves the controller to the end corner. The
		// second click places the end corner and ends creation.
		switch (dc.takeModificationPoint()) {
		case MODIFY_BEGIN:
			// In square mode, the end is forced square against the opposite corner, but only once
			// that corner exists.
			mouse_point = isSquareMode() && getDownRight() != null ?
					DrawingUtil.getSquareEndPoint(DrawingUtil.translatePoint2DBack(context, getYAxis(), getDownRight()), mouse_point)
					: mouse_point;
			modifyBeginPoint(mouse_point);
			dc.setModifyEndPoint();
			break;
		case MODIFY_END:
			mouse_point = isSquareMode() && getUpLeft() != null ?
					DrawingUtil.getSquareEndPoint(DrawingUtil.translatePoint2DBack(context, getYAxis(), getUpLeft()), mouse_point)
					: mouse_point;
			modifyEndPoint(mouse_point);
			dc.setModifyNonePoint();
			updateTooltip();
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean creationShouldBeAborted(MouseEvent e) {
		ModifiablePaintableController.ModificationPoint second_point = getSecondModificationPoint();
		// A second click within 4 px of the first corner aborts creation, which stops a figure too
		// small to see or select.
		if (takeController().takeModificationPoint() == second_point) {
			double distance = DrawingUtil.calculateDistance(context, getBasedOn(), getUpLeft(), e.getPoint());
			if (distance < 4.0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected final void paintObject(Graphics2D g, boolean selected, boolean is_mouse_over) {
		RectangularShape rectangle = calculateFigure();
		if (rectangle == null) {
			return;
		}
		// The graphics are copied so that color and antialiasing changes do not leak to other
		// painters; the copy is disposed at the end.
		g = (Graphics2D)g.create();
		GraphicsUtils.enableAntialiasing(g);
		// An outline is drawn here only when the figure is hovered or selected.
		if (is_mouse_over) {
			// Inverting the background RGB gives a contrasting color: a white background
			// (0xFFFFFF) yields black. new Color(int) ignores the inverted alpha bits.
			int highlightColor = (~context.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor().getRGB());
			g.setColor(new Color(highlightColor));
			g.draw(rectangle);
		} else if (selected) {
			g.setColor(context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
			g.draw(rectangle);
			// The handles go on the frame's corners, not the stored points, so they follow the
			// shape.
			DrawingUtil.drawKeyPoint(g, rectangle.getX(), rectangle.getY());
			DrawingUtil.drawKeyPoint(g, rectangle.getMaxX(), rectangle.getMaxY());
		}
		g.dispose();
	}

	@Override
	protected final void paintModifyingObject(Graphics2D g, boolean select_ends) {
		g = (Graphics2D)g.create();
		g.setColor(context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
		GraphicsUtils.enableAntialiasing(g);
		Point p = getRelativeMousePoint();
		// NO_POINT is compared by reference, as the sentinel returned by getRelativeMousePoint.
		if (p == SubgraphMouseData.NO_POINT) {
			g.dispose();
			return;
		}
		Point2D snapped = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, p);
		Point2D up, down;
		YAxisModel y_model = getBasedOn().getYModel();
		switch (takeController().takeModificationPoint()) {
		// Dragging one corner keeps the opposite corner fixed from the stored points.
		case MODIFY_BEGIN:
			down = DrawingUtil.translatePoint2DBack(context, y_model, getDownRight());
			up = isSquareMode() ? DrawingUtil.getSquareEndPoint(down, snapped) : snapped;
			break;
		case MODIFY_END:
			up = DrawingUtil.translatePoint2DBack(context, y_model, getUpLeft());
			down = isSquareMode() ? DrawingUtil.getSquareEndPoint(up, snapped) : snapped;
			break;
		// A center drag moves both corners together by the mouse offset.
		case MODIFY_CENTER:
			Point2D[] points = calculateDraggedPoints(p, false, new ChartingPoint[]{getUpLeft(), getDownRight()});
			up = points[0];
			down = points[1];
			break;
		default:
			g.dispose();
			return;
		}
		drawFigure(g, up, down);
		if (select_ends || takeController().isCreationMode()) {
			DrawingUtil.drawKeyPoint(g, up);
			DrawingUtil.drawKeyPoint(g, down);
		}
		g.dispose();
	}

	@Override
	public void finishModification(MouseEvent e) {
		Point p = e.getPoint();
		// A release outside the indicator panel discards the drag. The controller is still reset
		// below in every case.
		if (getIndicatorPanel().contains(p)) {
			Point2D up, down;
			YAxisModel y_model = getBasedOn().getYModel();
			up = DrawingUtil.translatePoint2DBack(context, y_model, getUpLeft());
			down = DrawingUtil.translatePoint2DBack(context, y_model, getDownRight());
			Point2D snapped = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, p);
			switch (takeController().takeModificationPoint()) {
			case MODIFY_BEGIN:
				up = isSquareMode() ? DrawingUtil.getSquareEndPoint(down, snapped) : snapped;
				break;
			case MODIFY_END:
				down = isSquareMode() ? DrawingUtil.getSquareEndPoint(up, snapped) : snapped;
				break;
			case MODIFY_CENTER:
				Point2D[] points = calculateDraggedPoints(p, false, new ChartingPoint[]{getUpLeft(), getDownRight()});
				up = points[0];
				down = points[1];
				break;
			default:
				break;
			}
			// The corners are swapped so that up holds the smaller x before they are stored. The
			// getters normalize value order as well.
			if (up.getX() > down.getX()) {
				Point2D new_end = up;
				up = down;
				down = new_end;
			}
			assignStartPoint(DrawingUtil.translatePoint(getBasedOn(), context, up));
			assignEndPoint(DrawingUtil.translatePoint(getBasedOn(), context, down));
			updateTooltip();
		}
		takeController().setModifyNonePoint();
	}

	/**
	 * @return true to create square drawing (while Ctrl is pressed)
	 */
	protected boolean isSquareMode() {
		return context.getKeyHandler().isCtrlPressed();
	}

	@Override
	public final Rectangle getBounds() {
		YAxisModel y_model = getBasedOn().getYModel();
		Point up_point = DrawingUtil.translatePointBack(context, y_model, getUpLeft());
		Point down_point = DrawingUtil.translatePointBack(context, y_model, getDownRight());

		// Padding is 4 px on each side, 8 in total. Corners (10, 20) and (50, 60) give the
		// rectangle (6, 16, 48, 48).
		int x = Utils.round(Math.min(up_point.x, down_point.x) - 4.0);
		int y = Utils.round(Math.min(up_point.y, down_point.y) - 4.0);

		int width = Utils.round(Math.abs(down_point.x - up_point.x) + 8);
		int height = Utils.round(Math.abs(down_point.y - up_point.y) + 8);

		return new Rectangle(x, y, width, height);
	}

	@Override
	public final boolean isMouseOver(Point point, YAxisModel y_model, JComponent host) {
		// Cheap checks run first: hidden state, then the corner handles, then the padded bounds.
		// Only then is the figure built.
		if (isHiddenZ()) {
			return false;
		}
		if (isOverActivePoint(point)) {
			return true;
		}
		Rectangle bounds = getBounds();
		if (bounds == null || !bounds.contains(point)) {
			return false;
		}
		RectangularShape mouse_capture_shape = calculateFigure();
		if (mouse_capture_shape == null) {
			return false;
		}
		Rectangle2D frame = mouse_capture_shape.getFrame();
		// The shape is grown by 4 px on every side, so the mouse can catch the outline without
		// sitting exactly on it.
		mouse_capture_shape.setFrame(new Rectangle2D.Double(
						frame.getX() - 4.0, frame.getY() - 4.0,
						frame.getWidth() + 8.0, frame.getHeight() + 8.0));
		boolean mouse_over = mouse_capture_shape.contains(point);
		if (mouse_over) {
			updateTooltip();
		}
		return mouse_over;
	}

	private void updateTooltip() {
		// The method returns silently until the context, indicator, y axis and both corners exist,
		// so setters are safe to call before init.
		if (context == null || getBasedOn() == null || getBasedOn().getYModel() == null) {
			return;
		}
		if (getUpLeft() == null || getDownRight() == null) {
			return;
		}
		ChartingPoint[] points = {getUpLeft(), getDownRight()};
		String[] result = DrawingUtil.getFormattedChartingPoints(points, context);
		String name = DrawingStorage.getDrawingName(getClass());
		String up_p = ChartNumberFormatHelper.formatValue(getUpLeft().getValue(), this);
		String down_p = ChartNumberFormatHelper.formatValue(getDownRight().getValue(), this);
		String tooltip = String.format(TOOLTIP, name, getName(), up_p, result[0], down_p, result[1]);
		assignTooltip(HtmlUtils.wrapHtml(tooltip));
	}

	@ParameterMode(getTitleKey = "Top left")
	public final void setUpLeft(ChartingPoint up_left) {
		this.upLeft = up_left;
		updateTooltip();
	}

	@Deprecated
	public final void setUp_left(ChartingPoint up_left) {
		setUpLeft(up_left);
	}

	@ParameterMode(getTitleKey = "Bottom right")
	public final void setDownRight(ChartingPoint down_right) {
		this.downRight = down_right;
		updateTooltip();
	}

	@Deprecated
	public final void setDown_right(ChartingPoint down_right) {
		setDownRight(down_right);
	}

	public final ChartingPoint getDownRight() {
		// An undefined point is returned as stored, because no comparison is possible.
		if (ChartingPoint.isUndefined(upLeft) || ChartingPoint.isUndefined(downRight)) {
			return downRight;
		}
		// Example: upLeft (t 10, v 50) and downRight (t 5, v 80) give a down-right of (10, 50) and
		// an up-left of (5, 80). A new point is built only when the stored one differs.
		long down_right_time = Math.max(upLeft.getTime(), downRight.getTime());
		double down_right_value = Math.min(upLeft.getValue(), downRight.getValue());
		if (downRight.getTime() != down_right_time || downRight.getValue() != down_right_value) {
			return new ChartingPoint(down_right_time, down_right_value);
		} else {
			return downRight;
		}
	}

	/**
	 * @return top left corner built from the earliest time and the highest value of both stored points
	 */
	public final ChartingPoint getUpLeft() {
		if (ChartingPoint.isUndefined(upLeft) || ChartingPoint.isUndefined(downRight)) {
			return upLeft;
		}
		long up_left_time = Math.min(upLeft.getTime(), downRight.getTime());
		double up_left_value = Math.max(upLeft.getValue(), downRight.getValue());
		if (upLeft.getTime() != up_left_time || upLeft.getValue() != up_left_value) {
			return new ChartingPoint(up_left_time, up_left_value);
		} else {
			return upLeft;
		}
	}

	@Override
	protected void assignEndPoint(ChartingPoint value) {
		setDownRight(value);
	}

	@Override
	protected void assignStartPoint(ChartingPoint value) {
		setUpLeft(value);
	}

	@Override
	protected ChartingPoint takeEndPoint() {
		return getDownRight();
	}

	@Override
	protected ChartingPoint takeStartPoint() {
		return getUpLeft();
	}

	@Override
	public void copy(Drawing drawing) {
		super.copy(drawing);
		if (!(drawing instanceof GeometricDrawing)) {
			return;
		}
		GeometricDrawing orig = (GeometricDrawing)drawing;
		// The points and the color are copied, not shared. The modification point is taken from
		// the source's controller, so a drawing mid-edit copies its edit state too.
		downRight = orig.downRight == null ? null : orig.downRight.copy();
		upLeft = orig.upLeft == null ? null : orig.upLeft.copy();
		takeController().assignModificationPoint(drawing.takeController().takeModificationPoint());
		this.color = new CustomColor(orig.color);
		updateTooltip();
	}

	@CanBeDefault
	public CustomColor getColor() {
		return color;
	}

	@ParameterMode
	public void setColor(CustomColor fill_color) {
		this.color = fill_color;
	}

	public ChartColor getChartColor() {
		return ThinkscriptUiIntegrationUtil.convertToChartColor(color);
	}

	/**
	 * The ChartColor overload converts to CustomColor, so the field always holds the thinkscript
	 * type.
	 */
	public void setColor(ChartColor fillColor) {
		this.color = ThinkscriptUiIntegrationUtil.convertToCustomColor(fillColor);
	}
}
