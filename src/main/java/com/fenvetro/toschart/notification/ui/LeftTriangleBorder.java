/*
 * Draws a one-colour outline around a component, with a small triangular notch sticking out of its
 * left edge. The left inset reserves room for the notch so content starts to its right.
 * paintBorder traces the shape from calculatePolygon, and NotificationPanel fills the same shape
 * as its background, so the outline and the fill always match.
 */
package com.fenvetro.toschart.notification.ui;

import com.fenvetro.toschart.GraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class LeftTriangleBorder extends AbstractBorder {

    /**
     * Read once when the class loads, so a later look-and-feel switch does not change the colour.
     */
    public static final Color BORDER_COLOR = UIManager.getColor("ComboBox.popupBorderColor");

    private final static int LEFT_TRIANGLE_WIDTH = 4;
    private final static int LEFT_TRIANGLE_HEIGHT = 4;
    private final static int THICKNESS = 1;

    private final int thickness;
    private final int triangleWidth;
    private final int triangleHeight;

    public LeftTriangleBorder() {
        this(THICKNESS, LEFT_TRIANGLE_WIDTH, LEFT_TRIANGLE_HEIGHT);
    }

    public LeftTriangleBorder(int thickness, int triangleWidth, int triangleHeight) {
        this.thickness = thickness;
        this.triangleWidth = triangleWidth;
        this.triangleHeight = triangleHeight;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // The left inset is widened by the notch width. With the default values this gives
        // Insets(1, 5, 1, 1).
        return new Insets(thickness, triangleWidth + thickness, thickness,  thickness);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = triangleWidth + thickness;
        insets.right = thickness;
        insets.bottom = thickness;
        insets.top = thickness;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Draws on a copy of the Graphics so the colour and antialiasing settings do not leak back
        // to the caller's context. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setColor(BORDER_COLOR);
        Polygon polygon = calculatePolygon(width, height);
        polygon.translate(x, y);
        g2.drawPolygon(polygon);
        g2.dispose();
    }

    public Polygon calculatePolygon(int width, int height) {
        // The seven vertices run along the top, down the right side, along the bottom, then up the
        // left side with a detour out to x = 0 at y = 2 * triangleHeight. With the defaults and a
        // 100x50 area the points are (4,0) (99,0) (99,49) (4,49) (4,12) (0,8) (4,4). Coordinates
        // start at 0, so callers translate the polygon as needed.
        int[] xArray = {triangleWidth, width - thickness, width - thickness, triangleWidth, triangleWidth, 0, triangleWidth};
        int[] yArray = {0, 0, height - 1, height - thickness, 3 * triangleHeight, (2 * triangleHeight), triangleHeight};
        return new Polygon(xArray, yArray, 7);
    }

}
