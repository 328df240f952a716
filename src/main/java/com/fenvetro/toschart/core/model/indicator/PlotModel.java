/*
 * Plot description: the keys for its values and colors, plus its painting settings.
 */
package com.fenvetro.toschart.core.model.indicator;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public interface PlotModel<C, P extends PlotPaintingSettings<C>> {

    DoubleKey getValuesKey();

    ItemObjectKey<C> getColorKey();

    P getPaintingSettings();

}
