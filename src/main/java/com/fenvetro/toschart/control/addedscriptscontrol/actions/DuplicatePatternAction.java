/*
 * Offers Duplicate for a candlestick pattern, opening the pattern wizard on a copy of the named
 * pattern. The constructor snapshots the pattern's current name, and also whether it counts as a
 * user candlestick, found by testing the essence name with the given predicate. isEnabled gates
 * the action on that snapshot. actionPerformed gathers the look and feel, storages, editor
 * configuration, reference URL and sharing service from the chart's context at click time.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.patterns.dialog.AvailableCandlestickPatterns;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.function.Predicate;

import javax.swing.AbstractAction;

public final class DuplicatePatternAction extends AbstractAction {
    private static final long serialVersionUID = -617592072310419228L;

    private final Chart chart;
    private final String candlestickName;
    private final boolean isUserCandlestick;

    public DuplicatePatternAction(ScriptCode candlestickPattern, Chart chart,
                                  Predicate<String> userCandlesticksChecker) {
        super(StringConstants.DUPLICATE_BUTTON);
        this.chart = chart;
        // The wizard receives the display name, while the user check below tests the essence name.
        this.candlestickName = candlestickPattern.getCurrentName();

        String id = candlestickPattern.getEssence().getName();
        // The predicate is tested only once here, so later changes in what it would report do not
        // affect isEnabled.
        isUserCandlestick = userCandlesticksChecker.test(id);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The owner window is resolved from the event source, so the wizard is parented to
        // whichever window fired the action.
        Window owner = UiUtils.getWindowForEventSource(e.getSource());
        ConfigurationProviderWrapper configurationProvider = chart.getContext().getConfigurationProvider();
        AvailableCandlestickPatterns.editDuplicateInPatternWizard(
                owner,
                chart.getContext().getLookAndFeel(),
                candlestickName,
                configurationProvider.getUserScriptsStorage(),
                configurationProvider.takeScriptEditorConfigurationProvider(),
                configurationProvider.getThinkscriptReferenceUrl(),
                chart.getContext().getConfigurationProvider().getSharingService()
        );
    }

    @Override
    public boolean isEnabled() {
        // Disabled whenever the base flag is off; otherwise enabled only for user candlesticks, as
        // decided at construction.
        if (!super.isEnabled()) {
            return false;
        }
        return isUserCandlestick;
    }
}
