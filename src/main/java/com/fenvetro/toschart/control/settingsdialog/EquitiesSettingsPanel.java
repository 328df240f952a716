/*
 * Builds a chart settings tab on top of SettingsTabPanel, backed by the OtherStyleSettings object
 * taken from the context. init builds two titled sections and keeps every widget in a field: a
 * content section with price type, dividend adjustment, display toggles, strike quantity and
 * volume, and an axis section filled by TradeSessionSettingsHolder. restoreValues copies settings
 * into those widgets, and applyChanges writes the widgets back into the live settings object.
 * applyChanges returns the chart change event types the caller must act on. The constructor must
 * run init before resetValues, because restoreValues dereferences widgets that only init creates.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.settingsdialog.validators.QuantityValidator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.OtherStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.StrikeQuantityCombo;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.GridLayout;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

class EquitiesSettingsPanel extends SettingsTabPanel {

    private static final String EQUITIES_SETTINGS_PANEL_LABEL =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.EquitiesSettingsPanel.EquitiesSettingsPanelLabel",
            "These settings affect chartings of all symbols except options, futures and forex");

    private static final String STRIKE_QUANTITY_COMBO_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.EquitiesSettingsPanel.StrikeQuantityComboTooltip",
                    "Set a number of options strikes to represent");

    private static final String AXIS_PANEL_TITLE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.EquitiesSettingsPanel.AxisPanelTitle", "Axis");

    // Content section
    private final OtherStyleSettings equitiesSettings;

    /**
     * Read once from the context in the constructor and used only as an argument to
     * TradeSessionSettingsHolder.
     */
    private final boolean alertWizardMode;
    private JComboBox<CandlePrice> priceTypeCombo;
    private JComboBox<DividendAdjustment> adjustmentComboBox;
    private JCheckBox showCorporateActionsCheck;
    private JCheckBox showCnbcVideoCheck;
    private JCheckBox showOptionsCheck;
    private JCheckBox showVolumeCheck;
    private JCheckBox showLikefolioCheck;
    private TradeSessionSettingsHolder tradeSessionComponentsHolder;
    private StrikeQuantityCombo strikeQuantityCombo;

    EquitiesSettingsPanel(ChartContext context) {
        super(context);
        addCustomHeader(false, EQUITIES_SETTINGS_PANEL_LABEL);
        // equitiesSettings must be assigned before init, which reads the price type from it and
        // hands it to the trade session holder.
        equitiesSettings = context.getOtherStyleSettings();
        this.alertWizardMode = context.isAlertWizardMode();
        init();
        resetValues();
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.EQUITIES_TAB;
    }

    private void init() {

        JPanel content = new JPanel(new GridLayout(1, 2));
        FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
        VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);

        priceTypeCombo = createPriceTypeCombo();
        // This early selection is overwritten when the constructor's resetValues calls
        // restoreValues, which selects the same live value again.
        priceTypeCombo.setSelectedItem(equitiesSettings.getPriceType());

        showCorporateActionsCheck = createCheckBox(SettingInfo.SHOW_CORPORATE_ACTIONS);

        // In alerts or thinkBack mode the price type row is never added, but priceTypeCombo still
        // exists, so restoreValues and applyChanges keep reading and writing it unseen.
        boolean priceHidden = context.isAlertsOrThinkBackMode();
        if (!priceHidden) {
            leftSide.addRow(DISPLAY_LABEL_TITLE,
                    DialogUtils.joinComponentsIntoRow(
                            new JLabel(SettingInfo.PRICE_TYPE.getTitle() + ": "),
                            priceTypeCombo),
                    createShortcutCheckbox(SettingInfo.PRICE_TYPE));
        }

        adjustmentComboBox = createAdjustmentComboBox();
        JPanel adjustmentGroup = DialogUtils.joinComponentsIntoRow(
                new JLabel(SettingInfo.ADJUST_FOR_DIVIDENDS.getTitle() + ": "),
                adjustmentComboBox);

        leftSide.addRow("",
                adjustmentGroup,
                createShortcutCheckbox(SettingInfo.ADJUST_FOR_DIVIDENDS));

        leftSide.addRow("",
                showCorporateActionsCheck,
                createShortcutCheckbox(SettingInfo.SHOW_CORPORATE_ACTIONS));

        showCnbcVideoCheck = createCheckBox(SettingInfo.SHOW_CNBC_VIDEO);
        leftSide.addRow("",
                showCnbcVideoCheck,
                createShortcutCheckbox(SettingInfo.SHOW_CNBC_VIDEO));

        showOptionsCheck = createCheckBox(SettingInfo.SHOW_OPTIONS);
        leftSide.addRow("",
                showOptionsCheck,
                createShortcutCheckbox(SettingInfo.SHOW_OPTIONS));

        // Add showStrike option
        strikeQuantityCombo = new StrikeQuantityCombo();
        strikeQuantityCombo.setToolTipText(STRIKE_QUANTITY_COMBO_TOOLTIP);
        // Typing in the strike quantity field goes through a document filter built with
        // QuantityValidator. The shared actionListener is attached, so this combo reports actions
        // to the same handler as the dividend combo.
        setDocumentFilter(strikeQuantityCombo.getTextField(), new ComboPopupDocumentFilter<>(this, strikeQuantityCombo,
                new QuantityValidator(), context.getLookAndFeel()));
        strikeQuantityCombo.addActionListener(actionListener);
        // The 15-pixel strut indents the strike quantity row under the show-options row it
        // follows.
        leftSide.addRow("", DialogUtils.joinComponentsIntoRow(
                Box.createHorizontalStrut(15),
                new JLabel(SettingInfo.STRIKE_QUANTITY.getTitle()),
                strikeQuantityCombo));

        showLikefolioCheck = createCheckBox(SettingInfo.SHOW_LIKEFOLIO);
        leftSide.addRow("", showLikefolioCheck, createShortcutCheckbox(SettingInfo.SHOW_LIKEFOLIO));

        content.add(leftSide);

        // Right side
        VerticalFlowPanel rightSide = new VerticalFlowPanel(fontSizeConverter);

        showVolumeCheck = createCheckBox(SettingInfo.SHOW_VOLUME);
        rightSide.addRow(StringConstants.VOLUME_LABEL, showVolumeCheck, createShortcutCheckbox(SettingInfo.SHOW_VOLUME));

        content.add(rightSide);


        // leftSide is reassigned here; the earlier panel is already inside content, so this new
        // panel holds only the trade session rows. The second grid column is left empty.
        JPanel axis = new JPanel(new GridLayout(1, 2));
        leftSide = new VerticalFlowPanel(fontSizeConverter);
        tradeSessionComponentsHolder = new TradeSessionSettingsHolder(this, equitiesSettings, alertWizardMode);
        tradeSessionComponentsHolder.addComponentsToPanel(leftSide);
        axis.add(leftSide);

        // Stacks the titled content and axis sections vertically and places them in the "Center"
        // region of this panel.
        this.add(DialogUtils.joinVerticalPanels(
                createPanelWithTitle(context.getLookAndFeel(), StringConstants.CONTENT_PANEL_TITLE, content),
                createPanelWithTitle(context.getLookAndFeel(), AXIS_PANEL_TITLE, axis)), "Center");
    }

    @Override
    public void resetValues() {
        // restoreValues ends by setting changed to true, so changed must be cleared after it
        // returns. Otherwise a freshly reset tab would count as modified.
        restoreValues(null);
        changed = false;
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        // A null argument shows the live settings. A non-null StyleSettings only fills the widgets
        // from its other-style part, and nothing reaches the live settings until applyChanges
        // runs.
        OtherStyleSettings oss = (settings != null) ?
                settings.getOtherStyleSettings() : equitiesSettings;
        priceTypeCombo.setSelectedItem(oss.getPriceType());
        adjustmentComboBox.setSelectedItem(oss.getDividendAdjustment());

        showCorporateActionsCheck.setSelected(oss.isShowCorpActions());
        showCnbcVideoCheck.setSelected(oss.isShowVideo());
        showOptionsCheck.setSelected(oss.isShowOptions());
        showVolumeCheck.setSelected(oss.isShowVolume());
        showLikefolioCheck.setSelected(oss.isShowLikefolio());

        tradeSessionComponentsHolder.restore(oss);

        strikeQuantityCombo.setQuantity(oss.getStrikeQuantity());

        initShortcutsValues(oss.getShortCuts());
        // The widgets may now differ from the live settings, so the tab is marked as changed.
        changed = true;
    }

    @Override
    public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {
        // Events from the base class are kept, and this method only adds to that set.
        Set<ChartChangeEvent.ChartChangeEventType> eventsSet = super.applyChanges();

        // Price types are compared by reference. For example, if the live value differs from the
        // combo's selection, the new value is stored, price type listeners are notified and
        // SUBSCRIPTION_SHOULD_BE_CHANGED is added. If they are equal, nothing is done.
        if (equitiesSettings.getPriceType() != priceTypeCombo.getSelectedItem()) {
            equitiesSettings.setPriceType((CandlePrice) priceTypeCombo.getSelectedItem());
            context.getEventManager().notifyPriceTypeListeners();
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED);
        }

        DividendAdjustment selectedItem = (DividendAdjustment) adjustmentComboBox.getSelectedItem();
        // A new dividend adjustment changes the requested data, so a resubscription is requested.
        // A SETTING_CHANGED chart event naming ADJUST_FOR_DIVIDENDS is also fired.
        if (equitiesSettings.getDividendAdjustment() != selectedItem) {
            equitiesSettings.setDividendAdjustment(selectedItem);
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED);
            context.getCommands().getChart().fireChartEvent(
                    ChartEventType.SETTING_CHANGED, SettingInfo.ADJUST_FOR_DIVIDENDS);
        }

        if (equitiesSettings.isShowCorpActions() != showCorporateActionsCheck.isSelected()) {
            equitiesSettings.setShowCorpActions(showCorporateActionsCheck.isSelected());
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.EXPANSION_SETTINGS_CHANGED);
        }

        // Video and volume flags are written every time and add no event type.
        equitiesSettings.setShowVideo(showCnbcVideoCheck.isSelected());

        if (equitiesSettings.isShowOptions() != showOptionsCheck.isSelected()) {
            equitiesSettings.setShowOptions(showOptionsCheck.isSelected());
            // The option model is fed from context.isShowOptions() rather than from the checkbox.
            // That is why this call must come after setShowOptions above.
            context.getOptionModel().setShowOptions(context.isShowOptions());
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.EXPANSION_SETTINGS_CHANGED);
        }
        if (equitiesSettings.isShowLikefolio() != showLikefolioCheck.isSelected()) {
            equitiesSettings.setShowLikefolio(showLikefolioCheck.isSelected());
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBGRAPH_SETTINGS_CHANGED);
        }

        equitiesSettings.setShowVolume(showVolumeCheck.isSelected());

        // The holder contributes one event type. Because eventsSet is a Set, a type already
        // present is not added twice.
        eventsSet.add(tradeSessionComponentsHolder.applyChanges());

        equitiesSettings.setStrikeQuantity(strikeQuantityCombo.getQuantity());

        applyShortcuts(equitiesSettings.getShortCuts());

        // This reads the strike quantity back through the context, so it must follow
        // setStrikeQuantity above to pass the new value on to the option model.
        context.getOptionModel().setStrikeQuantity(context.getStrikeQuantity());
        return eventsSet;
    }

    private JComboBox<DividendAdjustment> createAdjustmentComboBox() {
        // The items come from ORDERED_ADJUSTMENTS in that order. The renderer below replaces each
        // item's default text with StringConstants.localizeDividendAdjustment(value).
        JComboBox<DividendAdjustment> comboBox = new JComboBox<>(OtherStyleSettings.ORDERED_ADJUSTMENTS);
        comboBox.setToolTipText(SettingInfo.ADJUST_FOR_DIVIDENDS.getTooltip());
        comboBox.setSelectedItem(context.getOtherStyleSettings().getDividendAdjustment());
        comboBox.setRenderer(new GenerifiedBaseListCellRenderer<DividendAdjustment>() {
            @Override
            public JLabel getListCellRendererComponent(JList<? extends DividendAdjustment> list,
                                                       DividendAdjustment value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setText(StringConstants.localizeDividendAdjustment(value));
                return label;
            }
        });
        // Selection changes go to the panel's shared actionListener.
        comboBox.addActionListener(actionListener);
        return comboBox;
    }
}
