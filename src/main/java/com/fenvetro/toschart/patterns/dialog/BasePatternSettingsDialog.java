/*
 * A base modal dialog for editing one pattern's parameters and display settings, where subclasses
 * supply the tabs and read the edited values. After construction a subclass must call init, which
 * lays out the tab pane above a button footer and marks the dialog as initialized; onChange does
 * nothing before that. The primary split button reports either the whole edited model or only its
 * parameters for all patterns through the callback, then closes the dialog. Cancel closes the
 * dialog, Reset drops the saved default and reloads the values, and Set as default stores the
 * current model in the global model. onChange keeps Reset and Set as default enabled only while
 * the current values differ from the static default and the saved default.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class BasePatternSettingsDialog<B extends BasePattern, P extends AnyPatternParameters<B>,
        N extends AnyPatternName, Q extends BasePatternQueryModel<B, P, N>,
        D extends BasePatternDisplayParameters, T extends BasePatternStorableModel<B, P, N, Q, D, T>
        > extends JDialog implements PatternChangeListener {

    protected static final String PARAMETERS_TAB_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.BasePatternSettingsDialog.ParametersTabLabel", "Parameters");
    protected static final String DISPLAY_TAB_LABEL =
            LocalizerHook.getString_u("toschart.patterns.dialog.BasePatternSettingsDialog.DisplayTabLabel", "Display");
    private static final String RESET_BUTTON =
            LocalizerHook.getString_u("toschart.patterns.dialog.BasePatternSettingsDialog.ResetButton", "Reset");
    private static final String SET_AS_DEFAULT_BUTTON =
            LocalizerHook.getString_u("toschart.patterns.dialog.BasePatternSettingsDialog.SetAsDefaultButton", "Set as default");
    private static final String APPLY_TO_ALL_BUTTON =
            LocalizerHook.getString_u("toschart.patterns.dialog.BasePatternSettingsDialog.ApplyToAllButton", "Apply to all");

    /**
     * Created during field initialization so that init and onChange can reach them; their
     * listeners are attached in createButtonPanel.
     */
    private final JButton defaultButton = createButton(SET_AS_DEFAULT_BUTTON);
    private final JButton resetButton = createButton(RESET_BUTTON);

    private final PatternSettingsApplyCallback<B, P, N, Q, D, T> applyCallback;
    private final PatternsModel model;

    private final T patternModel;
    /**
     * Set at the end of init, and until then onChange ignores calls, so change notices raised
     * while the tabs are being built do not touch the buttons.
     */
    private boolean isInitialized;

    protected BasePatternSettingsDialog(Window ownerWindow, T patternModel, PatternsModel model, String tlcUrl,
            PatternsLafOwner lafOwner, PatternSettingsApplyCallback<B, P, N, Q, D, T> applyCallback) {
        // The title is the pattern name, and APPLICATION_MODAL blocks input to the application's
        // other windows while the dialog is shown.
        super(ownerWindow, patternModel.getName().getName(), Dialog.ModalityType.APPLICATION_MODAL);

        this.patternModel = patternModel;
        this.model = model;
        this.applyCallback = applyCallback;
    }

    /**
     * createTabPane is called from here, so the subclass state it needs must be ready before init
     * runs. init does not call onChange, so Reset and Set as default start enabled until the first
     * change is reported.
     */
    protected void init(Window ownerWindow, PatternsLafOwner lafOwner) {
        setResizable(false);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(createTabPane(), BorderLayout.NORTH);
        contentPane.add(createButtonPanel(lafOwner), BorderLayout.SOUTH);

        // pack sizes the non-resizable dialog to fit the tabs and the footer before it is
        // positioned relative to the owner.
        pack();
        setLocationRelativeTo(ownerWindow);
        isInitialized = true;
    }

    private JPanel createButtonPanel(PatternsLafOwner lafOwner) {
        Action applyAction = new AbstractAction(StringConstants.APPLY_BUTTON) {
            private static final long serialVersionUID = -435661792273092785L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends the full edited model; deciding whether it differs from the original is
                // left to the callback.
                applyCallback.onApplyChanges(extractPatternStorableModel());
                dispose();
            }
        };

        Action applyToAll = new AbstractAction(APPLY_TO_ALL_BUTTON) {
            private static final long serialVersionUID = -8094689621419235866L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the parameters and display parameters are sent, with no name, so the
                // receiver can apply them to each pattern under that pattern's own name.
                applyCallback.onApplyToAll(extractPatternParameters(), extractDisplayParameters());
                dispose();
            }
        };

        // The apply action serves both as the split button's main action and as the first entry in
        // its menu.
        JComponent splitButton = lafOwner.getComponentFactory()
                .createSplitButton(applyAction, Arrays.asList(applyAction, applyToAll));

        JButton cancelButton = createButton(StringConstants.CANCEL_BUTTON);
        cancelButton.addActionListener(e -> dispose());
        resetButton.addActionListener(e -> {
            N name = patternModel.getName();
            // The saved default is forgotten before getDefault is queried, so the values that get
            // reloaded are whatever getDefault returns once the saved entry is gone.
            forgetDefault(model.getGlobalModel(), name);
            T defaultModel = getDefault(model.getGlobalModel(), name);
            P defaultParameters = defaultModel.getParameters();
            D defaultDisplayParameters = defaultModel.getPatternDisplayParameters();
            loadParameters(defaultParameters, defaultDisplayParameters);
            // Called explicitly so the button states match the reloaded values.
            onChange();
        });
        defaultButton.addActionListener(e -> {
            // Stores the current edited model; the onChange that follows disables Set as default
            // while getDefault returns an equal model.
            setDefault(model.getGlobalModel(), extractPatternStorableModel());
            onChange();
        });
        return lafOwner.getDialogComponentFactory().createDialogFooterBuilder()
                .withPrimaryButton(splitButton)
                .withRightButtons(cancelButton)
                .withResetButton(resetButton)
                .withLeftButtons(defaultButton)
                .build();
    }

    protected abstract JTabbedPane createTabPane();

    protected abstract T extractPatternStorableModel();
    protected abstract P extractPatternParameters();
    protected abstract D extractDisplayParameters();

    protected abstract void forgetDefault(GlobalPatternsModel globalModel, N name);
    protected abstract T getDefault(GlobalPatternsModel globalModel, N name);
    protected abstract void setDefault(GlobalPatternsModel globalModel, T patternModel);

    protected abstract void loadParameters(P parameters, D displayParameters);

    /**
     * The static default for a name, which onChange compares against to decide whether Reset is
     * enabled.
     */
    protected abstract T getStaticDefault(N name);

    /**
     * Shared helper for subclasses that builds a flat, borderless icon button; clicking it pops up
     * the web hint for the given parameter name and type next to the button.
     */
    static JButton createHintButton(String tlcUrl, final String name, final String type, PatternsLafOwner lafOwner) {
        final JButton hintButton = new JButton(lafOwner.getPatternsLookAndFeel().getHintIcon());
        hintButton.setContentAreaFilled(false);
        hintButton.setMargin(new Insets(0, 0, 0, 0));
        hintButton.setBorder(BorderFactory.createEmptyBorder());

        hintButton.addActionListener(e -> PatternWebReferenceUtil.popupPatternParamHint(hintButton, tlcUrl, name, type, lafOwner));
        return hintButton;
    }

    private static JButton createButton(String buttonText) {
        return new JButton(buttonText);
    }

    @Override
    public void onChange() {
        if (isInitialized) {
            T currentModel = extractPatternStorableModel();
            // For example, if the current values equal the static default but differ from a saved
            // default, Reset becomes disabled and Set as default becomes enabled.
            boolean isStatic = getStaticDefault(currentModel.getName()).equals(currentModel);
            resetButton.setEnabled(!isStatic);
            boolean isDefault = getDefault(model.getGlobalModel(), currentModel.getName()).equals(currentModel);
            defaultButton.setEnabled(!isDefault);
        }
    }
}
