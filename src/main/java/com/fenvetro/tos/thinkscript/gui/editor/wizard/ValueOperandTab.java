/*
 * Lets the user enter a constant number as a condition operand and turns that number back into
 * thinkscript text. The tab shows one decimal spinner, and each change to the spinner's model asks
 * the owning WizardConditionEditor to re-check its Save button. getModel reads the spinner's
 * number into a NumberOperandModel, or returns null when there is no number. setModel writes a
 * model's thinkscript text back into the spinner. NumberOperandModel holds the double and formats
 * it for the generated script.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.BigDecimalAsStringSpinnerModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.NumberAsStringSpinnerModel;
import com.fenvetro.toschart.model.BaseUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;

public class ValueOperandTab extends JPanel implements WizardOperandTab {

    // ==================== public static fields ====================

    public static final DoubleFormat DOUBLE_FORMAT = DoubleFormat.DV;
    /**
     * In this file it formats only the numbers that DoubleFormat.isInfinite flags, and the pattern
     * keeps at most two fraction digits.
     */
    public static final DecimalFormat DOUBLE_STRING_FORMAT = new DecimalFormat("#.##");

    // ==================== private instance fields ====================

    private final JSpinner baseNumberControl = GuiUtils.createSpinner(new BigDecimalAsStringSpinnerModel(
        BaseUtils.DOUBLE_INPUT_FORMAT, new BigDecimal(BigInteger.ONE, 1), Double.toString(100)), true);

    // ==================== constructor ====================

    public ValueOperandTab(WizardConditionEditor conditionEditor) {
        super(new BorderLayout(10, 10));

        add(createContent(), BorderLayout.NORTH);

        // Each change of the model's value re-runs the editor's Save validation, which reads this
        // tab through getModel below.
        baseNumberControl.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                conditionEditor.updateSaveButtonState();
            }
        });
    }

    private Component createContent() {
        JPanel result = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets.set(10, 10, 0, 10);

        gbc.gridy = 0;

        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        result.add(baseNumberControl, gbc);

        return result;
    }

    // ==================== public methods ====================

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public WizardOperandModel getModel() {
        // The cast relies on the BigDecimal spinner model built above. A null number gives a null
        // model, which the editor's isOperandValid treats as unfilled, so Save stays disabled.
        BigDecimal value = (BigDecimal)((NumberAsStringSpinnerModel)baseNumberControl.getModel()).getNumberValue();
        return value == null ? null : new NumberOperandModel(value.doubleValue());
    }

    @Override
    public void setModel(WizardThinkscriptable model) {
        assert model instanceof NumberOperandModel;
        NumberOperandModel numberModel = (NumberOperandModel)model;
        // Writes the script text rather than the double because the spinner model holds its value
        // as a string. A model of another type fails the cast, or the assertion when assertions
        // are enabled.
        baseNumberControl.setValue(numberModel.getThinkscriptRepresentation());
    }

    // ==================== public nested classes ====================

    public static class NumberOperandModel implements WizardOperandModel {

        // ==================== protected instance fields ====================

        protected final double number;

        // ==================== constructor ====================

        public NumberOperandModel(double number) {
            this.number = number;
        }

        // ==================== public methods ====================

        @Override
        public String getThinkscriptRepresentation() {
            // Finite numbers use DOUBLE_FORMAT. Numbers that DoubleFormat.isInfinite reports as
            // infinite fall back to the two-decimal DecimalFormat.
            return !DoubleFormat.isInfinite(number) ?
                DOUBLE_FORMAT.format(number) :
                DOUBLE_STRING_FORMAT.format(number);
        }

        /**
         * Object.clone copies the single double field, which is the whole state. The covariant
         * return type saves callers a cast.
         */
        @Override
        public NumberOperandModel clone() throws CloneNotSupportedException {
            return (NumberOperandModel)super.clone();
        }

        /**
         * Any stored number counts as valid. An unusable entry shows up instead as getModel
         * returning null.
         */
        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        @NonNls
        public String toString() {
            return "NumberOperandModel{" +
                "number=" + number +
                '}';
        }
    }
}
