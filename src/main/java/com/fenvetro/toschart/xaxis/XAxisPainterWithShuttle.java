/*
 * Extends the default axis painter with a rounded "shuttle" label showing the formatted time under
 * the crosshair. The label is filled in the axis foreground colour, with a border and text in
 * contrasting monochrome colours. Nothing is drawn when the crosshair is outside or its x lies
 * outside [0, pixel amount). Drawing happens on a copy of the Graphics that is disposed at the
 * end, so font, colour and antialiasing changes do not reach later painting.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.laf.AxisLookAndFeel;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

public class XAxisPainterWithShuttle extends DefaultXAxisPainter {

    /**
     * Used both as the corner arc size and as the label's extra horizontal padding; the text is
     * inset by 7 / 2 = 3 pixels.
     */
    public static final int LABEL_RADIUS = 7;

    private final MouseData mouseData;

    public XAxisPainterWithShuttle(MouseData mouseData) {
        super(true);
        this.mouseData = mouseData;
    }

    @Override
    public void paintForeground(ChartGraphics<? extends XAxisLafOwner> chartGraphics, Collection<AxisMark<String>> marks, XAxisConverter xAxisConverter, TimeAxisConverter timeAxisConverter, TimeFormatter formatter) {
        CrosshairPoint crosshairPoint = mouseData.getCrosshairPoint(null);
        if (crosshairPoint.getLocation() == CrosshairPoint.Location.OUT) {
            return;
        }
        int x = crosshairPoint.getX();
        if (x < 0 || x >= xAxisConverter.getPixelAmount()) {
            return;
        }

        long time = crosshairPoint.getTime();
        String text = formatter.formatTime(time);
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        XAxisLafOwner lafOwner = chartGraphics.getLookAndFeel();
        AxisLookAndFeel laf = lafOwner.getXAxisLookAndFeel();
        g.setFont(lafOwner.getFontLookAndFeel().getFont());
        Color color = laf.getAxisForeground();
        g.setColor(color);
        GraphicsUtils.enableAntialiasing(g);
        Rectangle2D stringBounds = g.getFontMetrics().getStringBounds(text, g);
        int wid = (int) stringBounds.getWidth();
        int hei = (int) stringBounds.getHeight();
        int y = 0;
        // The label is centred on the crosshair and then clamped to the axis. With a width of 400,
        // a text width of 60 and x = 390: 390 - 30 = 360, then max(0, 360) = 360, then min(400 - 7
        // - 60 = 333, 360) = 333, so the label spans 333 to 400.
        x -= wid / 2;
        x = Math.max(0, x);
        x = Math.min(chartGraphics.getWidth() - LABEL_RADIUS - wid, x);
        g.fillRoundRect(x, y, wid + LABEL_RADIUS, hei, LABEL_RADIUS, LABEL_RADIUS);
        g.setColor(ColorUtils.getContrastMonochromeBorderColor(color));
        // The height is one less than the fill so the border's bottom edge stays inside the filled
        // area.
        g.drawRoundRect(x, y, wid + LABEL_RADIUS, hei - 1, LABEL_RADIUS, LABEL_RADIUS);
        g.setColor(ColorUtils.getContrastMonochromeTextColor(color));
        // The baseline sits at the ascent, which puts the top of the text at y = 0.
        g.drawString(text, x + LABEL_RADIUS / 2, y + g.getFontMetrics().getLineMetrics(text, g).getAscent());

        g.dispose();
    }

}
