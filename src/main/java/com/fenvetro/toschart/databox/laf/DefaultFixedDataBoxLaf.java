/*
 * Reads fixed data box colors from UIManager on every call, falling back to a dark gray background
 * and light gray OHLC color when a key has no color set.
 */
package com.fenvetro.toschart.databox.laf;

import java.awt.Color;

import javax.swing.UIManager;

public class DefaultFixedDataBoxLaf implements FixedDataBoxLaf {
    private static final Color DEFAULT_BACKGROUND = new Color(0x1e1e1e);
    private static final Color DEFAULT_OHLC = new Color(0xb3b3b3);

    @Override
    public Color getFixedDataBoxBackground() {
        Color c = UIManager.getColor("TosChart.FixedDataBox.background"/*NOI18N*/);
        return c == null ? DEFAULT_BACKGROUND : c;
    }

    @Override
    public Color getFixedDataBoxOhlcColor() {
        Color c = UIManager.getColor("TosChart.FixedDataBox.ohlcName"/*NOI18N*/);
        return c == null ? DEFAULT_OHLC : c;
    }
}
