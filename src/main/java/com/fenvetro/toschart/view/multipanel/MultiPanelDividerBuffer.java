/*
 * Draws the divider's look into an off-screen image: a background fill with three one-pixel dotted
 * lines centred vertically. That image is then copied onto each divider. resize must run before
 * paint, because it sizes and re-renders the image only when the width changes, and render reads
 * the size back from the image buffer.
 */
package com.fenvetro.toschart.view.multipanel;

import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.view.Renderable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.UIManager;

class MultiPanelDividerBuffer implements Renderable {

    /**
     * These are the pixels kept clear above and below the three lines.
     */
    private static final int OFFSET = 2;

    private final Color bgColor;
    private final Color fgColor;

    private final ImageBuffer imageBuffer = ImageBuffer.createSystemDefaultBuffer();

    MultiPanelDividerBuffer(Color fgColor) {
        this.fgColor = fgColor;
        bgColor = UIManager.getColor("Panel.background");
        imageBuffer.setSmartResizing(true);
    }

    @Override
    public void render(Graphics2D g) {
        g = (Graphics2D) g.create();

        int width = imageBuffer.getWidth();
        int height = imageBuffer.getHeight();

        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);

        int location = OFFSET;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(fgColor);
        // A dash pattern of one pixel on and one pixel off draws a dotted line.
        g2.setStroke(new BasicStroke(1,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0,
                new float[]{1, 1}, 0));

        // centers the three lines between the top and bottom offsets
        int offsetBefore = (height - 2 * OFFSET - 3) / 2;
        // For a 7-pixel-high image the centring term is (7 - 4 - 3) / 2 = 0, so the lines fall on
        // rows 2, 3 and 4.
        location += offsetBefore;

        int x = 0;
        int y = location;
        int rightXPoint = x + width;
        g2.drawLine(x, y, rightXPoint, y);
        y += 1;
        final int xGap = 1;
        // Starting the middle line one pixel to the right shifts its dots by one. They then fall
        // between the dots of the outer lines, giving a checkered strip.
        g2.drawLine(x + xGap, y, rightXPoint, y);
        y += 1;
        g2.drawLine(x, y, rightXPoint, y);

        g2.dispose();
        g.dispose();
    }

    @Override
    public boolean isReadyForRendering() {
        return true;
    }

    public void resize(int newWidth, Graphics2D g) {
        int oldWidth = imageBuffer.getWidth();
        // Only a width change triggers re-rendering, because the height is fixed. Repeated paints
        // at the same width just copy the cached image.
        if (newWidth != oldWidth) {
            imageBuffer.setSize(newWidth, MultiPanelDivider.SPLITTER_HEIGHT);
            imageBuffer.renderToBuffer(g.getDeviceConfiguration(), this);
        }
    }

    public void paint(Graphics2D g) {
        imageBuffer.paintBuffer(g, this);
    }
}
