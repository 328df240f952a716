/*
 * Shows the price at the crosshair's vertical position as a "Y:" row in the floating data box.
 * Unlike rows fed only a chart item, its update receives the crosshair point and converts it with
 * the Y formatter of the shared converters. The row hides itself whenever no value can be formed,
 * and colors plus fractional pip styling are refreshed on every update.
 */
package com.fenvetro.toschart.databox.floating.rows;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

public class YCoordinateDataBoxRow<L extends DataBoxLafOwner> implements FloatingDataBoxRow<L> {
    private static final String Y_COORDINATE_NAME = LocalizerHook.getString_u("toschart.databox.floating.rows.YCoordinateDataBoxRow.YCoordinateName", /* TUDatabox row name related to y coordinate */"Y:"/*NOI18N|TU*/);

    @NonNls
    private final JLabel name = new JLabel(Y_COORDINATE_NAME);
    private final ValueLabel value;
    private final ConvertersAndFormatters converters;

    public YCoordinateDataBoxRow(ConvertersAndFormatters converters) {
        this.converters = converters;
        value = new ValueLabel();
    }

    @Override
    public JComponent getValueComponent() {
        return value;
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        Value value = null;
        // A value exists only when the crosshair is in the current subgraph and its y is not
        // negative; e.g. a point over another subgraph leaves value null, hiding both labels.
        if (mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH && mousePoint.getY() >= 0)
            // TODO reuse formatters
            value = converters.getYFormatter(null).formatValue(mousePoint.getValue());
        boolean isNull = value == null;

        this.value.setVisible(!isNull);
        name.setVisible(!isNull);

        if (!isNull) {
            this.value.setValue(value);
        }

        DataBoxLookAndFeel dataBoxLaf = laf.getDataBoxLookAndFeel();
        // Styling is applied even while hidden, so the label looks right when it reappears.
        this.value.installLaf(laf.getFractionalPipsLookAndFeel());

        Color color = dataBoxLaf.getFloatingDataBoxOhlcValueColor();
        this.value.setForeground(color);
        name.setForeground(color);
    }
}
