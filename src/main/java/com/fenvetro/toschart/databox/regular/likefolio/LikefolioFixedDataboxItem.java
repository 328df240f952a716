/*
 * Shows one Likefolio plot as a name/value row in the fixed data box. Each update reads the plot's
 * value, visibility and color from a shared LikefolioPlotInfoProvider.
 */
package com.fenvetro.toschart.databox.regular.likefolio;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.items.ValueFixedDataBoxItem;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.awt.Color;

public class LikefolioFixedDataboxItem<L extends DataBoxLafOwner & FixedDataBoxLafOwner & LikefolioLafOwner>
        extends ValueFixedDataBoxItem<L> {
    private final ChartFormatter formatter;
    private final LikefolioPlotInfoProvider plotInfo;

    protected LikefolioFixedDataboxItem(LikefolioPlotInfoProvider plotInfo, ChartFormatter formatter) {
        super(plotInfo.getLabel());
        this.plotInfo = plotInfo;
        this.formatter = formatter;
    }

    /**
     * The superclass update runs first, then this class sets visibility for both the name and the
     * value. A hidden plot keeps its last value text but is not shown.
     */
    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        Number value = plotInfo.getValue(chartItem);
        boolean visible = plotInfo.isVisible();
        valueLabel.setVisible(visible);
        nameComponent.setVisible(visible);
        if(visible) {
            valueLabel.setValue(formatter.formatValue(value.doubleValue()));
            // A null color, as for mentions, leaves the current foreground unchanged.
            Color foreground = plotInfo.getColor(laf);
            if(foreground != null)
                valueLabel.setForeground(foreground);
        }

    }
}
