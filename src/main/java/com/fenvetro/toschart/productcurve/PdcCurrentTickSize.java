/*
 * Supplies the tick size for product-curve charts by giving the base class a symbol: the base
 * symbol derived from the settings' current curve list, read fresh on each call.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.ticksize.SimpleCurrentTickSize;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

public class PdcCurrentTickSize extends SimpleCurrentTickSize {
    private final ProductCurveSettings settings;

    public PdcCurrentTickSize(ProductCurveSettings settings, TickSizeProvider provider) {
        super(provider);
        this.settings = settings;
    }

    @Override
    protected String getSymbol() {
        return ProductCurveSettings.getBaseSymbol(settings.getProductCurves());
    }
}
