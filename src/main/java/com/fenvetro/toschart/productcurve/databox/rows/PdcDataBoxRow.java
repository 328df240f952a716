/*
 * Shows one plot's name and value in the floating data box, refreshed on each update from the
 * chart item passed in. The name always takes the plot color. The value and the state's text
 * appear only when the item has a PdcValue and the crosshair is inside the chart, within 5 pixels
 * of that item's bar center. Otherwise the row shows the default text and an empty value. The
 * delta flag picks which number is formatted.
 */
package com.fenvetro.toschart.productcurve.databox.rows;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcValue;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class PdcDataBoxRow implements FloatingDataBoxRow<PdcLookAndFeel> {

    private final JLabel textLabel = new JLabel();
    private final ValueLabel valueLabel;
    private final PdcPlotModel pdcPlotModel;
    /**
     * When true the row formats the plot's values-key number; when false it formats the value
     * carried by the PdcValue state.
     */
    private final boolean delta;
    private final ConvertersAndFormatters converters;
    private final ChartFormatter formatter;

    public PdcDataBoxRow(PdcPlotModel pdcPlotModel, boolean delta, ConvertersAndFormatters converters,
        ChartFormatter formatter)
    {
        this.pdcPlotModel = pdcPlotModel;
        this.delta = delta;
        this.converters = converters;
        this.formatter = formatter;
        valueLabel = new ValueLabel();
    }

    @Override
    public JComponent getNameComponent() {
        return textLabel;
    }

    @Override
    public JComponent getValueComponent() {
        return valueLabel;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, PdcLookAndFeel laf) {
        // The look and feel is installed on every update, so a changed laf takes effect at the
        // next update.
        valueLabel.installLaf(laf.getFractionalPipsLookAndFeel());

        Color defaultColor = pdcPlotModel.getPaintingSettings().getColor();
        textLabel.setForeground(defaultColor);
        valueLabel.setForeground(defaultColor);

        double value = chartItem.getValue(pdcPlotModel.getValuesKey());
        PdcValue state = chartItem.getValue(pdcPlotModel.getPdcValuesKey());

        Value valueText = null;
        String text = pdcPlotModel.getDefaultText();

        long time = chartItem.getTime();
        // Maps the item time to its visible index and then to the x pixel of that bar's center.
        // This lets the crosshair distance be measured in pixels; the long index is narrowed to
        // int.
        int itemIndex = (int) converters.getTimeAxisConverter().convertTimeToVisibleIndex(time);
        double centerCoordinate = PaintUtils.calculateBarCenter(converters.getXConverter(), itemIndex);

        // the value is shown only while the crosshair is close to the bar center
        if (state != null && mousePoint.getLocation() != CrosshairPoint.Location.OUT &&
            Math.abs(mousePoint.getX() - centerCoordinate) <= 5)
        {
            // Example: with the bar center at x=100, a crosshair at x=104 shows the value and one
            // at x=106 does not. A location of OUT hides the value whatever x is.
            valueText = formatter.formatValue(delta ? value : state.getValue());
            text = state.getText();
        }
        textLabel.setText(text);

        if (valueText != null) {
            valueLabel.setValue(valueText) ;
        } else {
            // Setting an empty string clears a value left over from the previous item.
            valueLabel.setValue("");
        }
    }
}
