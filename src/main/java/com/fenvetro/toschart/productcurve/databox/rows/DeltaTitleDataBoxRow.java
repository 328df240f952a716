/*
 * Supplies a data box row with a single label that titles a delta section. On each update it
 * recolors the label with the plot's painting color. It then fills the localized pattern with the
 * text of the item's PdcValue, or with the plot's default text when the item has none.
 */
package com.fenvetro.toschart.productcurve.databox.rows;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DeltaTitleDataBoxRow implements FloatingDataBoxRow<PdcLookAndFeel> {

    /**
     * Localized pattern with one %s slot, filled on each update.
     */
    private static final String DELTA_LABEL = LocalizerHook.getString_u(
        "toschart.productcurve.databox.rows.DeltaTitleDataBoxRow.DeltaLabel", "Delta with %s");

    private final JLabel textLabel = new JLabel();
    private final PdcPlotModel pdcPlotModel;

    public DeltaTitleDataBoxRow(PdcPlotModel pdcPlotModel) {
        this.pdcPlotModel = pdcPlotModel;
    }

    @Override
    public JComponent getNameComponent() {
        return textLabel;
    }

    @Override
    public JComponent getValueComponent() {
        // The title row has no value cell; only the name label is offered.
        return null;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, PdcLookAndFeel laf) {
        textLabel.setForeground(pdcPlotModel.getPaintingSettings().getColor());

        PdcValue value = chartItem.getValue(pdcPlotModel.getPdcValuesKey());
        String text = value == null
            ? pdcPlotModel.getDefaultText() : value.getText();

        // Example: a PdcValue whose text is "A" turns the pattern "Delta with %s" into "Delta with
        // A".
        textLabel.setText(String.format(DELTA_LABEL, text));
    }
}
