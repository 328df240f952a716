/*
 * Edits how many bars back a condition may look and renders that count as a thinkscript suffix.
 * One integer spinner sits between two localized labels, and changes to its model make the editor
 * re-check Save. getModel wraps the spinner's integer in a WithinNumberOperandModel. setModel
 * copies a stored number back, so a saved condition reopens with its bar count.
 */
package com.fenvetro.tos.thinkscript.gui.editor.wizard;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.editor.WizardOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.IntegerAsStringSpinnerModel;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.NumberAsStringSpinnerModel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.jetbrains.annotations.NonNls;

public class WithinWizardController extends JPanel implements WizardOperandTab {
    /**
     * The labels carry their own spacing, so together with the spinner they read as one phrase.
     */
    private static final String GUI_WITHIN = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WithinWizardController.Within", "within ");
    private static final String GUI_BARS = LocalizerHook.getString_u(
        "toschart.thinkscript.gui.editor.wizard.WithinWizardController.Bars", " bars");
    /**
     * The leading and trailing spaces let the suffix be appended directly after the comparison
     * text.
     */
    @NonNls
    private static final String THINKSCRIPT_WITHIN = " within ";
    @NonNls
    private static final String THINKSCRIPT_BARS = " bars";

    /**
     * The spinner starts at 1, the count whose thinkscript suffix is empty.
     */
    private final JSpinner withinControl = GuiUtils.createSpinner(new IntegerAsStringSpinnerModel(1, "1"), true);

    public WithinWizardController(WizardConditionEditor conditionEditor) {
        super(new BorderLayout(10, 10));
        add(createContent(), BorderLayout.NORTH);

        withinControl.getModel().
            addChangeListener(e -> conditionEditor.updateSaveButtonState()
        );
    }

    private Component createContent() {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        result.add(new JLabel(GUI_WITHIN));
        result.add(withinControl);
        result.add(new JLabel(GUI_BARS));

        return result;
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public WizardOperandModel getModel() {
        // The cast assumes the integer spinner model above. A null number gives a null model,
        // which the editor's isValidState rejects whenever the operator needs a within count.
        Integer value = (Integer)((NumberAsStringSpinnerModel)withinControl.getModel()).getNumberValue();
        return value == null ? null : new WithinNumberOperandModel(value);
    }

    @Override
    public void setModel(WizardThinkscriptable model) {
        // A null model leaves the spinner at its current value.
        if (model == null)
            return;

        assert model instanceof ValueOperandTab.NumberOperandModel;
        ValueOperandTab.NumberOperandModel numberModel = (ValueOperandTab.NumberOperandModel)model;
        // The cast drops any fraction, so a stored 3.7 shows as 3.
        withinControl.setValue((int)numberModel.number);
    }

    public static class WithinNumberOperandModel extends ValueOperandTab.NumberOperandModel {
        public WithinNumberOperandModel(double period) {
            super(period);
        }

        @Override
        public String getThinkscriptRepresentation() {
            // A count equal to 1.0 under TosMath.equals adds nothing, so the default leaves the
            // script unchanged. Otherwise, for 5 the result is " within " plus the base formatting
            // of 5 plus " bars".
            return TosMath.equals(number, 1.0) ?
                "" : THINKSCRIPT_WITHIN + super.getThinkscriptRepresentation() + THINKSCRIPT_BARS ;
        }
    }
}
