/*
 * Places one arrow at a chart point. The user moves it by dragging and changes its direction with
 * a Ctrl+click popup. The anchor is kept as a ChartingPoint in chart coordinates and is converted
 * to pixels through the y-axis model on every paint, drag preview and drop. A single Arrow shape
 * is resized, rotated and moved from the current ArrowStyle before each paint, and getBounds reads
 * its transformed bounds, so hit testing follows the last placement. Creation finishes in one
 * click, and ArrowDrawingController opens the Direction menu, which writes the chosen direction
 * back into the style.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.control.IconInfoUtil;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.RepaintLayer;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Presents arrow on the chart with settable direction.
 */
public class ArrowDrawing extends Drawing {

    /**
     * Looked up once at class load through LocalizerHook, with the given English text as fallback.
     */
    public static final String LABEL = LocalizerHook.getString_u("toschart.drawings.ArrowDrawing.Label", "Hold Ctrl to choose arrow direction");

    /**
     * Format for the hover tooltip, filled in by updateTooltip: %1$s is the drawing type name,
     * %2$s the drawing name, %3$s the formatted value of the position and %4$s the formatted
     * charting point.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.ArrowDrawing.Tooltip",
            "<html>%1$s<br> Name: \"%2$s\"<br>at %3$s on %4$s</html>");

    /**
     * One shape is reused for every paint. paintObjectAt sets its size, rotation and location just
     * before drawing, and getBounds reads the transformed bounds left by that last placement.
     */
    private Arrow arrow = new Arrow(Arrow.Size.MEDIUM);

    /**
     * Null until initDefaults, setStyle or copy assigns it. setStyle stores the given object
     * itself, so later changes made to that object reach this drawing.
     */
    private ArrowStyle style;

    /**
     * Kept in chart coordinates and converted to pixels only when painting, previewing a drag or
     * applying a drop.
     */
    private ChartingPoint position;


    public ArrowDrawing() {
    }

    public ArrowDrawing(String uuid) {
        super(uuid);
    }

    @Override
    public void initDefaults() {
        // Uses a copy of the default style, so editing this arrow's style leaves the default
        // drawing's style object untouched. When no default is registered, style keeps its current
        // value.
        ArrowDrawing defaults = (ArrowDrawing) getContext().getDefaultForDrawing(getClass());
        if (defaults != null) {
            setStyle(defaults.getStyle().copy());
        }
    }

    @Override
    protected void actualCreateDrawing(MouseEvent mouseEvent) {
        // Converts the clicked pixel into a chart point and adds the drawing at once. Together
        // with creationShouldBeAborted returning false, the passive controller with no
        // modification point means a single click completes creation.
        setPosition(DrawingUtil.translatePoint(getBasedOn().getYModel(), context, mouseEvent.getPoint()));
        context.addDrawing(this);
        takeController().passivatePaintable();
        takeController().setModifyNonePoint();
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        return false;
    }

    public void startModification(MouseEvent e) {
        Point mouse_point = e.getPoint();
        Rectangle bounds = getBounds();
        // Only events inside the padded arrow bounds count. The drag point is recorded for any
        // such event, but center-point modification mode is entered only on MOUSE_PRESSED.
        if (bounds.contains(mouse_point)) {
            setDragPoint(mouse_point);
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                takeController().setModifyCenterPoint();
                takeController().setModificationDrawingMode();
            }
        }
    }

    public void finishModification(MouseEvent e) {
        // The move is applied only when the release lands inside the indicator panel during a
        // center-point drag. Otherwise position is unchanged, and in both cases the modification
        // point is cleared afterwards.
        if (getIndicatorPanel().contains(e.getPoint()) && takeController().isModifyCenterPoint()) {
            Point relativePoint = e.getPoint();
            // Works in pixels: the stored point is mapped back to the screen and shifted by the
            // mouse travel since the press. For example, an arrow at (100, 50) pressed at (102,
            // 48) and released at (110, 60) moves to (108, 62) before snapping.
            Point newPosition = DrawingUtil.translatePointBack(context, getBasedOn().getYModel(), position);
            newPosition.x += relativePoint.x - getDragPoint().x;
            newPosition.y += relativePoint.y - getDragPoint().y;

            Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, newPosition);

            // Snapping is done in pixel space, and the snapped point is then converted back to a
            // chart point for storage.
            position = DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint);
            updateTooltip();
        }
        takeController().setModifyNonePoint();
    }

    protected void paintObject(Graphics2D g, boolean selectEnds, boolean highlighted) {
        Point2D pt = DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(), position);
        paintObjectAt(g, pt, selectEnds, highlighted);
    }

    private void paintObjectAt(Graphics2D g, Point2D point, boolean selectEnds, boolean highlight) {
        // Draws on a copy of the graphics so the antialiasing hint and color set here don't carry
        // over to later painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g2);
        // While the drawing is being modified, the look-and-feel modification color replaces the
        // arrow's own color.
        g2.setColor(selectEnds ? context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor() : context.getColor(style.getColor()));
        // Size and angle are reapplied from style on every paint, so the shared arrow shape picks
        // up style changes made directly on the style object.
        arrow.setSize(style.getSize());
        arrow.rotate(style.getDirection().getAngle());
        arrow.move(point.getX(), point.getY());
        arrow.paint(g2, highlight);
        g2.dispose();
    }

    protected void paintModifyingObject(Graphics2D g, boolean select_ends) {
        // The NO_POINT sentinel is compared by identity and means there is no mouse position to
        // preview from.
        Point relative_p = getRelativeMousePoint();
        if (relative_p == SubgraphMouseData.NO_POINT)
            return;
        // Paints a preview at the dragged and snapped location using the same delta arithmetic as
        // finishModification, but stores nothing, so position changes only on release.
        if (takeController().isModifyCenterPoint()) {
            Point2D new_top = DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(), getPosition());
            new_top.setLocation(new_top.getX() + relative_p.x - getDragPoint().x, new_top.getY() + relative_p.y - getDragPoint().y);
            Point2D p = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, new_top);
            paintObjectAt(g, p, true, false);
        }
    }

    @Override
    protected Rectangle getBounds() {
        // Without a position there is nothing to hit, so an empty rectangle is returned.
        if (getPosition() == null) return new Rectangle();
        Rectangle arrowBounds = arrow.getBoundsTransformed();
        // Pads the arrow by 4 pixels on every side. For example, arrow bounds (10, 20, 30, 15)
        // become (6, 16, 38, 23).
        return new Rectangle(Utils.round(arrowBounds.x - 4.0), Utils.round(arrowBounds.y - 4.0), Utils.round(arrowBounds.width + 8.0), Utils.round(arrowBounds.height + 8.0));
    }

    /**
     * The arrow has no end handles; startModification picks it up by its body.
     */
    public boolean isOverActivePoint(Point p) {
        return false;
    }

    @CanBeDefault
    public ArrowStyle getStyle() {
        return style;
    }

    @ParameterMode(getTitleKey = "ArrowStyle")
    public void setStyle(ArrowStyle style) {
        // Pushes the style's size and direction into the arrow shape right away, so getBounds
        // reflects the new style before the next paint.
        this.style = style;
        setSize(style.getSize());
        setDirection(style.getDirection());
    }

    public boolean isMouseOver(Point point, YAxisModel y_model, JComponent host) {
        // Hidden drawings are never reported as under the mouse. On a hit, the tooltip is
        // refreshed so it shows the current name and position.
        if (isHiddenZ()) {
            return false;
        }
        boolean mouseOver = getBounds().contains(point);
        if (mouseOver) {
            updateTooltip();
        }
        return mouseOver;
    }

    private void updateTooltip() {
        // Returns without change while the drawing lacks a context, a base, a y model or a
        // position, so setters can call it before the drawing is attached.
        if (context == null
                || getBasedOn() == null
                || getBasedOn().getYModel() == null) return;

        if (position == null) return;
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[] {position}, context);
        String drawingClass = DrawingStorage.getDrawingName(getClass());
        // This local holds the formatted value of the field this.position and fills %3$s; the
        // formatted charting point fills %4$s.
        String position = ChartNumberFormatHelper.formatValue(this.position.getValue(), this);
        assignTooltip(String.format(TOOLTIP, drawingClass, getName(), position, formattedPoints[0]));
    }

    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (drawing instanceof ArrowDrawing) {
            ArrowDrawing arrowDrawing = (ArrowDrawing) drawing;
            // Takes copy() of the other arrow's shape, position and style rather than the objects
            // themselves, then adopts the modification point of that drawing's controller.
            arrow = arrowDrawing.getArrow().copy();
            setPosition(arrowDrawing.getPosition().copy());
            setStyle(arrowDrawing.getStyle().copy());
            takeController().assignModificationPoint(drawing.takeController().takeModificationPoint());
        }
    }

    public ChartingPoint getPosition() {
        return position;
    }

    @ParameterMode(getTitleKey = "Position")
    public void setPosition(ChartingPoint position) {
        this.position = position;
        updateTooltip();
    }

    @ParameterMode(getTitleKey = "DrawingName")
    public void setName(String name) {
        super.setName(name);
        updateTooltip();
    }

    public Arrow getArrow() {
        return arrow;
    }

    private void setSize(Arrow.Size size) {
        arrow.setSize(size);
    }

    private void setDirection(Direction direction) {
        arrow.rotate(direction.getAngle());
    }

    protected DrawingController makeDrawingController() {
        return new ArrowDrawingController(this);
    }

    public void changeDirection(Direction direction) {
        // Changes the current style object in place and passes it back to setStyle so the arrow
        // shape is re-rotated. The background layer is then repainted and the change is finalized
        // through afterFinishModification.
        ArrowStyle style = getStyle();
        style.setDirection(direction);
        setStyle(style);
        repaintFromLayer(RepaintLayer.BACKGROUND_LAYER);
        afterFinishModification();

    }

    /**
     * Adds a Ctrl+left-click popup of arrow directions on top of the base controller behavior. The
     * menu is built on first use and reused afterwards.
     */
    final class ArrowDrawingController extends DrawingController {

        private JPopupMenu popupMenu;

        public ArrowDrawingController(Drawing drawing) {
            super(drawing);
        }

        /**
         * Also hides the direction popup if it is showing, so it does not stay open once the
         * controller is passive.
         */
        public void passivate() {
            super.passivate();
            if (popupMenu != null && popupMenu.isVisible()) {
                popupMenu.setVisible(false);
            }
        }

        private JPopupMenu createPopupMenu() {
            JPopupMenu popupMenu = new JPopupMenu();
            // Not focusable, so the menu itself does not take keyboard focus.
            popupMenu.setFocusable(false);
            // One item per Direction value, in enum order, each labelled with the direction's
            // action name and its rotated arrow icon.
            for (final Direction direction : Direction.values()) {
                Action action = new AbstractAction(direction.command.getActionName(), direction.icon) {

                    public void actionPerformed(ActionEvent e) {
                        // Same style update as changeDirection, except that it passivates the
                        // controller, which also hides this menu, instead of repainting a layer.
                        ArrowStyle style = ArrowDrawing.this.getStyle();
                        style.setDirection(direction);
                        ArrowDrawing.this.setStyle(style);
                        ArrowDrawingController.this.passivate();
                        ArrowDrawing.this.afterFinishModification();
                    }
                };
                popupMenu.add(new JMenuItem(action));
            }
            return popupMenu;
        }

        public void processMouseEvent(MouseEvent e, Chart chart) {
            // A passive controller ignores mouse input entirely, including the base handling.
            if (isPassiveMode())
                return;
            super.processMouseEvent(e, chart);
            if (Utils.isLeftButtonEvent(e) && e.getID() == MouseEvent.MOUSE_CLICKED) {
                // Ctrl held during a left click opens the direction menu, and the event is
                // consumed once the menu is shown.
                if (ArrowDrawing.this.context.getKeyHandler().isCtrlPressed()) {
                    activatePaintable();
                    if (popupMenu == null) {
                        popupMenu = createPopupMenu();
                    }

                    int x = ArrowDrawing.this.context.getMousePointInChartPanel(e).x;
                    int y = ArrowDrawing.this.context.getMousePointInChartPanel(e).y;
                    Dimension size = popupMenu.getPreferredSize();
                    // Shifts the menu toward the side the arrow points to: up by its full height
                    // for UP, left by its full width for LEFT. For example, a 120-pixel-wide menu
                    // clicked at x = 300 opens at x = 180. RIGHT and DOWN need no shift, since a
                    // popup already extends right and down from its origin.
                    switch (ArrowDrawing.this.style.getDirection()) {
                        case UP:
                            y -= size.getHeight();
                            break;
                        case LEFT:
                            x -= size.getWidth();
                    }
                    popupMenu.show(chart.getChartPanel(), x, y);
                    e.consume();
                }
            }
        }
    }

    /**
     * Arrow orientations as rotation angles in radians, with RIGHT at 0. Screen y grows downward,
     * so π/2 turns the shape to point down and -π/2 turns it to point up.
     */
    public enum Direction {
        RIGHT(ActionItem.ARROW_RIGHT, 0),
        DOWN(ActionItem.ARROW_DOWN, Math.PI / 2),
        LEFT(ActionItem.ARROW_LEFT, Math.PI),
        UP(ActionItem.ARROW_UP, -Math.PI / 2);

        private final double angle;
        private final Icon icon;
        private final ActionItem command;

        Direction(ActionItem command, double angle) {
            this.command = command;
            this.angle = angle;
            // All directions share this one base icon and draw it rotated by their own angle.
            final Icon arrowIcon = IconInfoUtil.ARROW.getSizeDependentIcon();

            this.icon = new Icon() {

                public void paintIcon(Component c, Graphics g, int x, int y) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    // Rotates about the icon's center so the image turns in place. For example, a
                    // 16 by 16 icon drawn at (0, 0) turns around (8, 8).
                    int cx = x + getIconWidth() / 2;
                    int cy = y + getIconHeight() / 2;
                    AffineTransform rotation = AffineTransform.getRotateInstance(Direction.this.getAngle(), cx, cy);
                    g2.transform(rotation);
                    arrowIcon.paintIcon(c, g2, x, y);
                    g2.dispose();
                }

                public int getIconWidth() {
                    return arrowIcon.getIconWidth();
                }

                public int getIconHeight() {
                    return arrowIcon.getIconWidth();
                }
            };
        }

        /**
         * Returns the action name, the same text used for the menu items.
         */
        @Override
        public String toString() {
            return command.getActionName();
        }

        public double getAngle() {
            return angle;
        }

        public Icon getIcon() {
            return icon;
        }

        public ActionItem getCommand() {
            return command;
        }
    }
}
