/*
 * Holds the number format patterns used by charts; each is resolved once through LocalizerHook by
 * key, falling back to the literal pattern shown.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ChartFormats {

    /** Prevent instantiation of instances of this class. */
    private ChartFormats() {
    }

    /**
     * In DecimalFormat syntax the quoted percent sign is a literal, so 12.5 renders as "12.5%"
     * without being scaled by 100.
     */
    public static final String PERCENT_FORMAT = LocalizerHook.getString_u("toschart.facade.ChartFormats.PercentFormat", "#0.##'%'");
    public static final String PLAIN_PRICE_FORMAT = LocalizerHook.getString_u("toschart.facade.ChartFormats.PlainPriceFormat", "###,###.##");
    public static final String PLAIN_INTEGER_FORMAT = LocalizerHook.getString_u("toschart.facade.ChartFormats.PlainIntegerFormat", "###,###");
}
