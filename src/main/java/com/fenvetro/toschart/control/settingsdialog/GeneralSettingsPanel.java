/*
 * Builds and drives the General tab of the chart settings dialog, which edits order, alert, study,
 * bubble, drawing-snap, time-zone, layout, data box and My Tools options. The constructor builds
 * every control in init() and then fills them through resetValues(). Per-style values come from a
 * CommonStyleSettings object in restoreValues(), while group-wide and global values come from the
 * ChartGroupManager singleton. applyChanges() writes every control back, partly through Commands
 * and partly straight into the shared CommonStyleSettings, and then hands shortcut flags to the
 * base class. Rows are left out for ThinkBack mode, alert mode, isolated chart groups and charts
 * without the My Tools feature, but their controls are still created, loaded and applied.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType;
import com.fenvetro.toschart.config.TimeZoneChooser;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.mytools.model.MyToolsViewMode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.facade.properties.GeneralChartsProperties;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;
import com.fenvetro.toschart.widgets.renderers.RendererOfNamedCell;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import static com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType.EXPANSION_SETTINGS_CHANGED;
import static com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType.LAYOUT_CHANGED;
import static com.fenvetro.toschart.facade.ChartGroupManager.getInstance;
import static com.fenvetro.toschart.utils.SnapUtils.SnapMode.DRAWING_SNAP_MODES;
import static com.fenvetro.toschart.widgets.DialogUtils.joinComponentsIntoRow;
import static com.fenvetro.toschart.widgets.SettingInfo.ALERTS;
import static com.fenvetro.toschart.widgets.SettingInfo.DATABOX_MODE;
import static com.fenvetro.toschart.widgets.SettingInfo.EXTEND_ORDER_PRICE_LEVEL;
import static com.fenvetro.toschart.widgets.SettingInfo.HIDE_STATUS_STRING;
import static com.fenvetro.toschart.widgets.SettingInfo.HIGHLIGHT_STUDIES;
import static com.fenvetro.toschart.widgets.SettingInfo.MY_TOOLS_MODE;
import static com.fenvetro.toschart.widgets.SettingInfo.NOTIFY_OF_UNSAVED_DRAWINGS;
import static com.fenvetro.toschart.widgets.SettingInfo.ORDERS;
import static com.fenvetro.toschart.widgets.SettingInfo.OVERLAPPED_VOLUME;
import static com.fenvetro.toschart.widgets.SettingInfo.SHOW_BUBBLES;
import static com.fenvetro.toschart.widgets.SettingInfo.SHOW_LAST_PRICE_BUBBLE;
import static com.fenvetro.toschart.widgets.SettingInfo.SHOW_STUDIES;
import static com.fenvetro.toschart.widgets.SettingInfo.SHOW_SYMBOL_LOGO;
import static com.fenvetro.toschart.widgets.SettingInfo.SHOW_TRADE_EXECUTION;
import static com.fenvetro.toschart.widgets.SettingInfo.SHOW_UPPER_SUBGRAPH;
import static com.fenvetro.toschart.widgets.SettingInfo.SNAP_MODE;
import static com.fenvetro.toschart.widgets.SettingInfo.SYNCHRONIZE_CROSSHAIR;
import static com.fenvetro.toschart.widgets.SettingInfo.TIMEZONE;

/**
 * A tab panel whose controls are all created once in init(); the reset, restore and apply methods
 * only read and write their state and never rebuild the layout.
 */
class GeneralSettingsPanel extends SettingsTabPanel {

    /**
     * Each label is fetched by a localization key, with the English text as the fallback argument.
     */
    private static final String ORDERS_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.OrdersLabel", "Orders: ");
    private static final String ALERTS_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.AlertsLabel", "Alerts: ");
    private static final String STUDIES_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.StudiesLabel", "Studies: ");
    private static final String SNAP_DRAWINGS_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.SnapDrawingsLabel", "Snap drawings to: ");
    private static final String TIME_ZONE_COMBOBOX_TOOLTIP = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.TimeZoneComboboxTooltip",
            "Switch all charts to specific time zone");
    private static final String TIME_ZONE_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.TimeZoneLabel", "Time Zone:");
    private static final String LAYOUT_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.LayoutLabel", "Layout:");
    private static final String DATA_BOX_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.DataBoxLabel", "Data Box:");
    private static final String MY_TOOLS_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.MyToolsLabel", "My Tools:");
    private static final String DATA_BOX_TYPE_COMBOBOX_TOOLTIP = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.DataBoxTypeComboboxTooltip", "Change Data Box type");
    private static final String SETTINGS_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.SettingsLabel", "Settings");
    /**
     * The HTML wrapper and <br> tags make the JLabel show this warning on several lines instead of
     * one wide line.
     */
    private static final String TIMEZONE_LIMITED_IMPACT_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.GeneralSettingsPanel.TimezoneLimitedImpactLabel",
            "<html>Changes in chart time zone do not impact orders and <br>" +
                    "alerts that have timed conditions within Order Rules<br>" +
                    "and Alert Rules window. These (order and alerts) are <br>" +
                    "still based off your local time.</html>");

    /**
     * Shared with the chart context rather than copied, so the setters in applyChanges() act
     * directly on the context's settings.
     */
    private final CommonStyleSettings commonStyleSettings;
    private final Commands commands;

    private JCheckBox ordersCheck;
    private JComboBox<AlertShowType> alertsCombo;

    private JComboBox<SnapUtils.SnapMode> snapModeCombo;
    private JCheckBox showStudiesCheck;
    private JCheckBox highlightStudiesCheck;
    private JCheckBox showHighLowBubblesCheck;
    private JCheckBox showLastPriceBubbleCheck;
    private JCheckBox extendOrderPriceLevelCheck;
    private JCheckBox showSymbolLogoCheck;
    private JCheckBox showTradeExecutionCheck;
    private JCheckBox synchronizeCrosshairCheck;
    private JCheckBox notifyOfUnsavedDrawingsCheck;
    private JCheckBox overlappedVolumeCheck;
    private JCheckBox showUpperSubgraphCheck;
    private JComboBox<DataBoxMode> dataBoxCombo;
    private JComboBox<MyToolsViewMode> myToolsViewModeCombo;
    private JCheckBox hideStatusString;
    /**
     * Typed with a wildcard because the combo comes from TimeZoneChooser; applyChanges() casts its
     * selection to TimeZone.
     */
    private JComboBox<?> timeZoneCombo;
    /**
     * True in alert or ThinkBack mode; it hides the studies, data box and status-string rows.
     */
    private final boolean isAlertOrThinkBack;

    /**
     * Creates a settings tab.
     *
     * @param context chart context
     */
    GeneralSettingsPanel(ChartContext context) {
        super(context);
        // The argument false is passed on to the base-class header helper.
        addDefaultHeader(false);
        this.commonStyleSettings = context.getCommonStyleSettings();
        this.commands = context.getCommands();
        isAlertOrThinkBack = context.isAlertsOrThinkBackMode();
        // init() must come before resetValues(), because resetValues() and restoreValues()
        // dereference the controls that init() creates; in the other order they would throw
        // NullPointerException.
        init();
        resetValues();
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.GENERAL_TAB;
    }

    private void init() {
        // "ins 0" removes the panel insets, and a single growing, filling column template lines up
        // the header rows with the two-column content rows.
        JPanel generalContent = new JPanel(new MigLayout("ins 0", "[grow,fill]", "[top]"));
        ChartLookAndFeel laf = context.getLookAndFeel();
        FontSizeConverter fontSizeConverter = laf.getFontSizeConverter();
        DialogSectionHeaderBuilder contentHeaderBuilder = laf.getDialogComponentFactory().createSectionHeaderBuilder();
        generalContent.add(contentHeaderBuilder.withTitle(StringConstants.CONTENT_PANEL_TITLE).build(), "span,wrap");

        ordersCheck = createCheckBox(ORDERS);
        // Every combo made here shares the inherited actionListener, so a selection change reaches
        // the base class the same way for every control.
        alertsCombo = createEnumCombo(AlertShowType.class, actionListener);

        // Study panel init
        highlightStudiesCheck = createCheckBox(HIGHLIGHT_STUDIES);
        showStudiesCheck = createCheckBox(SHOW_STUDIES);
        // Highlighting only makes sense while studies are shown. This keeps the highlight box
        // disabled whenever the show box is cleared by the user; programmatic changes go through
        // restoreValues() instead, because setSelected does not fire action events.
        showStudiesCheck.addActionListener(e -> highlightStudiesCheck.setEnabled(showStudiesCheck.isSelected()));

        //for thinkback alert no need to show these modes
        if (!context.isThinkBackMode()) {
            VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);
            leftSide.addRow(new JLabel(ORDERS_LABEL), ordersCheck, createShortcutCheckbox(ORDERS));
            leftSide.addRow(new JLabel(ALERTS_LABEL), alertsCombo, createShortcutCheckbox(ALERTS));

            //for alerts mode no need to show studies shortcuts
            if (!isAlertOrThinkBack) {
                leftSide.addRow(new JLabel(STUDIES_LABEL), showStudiesCheck, createShortcutCheckbox(SHOW_STUDIES));
                leftSide.addRow("", highlightStudiesCheck, createShortcutCheckbox(HIGHLIGHT_STUDIES));
            }
            // "sgx" puts the left columns of the two sections into one width size group so they
            // align vertically.
            generalContent.add(leftSide, "sgx");
        }

        VerticalFlowPanel rightSide = new VerticalFlowPanel(fontSizeConverter);
        showHighLowBubblesCheck = createCheckBox(SHOW_BUBBLES);
        rightSide.addRow(new JLabel(DISPLAY_LABEL_TITLE), showHighLowBubblesCheck,
                createShortcutCheckbox(SHOW_BUBBLES));
        showLastPriceBubbleCheck = createCheckBox(SHOW_LAST_PRICE_BUBBLE);
        rightSide.addRow(new JLabel(""), showLastPriceBubbleCheck, createShortcutCheckbox(SHOW_LAST_PRICE_BUBBLE));

        extendOrderPriceLevelCheck = createCheckBox(EXTEND_ORDER_PRICE_LEVEL);
        // The checkbox is always created, so its value is restored and applied, but it is only
        // shown outside ThinkBack mode.
        if (!context.isThinkBackMode()) {
            rightSide.addRow(new JLabel(""), extendOrderPriceLevelCheck, createShortcutCheckbox(EXTEND_ORDER_PRICE_LEVEL));
        }

        showSymbolLogoCheck = createCheckBox(SHOW_SYMBOL_LOGO);
        rightSide.addRow(new JLabel(""), showSymbolLogoCheck, createShortcutCheckbox(SHOW_SYMBOL_LOGO));

        showTradeExecutionCheck = createCheckBox(SHOW_TRADE_EXECUTION);
        rightSide.addRow(new JLabel(""), showTradeExecutionCheck, createShortcutCheckbox(SHOW_TRADE_EXECUTION));

        generalContent.add(rightSide, "wrap");

        DialogSectionHeaderBuilder settingsHeaderBuilder = laf.getDialogComponentFactory().createSectionHeaderBuilder();
        generalContent.add(settingsHeaderBuilder.withTitle(SETTINGS_LABEL).build(), "span,wrap");

        VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);

        // Only DRAWING_SNAP_MODES are offered, not every SnapMode constant, which is why the
        // array-based factory is used here.
        snapModeCombo = createArrayCombo(DRAWING_SNAP_MODES, actionListener);
        leftSide.addRow(SNAP_DRAWINGS_LABEL, snapModeCombo, createShortcutCheckbox(SNAP_MODE));
        synchronizeCrosshairCheck = createCheckBox(SYNCHRONIZE_CROSSHAIR);
        notifyOfUnsavedDrawingsCheck = createCheckBox(NOTIFY_OF_UNSAVED_DRAWINGS);
        // Charts in the group with id "isolated" get no crosshair-sync row. The checkbox is still
        // loaded from the group properties and still applied.
        if (!"isolated".equals(context.getChartGroupId())) {
            leftSide.addRow("", synchronizeCrosshairCheck, createShortcutCheckbox(SYNCHRONIZE_CROSSHAIR));
        }
        // This row has no shortcut checkbox, unlike the rows around it.
        leftSide.addRow("", notifyOfUnsavedDrawingsCheck);

        // The combo lists major time zones through a proxy taken from the global general
        // properties, so the choice applies to all charts, as the tooltip says.
        timeZoneCombo = TimeZoneChooser.createMajorTimeZonesCombo(this,
                getInstance().getGeneralProperties().createMajorTimeZoneProxy(), laf.getBaseIconsLookAndFeel());
        timeZoneCombo.setToolTipText(TIME_ZONE_COMBOBOX_TOOLTIP);
        timeZoneCombo.addActionListener(actionListener);
        leftSide.addRow(TIME_ZONE_LABEL, timeZoneCombo, createShortcutCheckbox(TIMEZONE));

        JLabel tzLimitedLabel = new JLabel(TIMEZONE_LIMITED_IMPACT_LABEL);
        // Null label and null shortcut leave the side cells empty, so the warning sits under the
        // time-zone combo.
        leftSide.addRow((JComponent) null, tzLimitedLabel, null);

        generalContent.add(leftSide, "sgx");

        //second column
        rightSide = new VerticalFlowPanel(fontSizeConverter);

        showUpperSubgraphCheck = createCheckBox(SHOW_UPPER_SUBGRAPH);
        rightSide.addRow(new JLabel(LAYOUT_LABEL), showUpperSubgraphCheck,
                createShortcutCheckbox(SHOW_UPPER_SUBGRAPH));
        overlappedVolumeCheck = createCheckBox(OVERLAPPED_VOLUME);
        rightSide.addRow(new JLabel(""), overlappedVolumeCheck,
                createShortcutCheckbox(OVERLAPPED_VOLUME));

        hideStatusString = createCheckBox(HIDE_STATUS_STRING);
        dataBoxCombo = createDataBoxTypeCombo();
        // In alert or ThinkBack mode the data box and status-string rows are hidden. Their
        // controls are still reset and applied.
        if(!isAlertOrThinkBack) {
            rightSide.addRow(DATA_BOX_LABEL, joinComponentsIntoRow(
                dataBoxCombo, createShortcutCheckbox(DATABOX_MODE)));

            rightSide.addRow("", joinComponentsIntoRow(
                Box.createHorizontalStrut(15), hideStatusString, createShortcutCheckbox(HIDE_STATUS_STRING)));
        }

        myToolsViewModeCombo = createEnumCombo(MyToolsViewMode.class, actionListener);
        // RendererOfNamedCell replaces the default toString rendering of the MyToolsViewMode
        // constants.
        myToolsViewModeCombo.setRenderer(new RendererOfNamedCell<>());
        Set<ChartFeature> chartFeatures = context.getCommands().getChart().getBehaviour().getFeatures();
        // The My Tools row appears only when the chart's behaviour lists the MY_TOOLS feature; the
        // combo is loaded and applied either way.
        if (chartFeatures.contains(ChartFeature.MY_TOOLS)) {
            rightSide.addRow(MY_TOOLS_LABEL, joinComponentsIntoRow(
            myToolsViewModeCombo, createShortcutCheckbox(MY_TOOLS_MODE)));
        }

        generalContent.add(rightSide);

        add(generalContent, BorderLayout.CENTER);
    }

    /**
     * Restores general settings.
     */
    @Override
    public void restoreValues(StyleSettings settings) {
        CommonStyleSettings css = settings != null ? settings.getCommonStyleSettings() : commonStyleSettings;
        ordersCheck.setSelected(css.getOrderShowMode() == OrderShowType.SHOW);
        alertsCombo.setSelectedItem(css.getAlertShowMode());
        snapModeCombo.setSelectedItem(css.getSnapMode());
        showStudiesCheck.setSelected(css.isShowStudies());
        highlightStudiesCheck.setSelected(css.isHighlightStudies());
        // Enablement is set by hand because setSelected on showStudiesCheck does not fire the
        // action listener that normally keeps the two boxes in step.
        highlightStudiesCheck.setEnabled(css.isShowStudies());
        showHighLowBubblesCheck.setSelected(css.isShowBubbles());
        showLastPriceBubbleCheck.setSelected(css.isShowLastPriceBubble());
        showTradeExecutionCheck.setSelected(css.isShowTradeExecution());
        extendOrderPriceLevelCheck.setSelected(css.isExtendOrderPriceLevel());
        showUpperSubgraphCheck.setSelected(css.isShowUpperSubgraph());
        overlappedVolumeCheck.setSelected(css.isOverlappedVolume());
        initShortcutsValues(css.getShortCuts());
        // Loading values from another style counts as a pending edit, so the panel is marked
        // changed. resetValues() clears this flag again afterwards.
        changed = true;
    }

    @Override
    public void resetValues() {
        restoreValues(null);

        // Group properties are looked up by the chart's group id, so crosshair sync, data box mode
        // and the status-string flag are per group rather than per style.
        ChartGroupProperties groupSettings = getInstance().getGroupProperties(commands.getChart().getChartGroupId());
        GeneralChartsProperties generalProperties = getInstance().getGeneralProperties();

        timeZoneCombo.setSelectedItem(generalProperties.getTimeZone());
        showSymbolLogoCheck.setSelected(generalProperties.isShowSymbolLogo());
        synchronizeCrosshairCheck.setSelected(groupSettings.isSynchronizeCrosshair());
        notifyOfUnsavedDrawingsCheck.setSelected(generalProperties.isNotifyOfUnsavedDrawings());

        DataBoxMode dataBoxMode = groupSettings.getDataBoxMode();
        dataBoxCombo.setSelectedItem(dataBoxMode);
        hideStatusString.setSelected(groupSettings.hideStatusString());
        // Set explicitly because setSelectedItem with an unchanged value fires no item event, so
        // the combo's item listener would not update the enablement.
        hideStatusString.setEnabled(dataBoxMode != DataBoxMode.NONE);

        myToolsViewModeCombo.setSelectedItem(getInstance().getMyToolsModel().getViewMode());
        // Cleared last: the combo selections above can fire actionListener, and restoreValues()
        // set the flag to true, so the panel counts as unchanged only after all loading is done.
        changed = false;
    }

    /**
     * Applies general settings changes to corresponding charts.
     *
     * @return ChartChangeEvent that can possibly appear after applying general settings
     */
    @Override
    public Set<ChartChangeEventType> applyChanges() {
        // The base-class apply runs first, before any of this tab's values are written.
        super.applyChanges();
        // The cast relies on the TimeZoneChooser combo holding TimeZone items.
        commands.setTimeZone((TimeZone) timeZoneCombo.getSelectedItem());
        commands.setShowSymbolLogo(showSymbolLogoCheck.isSelected());
        commands.setHideStatusString(hideStatusString.isSelected());
        commonStyleSettings.setOrderShowMode(ordersCheck.isSelected() ? OrderShowType.SHOW : OrderShowType.DO_NOT_SHOW);
        commonStyleSettings.setAlertShowMode((AlertShowType) alertsCombo.getSelectedItem());
        commonStyleSettings.setSnapMode((SnapUtils.SnapMode) snapModeCombo.getSelectedItem());
        commands.applyShowStudies(showStudiesCheck.isSelected());
        commonStyleSettings.setHighlightStudies(highlightStudiesCheck.isSelected());
        commonStyleSettings.setShowBubbles(showHighLowBubblesCheck.isSelected());
        commonStyleSettings.setShowLastPriceBubble(showLastPriceBubbleCheck.isSelected());
        commonStyleSettings.setShowTradeExecution(showTradeExecutionCheck.isSelected());
        commonStyleSettings.setExtendOrderPriceLevel(extendOrderPriceLevelCheck.isSelected());
        commands.setSynchronizeCrosshair(synchronizeCrosshairCheck.isSelected());
        commands.setDataboxMode((DataBoxMode) dataBoxCombo.getSelectedItem());
        commonStyleSettings.setOverlappedVolume(overlappedVolumeCheck.isSelected());
        commonStyleSettings.setShowUpperSubgraph(showUpperSubgraphCheck.isSelected());
        getInstance().getMyToolsModel().setViewMode((MyToolsViewMode) myToolsViewModeCombo.getSelectedItem());
        GeneralChartsProperties.getInstance().setNotifyOfUnsavedDrawings(notifyOfUnsavedDrawingsCheck.isSelected());

        // Shortcut flags are written into the same settings object last, after the style values.
        applyShortcuts(commonStyleSettings.getShortCuts());
        // The same two event types are returned on every call, whatever actually changed, so
        // callers always relayout and refresh expansion settings.
        return EnumSet.of(LAYOUT_CHANGED, EXPANSION_SETTINGS_CHANGED);
    }

    private JComboBox<DataBoxMode> createDataBoxTypeCombo() {
        // Lists every DataBoxMode in declaration order.
        JComboBox<DataBoxMode> comboBox = new JComboBox<>(DataBoxMode.values());
        comboBox.setRenderer(new GenerifiedBaseListCellRenderer<DataBoxMode>() {
            @Override
            public JLabel getListCellRendererComponent(JList<? extends DataBoxMode> list, DataBoxMode value, int index,
                                                       boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Shows each mode's title instead of its enum name.
                label.setText(value.getTitle());
                return label;
            }
        });
        comboBox.addActionListener(actionListener);
        // An item change fires both a deselect and a select event. Each event reads the current
        // selection again, so the repeated call gives the same result: for example, choosing NONE
        // disables the status-string box, and any other mode enables it.
        comboBox.addItemListener(e -> {
            boolean selected = (comboBox.getSelectedItem() != DataBoxMode.NONE);
            hideStatusString.setEnabled(selected);
        });
        comboBox.setToolTipText(DATA_BOX_TYPE_COMBOBOX_TOOLTIP);
        return comboBox;
    }

    /**
     * Builds a combo from a chosen subset of constants, in array order, and attaches the shared
     * listener.
     */
    private static <T extends Enum<T>> JComboBox<T> createArrayCombo(T[] values, ActionListener listener) {
        JComboBox<T> comboBox = new JComboBox<>(values);
        comboBox.addActionListener(listener);
        return comboBox;
    }

    /**
     * Builds a combo from all constants of the enum class, in declaration order, and attaches the
     * shared listener.
     */
    private static <T extends Enum<T>> JComboBox<T> createEnumCombo(Class<T> clazz, ActionListener listener) {
        JComboBox<T> comboBox = new JComboBox<>(clazz.getEnumConstants());
        comboBox.addActionListener(listener);
        return comboBox;
    }
}
