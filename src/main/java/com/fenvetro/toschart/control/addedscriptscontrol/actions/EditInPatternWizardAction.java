/*
 * Opens the candlestick pattern wizard to edit the pattern with the given name, parented to the
 * window of the component that fired the action. Look and feel, user scripts storage, editor
 * configuration, reference URL and sharing service are read from the chart's context on each
 * invocation rather than stored, so the wizard gets their values at click time.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.patterns.dialog.AvailableCandlestickPatterns;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditInPatternWizardAction extends AbstractAction {
    private static final long serialVersionUID = 7997777310495414639L;

    private final Chart chart;
    private final String candlestickName;

    public EditInPatternWizardAction(Chart chart, String candlestickName) {
        super(StringConstants.EDIT_BUTTON);
        this.chart = chart;
        this.candlestickName = candlestickName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Window owner = UiUtils.getWindowForEventSource(e.getSource());
        AvailableCandlestickPatterns.editPatternInWizard(
            owner,
            chart.getContext().getLookAndFeel(),
            candlestickName,
            chart.getContext().getConfigurationProvider().getUserScriptsStorage(),
            chart.getContext().getConfigurationProvider().takeScriptEditorConfigurationProvider(),
            chart.getContext().getConfigurationProvider().getThinkscriptReferenceUrl(),
            chart.getContext().getConfigurationProvider().getSharingService()
        );
    }
}
