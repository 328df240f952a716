/*
 * Displays one ExtremumCondition as "High/Low of #n is the highest/lowest among last [spinner]
 * candles", with a delete button. Changing the spinner calls pattern.replace with a condition of
 * the new length. update installs a replacement and rebuilds the spinner's range. The range starts
 * at ExtremumCondition.calculateMinLength of the target. It can end at most one above the current
 * length, and only when the pattern accepts that longer condition.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static java.lang.Math.min;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Control panel for the use of the highest or lowest functions.
 */
final class ExtremumConditionControlPanel extends JPanel {
    /**
     * %d receives the target item's 1-based index within the pattern.
     */
    private static final String HIGHEST_CONDITION_PREFIX = getString_u(
        "toschart.patterns.wizard.ui_controls.ExtremumConditionControlPanel.HighestConditionPrefix",
        "High of #%d is the highest among last ");
    private static final String LOWEST_CONDITION_PREFIX = getString_u(
        "toschart.patterns.wizard.ui_controls.ExtremumConditionControlPanel.LowestConditionPrefix",
        "Low of #%d is the lowest among last ");
    private static final String EXTREMUM_CONDITION_POSTFIX = getString_u(
        "toschart.patterns.wizard.ui_controls.ExtremumConditionControlPanel.ExtremumConditionPostfix",
        " candles");
    private final CandlestickPattern pattern;
    private final JSpinner spinner;
    private ExtremumCondition extremumCondition;

    public ExtremumConditionControlPanel(
        ExtremumCondition extremumCondition,
        CandlestickPattern pattern,
        PatternWizardLafOwner lafOwner)
    {
        super(new BorderLayout());
        this.extremumCondition = extremumCondition;
        this.pattern = pattern;

        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        mainPanel.add(Box.createHorizontalStrut(lafOwner.getFontSizeConverter().convertFontSizeToPixels(3f)));
        mainPanel.add(new JLabel(getPrefixText(extremumCondition, pattern)));
        spinner = UiControlsUtils.createSpinner(e -> spinnerValueChanged(), lafOwner);
        mainPanel.add(spinner);
        mainPanel.add(new JLabel(EXTREMUM_CONDITION_POSTFIX));
        add(mainPanel, BorderLayout.CENTER);
        add(createButtonPanel(pattern, lafOwner), BorderLayout.EAST);
        // The model is set only after the spinner exists, because updateSpinnerModel writes to the
        // spinner field.
        updateSpinnerModel();
    }

    void update(ExtremumCondition replacement) {
        assert replacement.getType() == extremumCondition.getType();
        extremumCondition = replacement;
        updateSpinnerModel();
    }

    /**
     * Worked example: the length is 4 and the pattern reports a maximum of 10, so possibleMax =
     * min(5, 10) = 5. If checkReplace accepts length 5, the maximum becomes 5; otherwise it stays
     * 4. With an empty Optional, orElse gives 4 and min(5, 4) = 4, so the maximum is 4. The upper
     * bound therefore rises by at most one step per update.
     */
    private void updateSpinnerModel() {
        int length = extremumCondition.getLength();
        int min = ExtremumCondition.calculateMinLength(extremumCondition.getTarget());
        int possibleMax = min(length + 1,
            pattern.calculateMaxPossibleExtremumLength(extremumCondition.getTarget())
                .orElse(length));
        int max;
        if (possibleMax == length) {
            max = length;
        } else {
            max = pattern.checkReplace(extremumCondition, extremumCondition.withLength(possibleMax)) ? possibleMax : length;
        }
        spinner.setModel(new SpinnerNumberModel(length, min, max, 1));
    }

    private void spinnerValueChanged() {
        // The cast holds because a SpinnerNumberModel built from int arguments holds Integer
        // values.
        int newLength = (Integer) spinner.getValue();
        // Passes the change to the pattern only. The spinner's range is not recomputed until
        // update is called.
        pattern.replace(extremumCondition, extremumCondition.withLength(newLength));
    }

    private static String getPrefixText(ExtremumCondition extremumCondition, CandlestickPattern pattern) {
        int index = pattern.getPatternItems().indexOf(extremumCondition.getTarget());
        String prefixText;
        switch (extremumCondition.getType()) {
            case LOWEST:
                prefixText = LOWEST_CONDITION_PREFIX;
                break;
            case HIGHEST:
                prefixText = HIGHEST_CONDITION_PREFIX;
                break;
            // Any Type constant other than LOWEST and HIGHEST fails fast here.
            default:
                throw new IllegalStateException(
                    "Unhandled ExtremumCondition.Type value: " + extremumCondition.getType());
        }
        // The index is shifted by one to display a 1-based position.
        return String.format(prefixText, index + 1, extremumCondition.getLength());
    }

    private JPanel createButtonPanel(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        JPanel buttonPanel = new JPanel();
        JButton deleteButton = lafOwner.getComponentFactory()
            .createIconButton(lafOwner.getPatternWizardLaf().getDeleteIcon());
        // The lambda reads the field at click time, so after update it removes the current
        // condition.
        deleteButton.addActionListener(e -> pattern.remove(extremumCondition));
        buttonPanel.add(deleteButton);
        return buttonPanel;
    }
}
