/*
 * Builds the chart settings tab for forex symbols on top of SettingsTabPanel, backed by the
 * ForexStyleSettings object from the context. init lays out one titled section with a price type
 * row on the left and a volume row on the right. The constructor then calls resetValues, which
 * fills those widgets from the live settings. applyChanges writes the widgets back and reports a
 * resubscription only when the price type changes.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ForexStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.GridLayout;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ForexSettingsPanel extends SettingsTabPanel {

    private static final String FOREX_SETTINGS_HEADER_LABEL =
            LocalizerHook.getString_u(
                    "toschart.control.settingsdialog.ForexSettingsPanel.ForexSettingsHeaderLabel",
                    "These settings affect all chartings of all forex symbols");

    private final ForexStyleSettings forexSettings;
    private JCheckBox showVolumeCheck;
    private JComboBox<CandlePrice> priceTypeCombo;

    ForexSettingsPanel(ChartContext context) {
        super(context);
        addCustomHeader(false, FOREX_SETTINGS_HEADER_LABEL);
        // forexSettings must be set before resetValues, because restoreValues falls back to it
        // when no StyleSettings is passed.
        forexSettings = context.getForexStyleSettings();
        init();
        resetValues();
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.FOREX_TAB;
    }

    private void init() {
        JPanel content = new JPanel(new GridLayout(1, 2));

        FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
        VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);

        priceTypeCombo = createPriceTypeCombo();
        leftSide.addRow(DISPLAY_LABEL_TITLE,
                DialogUtils.joinComponentsIntoRow(
                        new JLabel(SettingInfo.PRICE_TYPE.getTitle() + ": "),
                        priceTypeCombo),
                createShortcutCheckbox(SettingInfo.PRICE_TYPE));

        content.add(leftSide);
        // In alerts or thinkBack mode the price column is hidden, not removed, so priceTypeCombo
        // is still restored and still compared in applyChanges.
        leftSide.setVisible(!context.isAlertsOrThinkBackMode());

        VerticalFlowPanel rightSide = new VerticalFlowPanel(fontSizeConverter);

        showVolumeCheck = createCheckBox(SettingInfo.SHOW_VOLUME);
        rightSide.addRow(StringConstants.VOLUME_LABEL, showVolumeCheck, createShortcutCheckbox(SettingInfo.SHOW_VOLUME));

        content.add(rightSide);

        this.add(createPanelWithTitle(context.getLookAndFeel(), StringConstants.CONTENT_PANEL_TITLE, content), "Center");
    }

    @Override
    protected JComboBox<CandlePrice> createPriceTypeCombo() {
        JComboBox<CandlePrice> comboBox = super.createPriceTypeCombo();
        comboBox.setModel(new DefaultComboBoxModel<>(StyleSettingsHelper.FOREX_PRICE_TYPES));
        comboBox.addActionListener(actionListener);
        return comboBox;
    }

    @Override
    public void resetValues() {
        // changed is cleared after restoreValues, because that method sets it to true.
        restoreValues(null);
        changed = false;
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        // With null, the live forex settings are shown; otherwise the forex part of the given
        // StyleSettings fills the widgets without being applied.
        ForexStyleSettings fss = (settings != null) ?
                settings.getForexStyleSettings() : forexSettings;
        showVolumeCheck.setSelected(fss.isShowVolume());
        priceTypeCombo.setSelectedItem(fss.getPriceType());
        initShortcutsValues(fss.getShortCuts());
        changed = true;
    }

    @Override
    public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {

        Set<ChartChangeEvent.ChartChangeEventType> eventsSet = super.applyChanges();
        // Volume is written every time and adds no event type.
        forexSettings.setShowVolume(showVolumeCheck.isSelected());
        // The comparison is by reference. On a change, listeners are notified through the market
        // configuration controller, and SUBSCRIPTION_SHOULD_BE_CHANGED is added so the data feed
        // is re-requested.
        if (forexSettings.getPriceType() != priceTypeCombo.getSelectedItem()) {
            forexSettings.setPriceType((CandlePrice) priceTypeCombo.getSelectedItem());
            context.getCommands().getChart().getMarketConfigurationController().notifyPriceTypeListeners();
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED);
        }

        // Shortcut checkbox states are saved into the forex settings' own shortcut collection,
        // which is separate from the equities tab's collection.
        applyShortcuts(forexSettings.getShortCuts());
        return eventsSet;
    }
}
