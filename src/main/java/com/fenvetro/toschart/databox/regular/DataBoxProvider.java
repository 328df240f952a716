/*
 * Joins the floating databox, status string and fixed databox provider contracts into one type, so
 * a single provider object can supply content for all three databox kinds with one look and feel.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxProvider;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringProvider;
import com.fenvetro.toschart.model.DataBoxLafOwner;

public interface DataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf>
    extends FloatingDataBoxProvider<I, L>, StatusStringProvider<I, L>, FixedDataBoxProvider<I, L>
{
}
