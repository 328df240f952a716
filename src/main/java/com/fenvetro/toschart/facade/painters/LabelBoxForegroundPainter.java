/*
 * Paints, over the chart, the label boxes of owners that are highlighted or whose controller is
 * not in passive mode. On each paint call it works on an antialiased copy of the chart graphics.
 * For each owner that passes the test it builds a LabelBox with the third argument true and paints
 * it against the chart's parent container, then disposes the copy. The crosshair point is ignored.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.drawings.labelbox.LabelBox;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Container;
import java.awt.Graphics2D;
import java.util.List;

public class LabelBoxForegroundPainter implements ForegroundPainter<ChartLookAndFeel> {
    private final List<LabelBoxOwner> labelBoxOwners;

    public LabelBoxForegroundPainter(List<LabelBoxOwner> labelBoxOwners) {
        this.labelBoxOwners = labelBoxOwners;
    }

    @Override
    public void paint(ChartGraphics<? extends ChartLookAndFeel> chartGraphics, VisibleChartData visibleData, CrosshairPoint crosshairPoint) {
        final Graphics2D graphics2D = (Graphics2D) chartGraphics.getGraphics().create();
        ChartLookAndFeel lookAndFeel = chartGraphics.getLookAndFeel();
        Container labelBoxContainer = chartGraphics.getParent();
        GraphicsUtils.enableAntialiasing(graphics2D);

        for (LabelBoxOwner labelBoxOwner : labelBoxOwners) {
            if (!shouldPaintLabelBox(labelBoxOwner))
                continue;
            LabelBox labelBox = new LabelBox(lookAndFeel, labelBoxOwner, true);
            labelBox.paint(graphics2D, labelBoxContainer);
        }

        graphics2D.dispose();
    }

    /**
     * The only owners this test rejects are passive ones that are not highlighted, and the
     * background painter draws those.
     */
    public static boolean shouldPaintLabelBox(LabelBoxOwner labelBoxOwner) {
        return labelBoxOwner.takeHighlighted() || !labelBoxOwner.takeController().isPassiveMode();
    }
}
