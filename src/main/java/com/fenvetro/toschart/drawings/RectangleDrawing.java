/*
 * Draws an axis-aligned rectangle between the drawing's two stored points and maps mouse presses
 * on it to edit modes. calculateRectangle turns the stored points into screen coordinates with the
 * base's Y-axis model, keeping fractional values. startModification hit-tests that box to tell the
 * shared DrawingController whether the begin corner, the end corner or the whole figure is
 * grabbed.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.core.YAxisModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public class RectangleDrawing extends GeometricDrawing {

  public RectangleDrawing(String uuid) {
    super(uuid);
  }
  
  public RectangleDrawing() {
  }

  @Override
  public void startModification(MouseEvent e) {
    Point relativeMousePoint = e.getPoint();
    Rectangle2D rectangle = calculateRectangle();
    // A null rectangle means the down-right point lies at or left of screen x 0, and the event is
    // then ignored.
    if (rectangle == null) return;
    
    boolean mousePressedEvent = e.getID() == MouseEvent.MOUSE_PRESSED;

    double rectangleX = rectangle.getX(); 
    double rectangleY = rectangle.getY();
        
    DrawingController drawingController = takeController();

    // Handle tests run before the body test, so a press on the top-left or bottom-right corner
    // edits one point instead of moving the shape.
    if (mousePressedEvent 
            && DrawingUtil.getKeyPointBounds(rectangleX, rectangleY).contains(relativeMousePoint)) {
      drawingController.setModifyBeginPoint();
      drawingController.setModificationDrawingMode();
      return;
    }

    if (mousePressedEvent 
            && DrawingUtil.getKeyPointBounds(rectangle.getMaxX(), rectangle.getMaxY())
                    .contains(relativeMousePoint)) {
      drawingController.setModifyEndPoint();
      drawingController.setModificationDrawingMode();
      return;
    }
    
    double rectangleWidth = rectangle.getWidth();
    double rectangleHeight = rectangle.getHeight();
    
    // grow the hit area by 4 pixels on every side
    Rectangle2D larger = new Rectangle2D.Double(rectangleX - 4.0, rectangleY - 4.0, 
            rectangleWidth + 8.0, rectangleHeight + 8.0);

    // Example: a box at (10,20) sized 100 by 50 grows to (6,16) sized 108 by 58, so a press at
    // (112,70) still hits it.
    if (!larger.contains(relativeMousePoint)) return;
    setDragPoint(relativeMousePoint);
    // Moves and drags inside the area update only the drag point; only a press selects centre
    // modification.
    if (!mousePressedEvent) return;

    drawingController.setModifyCenterPoint();
    drawingController.setModificationDrawingMode();

  }
  

  @Override
  protected void drawFigure(Graphics2D g, Point2D newUp, Point2D newDown) {
    double upX = newUp.getX();
    double upY = newUp.getY();
    double downX = newDown.getX();
    double downY = newDown.getY();
    g.draw(new Rectangle2D.Double(Math.min(upX, downX), Math.min(upY, downY), Math.abs(upX - downX), Math.abs(upY - downY)));
  }

  @Override
  public RectangularShape calculateFigure() {
    return calculateRectangle();
  }

  @Override
  public void initDefaults() {
    RectangleDrawing defaultDrawing = (RectangleDrawing) context.getDefaultForDrawing(getClass());
    if(defaultDrawing == null) return;
    setColor(defaultDrawing.getColor());
  }

  private Rectangle2D calculateRectangle() {
    YAxisModel yModel = getBasedOn().getYModel();
    Point2D up =  DrawingUtil.translatePoint2DBack(context, yModel, getUpLeft());
    Point2D down =  DrawingUtil.translatePoint2DBack(context, yModel, getDownRight());
    
    double upX = up.getX();
    double upY = up.getY();
    double downX = down.getX();
    double downY = down.getY();
    
    if (downX <= 0) return null;
    
    return new Rectangle2D.Double(Math.min(upX, downX), Math.min(upY, downY), 
                        Math.abs(upX - downX),
                        Math.abs(upY - downY));
  }

}
