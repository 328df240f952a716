/*
 * Builds the options tab of the chart settings dialog, which edits the option-chart style settings
 * taken from the chart context. The constructor adds the header, lays out the widgets in init and
 * then loads the stored values through resetValues. restoreValues fills the widgets from either
 * the live settings or a given settings object. applyChanges writes widget state back and collects
 * the chart change events that result. Trade-session widgets sit in a separate holder that
 * restores and applies its own part.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.OptionsStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom tab panel for option chart related settings.
 */
class OptionsSettingsPanel extends SettingsTabPanel {
    private static final String AXIS_PANEL_TITLE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.OptionsSettingsPanel.AxisPanelTitle", "Axis");

    private static final String OPTIONS_SETTINGS_PANEL_TOP_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.OptionsSettingsPanel.OptionsSettingsPanelTopLabel",
        "These settings affect all chartings of all option symbols");

    /**
     * Live settings object: applyChanges edits it in place, and restoreValues falls back to it
     * when given null.
     */
    private final OptionsStyleSettings optionSettings;

    private JComboBox<CandlePrice> priceTypeCombo;
    private JCheckBox showOpenInterestCheck;
    private JCheckBox showTheoPriceCheck;
    private JCheckBox showVolumeCheck;
    private TradeSessionSettingsHolder tradeSessionComponentsHolder;

    /**
     * Order matters here: optionSettings must be assigned before init reads the price type from
     * it, and resetValues must come after init because it writes to the widgets that init creates.
     */
    OptionsSettingsPanel(final ChartContext context) {
        super(context);
        addCustomHeader(false, OPTIONS_SETTINGS_PANEL_TOP_LABEL);
        optionSettings = context.getOptionsStyleSettings();
        init();
        resetValues();
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.OPTIONS_TAB;
    }

    private void init() {
        JPanel content = new JPanel(new GridLayout(1, 2));
        FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
        VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);

        priceTypeCombo = createPriceTypeCombo();
        priceTypeCombo.setSelectedItem(optionSettings.getPriceType());
        showOpenInterestCheck = createCheckBox(SettingInfo.SHOW_OPEN_INTEREST);

        // In alerts or thinkBack mode the price-type row is left out, but the combo is still
        // created, so restore and apply keep working on it.
        boolean priceHidden = context.isAlertsOrThinkBackMode();
        if (!priceHidden) {
            leftSide.addRow(DISPLAY_LABEL_TITLE, DialogUtils.joinComponentsIntoRow(
                new JLabel(SettingInfo.PRICE_TYPE.getTitle() + ": "), priceTypeCombo),
                createShortcutCheckbox(SettingInfo.PRICE_TYPE));
        }

        // When the price row is absent, this row takes the display title so that the section still
        // starts with a heading.
        leftSide.addRow(priceHidden ? DISPLAY_LABEL_TITLE : "", showOpenInterestCheck,
            createShortcutCheckbox(SettingInfo.SHOW_OPEN_INTEREST));

        showTheoPriceCheck = createCheckBox(SettingInfo.SHOW_THEO_PRICE);

        leftSide.addRow("", showTheoPriceCheck, createShortcutCheckbox(SettingInfo.SHOW_THEO_PRICE));
        content.add(leftSide);

        VerticalFlowPanel rightSide = new VerticalFlowPanel(fontSizeConverter);
        showVolumeCheck = createCheckBox(SettingInfo.SHOW_VOLUME);
        rightSide.addRow(StringConstants.VOLUME_LABEL, showVolumeCheck,
            createShortcutCheckbox(SettingInfo.SHOW_VOLUME));
        content.add(rightSide);

        JPanel axis = new JPanel(new GridLayout(1, 2));
        // The variable is reused for the axis panel; the first left column is already added to
        // content.
        leftSide = new VerticalFlowPanel(fontSizeConverter);
        tradeSessionComponentsHolder = new TradeSessionSettingsHolder(this, optionSettings,
            context.isAlertWizardMode());
        tradeSessionComponentsHolder.addComponentsToPanel(leftSide);
        axis.add(leftSide);

        add(DialogUtils.joinVerticalPanels(createPanelWithTitle(context.getLookAndFeel(),
            StringConstants.CONTENT_PANEL_TITLE, content),
            createPanelWithTitle(context.getLookAndFeel(), AXIS_PANEL_TITLE, axis)), BorderLayout.CENTER);
    }

    @Override
    public void resetValues() {
        // Passing null makes restoreValues read the live optionSettings.
        restoreValues(null);

        // Clears the flag that restoreValues sets, so that loading the stored values does not
        // count as an edit.
        changed = false;
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        OptionsStyleSettings oss = settings != null ? settings.getOptionsStyleSettings() : optionSettings;
        priceTypeCombo.setSelectedItem(oss.getPriceType());
        showOpenInterestCheck.setSelected(oss.isShowOpenInterest());
        showTheoPriceCheck.setSelected(oss.isShowTheoPrice());
        showVolumeCheck.setSelected(oss.isShowVolume());
        tradeSessionComponentsHolder.restore(oss);
        initShortcutsValues(oss.getShortCuts());

        // Loading values from another settings object marks the tab as edited.
        changed = true;
    }

    @Override
    public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {
        Set<ChartChangeEvent.ChartChangeEventType> eventsSet = super.applyChanges();
        // Compares by reference with the selected item. Only a real change notifies price-type
        // listeners and requests a subscription change.
        if (optionSettings.getPriceType() != priceTypeCombo.getSelectedItem()) {
            optionSettings.setPriceType((CandlePrice)priceTypeCombo.getSelectedItem());

            context.getCommands().getChart().getMarketConfigurationController().notifyPriceTypeListeners();

            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED);
        }
        // Written every time, with no event added for volume.
        optionSettings.setShowVolume(showVolumeCheck.isSelected());

        // Adds whatever event the holder returns for its trade-session changes.
        eventsSet.add(tradeSessionComponentsHolder.applyChanges());

        if (optionSettings.isShowOpenInterest() != showOpenInterestCheck.isSelected()) {
            optionSettings.setShowOpenInterest(showOpenInterestCheck.isSelected());
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.OPEN_INTEREST_CHANGED);
        }
        // Theo price is changed through the chart commands, not the settings setter, and adds no
        // event here.
        if (optionSettings.isShowTheoPrice() != showTheoPriceCheck.isSelected()) {
            context.getCommands().setShowTheoPrice(showTheoPriceCheck.isSelected());
        }

        applyShortcuts(optionSettings.getShortCuts());
        return eventsSet;
    }
}
