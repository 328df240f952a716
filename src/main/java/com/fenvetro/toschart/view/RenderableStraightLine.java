package com.fenvetro.toschart.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A vertical or horizontal line of a given length, color and stroke, drawn from the origin down
 * (vertical) or right (horizontal). It can be cached in an {@link ImageBuffer}.
 */
public class RenderableStraightLine implements Renderable {

    private final boolean vertical;
    private Color color;
    private int length;
    private Stroke stroke = new BasicStroke(1);

    public RenderableStraightLine(boolean vertical) {
        this.vertical = vertical;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    @Override
    public void render(Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(color);
            g2.setStroke(stroke);
            if (vertical) {
                g2.drawLine(0, 0, 0, length - 1);
            } else {
                g2.drawLine(0, 0, length - 1, 0);
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public boolean isReadyForRendering() {
        return color != null && length > 0;
    }
}
