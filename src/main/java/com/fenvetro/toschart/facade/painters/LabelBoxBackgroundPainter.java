/*
 * Paints the label boxes of owners whose controller is in passive mode, as part of the chart
 * background. On each paint call it takes a copy of the chart graphics and turns on antialiasing.
 * For each owner that passes the test it builds a LabelBox with the third argument false and
 * paints it against the chart's parent container, then disposes the copy.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.drawings.labelbox.LabelBox;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Container;
import java.awt.Graphics2D;
import java.util.List;

public class LabelBoxBackgroundPainter implements BackgroundPainter<ChartLookAndFeel> {
    private final List<LabelBoxOwner> labelBoxOwners;

    public LabelBoxBackgroundPainter(List<LabelBoxOwner> labelBoxOwners) {
        this.labelBoxOwners = labelBoxOwners;
    }

    @Override
    public void paint(ChartGraphics<? extends ChartLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        // Works on a copy so that antialiasing and any state the boxes set stay out of the
        // caller's graphics; that is why the copy is disposed at the end.
        final Graphics2D graphics2D = (Graphics2D) chartGraphics.getGraphics().create();
        ChartLookAndFeel lookAndFeel = chartGraphics.getLookAndFeel();
        Container labelBoxContainer = chartGraphics.getParent();
        GraphicsUtils.enableAntialiasing(graphics2D);

        for (LabelBoxOwner labelBoxOwner : labelBoxOwners) {
            if (!shouldPaintLabelBox(labelBoxOwner))
                continue;
            LabelBox labelBox = new LabelBox(lookAndFeel, labelBoxOwner, false);
            labelBox.paint(graphics2D, labelBoxContainer);
        }

        graphics2D.dispose();
    }

    /**
     * A passive owner that is also highlighted passes this test and the foreground one, so it is
     * painted in both passes.
     */
    public static boolean shouldPaintLabelBox(LabelBoxOwner labelBoxOwner) {
        return labelBoxOwner.takeController().isPassiveMode();
    }
}
