/*
 * Draws an ellipse inscribed in the box spanned by the drawing's two stored points and turns mouse
 * presses on it into edit modes. calculateEllipse maps the stored points back to integer screen
 * coordinates through the base's Y-axis model. startModification hit-tests that ellipse and tells
 * the shared DrawingController whether a corner or the body is grabbed. drawFigure paints the
 * outline from the points the caller passes in.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.core.YAxisModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public class Oval extends GeometricDrawing {

  public Oval(String uuid) {
    super(uuid);
  }

  public Oval() {
  }

  @Override
  public RectangularShape calculateFigure() {
    return calculateEllipse();
  }
  
  @Override
  protected void drawFigure(Graphics2D g, Point2D newUp, Point2D newDown) {
    double upX = newUp.getX();
    double upY = newUp.getY();
    double downX = newDown.getX();
    double downY = newDown.getY();
    // Min and abs normalise the box whatever the order of the points: up (50,10) and down (20,40)
    // give x 20, y 10, width 30, height 30.
    g.draw(new Ellipse2D.Double(Math.min(upX, downX), Math.min(upY, downY), Math.abs(upX - downX), Math.abs(upY - downY)));
  }

  @Override
  public void startModification(MouseEvent e) {
    Point relativeMousePoint = e.getPoint();
    Ellipse2D ellipse = calculateEllipse();
    if (ellipse == null) return;
    int eventId = e.getID();

    DrawingController drawingController = takeController();

    // Corners are checked before the body, so a press on a corner handle edits one point instead
    // of dragging the whole shape. The top-left of the normalised box maps to the begin point and
    // the bottom-right to the end point.
    if (eventId == MouseEvent.MOUSE_PRESSED 
        && DrawingUtil.getKeyPointBounds(ellipse.getX(), ellipse.getY()).contains(relativeMousePoint)) {
      drawingController.setModifyBeginPoint();
      drawingController.setModificationDrawingMode();
      return;
    }

    if (eventId == MouseEvent.MOUSE_PRESSED 
            && DrawingUtil.getKeyPointBounds(ellipse.getMaxX(), ellipse.getMaxY()).contains(relativeMousePoint)) {
      drawingController.setModifyEndPoint();
      drawingController.setModificationDrawingMode();
      return;
    }

    // grow the hit area by 4 pixels on every side
    Rectangle2D frame = ellipse.getFrame();
    ellipse.setFrame(new Rectangle2D.Double(frame.getX() - 4.0, frame.getY() - 4.0, 
            frame.getWidth() + 8.0, frame.getHeight() + 8.0));
            
    if (!ellipse.contains(relativeMousePoint)) return;
    // The drag point is stored for any event inside the grown area, but only a press switches to
    // moving the centre.
    setDragPoint(relativeMousePoint);
    if (eventId != MouseEvent.MOUSE_PRESSED) return;

    drawingController.setModifyCenterPoint();
    drawingController.setModificationDrawingMode();

  }

  @Override
  public void initDefaults() {
    Oval defaultDrawing = (Oval) context.getDefaultForDrawing(getClass());
    if(defaultDrawing == null) return;
    setColor(defaultDrawing.getColor()); 
  }  

  private Ellipse2D calculateEllipse() {
    YAxisModel yModel = getBasedOn().getYModel();
    Point up =  DrawingUtil.translatePointBack(context, yModel, getUpLeft());
    Point down =  DrawingUtil.translatePointBack(context, yModel, getDownRight());

    if (down.x <= 0) return null;
    
    return new Ellipse2D.Double(Math.min(up.x, down.x), Math.min(up.y, down.y), 
                        Math.abs(up.x - down.x),
                        Math.abs(up.y - down.y));
  }
  
}
