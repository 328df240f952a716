/*
 * Redraws the notification icon in its hover form on the quick layer while the crosshair is inside
 * this subgraph and over the icon. It paints at the same offsets as the background painter, so the
 * hover icon covers the normal one. The static hit test is also used by the mixin to decide
 * whether a click opens the warnings popup.
 */
package com.fenvetro.toschart.notification.painter;

import com.fenvetro.toschart.core.model.warnings.ChartWarnings;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.Icon;

public class NotificationForegroundPainter implements ForegroundPainter<NotificationLafOwner> {
    private final ChartWarnings chartWarnings;

    public NotificationForegroundPainter(ChartWarnings chartWarnings) {
        this.chartWarnings = chartWarnings;
    }

    @Override
    public void paint(ChartGraphics<? extends NotificationLafOwner> chartGraphics,
                      VisibleChartData visibleData,
                      CrosshairPoint crosshairPoint) {
        // Crosshair positions outside the current subgraph never trigger the hover icon.
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }
        NotificationLookAndFeel laf = chartGraphics.getLookAndFeel().getNotificationLookAndFeel();

        // Hit-testing with the hover icon's own size keeps the checked area equal to what is
        // painted.
        if (!isMouseOver(crosshairPoint.toPoint(), chartWarnings, laf.getNotificationOnHoverIcon())) {
            return;
        }

        Icon icon = laf.getNotificationOnHoverIcon();
        // A copy of the graphics context is used and disposed so the caller's context is left
        // untouched.
        Graphics g = chartGraphics.getGraphics().create();
        icon.paintIcon(chartGraphics.getParent(), g, NotificationBackgroundPainter.X_OFFSET,
                NotificationBackgroundPainter.Y_OFFSET);
        g.dispose();
    }

    /**
     * Returns false when there are no warnings; otherwise tests the point against a rectangle at
     * (5, 5) sized like the icon.
     */
    public static boolean isMouseOver(Point2D mousePoint, ChartWarnings warnings, Icon icon) {
        if (warnings.getAllWarnings().isEmpty()) {
            return false;
        }
        Rectangle clickableArea = new Rectangle(NotificationBackgroundPainter.X_OFFSET,
                NotificationBackgroundPainter.Y_OFFSET, icon.getIconWidth(), icon.getIconHeight());
        // Rectangle.contains is half-open: with a 16 by 16 icon, x = 20.5 is inside because 20.5 <
        // 5 + 16, while x = 21 is outside.
        return clickableArea.contains(mousePoint);
    }
}
