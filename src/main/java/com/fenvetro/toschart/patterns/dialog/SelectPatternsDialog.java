/*
 * Modal dialog for choosing which chart patterns are displayed. An available-patterns panel on the
 * left is wired to a displayed-patterns panel through three callbacks that the displayed panel
 * creates, and the displayed panel reports edits back so that Apply becomes enabled. The caller
 * supplies the OK and Apply listeners and reads results through getters that delegate to the
 * displayed panel. Apply commits the displayed panel's edits before calling the caller's listener,
 * and Cancel and window closing both dispose, which also notifies the available panel.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SelectPatternsDialog extends JDialog {

    public final static String ADD_PATTERN = LocalizerHook.getString_u(
        "toschart.patterns.dialog.SelectPatternsDialog.AddPatternMenu", "Add pattern");
    public final static String ADD_MULTIPLE_PATTERNS = LocalizerHook.getString_u(
        "toschart.patterns.dialog.SelectPatternsDialog.AddMultiplePatternsMenu", "Add patterns");

    private static final String TITLE = LocalizerHook.getString_u(
        "toschart.patterns.dialog.SelectPatternsDialog.Title", "Select Patterns");

    private static final int DEFAULT_HEIGHT = 565;
    private static final int DEFAULT_WIDTH = 840;

    private final DisplayedPatternsPanel displayedPatternsPanel;
    private final AvailablePatternsPanel patternsPanel;
    private final JButton applyButton;



    // Takes the owner window from the chart reached through the context's event manager; the
    // constructor also centres the dialog on that window.
    public static SelectPatternsDialog createDialog(final ChartContext context, final PatternsModel model,
                                                    final ActionListener okListener, final ActionListener applyListener) {
        final Window parentWindow = context.getEventManager().getChart().getParentWindow();
        return new SelectPatternsDialog(parentWindow, context, model, okListener, applyListener);
    }

    private SelectPatternsDialog(final Window parentWindow, final ChartContext context,
                                 final PatternsModel model, final ActionListener okListener,
                                 final ActionListener applyListener) {
        super(parentWindow, TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);

        // Each LAF size maps to a fixed dialog size, and SMALL and any unlisted size both fall
        // back to 840 by 565.
        Dimension dialogDimension;
        switch (context.getLafSize()) {
            case SMALL:
                dialogDimension = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
                break;
            case MEDIUM:
                dialogDimension = new Dimension(910, 610);
                break;
            case LARGE:
                dialogDimension = new Dimension(970, 645);
                break;
            case XL:
                dialogDimension = new Dimension(1150, 710);
                break;
            case XXL:
                dialogDimension = new Dimension(1310, 780);
                break;
            default:
                dialogDimension = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
                break;
        }

        // Minimum, maximum and preferred size are set to the same value, which together with
        // setResizable(false) pins the dialog to that size when pack() runs.
        setMinimumSize(dialogDimension);
        setMaximumSize(dialogDimension);
        setPreferredSize(dialogDimension);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        final String tlcUrl = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        final PatternsLafOwner lafOwner = context.getLookAndFeel();
        // Created before the available panel because that panel's constructor needs the three
        // callbacks this panel creates; patternsChanged is passed in as its change hook.
        displayedPatternsPanel = new DisplayedPatternsPanel(context, model, this::patternsChanged);

        // left panel, contains available patterns
        patternsPanel = new AvailablePatternsPanel(this, tlcUrl, lafOwner, context.getCommands().getChart(),
            displayedPatternsPanel.createCandlestickPatternsCallback(),
            displayedPatternsPanel.createClassicPatternsCallback(),
            displayedPatternsPanel.createFibonacciPatternsCallback());
        patternsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // right panel, contains displayed patterns
        displayedPatternsPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
        content.add(patternsPanel, BorderLayout.WEST);
        content.add(displayedPatternsPanel, BorderLayout.CENTER);
        // The Apply button is assigned only here, after both panels exist, which is why
        // patternsChanged tolerates a null applyButton if the displayed panel reports a change
        // while it is still being built.
        applyButton = createApplyButton(applyListener, displayedPatternsPanel);
        content.add(createButtonPanel(okListener, applyButton, lafOwner), BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(parentWindow);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    // Lets the available panel release what it holds before the window goes; the Cancel button and
    // the window close operation both end up here.
    @Override
    public void dispose() {
        patternsPanel.onDispose();
        super.dispose();
    }

    private JPanel createButtonPanel(ActionListener okActionListener, JButton applyButton,
                                     DialogComponentFactoryOwner componentFactoryOwner) {
        JButton okButton = componentFactoryOwner.getComponentFactory()
            .createPrimaryActionButton(StringConstants.OK_BUTTON);

        // The OK listener comes from the caller, and this method adds no dispose of its own, so
        // closing the dialog after OK is left to that listener.
        okButton.addActionListener(okActionListener);

        JButton cancelButton = createButton(StringConstants.CANCEL_BUTTON, actionEvent -> dispose());
        return componentFactoryOwner.getDialogComponentFactory().createDialogFooterBuilder()
               .withPrimaryButton(okButton)
               .withRightButtons(applyButton)
               .withRightButtons(cancelButton)
               .build();
    }

    // Any edit in the displayed panel re-enables Apply and tells the available panel that the
    // displayed set changed.
    private void patternsChanged() {
        if (applyButton == null) {
            return;
        }
        applyButton.setEnabled(true);
        patternsPanel.displayedPatternsChanged();
    }

    private static JButton createButton(final String label, ActionListener actionListener) {
        JButton button = new JButton(label);
        button.setActionCommand(label);
        button.addActionListener(actionListener);
        return button;
    }

    // These getters delegate to the displayed panel, so their results come from that panel's state
    // at the time of the call.
    public List<ClassicPatternStorableModel> getClassicPatternModels() {
        return displayedPatternsPanel.getModels();
    }

    public List<FibonacciPatternStorableModel> getFibonacciModels() {
        return displayedPatternsPanel.getFibModels();
    }

    public List<Indicator> getIndicators() {
        return displayedPatternsPanel.getIndicators();
    }

    public void showDialog() {
        Dialogs.showDialog(this);
    }

    DisplayedPatternsPanel getDisplayedPatterns() {
        return displayedPatternsPanel;
    }

    // Apply starts disabled and is enabled by patternsChanged. On a click it commits the panel
    // with applyAll, disables itself until the next change, and only then runs the caller's
    // listener, so the listener runs after the commit.
    private static JButton createApplyButton(ActionListener applyListener,
                                             DisplayedPatternsPanel panel) {
        JButton button = new JButton(StringConstants.APPLY_BUTTON);
        button.addActionListener(e -> {
            panel.applyAll();
            button.setEnabled(false);
            applyListener.actionPerformed(e);
        });
        button.setEnabled(false);
        return button;
    }
}
