/*
 * A floating data box row for one Likefolio plot, with its own name label and value label. It
 * reads the value, visibility and color from a shared LikefolioPlotInfoProvider, using the
 * formatter passed in by the caller.
 */
package com.fenvetro.toschart.databox.regular.likefolio;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LikefolioFloatingDataboxItem<L extends PaletteLafOwner & LikefolioLafOwner>
        extends SingleItemDataBoxRow<L> {
    /**
     * The row owns both components and hands them out through getNameComponent and
     * getValueComponent.
     */
    private final ValueLabel valueLabel = new ValueLabel();
    private final JLabel nameLabel = new JLabel();

    private final LikefolioPlotInfoProvider plotInfo;

    protected LikefolioFloatingDataboxItem(LikefolioPlotInfoProvider plotInfo, ChartFormatter formatter) {
        super(formatter);
        this.plotInfo = plotInfo;
        // The label text is set once, here, as the plot label followed by a colon. Only the value
        // and visibility change on each update.
        nameLabel.setText(plotInfo.getLabel() + ':');
    }


    /**
     * The formatter arrives as an argument, presumably the one passed to super in the constructor,
     * so the sentiment row receives the percent wrapper.
     */
    @Override
    protected void update(ChartItem chartItem, ChartFormatter formatter, L laf) {

        Number value = plotInfo.getValue(chartItem);
        boolean visible = plotInfo.isVisible();
        nameLabel.setVisible(visible);
        valueLabel.setVisible(visible);

        // Hidden plots skip formatting, and a null color keeps the existing foreground.
        if (visible) {
            valueLabel.setValue(formatter.formatValue(value.doubleValue()));
            Color foreground = plotInfo.getColor(laf);
            if (foreground != null)
                valueLabel.setForeground(foreground);
        }
    }

    @Override
    public JComponent getNameComponent() {
        return nameLabel;
    }

    @Override
    public JComponent getValueComponent() {
        return valueLabel;
    }

}
