/*
 * Names the four candle price points, giving each a numeric index, a thinkScript identifier, a
 * localized label and a one-letter abbreviation.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

public enum CandlePointType {
    /**
     * Indices run from 0 to 3 in declaration order, matching ordinal(). The thinkScript values go
     * into generated scripts; for example, ExtremumCondition builds "Highest(high[2], 5)" from
     * HIGH.
     */
    HIGH(0, "high", Constants.HIGH_TEXT, "H"),
    LOW(1, "low", Constants.LOW_TEXT, "L"),
    OPEN(2, "open", Constants.OPEN_TEXT, "O"),
    CLOSE(3, "close", Constants.CLOSE_TEXT, "C");

    private final int index;
    private final String thinkScript;
    private final String text;
    private final String letter;

    CandlePointType(int index, @NonNls String thinkScript, String text, @NonNls String letter) {
        this.index = index;
        this.thinkScript = thinkScript;
        this.text = text;
        this.letter = letter;
    }

    public int getIndex() {
        return index;
    }

    public String getThinkScript() {
        return thinkScript;
    }

    public String getText() {
        return text;
    }

    public String getLetter() {
        return letter;
    }

    /**
     * The localized labels live in a nested holder because an enum constant's constructor
     * arguments cannot refer to the enum's own static fields, which are initialized only after the
     * constants.
     */
    private static class Constants {
        static final String HIGH_TEXT = LocalizerHook.getString_u("toschart.patterns.wizard.model.CandlePointType.Constants.HighText", "High");
        static final String LOW_TEXT = LocalizerHook.getString_u("toschart.patterns.wizard.model.CandlePointType.Constants.LowText", "Low");
        static final String OPEN_TEXT = LocalizerHook.getString_u("toschart.patterns.wizard.model.CandlePointType.Constants.OpenText", "Open");
        static final String CLOSE_TEXT = LocalizerHook.getString_u("toschart.patterns.wizard.model.CandlePointType.Constants.CloseText", "Close");
    }
}
