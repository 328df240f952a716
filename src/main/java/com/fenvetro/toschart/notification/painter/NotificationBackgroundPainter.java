/*
 * Draws the normal notification icon on the buffer layer whenever at least one warning exists, at
 * a fixed offset from the top-left corner. The public offsets are shared with the hover painter,
 * the hit test and the popup positioning, which keeps all of them aligned with the drawn icon.
 */
package com.fenvetro.toschart.notification.painter;

import com.fenvetro.toschart.core.model.warnings.ChartWarnings;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;

import java.awt.Graphics2D;

public class NotificationBackgroundPainter implements BackgroundPainter<NotificationLafOwner> {
    /**
     * Icon placement; the icon's top-left corner sits at (5, 5) in subgraph coordinates.
     */
    public static final int X_OFFSET = 5;
    public static final int Y_OFFSET = 5;

    private final ChartWarnings chartWarnings;

    public NotificationBackgroundPainter(ChartWarnings chartWarnings) {
        this.chartWarnings = chartWarnings;
    }

    @Override
    public void paint(ChartGraphics<? extends NotificationLafOwner> chartGraphics,
                      VisibleChartData visibleData) {
        // With an empty warnings map nothing is drawn.
        if (chartWarnings.getAllWarnings().isEmpty()) {
            return;
        }

        // Painting on a copy of the graphics context keeps changes away from the caller's context;
        // the copy is disposed after use.
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();
        NotificationLookAndFeel laf = chartGraphics.getLookAndFeel().getNotificationLookAndFeel();
        laf.getNotificationIcon().paintIcon(chartGraphics.getParent(), g, X_OFFSET, Y_OFFSET);
        g.dispose();
    }
}
