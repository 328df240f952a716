/*
 * Labels X-axis times, reading the fixed-axis setting on each call so a toggle applies at once:
 * month offsets use the localized pattern (for example 3 gives "3M"), and other times become month
 * labels.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.painters.TimeFormatter;

public class PdcTimeFormatter implements TimeFormatter {
    public PdcTimeFormatter(ProductCurveSettings settings) {
        this.settings = settings;
    }

    @Override
    public final String formatTime(long time) {
        if (settings.isFixedXAxisEnabled()) {
            return String.format(FIXED_AXIS_TIME_FORMAT, time);
        }

        return PdcUtils.formatListedMonth(time);
    }

    private static final String FIXED_AXIS_TIME_FORMAT =
            LocalizerHook.getString_u("toschart.productcurve.PdcTimeFormatter.FixedAxisTimeFormat", "%dM");

    private final ProductCurveSettings settings;
}
