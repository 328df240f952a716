/*
 * Builds prioritized buffer-layer and quick-layer painters from a list of drawings, and
 * ChartPainterBuilder uses DefaultDrawingsPainter when none is set.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.util.List;
import java.util.Set;

public interface DrawingsPainter {
    Set<Prioritized<BackgroundPainter<? super ChartLookAndFeel>>> createBufferPainters(final List<Drawing> drawings);

    Set<Prioritized<ForegroundPainter<? super ChartLookAndFeel>>> createQuickPainters(final List<Drawing> drawings);
}
