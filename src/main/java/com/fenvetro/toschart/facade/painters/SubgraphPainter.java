/*
 * Immutable holder that groups the painter of one indicator panel with the painters of its right
 * and left y axes, so that the three can be passed around together. It only stores the three
 * references given to the constructor and returns them.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;

/**
 * holder for indicator panel painter and y axis painters
 */
public final class SubgraphPainter {
    private final IndicatorPanelPainter indicatorPanelPainter;

    private final YAxisPainter<ThinkscriptIndicatorModel> yAxisPainter;

    private final YAxisPainter<ThinkscriptIndicatorModel> leftYAxisPainter;

    public SubgraphPainter(IndicatorPanelPainter indicatorPanelPainter,
                           YAxisPainter<ThinkscriptIndicatorModel> yAxisPainter,
                           YAxisPainter<ThinkscriptIndicatorModel> leftYAxisPainter) {
        this.indicatorPanelPainter = indicatorPanelPainter;
        this.yAxisPainter = yAxisPainter;
        this.leftYAxisPainter = leftYAxisPainter;
    }

    public IndicatorPanelPainter getIndicatorPanelPainter() {
        return indicatorPanelPainter;
    }

    public YAxisPainter<ThinkscriptIndicatorModel> getyAxisPainter() {
        return yAxisPainter;
    }

    public YAxisPainter<ThinkscriptIndicatorModel> getLeftYAxisPainter() {
        return leftYAxisPainter;
    }

}
