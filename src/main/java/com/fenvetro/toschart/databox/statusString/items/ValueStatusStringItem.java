/*
 * Base for status-bar items that show a fixed label followed by a value in one left-aligned panel
 * with no gaps. Subclasses set the value and may pass a color, while each update resets colors to
 * the status foreground.
 */
package com.fenvetro.toschart.databox.statusString.items;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * StatusStringItem which has one Label and value
 */
public abstract class ValueStatusStringItem<L extends StatusStringLaf> extends StatusStringItem<JPanel, L> {

    protected final ValueLabel valueLabel;

    protected ValueStatusStringItem(String labelText) {
        super(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)));
        valueLabel = new ValueLabel();
        valueLabel.setValue(StringConstants.NAN_STRING);
        JLabel label = new JLabel(labelText);
        label.setForeground(null); //inherit parent foreground
        JComponent panel = getOriginal();
        panel.add(label);
        panel.add(valueLabel);
        // A null background makes the panel take its parent's background.
        panel.setBackground(null);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);
        setColor(null, laf);
    }

    /**
     * A null color falls back to the status foreground; the fractional-pips look is reinstalled on
     * every call so the value label follows look-and-feel changes.
     */
    protected void setColor(Color color, L laf) {
        if (color == null)
            color = laf.getStatusForeground();

        valueLabel.installLaf(laf.getFractionalPipsLookAndFeel());
        getOriginal().setForeground(color);
        valueLabel.setForeground(color);
    }

}
