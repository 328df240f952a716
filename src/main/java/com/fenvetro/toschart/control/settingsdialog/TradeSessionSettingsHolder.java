/*
 * Manages the trading-session checkboxes of a settings tab: addComponentsToPanel creates them
 * through the parent panel, restore loads them, and applyChanges writes them into the held
 * TradingSessionSettings and returns one change event. addComponentsToPanel must run first,
 * because restore and applyChanges use the checkboxes it creates. The "show extended session"
 * checkbox is the inverse of the trading-hours-only setting. In alert wizard mode its row is not
 * added, the sub-options are not indented, and the enable rules are skipped.
 */
package com.fenvetro.toschart.control.settingsdialog;

import static com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED;
import static com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED;
import static com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType.THO_SETTINGS_CHANGED;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType;
import com.fenvetro.toschart.model.TradingSessionSettings;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TradeSessionSettingsHolder {

    private static final String TIME_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.TradeSessionSettingsHolder.TimeLabel", "Time:");

    private final SettingsTabPanel parentPanel;
    private final TradingSessionSettings settings;
    /**
     * When true, the extended-session row is not added and the enabling of the other two
     * checkboxes is never changed.
     */
    private final boolean alertWizardMode;
    protected JCheckBox showExtendedSessionCheck;
    protected JCheckBox highlightExtSessionCheck;
    protected JCheckBox startAtMarketOpen;

    public TradeSessionSettingsHolder(SettingsTabPanel parentPanel, TradingSessionSettings settings,
        boolean alertWizardMode) {
        this.parentPanel = parentPanel;
        this.settings = settings;
        this.alertWizardMode = alertWizardMode;
    }

    /**
     * With tradingHoursOnly true, the extended-session box is unchecked; outside wizard mode,
     * start-at-open is then enabled and highlight is disabled.
     */
    public void restore(TradingSessionSettings tss) {
        boolean tradingHoursOnly = tss.isTradingHoursOnly();
        showExtendedSessionCheck.setSelected(!tradingHoursOnly);
        highlightExtSessionCheck.setSelected(tss.isHighlightExtendedHours());
        startAtMarketOpen.setSelected(tss.isStartAggregationAtMarketOpen());
        if (!alertWizardMode) {
            startAtMarketOpen.setEnabled(tradingHoursOnly);
            highlightExtSessionCheck.setEnabled(!tradingHoursOnly);
        }
    }

    /**
     * Returns one event by priority: THO_SETTINGS_CHANGED if trading-hours-only changed, else
     * SUBSCRIPTION_SHOULD_BE_CHANGED if start-at-open changed while trading-hours-only is on, else
     * SETTINGS_CHANGED. For example, toggling start-at-open with extended hours shown yields
     * SETTINGS_CHANGED.
     */
    public ChartChangeEventType applyChanges() {
        ChartChangeEventType eventType = null;
        boolean thoEnabled = !showExtendedSessionCheck.isSelected();
        if (settings.isTradingHoursOnly() != thoEnabled) {
            settings.setTradingHoursOnly(thoEnabled);
            eventType = THO_SETTINGS_CHANGED;
        }
        if (settings.isStartAggregationAtMarketOpen() != startAtMarketOpen.isSelected()) {
            settings.setStartAggregationAtMarketOpen(startAtMarketOpen.isSelected());
            if (thoEnabled && eventType == null) {
                eventType = SUBSCRIPTION_SHOULD_BE_CHANGED;
            }
        }
        // Highlight is always written and never affects the returned event.
        settings.setHighlightExtendedHours(highlightExtSessionCheck.isSelected());
        return eventType == null ? SETTINGS_CHANGED : eventType;
    }

    public void addComponentsToPanel(VerticalFlowPanel flowPanel) {
        // Created even in wizard mode, where it gets no row, so that restore and applyChanges can
        // still read and set it.
        showExtendedSessionCheck = parentPanel.createCheckBox(SettingInfo.TRADING_HOURS_ONLY);
        if (!alertWizardMode) {
            flowPanel.addRow(TIME_LABEL, showExtendedSessionCheck,
                    parentPanel.createShortcutCheckbox(SettingInfo.TRADING_HOURS_ONLY));
        }
        highlightExtSessionCheck = parentPanel.createCheckBox(SettingInfo.HIGHLIGHT_EXTENDED_HOURS);
        startAtMarketOpen = parentPanel.createCheckBox(SettingInfo.START_AGGREGATION_AT_MARKET_OPEN);
        if (!alertWizardMode) {
            flowPanel.addRow("", DialogUtils.joinComponentsIntoRow(createOffsetStrut(), highlightExtSessionCheck),
                    parentPanel.createShortcutCheckbox(SettingInfo.HIGHLIGHT_EXTENDED_HOURS));
            flowPanel.addRow("", DialogUtils.joinComponentsIntoRow(createOffsetStrut(), startAtMarketOpen),
                    parentPanel.createShortcutCheckbox(SettingInfo.START_AGGREGATION_AT_MARKET_OPEN));
            // Keeps the enabled states in step with the checkbox as the user toggles it, applying
            // the same rule restore uses.
            showExtendedSessionCheck.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    boolean extendedSession = showExtendedSessionCheck.isSelected();
                    highlightExtSessionCheck.setEnabled(extendedSession);
                    startAtMarketOpen.setEnabled(!extendedSession);
                }
            });
        } else {
            flowPanel.addRow("", highlightExtSessionCheck,
                    parentPanel.createShortcutCheckbox(SettingInfo.HIGHLIGHT_EXTENDED_HOURS));
        }
    }

    /**
     * A 10-pixel strut that indents the sub-options beneath the extended-session checkbox.
     */
    private static Component createOffsetStrut() {
        return Box.createHorizontalStrut(10);
    }

}
