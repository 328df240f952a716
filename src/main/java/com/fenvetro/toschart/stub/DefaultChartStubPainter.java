package com.fenvetro.toschart.stub;

import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.stub.api.ChartStubPainter;
import com.fenvetro.toschart.stub.laf.StubLafOwner;
import com.fenvetro.toschart.stub.laf.StubLookAndFeel;

import java.awt.Graphics2D;

import javax.swing.Icon;

public class DefaultChartStubPainter implements ChartStubPainter {

    @Override
    public void paint(ChartGraphics<? extends StubLafOwner> chartGraphics, String errorMessage) {
        int width = chartGraphics.getWidth();
        int height = chartGraphics.getHeight();
        // Paints on a copy so colour changes do not leak into the caller's Graphics. The copy is
        // disposed after painting.
        Graphics2D g2 = (Graphics2D)chartGraphics.getGraphics().create();

        StubLookAndFeel laf = chartGraphics.getLookAndFeel().getStubLookAndFeel();

        paintLogo(g2, laf, width, height);
        paintErrorMessage(g2, laf, errorMessage);

        g2.dispose();
    }

    /**
     * <p>Paints logo based on look and feel.
     *
     * <p>This method is called only inside paint method.
     *
     * @param g2 - graphics component.
     * @param laf - look and feel.
     * @param width - component width.
     * @param height - component height.
     */
    protected void paintLogo(Graphics2D g2, StubLookAndFeel laf, int width, int height) {
        Icon logo = laf.getLogoIcon();
        // The full logo is used only when it fits both dimensions. Otherwise the small logo is
        // centred even if it does not fit. For example, width 50 with a 80-pixel icon gives x =
        // -15, so the icon is clipped on both sides.
        if (width >= logo.getIconWidth() && height >= logo.getIconHeight()) {
            int x = (width - logo.getIconWidth()) / 2;
            int y = (height - logo.getIconHeight()) / 2;
            logo.paintIcon(null, g2, x, y);
        } else {
            Icon smallLogo = laf.getSmallLogoIcon();
            int x = (width - smallLogo.getIconWidth()) / 2;
            int y = (height - smallLogo.getIconHeight()) / 2;
            smallLogo.paintIcon(null, g2, x, y);
        }
    }

    /**
     * <p>Paints error message based on look and feel.
     *
     * <p>This method is called only inside paint method.
     *
     * @param g2 - graphics component.
     * @param laf - look and feel.
     */
    protected void paintErrorMessage(Graphics2D g2, StubLookAndFeel laf, String errorMessage) {
        // A null or empty message leaves only the logo on screen.
        if (errorMessage == null || errorMessage.isEmpty()) {
            return;
        }
        g2.setColor(laf.getMessageColor());
        // The y value is the text baseline, so the message starts near the top-left corner and is
        // drawn over the logo.
        g2.drawString(errorMessage, 20, 20);
    }
}
