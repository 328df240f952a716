/*
 * A status string entry for one Likefolio plot: a prefix label followed by a formatted value. It
 * reads the value, visibility and color from a shared LikefolioPlotInfoProvider.
 */
package com.fenvetro.toschart.databox.regular.likefolio;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;

import java.awt.Color;

public class LikefolioStatusStringItem<L extends StatusStringLaf & LikefolioLafOwner>
        extends ValueStatusStringItem<L> {
    private final ChartFormatter formatter;
    private final LikefolioPlotInfoProvider plotInfo;

    protected LikefolioStatusStringItem(LikefolioPlotInfoProvider plotInfo, ChartFormatter formatter) {
        // The prefix is the plot label plus a colon and a space, for example "Mentions: ".
        super(plotInfo.getLabel() + ": ");
        this.plotInfo = plotInfo;
        this.formatter = formatter;
    }

    /**
     * After the superclass update, both the whole component and the value label follow the plot's
     * visibility. The value is formatted and recolored only while the plot is visible, and a null
     * color keeps the current foreground.
     */
    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        Number value = plotInfo.getValue(chartItem);
        boolean visible = plotInfo.isVisible();
        getComponent().setVisible(visible);
        valueLabel.setVisible(visible);
        if(visible) {
            valueLabel.setValue(formatter.formatValue(value.doubleValue()));
            Color foreground = plotInfo.getColor(laf);
            if(foreground != null)
                valueLabel.setForeground(foreground);
        }

    }
}
