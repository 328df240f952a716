/*
 * Lists the classic pattern parameters that have a hint. Each constant holds a display title that
 * LocalizerHook looks up once, from a key and an English string, when the enum is initialized.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ClassicParameterWithHint {
    PATTERN_LENGTH(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.PatternLength", "Pattern Length")),
    DIRECTION(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.Direction", "Direction")),
    BREAKOUT(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.Breakout", "Breakout")),
    TREND(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.Trend", "Trend")),
    INITIAL_TREND(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.InitialTrend", "Initial Trend")),
    BREAKOUT_STRENGTH(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.BreakoutStrength", "Breakout Strength")),
    VOLUME_INCREASE(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.VolumeIncrease", "Volume Increase")),
    UNIFORMITY(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.Uniformity", "Uniformity")),
    CLARITY(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.Clarity", "Clarity")),
    SHOW_PREDICTED_RANGE(LocalizerHook.getString_u("toschart.patterns.dialog.ClassicParameterWithHint.ShowPredictedRange", "Show Predicted Range")),
    ;

    /**
     * Resolved once per constant when the enum is initialized and stored in a final field, so
     * later localization changes are not reflected here.
     */
    private final String title;

    ClassicParameterWithHint(String title) {
        this.title = title;
    }

    /**
     * Returns the stored localized text; code that needs to identify the parameter should use the
     * constant itself, because this text can vary.
     */
    public String getTitle() {
        return title;
    }
}
