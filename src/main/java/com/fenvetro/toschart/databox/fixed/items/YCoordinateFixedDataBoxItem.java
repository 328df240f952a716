/*
 * Shows the value under the crosshair as a Y row in the fixed data box. Visibility and content
 * both depend on where the crosshair is. With alwaysShown, the row stays visible everywhere except
 * over another subgraph. Without it, the row appears only over the current subgraph. A number is
 * formatted only over the current subgraph and only for a non-negative y; in every other case the
 * NaN placeholder is shown.
 */
package com.fenvetro.toschart.databox.fixed.items;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.Value;

/**
 * Fixed data box item that shows current value of pointer.
 *
 */
public class YCoordinateFixedDataBoxItem<L extends FixedDataBoxLafOwner & DataBoxLafOwner> extends ValueFixedDataBoxItem<L> {
    private static final String Y_LABEL = LocalizerHook
            .getString_u("toschart.databox.fixed.items.YCoordinateFixedDataBoxItem.YLabel", "Y");
    private final boolean alwaysShown;
    private final ConvertersAndFormatters converters;

    public YCoordinateFixedDataBoxItem(boolean alwaysShown, ConvertersAndFormatters converters) {
        super(Y_LABEL);

        this.alwaysShown = alwaysShown;
        this.converters = converters;

        // Sets the starting visibility before the first update: with alwaysShown the row shows at
        // once, otherwise it stays hidden until the crosshair enters this subgraph.
        valueLabel.setVisible(alwaysShown);
        nameComponent.setVisible(alwaysShown);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);
        CrosshairPoint.Location location = mousePoint.getLocation();
        // For example, with alwaysShown and the crosshair outside the chart, the row stays visible
        // but shows NaN; without alwaysShown, the same location hides it.
        boolean visible = alwaysShown ? location != CrosshairPoint.Location.IN_OTHER_SUBGRAPH : location == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH;
        valueLabel.setVisible(visible);
        nameComponent.setVisible(visible);
        
        // A row that is visible outside the current subgraph still gets the placeholder, so no
        // stale value from an earlier position remains.
        if (location != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            valueLabel.setValue(StringConstants.NAN_STRING);
            return;
        }

        double y = mousePoint.getY();
        if (y >= 0) {
            // Formats the crosshair point's value, not its pixel y; y is used only as the guard
            // above.
            Value value = converters.getYFormatter(null).formatValue(mousePoint.getValue());
            valueLabel.setValue(value);
        } else {
            valueLabel.setValue(StringConstants.NAN_STRING);
        }
    }
}
