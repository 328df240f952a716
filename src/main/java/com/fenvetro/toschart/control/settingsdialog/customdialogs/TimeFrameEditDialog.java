/*
 * Builds an application-modal dialog that shows a TimeFrameChooserPanel seeded with an initial
 * time frame, with a footer holding an Add button and a Cancel button. Callers get instances
 * through the static create methods, register listeners with addOnSelectActionListener, then show
 * the dialog. Add does nothing unless validateInput passes; otherwise it notifies every listener
 * and then disposes the dialog. Because of that order, a listener can still call
 * getSelectedTimeFrame to read the chosen frame. Cancel disposes the dialog without notifying
 * anyone.
 */
package com.fenvetro.toschart.control.settingsdialog.customdialogs;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameChooserPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog for editing or creation a time frame aggregation settings
 */
public class TimeFrameEditDialog extends JDialog {

    private static final String ADD_BUTTON = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.customdialogs.TimeFrameEditDialog.AddButton", "Add");

    private static final ChartRange INITIAL_TIME_PERIOD = ChartRange.YEAR1;
    private static final ChartAggregationPeriod INITIAL_TIME_AGGREGATION_PERIOD = ChartAggregationPeriod.MIN1;

    /**
     * Initial frame for the three-argument create, built from INITIAL_TIME_PERIOD and
     * INITIAL_TIME_AGGREGATION_PERIOD. The same static instance is passed to every dialog opened
     * without an explicit frame.
     */
    private static final TimeFrameAggregationSettings DEFAULT_INITIAL_TIME_FRAME =
            TimeFrameAggregationSettings.createTickOrTimeAggregation(INITIAL_TIME_PERIOD, INITIAL_TIME_AGGREGATION_PERIOD);

    /**
     * Called in registration order after a successful Add, each with the Add button's ActionEvent.
     */
    private final List<ActionListener> selectActionListeners;

    private final TimeFrameChooserPanel timeFrameChooserPanel;

    private TimeFrameEditDialog(Window owner, String title, ChartContext chartContext,
                                TimeFrameAggregationSettings initialTimeFrame) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The chooser is always configured with the REGULAR mode taken from the context's allowed
        // modes, whatever mode the chart is in.
        ChartMode regularChartMode = chartContext.getAllowedChartModes().get(ChartModeName.REGULAR);
        ChartLookAndFeel laf = chartContext.getLookAndFeel();
        ChartAggregationSettings aggregationSettings = new ChartAggregationSettings();
        // The panel gets a fresh ChartAggregationSettings populated from initialTimeFrame, with
        // the selected common aggregation type set to the frame's own type.
        ChartAggregationSettings.setAggregationSettings(aggregationSettings, initialTimeFrame);
        aggregationSettings.setSelectedCommonAggType(initialTimeFrame.getType());
        timeFrameChooserPanel =
                new TimeFrameChooserPanel(laf, regularChartMode, TimeDef.CHART_DATA.getTimeZone(), aggregationSettings);
        contentPane.add(timeFrameChooserPanel, BorderLayout.CENTER);
        contentPane.add(createButtonPanel(laf), BorderLayout.SOUTH);

        // Assigned after createButtonPanel has already run. This works because the Add lambda
        // reads the field only when clicked, after construction has finished.
        selectActionListeners = new ArrayList<>(1);
        setResizable(false);
        // pack runs before setLocationRelativeTo so the placement uses the dialog's final size.
        pack();
        setLocationRelativeTo(owner);
    }

    public void addOnSelectActionListener(ActionListener l) {
        selectActionListeners.add(l);
    }

    public static TimeFrameEditDialog create(Window owner, String title, ChartContext chartContext) {
        return create(owner, title, chartContext, DEFAULT_INITIAL_TIME_FRAME);
    }

    /* Method for creating some variations of dialog */

    public static TimeFrameEditDialog create(
            Window owner, String title, ChartContext chartContext, TimeFrameAggregationSettings initialTimeFrame) {
        return new TimeFrameEditDialog(owner, title, chartContext, initialTimeFrame);
    }

    /* private methods */

    private JPanel createButtonPanel(DialogComponentFactoryOwner factoryOwner) {
        JButton selectButton = factoryOwner.getComponentFactory().createPrimaryActionButton();
        selectButton.setText(ADD_BUTTON);
        // Order matters: validate, notify, then dispose. On failed validation the dialog stays
        // open and no listener runs. Listeners run before dispose, so the panel can still be
        // queried.
        selectButton.addActionListener(e -> {
            if (!validateInput()) {
                return;
            }
            for (ActionListener l : selectActionListeners) {
                l.actionPerformed(e);
            }
            dispose();
        });
        // Cancel only disposes the dialog; registered listeners are never told.
        JButton cancelButton = new JButton(StringConstants.CANCEL_BUTTON);
        cancelButton.addActionListener(e -> dispose());

        return factoryOwner.getDialogComponentFactory()
                .createDialogFooterBuilder()
                .withPrimaryButton(selectButton)
                .withRightButtons(cancelButton)
                .build();
    }

    /* getters */

    public TimeFrameAggregationSettings getSelectedTimeFrame() {
        // Reads the panel's settings at call time rather than a value captured when Add was
        // pressed.
        return timeFrameChooserPanel.getSettings();
    }

    public boolean validateInput() {
        return timeFrameChooserPanel.validateInput();
    }
}
