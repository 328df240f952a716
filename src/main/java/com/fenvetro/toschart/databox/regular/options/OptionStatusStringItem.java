/*
 * Keeps a JLabel in the status string that shows the description of the option found under the
 * crosshair, and hides the label when none is found. On each update it restyles the label from the
 * look and feel, then asks the chart's base subgraph controller for the active option at the
 * crosshair pixel, but only when the crosshair is in the current subgraph.
 */
package com.fenvetro.toschart.databox.regular.options;

import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.options.api.OptionInfo;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Part of databox that shows option description at chart cursor position.
 */
public class OptionStatusStringItem<L extends StatusStringLaf> extends StatusStringItem<JLabel, L> {
    private final ChartContext context;

    public OptionStatusStringItem(ChartContext context) {
        super(new JLabel());
        this.context = context;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint crosshairPoint, L laf) {
        super.update(chartItem, crosshairPoint, laf);
        JComponent jc = getOriginal();
        jc.setForeground(laf.getStatusForeground());
        jc.setFont(laf.getFontLookAndFeel().getFont());
        SubgraphController subgraphController = context.getBaseSubgraph();
        // Both conditions guard the lookup: with no base subgraph, or with the crosshair outside
        // the current subgraph, optionInfo stays null and the label is hidden.
        final boolean mouseOnCurrentSubgraph = subgraphController != null &&
                crosshairPoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH;
        OptionInfo optionInfo = mouseOnCurrentSubgraph ? subgraphController.findActiveOptionInfo(new Point(crosshairPoint.getX(), crosshairPoint.getY()))
                : null;
        final boolean showDescription = optionInfo != null;
        // When hidden, the old text is not cleared; it is replaced on the next update that finds
        // an option.
        getComponent().setVisible(showDescription);
        if (showDescription) {
            getOriginal().setText(optionInfo.getDescription());
        }
    }
}
