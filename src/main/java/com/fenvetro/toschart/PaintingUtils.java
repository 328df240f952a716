/*
 * Trims a line to near the clip rectangle before drawing, so lines with far-away endpoints are
 * drawn as shorter segments with rounded integer coordinates.
 */
package com.fenvetro.toschart;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class PaintingUtils {

    private PaintingUtils() {
    }

    /**
     * Draws nothing when calcFastLine returns null, which happens when both ends lie beyond the
     * same side of the clip.
     */
    public static void fastDrawLine(Graphics g, double x1, double y1, double x2, double y2) {
        double[] points = PaintingUtils.calcFastLine(g.getClipBounds(), x1, y1, x2, y2);
        if (points != null) {
            g.drawLine(round(points[0]), round(points[1]), round(points[2]), round(points[3]));
        }
    }

    private static int round(double point) {
        return (int) Math.round(point);
    }

    /**
     * Endpoints within 200 pixels of the clip are kept. If any x lies further out, each end
     * outside the x range is moved onto it along the line, and the same is then done in y. With a
     * clip of 0..100 both ways, (-900, 0) to (100, 100) becomes (0, 90) to (100, 100), since y1
     * gains 100 * 900 / 1000.
     */
    private static double[] calcFastLine(Rectangle2D bounds, double x1, double y1, double x2, double y2) {
        double min_x = bounds.getX();
        double max_x = min_x + bounds.getWidth();
        double min_y = bounds.getY();
        double max_y = min_y + bounds.getHeight();
        if (x1 < min_x && x2 < min_x)
            return null;
        if (x1 > max_x && x2 > max_x)
            return null;
        if (y1 < min_y && y2 < min_y)
            return null;
        if (y1 > max_y && y2 > max_y)
            return null;

        int extension = 200;
        if (x1 < min_x - extension || x1 > max_x + extension || x2 < min_x - extension || x2 > max_x + extension) {
            // Skips interpolation when the x difference is below 0.01, to avoid dividing by a
            // near-zero value; the x values are simply made equal.
            if (Math.abs(x1 - x2) < 0.01) {
                x1 = x2;
            } else {
                if (x1 < min_x) {
                    y1 += (y2 - y1) * (min_x - x1) / (x2 - x1);
                    x1 = min_x;
                } else if (x1 > max_x) {
                    y1 += (y2 - y1) * (max_x - x1) / (x2 - x1);
                    x1 = max_x;
                }
                if (x2 < min_x) {
                    // Uses the already moved first end, which lies on the same line, so the slope
                    // is unchanged.
                    y2 = y1 + (y2 - y1) * (min_x - x1) / (x2 - x1);
                    x2 = min_x;
                } else if (x2 > max_x) {
                    y2 = y1 + (y2 - y1) * (max_x - x1) / (x2 - x1);
                    x2 = max_x;
                }
            }
        }
        if (y1 < min_y - extension || y1 > max_y + extension || y2 < min_y - extension || y2 > max_y + extension) {
            if (Math.abs(y1 - y2) < 0.01) {
                y1 = y2;
            } else {
                if (y1 < min_y) {
                    x1 += (x2 - x1) * (min_y - y1) / (y2 - y1);
                    y1 = min_y;
                } else if (y1 > max_y) {
                    x1 += (x2 - x1) * (max_y - y1) / (y2 - y1);
                    y1 = max_y;
                }
                if (y2 < min_y) {
                    x2 = x1 + (x2 - x1) * (min_y - y1) / (y2 - y1);
                    y2 = min_y;
                } else if (y2 > max_y) {
                    x2 = x1 + (x2 - x1) * (max_y - y1) / (y2 - y1);
                    y2 = max_y;
                }
            }
        }

        return new double[]{x1, y1, x2, y2};
    }
}
