/*
 * Lays out a vertical editor: an offset section with a titled spinner, a middle panel that
 * subclasses fill, a gap, a right-aligned reset button and trailing glue. setModel stores the
 * model, copies its offset into the spinner and shows the reset button only for a non-null model.
 * It then lets the subclass rebuild through onModelChange and pins the middle panel's height. The
 * owner supplies the language strategy, look-and-feel owner and reference URL.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.model.IntegerAsStringSpinnerModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/*
 * Base view of a call invocation editor: offset, middle panel and reset button.
 */

public abstract class CallInvocationPanel<H, M extends CallInvocationModel> extends JPanel {

    protected final static int MARGIN = 10;

    private static final String RESET = LocalizerHook.getString_u(
            "toschart.thinkscript.gui.editor.CallInvocationPanel.Reset", "Reset");
    private static final String OFFSET = LocalizerHook.getString_u(
            "toschart.thinkscript.gui.editor.CallInvocationPanel.Offset", "Offset:");

    private M model;

    private final CallInvocationController<H, M, ? extends CallInvocationPanel<H, M>> controller;
    private final EditScriptOwner owner;

    /**
     * BorderLayout with a vertical gap of 10 between regions.
     */
    protected final JPanel middlePanel = new JPanel(new BorderLayout(0, 10));
    private final JSpinner offsetControl = GuiUtils.createSpinner(new IntegerAsStringSpinnerModel(1, "0"), true);
    protected final Component offsetPanel;
    protected final JButton resetButton = new JButton(RESET);

    protected abstract void onModelChange();

    protected CallInvocationPanel(CallInvocationController<H, M, ? extends CallInvocationPanel<H, M>> controller,
                                  EditScriptOwner owner) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.controller = controller;
        this.owner = owner;
        // offsetPanel is assigned inside the add call, which sets the final field in the
        // constructor.
        add(offsetPanel = createOffsetPanel(offsetControl));
        add(middlePanel);
        add(Box.createVerticalStrut(MARGIN));

        JPanel resetPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        resetPanel.add(resetButton);

        add(resetPanel);

        // The glue takes any spare height, keeping the sections packed at the top.
        add(Box.createVerticalGlue());

        setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
    }

    private static Component createOffsetPanel(JComponent offsetControl) {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        result.add(GuiUtils.createTitledPanel(OFFSET));
        result.add(offsetControl);
        result.add(Box.createVerticalStrut(MARGIN));
        // Caps the maximum height at the preferred height so BoxLayout does not stretch the offset
        // section when the panel grows taller; the width stays unbounded.
        result.setMaximumSize(new Dimension(result.getMaximumSize().width, result.getPreferredSize().height));
        return result;
    }

    public CallInvocationController<H, M, ? extends CallInvocationPanel<H, M>> getController() {
        return controller;
    }

    protected LanguageStrategy getLanguageStrategy() {
        return owner.getLanguageStrategy();
    }

    protected ThinkScriptLafOwner getLafOwner() {
        return owner.getLafOwner();
    }

    protected String getThinkscriptReferenceUrl() {
        return owner.getThinkscriptReferenceUrl();
    }

    public M getModel() {
        return model;
    }

    public JSpinner getOffsetControl() {
        return offsetControl;
    }

    public final void setModel(M model) {
        this.model = model;

        boolean isValidModel = model != null;

        if (isValidModel) {
            // Runs after the field assignment, so spinner change listeners that read getModel see
            // the new model. With a null model, the spinner keeps its previous value.
            offsetControl.setValue(model.getOffset());
        }

        resetButton.setVisible(isValidModel);

        // Called for null models too, so subclasses must handle getModel returning null.
        onModelChange();

        // keep the middle panel from growing beyond its preferred height
        middlePanel.setMaximumSize(new Dimension(middlePanel.getMaximumSize().width,
                middlePanel.getPreferredSize().height));
    }

    public JButton getResetButton() {
        return resetButton;
    }

    /**
     * Hides or shows the reset button and the offset section together, leaving the middle panel as
     * it is.
     */
    protected void setEverythingVisible(boolean hasVisibleComponents) {
        getResetButton().setVisible(hasVisibleComponents);
        offsetPanel.setVisible(hasVisibleComponents);
    }
}
