/*
 * Modal settings dialog for a chart, with an axes tab and an appearance tab. OK applies every tab
 * and then closes, Apply applies without closing, and Cancel only closes. Reset asks every tab to
 * show its defaults. Edits reach the chart's model only through each tab's applySettings, so
 * closing without applying leaves the model as it was.
 */
package com.fenvetro.toschart.tvchart.settings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.tvchart.TvChart;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class SettingsDialog<L extends TvChartLaf> extends JDialog {
    private static final String CHART_SETTINGS = LocalizerHook.getString_u("toschart.tvchart.settings.ChartSettings", "Chart Settings");
    private static final String RESET_DEFAULT = LocalizerHook.getString_u("toschart.tvchart.settings.ResetDefault", "Reset to chart default");

    /**
     * Used for the footer and button factories. The tabs receive chart.getLookAndFeel() instead.
     */
    private final L laf;
    private final TvChart<L> chart;
    /**
     * Apply and reset visit the tabs in this list's order, which is also the order of the tab
     * strip.
     */
    private final List<SettingsTab> settingsTabs = new ArrayList<>();
    private final JButton applyButton = new JButton(StringConstants.APPLY_BUTTON);


    protected SettingsDialog(Window owner, TvChart<L> chart, L laf) {
        // APPLICATION_MODAL makes setVisible(true) block the caller until the dialog is disposed.
        super(owner, CHART_SETTINGS, ModalityType.APPLICATION_MODAL);
        this.chart = chart;
        this.laf = laf;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        init(owner);
    }

    private void init(Window owner) {
        setLayout(new BorderLayout());
        // The tabs must be in the list before createTabs runs, because it adds only what the list
        // holds at that moment.
        settingsTabs.add(new AxesSettingsPanel(chart.getModel(), chart.getLookAndFeel()));
        settingsTabs.add(new AppearancePanel(chart.getModel(), chart.getLookAndFeel()));
        final JTabbedPane tabs = createTabs();
        add(tabs, BorderLayout.CENTER);
        add(createFooterPanel(), BorderLayout.SOUTH);
        // pack() comes first so the dialog's size is known when it is centred on the owner.
        pack();
        setLocationRelativeTo(owner);
        setResizable(false);
    }

    private JTabbedPane createTabs() {
        final JTabbedPane tabs = new JTabbedPane();
        tabs.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        settingsTabs.forEach(tab -> tabs.addTab(tab.getTitle(), tab));
        return tabs;
    }

    public static SettingsDialog<TvChartLaf> createDialog(Window owner, TvChart<TvChartLaf> chart, TvChartLaf laf) {
        return new SettingsDialog<>(owner, chart, laf);
    }

    private Component createFooterPanel() {
        // createFooterPanel runs once from init, so the Apply button gets exactly one listener.
        applyButton.addActionListener(e -> applyChanges());
        return laf.getDialogComponentFactory().createDialogFooterBuilder()
            .withPrimaryButton(createOkButton()).withRightButtons(applyButton, createCancelButton())
            .withResetButton(createResetButton()).build();
    }

    private JButton createOkButton() {
        final JButton button = laf.getComponentFactory().createPrimaryActionButton(StringConstants.OK_BUTTON);
        button.addActionListener(l -> {
            applyChanges();
            dispose();
        });
        return button;
    }

    private JButton createCancelButton() {
        final JButton button = new JButton();
        button.setText(StringConstants.CANCEL_BUTTON);
        button.addActionListener(e -> dispose());
        return button;
    }

    private JButton createResetButton() {
        final JButton button = new JButton();
        button.setText(RESET_DEFAULT);
        button.addActionListener(l -> resetToDefaults());
        return button;
    }

    private void resetToDefaults() {
        settingsTabs.forEach(SettingsTab::resetToDefaults);
    }

    private void applyChanges() {
        // Both OK and Apply skip applying while applyButton is disabled.
        if (!applyButton.isEnabled()) {
            return;
        }
        settingsTabs.forEach(SettingsTab::applySettings);
    }
}
