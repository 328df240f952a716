/*
 * Extends the HLOC model with a color and a drawing style that are read through suppliers on each
 * call rather than stored. Painters therefore see the current values whenever they ask.
 */
package com.fenvetro.toschart.fred.chart.model;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.HlocModel;

import java.util.function.Supplier;

public class FredHlocModel extends HlocModel {
    private final Supplier<ChartHlocStyle> hlocStyleProvider;
    private final Supplier<ChartColor> colorProvider;


    public FredHlocModel(DoubleKey openKey,
                         DoubleKey highKey,
                         DoubleKey lowKey,
                         DoubleKey closeKey,
                         Supplier<ChartHlocStyle> hlocStyleProvider,
                         Supplier<ChartColor> colorProvider)
    {
        super(openKey, highKey, lowKey, closeKey);

        this.hlocStyleProvider = hlocStyleProvider;
        this.colorProvider = colorProvider;
    }

    public ChartColor getColor() {
        return colorProvider.get();
    }

    /**
     * The plot painter uses this to pick the line or area painter, and any other style makes that
     * choice throw.
     */
    public ChartHlocStyle getHlocStyle() {
        return hlocStyleProvider.get();
    }
}
