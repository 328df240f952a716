/*
 * Formats values as price values for the context. When built for integer-only axes, it rounds them
 * to whole numbers first.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.model.ValueUtil;

public class PriceFormatter extends DefaultFormatter {

    private final boolean onlyIntegerOnAxis;

    public PriceFormatter(ChartContext chartContext, boolean onlyIntegerOnAxis) {
        super(chartContext);
        this.onlyIntegerOnAxis = onlyIntegerOnAxis;
    }

    @Override
    public Value formatValue(double value) {
        if (Double.isNaN(value)) {
            // NaN is caught before rounding, because Math.round would turn it into 0.
            return Value.withoutPips(StringConstants.NAN_STRING);
        }
        if (onlyIntegerOnAxis) {
            // Math.round rounds halves up, so 12.5 becomes 13 and -12.5 becomes -12.
            value = Math.round(value);
        }
        return ValueUtil.createPriceValue(context, value);
    }
}
