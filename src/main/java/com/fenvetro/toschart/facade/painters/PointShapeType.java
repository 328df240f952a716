/*
 * Builds the AWT shape of a point marker of a given kind, centred on x, y and about size pixels
 * across. Each constant overrides createShape. The two triangle kinds share one helper and differ
 * only in whether the apex is above or below.
 */
package com.fenvetro.toschart.facade.painters;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;

public enum PointShapeType {
    SQUARE {
        @Override
        public Shape createShape(int x, int y, int size) {
            // size / 2 is integer division, so an odd size puts the box half a pixel off centre.
            // For example, size 5 at x 10 spans 8 to 13.
            return new Rectangle2D.Double(x - size / 2, y - size / 2, size, size);
        }
    },
    CIRCLE {
        @Override
        public Shape createShape(int x, int y, int size) {
            return new Ellipse2D.Double(x - size / 2, y - size / 2, size, size);
        }
    },
    RHOMBUS {
        @Override
        public Shape createShape(int x, int y, int size) {
            int d = size / 2;
            // The right vertex adds size % 2 so that odd sizes keep their full width. For example,
            // size 5 gives d 2 and x from x-2 to x+3.
            return new Polygon(
                    new int[] {x, x + d + size % 2, x, x - d},
                    new int[] {y + d, y, y - d, y},
                    4);
        }
    },
    TRIANGLE {
        @Override
        public Shape createShape(int x, int y, int size) {
            return createTriangleShape(x, y, size, false);
        }
    },
    INVERTED_TRIANGLE {
        @Override
        public Shape createShape(int x, int y, int size) {
            return createTriangleShape(x, y, size, true);
        }
    };

    private static final double SQRT_OF_3 = 1.7320508075688772D;

    @NotNull
    private static Shape createTriangleShape(int x, int y, int size, boolean inverted) {
        int d = size / 2;
        // Height of an equilateral triangle with side size. The base sits a third of the height
        // from y and the apex two thirds away on the other side, so y is the centroid.
        double triangleHeight = size * SQRT_OF_3 / 2;
        int y1;
        int y2;
        if (inverted) {
            y1 = (int) (y - triangleHeight / 3);
            y2 = (int) (y + triangleHeight * 2 / 3);
        } else {
            y1 = (int) (y + triangleHeight / 3);
            y2 = (int) (y - triangleHeight * 2 / 3);
        }
        int x1 = x - d;
        int x2 = x + d + size % 2;
        return new Polygon(
                new int[] {x1, x2, x},
                new int[] {y1, y1, y2},
                3);
    }

    public abstract Shape createShape(int x, int y, int size);
}
