/*
 * Builds one GeneralPath per color so a polyline can be stroked color by color. lineTo appends to
 * its color's path and only moves every other path's pen to the new point, and drawPath strokes
 * the paths in HashMap order. moveTo must precede the first lineTo, which reads lastPoint.
 */
package com.fenvetro.toschart.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

public class ColoredPathOverGeneral {
    private Point2D lastPoint;
    private Color lastColor;
    private final Map<Color, GeneralPath> paths = new HashMap<Color, GeneralPath>(1);

    public void moveTo(double x, double y) {
        for (GeneralPath path : paths.values()) {
            path.moveTo(x, y);
        }
        lastPoint = new Point2D.Double(x, y);
    }

    public void lineTo(double x, double y, Color color) {
        GeneralPath coloredPath = paths.get(color);
        if (coloredPath == null) {
            coloredPath = new GeneralPath();
            paths.put(color, coloredPath);
        }
        for (GeneralPath path : paths.values()) {
            if (path == coloredPath) {
                continue;
            }
            path.moveTo(x, y);
        }
        // On a color change, compared by reference, the path first jumps to the previous point so
        // the new piece joins the last one.
        if (lastColor != color) {
            coloredPath.moveTo(lastPoint.getX(), lastPoint.getY());
        }
        coloredPath.lineTo(x, y);
        lastPoint = new Point2D.Double(x, y);
        lastColor = color;
    }

    public void drawPath(Graphics2D g) {
        for (Map.Entry<Color, GeneralPath> entry : paths.entrySet()) {
            g.setColor(entry.getKey());
            GeneralPath path = entry.getValue();
            g.draw(path);
        }
    }
}
