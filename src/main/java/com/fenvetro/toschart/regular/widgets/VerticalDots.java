/*
 * A narrow Swing component that paints one vertical dashed line whose 3-pixel dashes read as a
 * column of dots. The stroke is 3 pixels wide, with 3-pixel dashes and 3-pixel gaps, drawn one
 * pixel right of the left inset. With a dot count, the preferred height comes from the count. With
 * the default count of -1, the preferred height comes from the superclass and painting spans the
 * component's actual height. Color and opacity can change after construction and are read on each
 * paint.
 */
package com.fenvetro.toschart.regular.widgets;

import com.fenvetro.toschart.GraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.JComponent;

public class VerticalDots extends JComponent {
    private static final int UNDEFINED = -1;
    private static final Color DEFAULT_COLOR = Color.GRAY;

    private Color dotsColor;
    private final int numberOfDots;
    private float opacity = 1f;

    private static final int WIDTH = 3;

    private final Stroke stroke;

    public VerticalDots() {
        this(UNDEFINED, DEFAULT_COLOR);
    }

    public VerticalDots(int numberOfDots) {
        this(numberOfDots, DEFAULT_COLOR);
    }

    public VerticalDots(Color dotsColor) {
        this(UNDEFINED, dotsColor);
    }

    public VerticalDots(int numberOfDots, Color dotsColor) {
        // A single-entry dash array makes the dash and the gap the same length, so each dot is 3
        // pixels on and 3 pixels off.
        float[] dash = {WIDTH};
        this.stroke = new BasicStroke(WIDTH, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 1, dash, 0);
        setMinimumSize(new Dimension(WIDTH, 0));

        this.numberOfDots = numberOfDots;
        this.dotsColor = dotsColor;
    }

    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        int height = numberOfDots == UNDEFINED ? super.getPreferredSize().height : calculateHeight(numberOfDots);
        return new Dimension(WIDTH + insets.left + insets.right, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Works on a copy of the Graphics, so the composite, stroke and color set here do not leak
        // into later painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        GraphicsUtils.enableAntialiasing(g2);

        g2.setStroke(stroke);
        g2.setColor(dotsColor);

        int xCoord = 1 + getInsets().left;
        int y1 = WIDTH;
        // Without a dot count, the line spans the height of the component.
        int height = numberOfDots == UNDEFINED ? getHeight() : calculateHeight(numberOfDots);
        // The line runs from WIDTH down to WIDTH above the bottom, leaving a 3-pixel margin at
        // each end.
        int y2 = height - WIDTH;
        g2.drawLine(xCoord, y1, xCoord, y2);

        g2.dispose();
    }

    private static int calculateHeight(int numberOfDots) {
        // Each dot takes a dash plus a gap, 6 pixels, plus WIDTH for the end margin; 4 dots give 3
        // + 3 * 4 * 2 = 27 pixels.
        return WIDTH + 3 * numberOfDots * 2;
    }

    public void setDotsColor(Color dotsColor) {
        this.dotsColor = dotsColor;
    }

    /**
     * Neither setter repaints, so a new value shows only on the next paint.
     */
    public void setOpacity(float dotsOpacity) {
        this.opacity = dotsOpacity;
    }
}
