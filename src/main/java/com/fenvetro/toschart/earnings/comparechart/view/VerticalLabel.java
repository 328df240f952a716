package com.fenvetro.toschart.earnings.comparechart.view;

import com.fenvetro.toschart.GraphicsUtils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label whose text reads from bottom to top, centered in the label.
 */
public class VerticalLabel extends JLabel {

    public VerticalLabel(String text) {
        super(text);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        String text = getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            GraphicsUtils.enableAntialiasing(g2);
            g2.setFont(getFont());
            g2.setColor(getForeground());
            FontMetrics metrics = g2.getFontMetrics();
            // After turning 90 degrees counter-clockwise, x runs up the label and y runs right.
            g2.translate(0, getHeight());
            g2.rotate(-Math.PI / 2);
            int x = (getHeight() - metrics.stringWidth(text)) / 2;
            int y = (getWidth() - metrics.getHeight()) / 2 + metrics.getAscent();
            g2.drawString(text, x, y);
        } finally {
            g2.dispose();
        }
    }
}
