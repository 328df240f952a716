/*
 * Contract for painters drawn on the y-axis component. They report a preferred width and paint
 * background and foreground layers, reading axis state through the read-only subgraph-model key.
 */
package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.YAxisLafOwner;

import java.awt.font.FontRenderContext;

public interface YAxisPainter<I extends IndicatorModel> {
    /**
     * The font render context lets an implementation measure label text when sizing its width.
     */
    int getPreferredWidth(YAxisLafOwner laf, FontRenderContext frc);

    void paintBackground(ChartGraphics<? extends YAxisLafOwner> g, SubgraphModel<I> subgraphModel,
                         KeyPair.Key<YAxisSubgraphModel> roKey, ConvertersAndFormatters convertersAndFormatters
    );

    void paintForeground(ChartGraphics<? extends YAxisLafOwner> g, SubgraphModel<I> subgraphModel,
                         KeyPair.Key<YAxisSubgraphModel> roKey, ConvertersAndFormatters convertersAndFormatters
    );
}
