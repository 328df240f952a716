/*
 * Builds the futures tab of the chart settings dialog and moves values between its Swing controls
 * and the context's shared FuturesStyleSettings object. The constructor lays out the controls in
 * init and then loads them through resetValues, which calls restoreValues. restoreValues fills the
 * controls either from that shared object or from another StyleSettings passed in. applyChanges
 * writes the controls back into the shared object, notifies the option model and chart where
 * needed, and returns the set of change event types the dialog should act on.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.settingsdialog.validators.QuantityValidator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.FuturesStyleSettings;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.StrikeQuantityCombo;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.renderers.CandlePriceListCellRenderer;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Futures settings tab within {@link ChartSettingsDialog}
 */
class FuturesSettingsPanel extends SettingsTabPanel {

    private static final String FUTURES_SETTINGS_PANEL_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.FuturesSettingsPanel.FuturesSettingsPanelLabel",
            "These settings affect all chartings of all futures symbols");
    private static final String SHOW_OPTIONS_CHECKBOX_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.FuturesSettingsPanel.ShowOptionsCheckboxTooltip",
            "Show currently listed futures options at individual strike prices on chart's price axis");
    private static final String STRIKE_QUANTITY_COMBOBOX_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.FuturesSettingsPanel.StrikeQuantityComboboxTooltip",
            "Specify a number of options strikes to display");
    private static final String SHOW_EXT_SESSION_COMBOBOX_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.FuturesSettingsPanel.ShowExtendedSessionComboboxTooltip",
            "Show trade activity occurring outside of open outcry hours");
    private static final String HIGHLIGHT_EXT_SESSION_CHECKBOX_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.FuturesSettingsPanel.HighlightExtSessionCheckboxTooltip",
            "Highlight trade activity occurring outside of open outcry hours");
    private static final String AXIS_PANEL_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.FuturesSettingsPanel.AxisPanelLabel",
            "Axis");

    /**
     * The context's live futures settings. restoreValues(null) reads from it, and applyChanges
     * writes into it directly, so edits take effect only when applyChanges runs.
     */
    private final FuturesStyleSettings futureSettings;

    private JComboBox<CandlePrice> priceTypeCombo;
    private JCheckBox adjustForContractChangesCheck;
    private JCheckBox showOpenInterestCheck;
    private JCheckBox showOptionsCheck;
    private StrikeQuantityCombo strikeQuantityCombo;
    private JCheckBox showVolumeCheck;
    /**
     * Holds the trade session controls and their restore/apply logic, so this panel delegates
     * those settings instead of owning the checkboxes itself.
     */
    private TradeSessionSettingsHolder tradeSessionComponentsHolder;
    private JCheckBox showContractChangeEventsCheck;
    private JComboBox<CandlePrice> dayClosePriceTypeCombo;

    /**
     * init must run before resetValues, because restoreValues dereferences every control field
     * that init creates.
     */
    FuturesSettingsPanel(ChartContext context) {
        super(context);
        addCustomHeader(false, FUTURES_SETTINGS_PANEL_LABEL);
        futureSettings = context.getFuturesStyleSettings();
        init();
        resetValues();
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.FUTURES_TAB;
    }

    private void init() {
        JPanel content = new JPanel(new GridLayout(1,2));

        FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();

        VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);

        adjustForContractChangesCheck = createCheckBox(SettingInfo.ADJUST_FOR_CONTRACT_CHANGES);
        // In alerts or thinkBack mode the price type, daily close and adjust rows are not added to
        // the layout. Their controls are still created, so restoreValues and applyChanges can use
        // them without null checks.
        boolean wizardOrThinkBackMode = context.isAlertsOrThinkBackMode();
        priceTypeCombo = createPriceTypeCombo();
        priceTypeCombo.setSelectedItem(futureSettings.getPriceType());
        dayClosePriceTypeCombo = createDayClosePriceTypeCombo();
        if (!wizardOrThinkBackMode) {
            leftSide.addRow(DISPLAY_LABEL_TITLE,
                    DialogUtils.joinComponentsIntoRow(new JLabel(SettingInfo.PRICE_TYPE.getTitle()+": "), priceTypeCombo),
                    createShortcutCheckbox(SettingInfo.PRICE_TYPE));
            leftSide.addRow("", DialogUtils.joinComponentsIntoRow(
                    new JLabel(SettingInfo.FUTURES_DAILY_CLOSE_PRICE.getTitle()+":"),
                    dayClosePriceTypeCombo, createShortcutCheckbox(SettingInfo.FUTURES_DAILY_CLOSE_PRICE)));
        }
        if (!wizardOrThinkBackMode) {
            leftSide.addRow("", adjustForContractChangesCheck,
                    createShortcutCheckbox(SettingInfo.ADJUST_FOR_CONTRACT_CHANGES));
        }

        showOpenInterestCheck = createCheckBox(SettingInfo.SHOW_OPEN_INTEREST);
        // When the earlier rows were skipped, this row carries the display section title so the
        // heading still appears once at the top of the column.
        leftSide.addRow(wizardOrThinkBackMode ? DISPLAY_LABEL_TITLE : "", showOpenInterestCheck,
                createShortcutCheckbox(SettingInfo.SHOW_OPEN_INTEREST));

        showOptionsCheck = createCheckBox(SettingInfo.SHOW_OPTIONS);
        showOptionsCheck.setToolTipText(SHOW_OPTIONS_CHECKBOX_TOOLTIP);
        leftSide.addRow("", showOptionsCheck, createShortcutCheckbox(SettingInfo.SHOW_OPTIONS));
        strikeQuantityCombo = new StrikeQuantityCombo();
        strikeQuantityCombo.setToolTipText(STRIKE_QUANTITY_COMBOBOX_TOOLTIP);
        // Edits typed into the strike quantity editor are checked by QuantityValidator through a
        // filter that is tied to the combo's popup and this panel.
        setDocumentFilter(strikeQuantityCombo.getTextField(),
                new ComboPopupDocumentFilter<>(this, strikeQuantityCombo, new QuantityValidator(), context.getLookAndFeel()));
        // Registers the actionListener inherited from the base panel, the same one the daily close
        // combo gets.
        strikeQuantityCombo.addActionListener(actionListener);
        // The 15-pixel strut indents the strike quantity row under the show options checkbox it
        // belongs to.
        leftSide.addRow("", DialogUtils.joinComponentsIntoRow(Box.createHorizontalStrut(15),
                new JLabel(SettingInfo.STRIKE_QUANTITY.getTitle()), strikeQuantityCombo));

        content.add(leftSide);

        VerticalFlowPanel rightSide = new VerticalFlowPanel(fontSizeConverter);
        showVolumeCheck = createCheckBox(SettingInfo.SHOW_VOLUME);
        rightSide.addRow(StringConstants.VOLUME_LABEL, showVolumeCheck, createShortcutCheckbox(SettingInfo.SHOW_VOLUME));
        content.add(rightSide);

        JPanel axis = new JPanel(new GridLayout(1, 2));
        leftSide = new VerticalFlowPanel(fontSizeConverter);
        // The anonymous subclass keeps the base layout and then replaces the extended session
        // tooltips with futures-specific wording about open outcry hours.
        tradeSessionComponentsHolder = new TradeSessionSettingsHolder(this, futureSettings, context.isAlertWizardMode()) {
            @Override
            public void addComponentsToPanel(VerticalFlowPanel flowPanel) {
                super.addComponentsToPanel(flowPanel);
                showExtendedSessionCheck.setToolTipText(SHOW_EXT_SESSION_COMBOBOX_TOOLTIP);
                highlightExtSessionCheck.setToolTipText(HIGHLIGHT_EXT_SESSION_CHECKBOX_TOOLTIP);
            }
        };
        tradeSessionComponentsHolder.addComponentsToPanel(leftSide);
        showContractChangeEventsCheck = createCheckBox(SettingInfo.SHOW_CONTRACT_CHANGE_EVENTS);
        leftSide.addRow("", showContractChangeEventsCheck, createShortcutCheckbox(SettingInfo.SHOW_CONTRACT_CHANGE_EVENTS));
        axis.add(leftSide);

        add(DialogUtils.joinVerticalPanels(
                createPanelWithTitle(context.getLookAndFeel(), StringConstants.CONTENT_PANEL_TITLE, content),
                createPanelWithTitle(context.getLookAndFeel(), AXIS_PANEL_LABEL, axis)
        ), BorderLayout.CENTER);
    }

    @Override
    public void resetValues() {
        // Passing null makes restoreValues read from futureSettings. Because restoreValues ends by
        // setting changed to true, it is cleared here so a freshly loaded panel counts as
        // unmodified.
        restoreValues(null);
        changed = false;
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        // A non-null settings argument supplies its own futures settings; otherwise the context's
        // live object is used.
        FuturesStyleSettings fss = settings != null ? settings.getFuturesStyleSettings() : futureSettings;
        priceTypeCombo.setSelectedItem(fss.getPriceType());
        adjustForContractChangesCheck.setSelected(fss.isAdjustForContractChanges());
        showOpenInterestCheck.setSelected(fss.isShowOpenInterest());
        showOptionsCheck.setSelected(fss.isShowOptions());
        showVolumeCheck.setSelected(fss.isShowVolume());
        tradeSessionComponentsHolder.restore(fss);
        showContractChangeEventsCheck.setSelected(fss.isShowContractChangeEvents());
        strikeQuantityCombo.setQuantity(fss.getStrikeQuantity());
        // Maps the stored boolean onto the two combo entries: true selects SETTLEMENT and false
        // selects LAST.
        dayClosePriceTypeCombo.setSelectedItem(fss.isSettlementClose() ? CandlePrice.SETTLEMENT : CandlePrice.LAST);
        initShortcutsValues(fss.getShortCuts());
        // Values copied in from elsewhere differ from what is applied, so the panel is marked as
        // modified.
        changed = true;
    }
    
    @Override
    public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {
        // Starts from the base class's event set so that shortcut and common changes are kept,
        // then adds futures-specific events.
        Set<ChartChangeEvent.ChartChangeEventType> eventsSet = super.applyChanges();
        // CandlePrice values are compared by reference. A new price type notifies the price type
        // listeners and asks for a resubscription.
        if (futureSettings.getPriceType() != priceTypeCombo.getSelectedItem()) {
            futureSettings.setPriceType((CandlePrice) priceTypeCombo.getSelectedItem());
            context.getCommands().getChart().getMarketConfigurationController()
                    .notifyPriceTypeListeners();
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED);
        }
        // Volume, trade session, contract change events and strike quantity are written on every
        // apply, whether or not they changed. Of these, only the trade session holder contributes
        // an event.
        futureSettings.setShowVolume(showVolumeCheck.isSelected());
        // The holder's applyChanges returns a single event type, which is added to the set.
        eventsSet.add(tradeSessionComponentsHolder.applyChanges());
        futureSettings.setShowContractChangeEvents(showContractChangeEventsCheck.isSelected());
        futureSettings.setStrikeQuantity(strikeQuantityCombo.getQuantity());
        if(futureSettings.isShowOptions() != showOptionsCheck.isSelected()) {
            futureSettings.setShowOptions(showOptionsCheck.isSelected());
            // The option model gets the context's show options value rather than the checkbox
            // state, so it follows whatever the context derives after the new setting is stored.
            context.getOptionModel().setShowOptions(context.isShowOptions());
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.EXPANSION_SETTINGS_CHANGED);
        }

        if (futureSettings.isShowOpenInterest() != showOpenInterestCheck.isSelected()) {
            futureSettings.setShowOpenInterest(showOpenInterestCheck.isSelected());
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.OPEN_INTEREST_CHANGED);
        }

        if (futureSettings.isAdjustForContractChanges() != adjustForContractChangesCheck.isSelected()) {
            futureSettings.setAdjustForContractChanges(adjustForContractChangesCheck.isSelected());
            // UPDATE_BASE_PLOTS is requested only when the contract change manager supports
            // adjusting for the current symbol and aggregation period. The SETTING_CHANGED chart
            // event below fires whenever the flag changes.
            if (context.getContractChangeManager()
                    .isSupportsContractChangeAdjusting(context.getSymbolName(), context.takeAggregationPeriod())) {
                eventsSet.add(ChartChangeEvent.ChartChangeEventType.UPDATE_BASE_PLOTS);
            }
            context.getCommands().getChart().fireChartEvent(ChartEventType.SETTING_CHANGED, SettingInfo.ADJUST_FOR_CONTRACT_CHANGES);
        }

        // Selecting SETTLEMENT gives true and LAST gives false. This change requests the same
        // resubscription event as a price type change; both land once in the set.
        boolean settlementClose = dayClosePriceTypeCombo.getSelectedItem() == CandlePrice.SETTLEMENT;
        if (futureSettings.isSettlementClose() != settlementClose) {
            futureSettings.setSettlementClose(settlementClose);
            eventsSet.add(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED);
        }

        applyShortcuts(futureSettings.getShortCuts());
        
        // Runs on every apply, after the strike quantity has been stored above, so the option
        // model picks up the value the context now reports.
        context.getOptionModel().setStrikeQuantity(context.getStrikeQuantity());

        return eventsSet;
    }

    private JComboBox<CandlePrice> createDayClosePriceTypeCombo() {
        // The combo offers exactly these two choices, LAST first, matching the boolean stored as
        // isSettlementClose.
        JComboBox<CandlePrice> comboBox = new JComboBox<CandlePrice>(new CandlePrice[]{CandlePrice.LAST, CandlePrice.SETTLEMENT});
        comboBox.setRenderer(new CandlePriceListCellRenderer());
        comboBox.addActionListener(actionListener);
        comboBox.setToolTipText(SettingInfo.FUTURES_DAILY_CLOSE_PRICE.getTooltip());
        return comboBox;
    }
}
