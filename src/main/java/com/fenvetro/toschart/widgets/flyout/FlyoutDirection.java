package com.fenvetro.toschart.widgets.flyout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/** Enum for defining collapse direction for {@link FlyoutPanel}
 *  Contains preferred border layout constant for flyout panel. We have to use this constant as absolute cardinal direction
 *  in order to define relative position of close button i.e. where to place it: left or right that always "on the top" of the flyout.
 *  (this statement is made due to the fact that all flyout panel have the same orientation: it is always "DOWN" in full-expanded state.)
 *  If we would use flyout's direction (which is convenient and intended) it could mislead user, making him to think that left or right
 *  it relative to its flyout orientation.
 *  But flyout's orientation has its own (more common) interpretation and it doesn't depend on button's location.
 */
public enum FlyoutDirection {

	/**
	 * The panel is fully expanded at y = 0 and fully collapsed at y = -height, sliding in from the
	 * parent's top.
	 */
	DOWN(true, "North") {
		@Override
		protected Point calculateNewLocation(Rectangle bounds, boolean isCollapsing, int delta) {
			// Collapsing moves the panel up by delta; expanding moves it down.
			return new Point(bounds.x, bounds.y + (isCollapsing ? -1 : 1) * delta);
		}

		@Override
		protected int calculateDistanceLeft(Rectangle currentBounds, boolean isCollapsing) {
			// For height 100 at y = -30: collapsing has 70 px left to reach y = -100, and
			// expanding has 30 px left to reach y = 0.
			return isCollapsing ? currentBounds.height + currentBounds.y : -currentBounds.y;
		}

		@Override
		protected Line2D getFrontEdge(Rectangle bounds) {
			// The front edge is the bottom side and the back edge is the top side.
			return new Line2D.Double(bounds.getMinX(), bounds.getMaxY(), bounds.getMaxX(), bounds.getMaxY());
		}

		@Override
		protected Line2D getBackEdge(Rectangle bounds) {
			return new Line2D.Double(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMinY());
		}
	};

	private final boolean vertical;
	/**
	 * "North" is the string value of BorderLayout.NORTH.
	 */
	private final String preferredBorderLayoutConst;

	/**
	 * Pixels moved per timer tick.
	 */
	private static final int LOCATION_CHANGE_DELTA = 5;

	FlyoutDirection(boolean vertical, String preferredBorderLayoutConst) {
		this.vertical = vertical;
		this.preferredBorderLayoutConst = preferredBorderLayoutConst;
	}

	public boolean isVertical() {
		return vertical;
	}

	public String getPreferredBorderLayoutConst() {
		return preferredBorderLayoutConst;
	}

	/**
	 * Calculates new bounds applying on it one increment (decrement) of component's location i.e. does one step of what should
	 * happen while collapsing.
	 *
	 * The new location is lined to the min bounds of the panel
	 * @param currentBounds currently set component location
	 * @param isCollapsing true if the panel is collapsing need, otherwise false for expanding need
	 * @return the newly-calculated component location
	 */
	public final Point calculateNewLocation(Rectangle currentBounds, boolean isCollapsing) {
		int distanceLeft = calculateDistanceLeft(currentBounds, isCollapsing);
		// The last step is shortened so the panel never overshoots. For example, 3 px left moves
		// 3, not 5. A negative distance steps back onto the target.
		int locationChangeDelta = Math.min(distanceLeft, LOCATION_CHANGE_DELTA);

		return calculateNewLocation(currentBounds, isCollapsing, locationChangeDelta);
	}

	/**
	 * Returns the final, max proper location for the collapsed or expanded state i.e where component should collapse
	 * if "collapsed" has been set to true.
	 *  Returned point <b>will not</b> be necessarily exactly the same as if we changed it with the 'normal'
	 *  {@link #calculateNewLocation(Rectangle, boolean)} method, because the whole distance left is applied at once.
	 *
	 * @param currentBounds currently set component location
	 * @param isCollapsing true if the panel is collapsing need, otherwise false for expanding need
	 * @return min or max
	 */
	public final Point calculateFinishLocation(Rectangle currentBounds, boolean isCollapsing) {
		int distanceLeft = calculateDistanceLeft(currentBounds, isCollapsing);
		// Applies the entire remaining distance, so the panel lands exactly at y = -height or y =
		// 0.
		return calculateNewLocation(currentBounds, isCollapsing, distanceLeft);
	}


	/**
	 * Returns calculated distance left for the flyout to reach min (if
	 * {@code isCollapsing} is true) or max (if {@code isCollapsing} = false) size
	 * @param currentBounds component's bounds to check
	 * @param isCollapsing true if the panel is collapsing need, otherwise false for expanding need
	 */
	protected abstract int calculateDistanceLeft(Rectangle currentBounds, boolean isCollapsing);

	/**
	 * Calculates new bounds applying on it the given change value of component's location in the direction defined by {@code isCollapsing}.
	 * @param bounds component's bounds to change
	 * @param isCollapsing true if the panel is collapsing need, otherwise false for expanding need
	 * @param locationChangeDelta distance change to be applied to component bounds
	 */
	protected abstract Point calculateNewLocation(Rectangle bounds, boolean isCollapsing, int locationChangeDelta);

	/**
	 * Calculates bounds of the fully collapsed panel, i.e. the given expanded bounds shifted
	 * in the collapsing direction by their whole size along this direction.
	 * @param expandedBounds bounds used for calculation
	 */
	public final Rectangle calculateFullyCollapsedBounds(Rectangle expandedBounds) {
		// Shifts by the full size along the axis, so the panel ends up entirely outside its
		// expanded area.
		int delta = isVertical() ? expandedBounds.height : expandedBounds.width;

		Point location = calculateNewLocation(expandedBounds, true, delta);

		return new Rectangle(location.x, location.y, expandedBounds.width, expandedBounds.height);
	}

	/**
	 * Checks if animation of the flyout panel should be stopped. Meaning the following: we know how much should the panel
	 * shrinks (for collapsing animation) or grows (for expanding one) to be shown (or hidden) entirely.
	 *
	 * @param expandedBounds bounds of the panel size when item is expanded
	 * @param currentBounds current component bounds
	 * @param isCollapsing if true then collapsing is performing, otherwise - expanding
	 * @return true, if animation should be stopped for the component. Otherwise false
	 */
	public boolean shouldFinishAnimation(Rectangle expandedBounds, Rectangle currentBounds, boolean isCollapsing) {
		// Only one corner of the current front edge is tested.
		Point2D point = getFrontEdge(currentBounds).getP1();

		Line2D backEdge = getBackEdge(expandedBounds);

		Line2D frontEdge = getFrontEdge(expandedBounds);

		boolean forbiddenEdgeTouch = isCollapsing && isOnTheEdge(point, backEdge);
		boolean allowedEdgeTouch = isCollapsing && isOnTheEdge(point, frontEdge);

		// With DOWN and expanded bounds (0, 0, w, 100): a collapse ends when the panel's bottom
		// reaches y = 0, that is at y = -100. An expand ends when the bottom reaches 100, which
		// lies outside because contains() excludes the max edge. The allowed touch covers the
		// start of a collapse from the expanded position.
		return forbiddenEdgeTouch || !allowedEdgeTouch && !expandedBounds.contains(point);
	}

	/**
	 * Returns line (that can also be represented as rectangle) that represents the front, visible edge of the flyout component
	 * as seen in the full-visible representation. Edge represents the border side of the component that is oriented to that
	 * direction, to which it have been defined.
	 * @param bounds the along-direction side of the provided {@code bounds} will be taken.
	 *               Along-direction side is the one  bounds point that is positioned at the maximum location along
	 *               the provided vector of direction.
	 */
	protected abstract Line2D getFrontEdge(final Rectangle bounds);

	/**
	 * Returns line (that can also be represented as rectangle) that represents the far, invisible  edge of the flyout component
	 * as seen in the full-visible representation. Edge represents the border side of the component that is oriented to that
	 * direction, to which it have been defined.
	 * @param bounds the opposite-direction side of the provided {@code bounds} will be taken.
	 *               Opposite-direction side is the one of bounds point that is positioned in far distance from the top of the
	 *               provided {@code direction} vector
	 */
	protected abstract Line2D getBackEdge(Rectangle bounds);

	private static boolean isOnTheEdge(Point2D point, Line2D edge) {
		// Measures the distance to the infinite line through the edge, not to the segment.
		double v = Line2D.Float.ptLineDist(edge.getX1(), edge.getY1(), edge.getX2(), edge.getY2(), point.getX(), point.getY());
		// Exact zero works only because all coordinates come from int Rectangles and the steps
		// land exactly on the targets.
		return v == 0.;
	}

	/**
	 * Increases component bounds by the {@code increaseValue}, using the given {@code direction}
	 *
	 * @param bounds component bounds to be modified
	 * @param increaseValue increase value of bounds width to be done
	 */
	public Rectangle calculateIncreasedBounds(Rectangle bounds, int increaseValue) {
		// Shifts a copy in the expanding direction and unions it. For DOWN, (0, 0, w, 100) with
		// increase 20 becomes (0, 0, w, 120).
		Point point = calculateNewLocation(bounds, false, increaseValue);
		Rectangle expandedBounds = new Rectangle(point.x, point.y, bounds.width, bounds.height);
		return bounds.union(expandedBounds);
	}

	/**
	 * Returns delay for animation timer i.e. whole animation will be performed in {@code animationTimeMs}
	 * and length of whole movement will be splitted for LOCATION_CHANGE_DELTA pixle chunks
	 */
	public int calculateAnimationDelay(Dimension size, int animationTimeMs) {
		int distance = isVertical() ? size.height : size.width;
		int distanceChangePerStep = LOCATION_CHANGE_DELTA;
		// For height 100 there are 20 steps, and 200 ms gives a 10 ms delay. Sizes under 5 px give
		// one step. The delay can be 0 when there are more steps than milliseconds.
		int numberOfSteps = Math.max(distance / distanceChangePerStep, 1);

		return animationTimeMs / numberOfSteps;
	}
}
