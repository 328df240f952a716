/*
 * Lets the user edit a mixed-candles item with four spinners: total, up, down and doji. Any
 * spinner change builds a whole new MixedCandles from the four current values and asks the pattern
 * to replace the held item with it. When the pattern reports the adjustment back through adjust,
 * the held item is swapped and the spinner models are rebuilt so their bounds follow the new
 * counts. The owner's FocusCallbacks decide whether this row pulls keyboard focus to the total
 * spinner once it is shown.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem.MixedCandles;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static java.lang.Math.max;

final class MixedCandlesControlPanel extends PatternItemControlPanel {
    private static final String TOTAL_COUNT_LABEL = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.MixedCandlesControlPanel.TotalCountLabel", "Total");
    private static final String OF_WHICH_LABEL = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.MixedCandlesControlPanel.OfWhichLabel", "of which ");
    private static final String UP_COUNT_LABEL = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.MixedCandlesControlPanel.UpCountLabel", "Up");
    private static final String DOWN_COUNT_LABEL = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.MixedCandlesControlPanel.DownCountLabel", "Down");
    private static final String DOJI_COUNT_LABEL = LocalizerHook
            .getString_u("toschart.patterns.wizard.ui_controls.MixedCandlesControlPanel.DojiCountLabel", "Doji");

    /**
     * The item this row currently stands for, and the target passed to pattern.replace. It is not
     * final because adjust swaps it, so it must stay the same object the pattern holds.
     */
    private MixedCandles mixedCandles;

    private final JSpinner totalSpinner;
    private final JSpinner upSpinner;
    private final JSpinner downSpinner;
    private final JSpinner dojiSpinner;

    MixedCandlesControlPanel(final CandlestickPattern pattern, final MixedCandles mixedCandles, int index,
                             FocusCallbacks focusCallbacks, PatternWizardLafOwner lafOwner) {
        super(pattern, mixedCandles, index, lafOwner);
        this.mixedCandles = mixedCandles;

        // One listener is shared by all four spinners, so a change to any of them sends the full
        // set of four counts.
        final ChangeListener spinnerListener = (ChangeEvent e) -> {
            spinnerValueChanged(pattern);
        };

        totalSpinner = UiControlsUtils.createSpinner(spinnerListener, lafOwner);
        upSpinner = UiControlsUtils.createSpinner(spinnerListener, lafOwner);
        downSpinner = UiControlsUtils.createSpinner(spinnerListener, lafOwner);
        dojiSpinner = UiControlsUtils.createSpinner(spinnerListener, lafOwner);

        getMiddlePanel().add(new JLabel(TOTAL_COUNT_LABEL));
        getMiddlePanel().add(totalSpinner);
        getMiddlePanel().add(new JLabel(OF_WHICH_LABEL));
        getMiddlePanel().add(new JLabel(UP_COUNT_LABEL));
        getMiddlePanel().add(upSpinner);
        getMiddlePanel().add(new JLabel(DOWN_COUNT_LABEL));
        getMiddlePanel().add(downSpinner);
        getMiddlePanel().add(new JLabel(DOJI_COUNT_LABEL));
        getMiddlePanel().add(dojiSpinner);

        // The focus request is deferred with invokeLater because requestFocusInWindow only works
        // once the component is displayable, which is not yet true inside the constructor.
        if (focusCallbacks.needFocus()) {
            SwingUtilities.invokeLater(() -> focus(focusCallbacks));
        }

        // Models are installed last, after all four spinners exist, because each bound depends on
        // the others' counts.
        updateSpinnerModels();
    }

    /**
     * The bounds keep up + down + doji within total. Total runs from max(sum, 1) to 100, and each
     * part may grow only into the free room, total minus the other two parts. Example: total 5, up
     * 2, down 1, doji 0 gives sum 3, total 3..100, up 0..4, down 0..3 and doji 0..2.
     * SpinnerNumberModel throws IllegalArgumentException when a value lies outside its range, so
     * the item must satisfy sum ≤ total ≤ 100.
     */
    private void updateSpinnerModels() {
        int total = mixedCandles.getTotal();
        int up = mixedCandles.getUpCount();
        int down = mixedCandles.getDownCount();
        int doji = mixedCandles.getDojiCount();
        int sum = up + down + doji;

        totalSpinner.setModel(new SpinnerNumberModel(total, max(sum, 1), 100, 1));
        upSpinner.setModel(new SpinnerNumberModel(up, 0, total - sum + up, 1));
        downSpinner.setModel(new SpinnerNumberModel(down, 0, total - sum + down, 1));
        dojiSpinner.setModel(new SpinnerNumberModel(doji, 0, total - sum + doji, 1));
    }

    @Override
    PatternItem getPatternItem() {
        return mixedCandles;
    }

    /**
     * The mixedCandles field is left as is here. It changes only when the pattern's adjustment
     * comes back through adjust.
     */
    private void spinnerValueChanged(CandlestickPattern pattern) {
        final int newTotal = (Integer) totalSpinner.getValue();
        final int newUp = (Integer) upSpinner.getValue();
        final int newDown = (Integer) downSpinner.getValue();
        final int newDoji = (Integer) dojiSpinner.getValue();

        final MixedCandles replacement = new MixedCandles(newTotal, newUp, newDown, newDoji);
        pattern.replace(mixedCandles, replacement);
    }

    @Override
    void adjust(PatternItem adjusted) {
        // Only a mixed-candles item can refresh this row. A candle or trend throws
        // IllegalStateException.
        adjusted.consume(
                candle -> {
                    throw new IllegalStateException("Trying to adjust mixed candles panels using " + candle);
                },
                newMixedCandles -> {
                    mixedCandles = newMixedCandles;
                    updateSpinnerModels();
                },
                trend -> {
                    throw new IllegalStateException("Trying to adjust mixed candles panels using " + trend);
                }
        );
    }

    /**
     * The cast relies on the spinner using a DefaultEditor, which holds for the number models set
     * above. focused() then lets the owner clear its request.
     */
    private void focus(FocusCallbacks focusCallbacks) {
        ((DefaultEditor) totalSpinner.getEditor()).getTextField().requestFocusInWindow();
        focusCallbacks.focused();
    }

    /**
     * needFocus is asked once, during construction, and focused is called after the focus request
     * has been made.
     */
    interface FocusCallbacks {
        boolean needFocus();

        void focused();
    }
}
