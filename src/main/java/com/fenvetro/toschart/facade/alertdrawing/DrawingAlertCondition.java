/*
 * Three alert trigger directions, each with a short label and a tooltip fetched through
 * LocalizerHook, with an English fallback. The above and below labels share one localized pattern
 * whose %c is filled with an up or down arrow character. WHATEVER uses a plain label.
 */
package com.fenvetro.toschart.facade.alertdrawing;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum DrawingAlertCondition {
    CROSSES_ABOVE(String.format(Constants.CROSSES_ABOVE_BELOW, '\u21E7'),
                  getTooltip(Constants.PATH_CROSSES_ABOVE, "crosses above")),
    CROSSES_BELOW(String.format(Constants.CROSSES_ABOVE_BELOW, '\u21E9'),
                  getTooltip(Constants.PATH_CROSSES_BELOW, "crosses below")),
    WHATEVER(Constants.CROSSES, getTooltip(Constants.PATH_CROSSES, "crosses"));

    private final String conditionText;
    private final String tooltipText;

    /**
     * Holds the shared texts in a nested class because the enum constants' arguments are evaluated
     * before the enum's own static fields, so a static field declared in the enum could not be
     * read there.
     */
    private static class Constants {
        static final String PATH_CROSSES_ABOVE = "toschart.facade.alertdrawing.DrawingAlertCondition.CrossesAboveTooltip";
        static final String PATH_CROSSES_BELOW = "toschart.facade.alertdrawing.DrawingAlertCondition.CrossesBelowTooltip";
        static final String PATH_CROSSES = "toschart.facade.alertdrawing.DrawingAlertCondition.CrossesWhateverTooltip";
        static final String CROSSES_ABOVE_BELOW = LocalizerHook.getString_u(
            "toschart.facade.alertdrawing.DrawingAlertCondition.CrossesSide",
            "Crosses %c"
        );
        static final String CROSSES = LocalizerHook.getString_u(
            "toschart.facade.alertdrawing.DrawingAlertCondition.Crosses",
            "Crosses"
        );
    }

    /**
     * Static so that the constant arguments can call it; each text is resolved once, when the enum
     * class initialises, and is then fixed in the final fields.
     */
    private static String getTooltip(String path, String defaultTooltip) {
        return LocalizerHook.getString_u(path, defaultTooltip);
    }

    DrawingAlertCondition(String conditionText, String tooltipText) {
        this.conditionText = conditionText;
        this.tooltipText = tooltipText;
    }

    public String getConditionText() {
        return conditionText;
    }

    public String getTooltipText() {
        return tooltipText;
    }
}
