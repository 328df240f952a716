/*
 * Edits a trend item with a single spinner for its length, from 1 to 100 candles. A spinner change
 * asks the pattern to replace the held trend with trend.withLength(newLength). When the adjustment
 * comes back through adjust, the held trend is swapped and the spinner model is rebuilt.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem.Trend;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

final class TrendControlPanel extends PatternItemControlPanel {
    private static final String OF_X_CANDLES_PREFIX = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.TrendControlPanel.TrendOfXCandlesPrefix", " of ");
    private static final String OF_X_CANDLES_POSTFIX = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.TrendControlPanel.TrendOfXCandlesPostfix", " candles");

    /**
     * Not final because adjust replaces it. It is also the target used in pattern.replace.
     */
    private Trend trend;
    private final JSpinner lengthSpinner;

    public TrendControlPanel(CandlestickPattern pattern, Trend trend, int index, PatternWizardLafOwner lafOwner) {
        super(pattern, trend, index, lafOwner);
        this.trend = trend;
        getMiddlePanel().add(new JLabel(OF_X_CANDLES_PREFIX));
        lengthSpinner = UiControlsUtils.createSpinner(e -> {
            spinnerValueChanged(pattern);
        }, lafOwner);
        // SpinnerNumberModel throws IllegalArgumentException if the trend's length lies outside
        // 1..100.
        updateSpinnerModel();
        getMiddlePanel().add(lengthSpinner);
        getMiddlePanel().add(new JLabel(OF_X_CANDLES_POSTFIX));
    }

    @Override
    Trend getPatternItem() {
        return trend;
    }

    @Override
    void adjust(PatternItem adjusted) {
        // Only a trend can refresh this row. A candle or mixed candles throws
        // IllegalStateException.
        adjusted.consume(
                candle -> {
                    throw new IllegalStateException("Trying to adjust trend panel using " + candle);
                },
                mixedCandles -> {
                    throw new IllegalStateException("Trying to adjust trend panel using " + mixedCandles);
                },
                newTrend -> {
                    // An adjustment keeps the trend type unchanged.
                    assert trend.getTrendType() == newTrend.getTrendType();

                    trend = newTrend;
                    updateSpinnerModel();
                }
        );
    }

    /**
     * The trend field is not changed here. It is updated only when the pattern's adjustment
     * returns through adjust.
     */
    private void spinnerValueChanged(final CandlestickPattern pattern) {
        final int newLength = (Integer) lengthSpinner.getValue();

        final Trend replacement = trend.withLength(newLength);
        pattern.replace(trend, replacement);
    }

    private void updateSpinnerModel() {
        lengthSpinner.setModel(new SpinnerNumberModel(trend.getLength(), 1, 100, 1));
    }
}
