/*
 * Records a path of move, line and point segments, lines and points each with a color, and replays
 * it onto a Graphics2D. Recording appends to parallel coordinate and type arrays and extends or
 * starts a run of equal colors. drawPath walks the types in order, switching runs at their
 * recorded end indexes. It draws lines with the stroke's width and dash pattern, and points as
 * filled circles.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.util.ByteArray;
import com.fenvetro.util.IntArray;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

public class ColoredPath {

    private static final byte MOVE_TO = 0;
    private static final byte LINE_TO = 1;
    private static final byte POINT_TO = 2;

    /**
     * Two ints per segment: segment i has x at 2i and y at 2i+1.
     */
    private final IntArray coords;
    private final ByteArray types;
    private final List<ColorPathPoint> colors = new ArrayList<ColorPathPoint>();
    private int lineWidth;
    private int[] dash;
    /**
     * Length already used of the current dash entry; it is carried between drawLine calls and
     * reset only by drawPath, so the pattern runs on across corners.
     */
    private int dashWidth;
    private int dashIndex;
    /**
     * True while the current dash entry is drawn, false in a gap; it flips on every advance.
     */
    private boolean isLine;
    private final int dotRadius;
    private final int dotDiameter;

    public ColoredPath(Stroke stroke) {
        this(0, stroke, 0);
    }

    public ColoredPath(int expectedLength, Stroke stroke) {
        this(expectedLength, stroke, 0);
    }

    public ColoredPath(Stroke stroke, int dotRadius) {
        this(0, stroke, dotRadius);
    }

    /**
     * Only a BasicStroke is accepted, otherwise IllegalStateException is thrown. expectedLength
     * presizes the arrays for two ints and one type per segment, and a dotRadius of zero or less
     * hides points.
     */
    public ColoredPath(int expectedLength, Stroke stroke, int dotRadius) {
        if (!(stroke instanceof BasicStroke)) {
            throw new IllegalStateException("Unsupported stroke received: " + stroke);
        }
        setStroke((BasicStroke) stroke);
        this.dotRadius = dotRadius;
        this.dotDiameter = dotRadius * 2;
        this.coords = new IntArray(expectedLength * 2);
        this.types = new ByteArray(expectedLength);
    }

    public void moveTo(int x, int y) {
        coords.add(x);
        coords.add(y);
        types.add(MOVE_TO);
    }

    public void lineTo(int x, int y, Color color) {
        if (isSameSegment(x, y, color, LINE_TO)) {
            return;
        }
        coords.add(x);
        coords.add(y);
        types.add(LINE_TO);
        registerColor(color);
    }

    public void pointTo(int x, int y, Color color) {
        if (isSameSegment(x, y, color, POINT_TO)) {
            return;
        }
        coords.add(x);
        coords.add(y);
        types.add(POINT_TO);
        registerColor(color);
    }

    /**
     * A segment is a repeat only when the last type matches, its point equals the new one and the
     * latest color run has an equal color.
     */
    private boolean isSameSegment(int x, int y, Color color, byte segmentType) {
        if (!types.isEmpty() && !colors.isEmpty() && types.get(types.length() - 1) == segmentType) {
            int prevX = coords.get(coords.length() - 2);
            int prevY = coords.get(coords.length() - 1);
            Color lastColor = colors.get(colors.size() - 1).color;
            if (prevX == x && prevY == y && lastColor.equals(color)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after the type is appended, so types.length() is one past the new segment. Example:
     * moveTo, red line, red line, blue line give a red run ending at 3 and a blue run ending at 4.
     */
    private void registerColor(Color color) {
        ColorPathPoint lastColorPoint = colors.isEmpty() ? null : colors.get(colors.size() - 1);
        if (lastColorPoint != null && lastColorPoint.color.equals(color)) {
            lastColorPoint.nextColorIndex = types.length();
        } else {
            colors.add(new ColorPathPoint(color, types.length()));
        }
    }

    public void drawPath(Graphics2D g2) {
        if (colors.isEmpty()) {
            return;
        }
        // A copy keeps stroke and color changes off the caller's Graphics2D. Butt caps end each
        // dash exactly at its length, while square caps extend each end of a solid line by half
        // the width.
        g2 = (Graphics2D) g2.create();
        BasicStroke stroke = new BasicStroke(lineWidth, dash == null ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER);
        g2.setStroke(stroke);

        dashWidth = 0;
        dashIndex = 0;
        isLine = true;

        // Because prevX and prevY start at 0,0, a path that begins with lineTo draws its first
        // line from the origin.
        int prevX = 0;
        int prevY = 0;
        int coordIndex = 0;
        ColorPathPoint currentColorPoint = colors.get(0);
        int colorIndex = 1;
        for (int i = 0; i < types.length(); i++) {
            // The bounds check keeps the last run in use once its end index is passed.
            if (currentColorPoint.nextColorIndex == i && colorIndex < colors.size()) {
                currentColorPoint = colors.get(colorIndex++);
            }
            int currX = coords.get(coordIndex++);
            int currY = coords.get(coordIndex++);
            byte currType = types.get(i);
            if (currType == LINE_TO) {
                drawLine(g2, prevX, prevY, currX, currY, currentColorPoint.color);
            }
            if (currType == POINT_TO) {
                drawPoint(g2, currX, currY, currentColorPoint.color);
            }
            prevX = currX;
            prevY = currY;
        }
        g2.dispose();
    }

    private void drawPoint(Graphics2D g2, int x, int y, Color color) {
        if (dotRadius <= 0) {
            return;
        }
        g2.setColor(color);
        g2.fillOval(x - dotRadius, y - dotRadius, dotDiameter, dotDiameter);
    }

    private void drawLine(Graphics2D g2, int x1, int y1, int x2, int y2, Color color) {
        g2.setColor(color);
        double endX;
        double endY;
        double startX;
        double startY;
        if (x1 > x2) {
            endX = x1;
            endY = y1;
            startX = x2;
            startY = y2;
        } else {
            startX = x1;
            startY = y1;
            endX = x2;
            endY = y2;
        }
        if (dash == null) {
            // As it stands, style was not dash, use standard drawLine().
            g2.drawLine((int)Math.round(startX), (int)Math.round(startY), (int)Math.round(endX), (int)Math.round(endY));
            return;
        }
        // From (0,0) to (3,4), the length is 5, and each unit of length moves x by 3/5 and y by
        // 4/5.
        double length = Math.hypot(endX - startX, endY - startY);
        double stepX = (endX - startX) / length;
        double stepY = (endY - startY) / length;
        int lineWidth = (int) Math.round(length);
        while (startX < endX || startY != endY) {
            // Example: dash 4,2 with 1 already used and a length of 10 gives draw 3, gap 2, draw
            // 4; the last 1 falls in a gap and is kept in dashWidth for the next line.
            int curLineWidth = dash[dashIndex] - dashWidth;
            if (curLineWidth < lineWidth) {
                if (curLineWidth != 0) {
                    double x = curLineWidth * stepX + startX;
                    double y = curLineWidth * stepY + startY;
                    if (isLine) {
                        g2.drawLine((int)Math.round(startX), (int)Math.round(startY), (int)Math.round(x), (int)Math.round(y));
                    }
                    startX = x;
                    startY = y;
                    lineWidth -= curLineWidth;
                }
                dashWidth = 0;
                incrementDashIndex();
            } else {
                dashWidth += lineWidth;
                if (isLine) {
                    g2.drawLine((int)Math.round(startX), (int)Math.round(startY), (int)Math.round(endX), (int)Math.round(endY));
                }
                startX = endX;
                startY = endY;
            }
        }
    }

    private void incrementDashIndex() {
        dashIndex = ++dashIndex % dash.length;
        isLine = !isLine;
    }

    /**
     * Width is rounded and dash lengths are truncated to whole pixels; a null or empty dash array
     * means solid lines.
     */
    private void setStroke(BasicStroke stroke) {
        this.lineWidth = Math.round(stroke.getLineWidth());
        float[] dashArray = stroke.getDashArray();
        if (dashArray == null || dashArray.length == 0) {
            dash = null;
            return;
        }
        dash = new int[dashArray.length];
        for (int i = 0; i < dash.length; i++) {
            dash[i] = (int) dashArray[i];
        }
    }

    /**
     * nextColorIndex is the type index just past the run's last segment, where drawPath switches
     * to the next run.
     */
    private static class ColorPathPoint {

        public Color color;
        public int nextColorIndex;

        private ColorPathPoint(Color color, int nextColorIndex) {
            this.color = color;
            this.nextColorIndex = nextColorIndex;
        }
    }
}
