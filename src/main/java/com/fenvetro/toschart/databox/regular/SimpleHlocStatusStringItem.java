/*
 * Status-string HLOC entry whose value is the chart item's double at one values key; the name,
 * color key and formatter are passed up to HlocStatusStringItem.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

public class SimpleHlocStatusStringItem<L extends StatusStringLaf  & PaletteLafOwner>
        extends HlocStatusStringItem<L> {

    private final DoubleKey valuesKey;

    protected SimpleHlocStatusStringItem(String name, final DoubleKey valuesKey,
                                      ItemObjectKey<PaletteBasedColor> colorKey,
                                      final ChartFormatter yFormatter) {
        super(name, colorKey, yFormatter);

        this.valuesKey = valuesKey;
    }
    @Override
    protected double extractValue(final ChartItem dataItem) {
        return dataItem.getValue(valuesKey);
    }
}
