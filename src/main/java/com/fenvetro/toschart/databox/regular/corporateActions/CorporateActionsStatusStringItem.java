/*
 * Shows the full description of one kind of corporate action on the hovered bar as a single
 * status-string label, and hides the label when that bar has none of that kind.
 */
package com.fenvetro.toschart.databox.regular.corporateActions;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import javax.swing.JLabel;

/**
 * {@link StatusStringItem} implementation for corporate actions data
 */
public class CorporateActionsStatusStringItem<L extends StatusStringLaf> extends StatusStringItem<JLabel, L> {
    /**
     * Chooses which corporate-action value this label reads from each bar; it is fixed for the
     * life of the item.
     */
    private final CorporateActionsKey key;

    public CorporateActionsStatusStringItem(CorporateActionsKey key) {
        super(new JLabel());
        this.key = key;
    }

    @Override
    public void update(ChartItem item, CrosshairPoint crosshair, L laf) {
        super.update(item, crosshair, laf);

        getOriginal().setForeground(laf.getStatusForeground());

        // Null when the hovered bar has no action of this item's kind.
        CorporateActionInfo info = item.getValue(key.getKey());
        // Hiding when info is null keeps stale text from an earlier bar off screen, since the text
        // is only replaced when info exists.
        getComponent().setVisible(info != null);

        if (info != null)
            getOriginal().setText(info.getFullInfo());
    }
}
