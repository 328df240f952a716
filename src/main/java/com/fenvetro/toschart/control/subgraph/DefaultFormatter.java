/*
 * Base for chart formatters bound to a ChartContext. Time formatting and value parsing go through
 * the context, booleans are shown as localized yes or no, and subclasses only provide formatValue.
 * formatTime and formatBoolean are final, so every subclass shares them.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;

public abstract class DefaultFormatter implements ChartFormatter {

    private static final String BOOLEAN_YES = LocalizerHook.getString_u("toschart.control.subgraph.DefaultFormatter.BooleanYes",
            "yes");
    private static final String BOOLEAN_NO = LocalizerHook.getString_u("toschart.control.subgraph.DefaultFormatter.BooleanNo",
            "no");
    protected final ChartContext context;

    protected DefaultFormatter(ChartContext context) {
        this.context = context;
    }

    @Override
    public final String formatTime(long time) {
        return context.formatTime(time);
    }

    @Override
    public final String formatBoolean(double price) {
        // NaN is shown as the shared NaN string rather than "no". Any other number is turned into
        // a boolean by InternalFunctions.double2boolean and shown as the localized yes or no text.
        return Double.isNaN(price) ? StringConstants.NAN_STRING : (InternalFunctions.double2boolean(price) ? BOOLEAN_YES : BOOLEAN_NO);
    }

    @Override
    public double parseValue(String value) {
        return ChartNumberFormatHelper.parseValue(value, context);
    }
}
