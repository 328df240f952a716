/*
 * Data box row labelled with a localized "Value:" that shows the close value of one FRED HLOC
 * model at the chart item passed to update. The text is formatted with the chart formatter fixed
 * at construction. The HLOC model supplies only the key, and the number itself is read from the
 * item on each update.
 */
package com.fenvetro.toschart.fred.ui.chart.databox;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FredValueDataBoxRow implements FloatingDataBoxRow<FredLookAndFeel> {
    /**
     * The label text is looked up once, when the class is initialised, and shared by every row.
     */
    private static final String VALUE_LABEL = LocalizerHook.getString_u(
        "toschart.fred.ui.chart.databox.FredValueDataBoxRow.ValueLabel", "Value:");
    private final JLabel name = new JLabel(VALUE_LABEL);

    private final JLabel value = new JLabel("");

    private final FredHlocModel hlocModel;
    private final ChartFormatter formatter;

    FredValueDataBoxRow(FredHlocModel hlocModel, ChartFormatter formatter) {
        this.hlocModel = hlocModel;
        this.formatter = formatter;
    }

    @Override
    @NotNull
    public JComponent getNameComponent() {
        return  name;
    }

    @Nullable
    @Override
    public JComponent getValueComponent() {
        return value;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, FredLookAndFeel laf) {
        // The close key picks which series of the item is read, so one row shows only that model's
        // close value.
        DoubleKey closeKey = hlocModel.getCloseKey();
        // The value comes only from the given item; the crosshair point and look and feel are
        // ignored.
        double fredValue = chartItem.getValue(closeKey);
        // getFullValue takes the complete text form of the formatted value.
        value.setText(formatter.formatValue(fredValue).getFullValue());
    }
}
