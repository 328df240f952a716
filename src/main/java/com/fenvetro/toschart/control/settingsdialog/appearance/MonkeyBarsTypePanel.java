/*
 * Builds the Monkey Bars settings panel and moves values between its Swing controls and a
 * MonkeyBarsTypePalette. initView lays out the rows in this order: row height, volume profile
 * style, first-digit emphasis, the Monkey Bars group (point of control, value area, open, close,
 * initial balance) and the Volume Profile group. addListeners adds the two spinners created here
 * to the inherited spinner listener. restoreValues and applyTypePallete first hand the shared
 * profile settings to the MonkeyProfileTypePalette overloads, then copy this panel's own initial
 * balance and volume fields. initView must run before addListeners, restoreValues or
 * applyTypePallete, because those three read fields that only initView assigns.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.MonkeyBarsTypePalette;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

/**
 * The type argument fixes the palette type, so restoreValues and applyTypePallete here take a
 * MonkeyBarsTypePalette.
 */
public class MonkeyBarsTypePanel extends MonkeyBarsExpandedTypePanel<MonkeyBarsTypePalette> {

    private static final String ROW_HEIGHT_LABEL =
        LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.RowHeightLabel",
            "Row height:");

    private static final String MONKEY_BARS_LABEL =
        LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.MonkeyBarsLabel",
            "Monkey Bars:");

    private static final String VOLUME_COLOR_LABEL =
        LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.VolumeColorLabel",
            "Volume color");

    private static final String INITIAL_BALANCE_LABEL =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.InitialBalanceLabel",
            "Initial balance");

    private static final String CHANGE_VOLUME_PROFILE_COLOR_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.ChangeVolumeProfileColorTooltip",
        "Change Color of Volume Profile");

    private static final String SHOW_VOLUME_POINT_OF_CONTROL_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.VolPointOfControlColorCheckboxTooltip",
        "Display Volume Point Of Control");

    private static final String POINT_OF_CONTROL_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.PointOfControlLabel",
        "Point of Control");

    private static final String VOLUME_POINT_OF_CONTROL_COLOR_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.VolumePointOfControlColorTooltip",
        "Change Color of Volume Point Of Control");

    private static final String VOLUME_VALUE_AREA_LABEL_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.VolumeValueAreaLabelTooltip",
        "Display Volume Value Area");

    private static final String VALUE_AREA_FILL_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.ValueAreaFillLabel",
        "Value Area fill:");

    private static final String CHANGE_COLOR_OF_VALUE_AREA_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.ChangeColorOfValueAreaTooltip",
        "Change color of Value Area");

    private static final String VALUE_AREA_PERCENTAGE_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.ValueAreaPercentageTooltip",
        "Value Area percentage");

    private static final String VOLUME_PROFILE_LABEL =
        LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel.VolumeProfileLabel",
            "Volume Profile:");


    /**
     * These initial balance controls are kept as fields because restoreValues and applyTypePallete
     * read and write them after initView has placed them.
     */
    private JCheckBox initialBalanceCheckBox;
    private ColorChooser initialBalanceColorButton;
    private JSpinner initialBalanceRange;

    /**
     * Volume profile controls: a style combo, a color for the profile itself, and point-of-control
     * and value-area toggles, each with its own color, plus a value-area percentage.
     */
    private JComboBox<MonkeyVolumeShowStyle> volumeShowStyle;
    private ColorChooser volumeColorButton;
    private JCheckBox volumePocColorCheckBox;
    private ColorChooser volumePocColorButton;
    private JCheckBox volumeVaColorCheckBox;
    private ColorChooser volumeVaColorButton;
    private JSpinner volumeVaPercentage;


    /**
     * Every argument goes to the superclass. The fields declared here stay null until initView
     * runs.
     */
    public MonkeyBarsTypePanel(MonkeyBarsTypePalette palette,
        UIElementsCreator creator,
        ChartColorUpdateListener listener,
        ChartContext context,
        ActionListener newActionListener,
        ChangeListener newSpinnerModelChangeListener) {
        super(palette, creator, listener, context, newActionListener, newSpinnerModelChangeListener);
    }

    @Override
    protected void initView() {
        // The combo is built first. It registers the inherited actionListener, so that field must
        // already be set; a null listener would register nothing.
        volumeShowStyle = createVolumeMPCombo();

        // The check box and its shortcut are built from the same SettingInfo entry, so both stay
        // tied to one setting.
        markFirstCheckBox = this.createCheckBox(SettingInfo.EMPHASIZE_FIRST_DIGIT_MP);
        ShortcutCheckbox emphasizeDigitShortcut = this.createShortcutCheckbox(SettingInfo.EMPHASIZE_FIRST_DIGIT_MP);

        // This call comes before any addRow, because the rows below place inherited components
        // such as rowHeightCombo and pocColorButton that this method never assigns.
        // pocColorButton.getButton() would throw if pocColorButton were still null.
        initCommonInMonkey();

        addRow(ROW_HEIGHT_LABEL, DialogUtils.joinComponentsIntoRow(rowHeightCombo, rowHeightSpinner));

        // The caption is the setting's title with " :" appended, so it follows any change to that
        // title.
        addRow(SettingInfo.SHOW_VOLUME_PROFILE_ON_MP.getTitle() + " :", volumeShowStyle);

        // An empty caption leaves the label column blank, so the row reads as part of the group
        // above it.
        addRow("", markFirstCheckBox, emphasizeDigitShortcut);

        addRow(MONKEY_BARS_LABEL, DialogUtils.joinComponentsIntoRow(pocColorCheckBox, pocColorButton.getButton(), pocColorLabel));

        addRow("", DialogUtils.joinComponentsIntoRow(vaColorCheckBox, vaColorButton.getButton(), vaColorLabel, vaPercentage, vaPercentageLabel));

        addRow("", DialogUtils.joinComponentsIntoRow(openPriceColorCheckBox, openPriceColorButton.getButton(), openPriceColorLabel));

        addRow("", DialogUtils.joinComponentsIntoRow(closePriceColorCheckBox, closePriceColorButton.getButton(), closePriceColorLabel));

        // The check box has empty text, so its caption comes from the separate JLabel placed next
        // to it in the same row.
        initialBalanceCheckBox = createCheckBox("", null);
        JLabel initialBalanceLabel = new JLabel(INITIAL_BALANCE_LABEL);
        initialBalanceColorButton = createColorButton();
        // Arguments are value 1, minimum 1, maximum 10, step 1. The arrows move the initial
        // balance range one step at a time between 1 and 10.
        SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(1, 1, 10, 1);
        initialBalanceRange = Utils.createIntegerSpinner(spinnerNumberModel, true);
        addRow("", DialogUtils.joinComponentsIntoRow(initialBalanceCheckBox, initialBalanceColorButton.getButton(), initialBalanceLabel, initialBalanceRange));


        // These volume profile controls are created here but added only at the end of the method,
        // so the Volume Profile group is the last one in the panel.
        JLabel volumeColorLabel = new JLabel(VOLUME_COLOR_LABEL);
        volumeColorButton = createColorButton();
        // The label and the button get the same tooltip, so hovering over either shows it.
        setToolTips(CHANGE_VOLUME_PROFILE_COLOR_TOOLTIP, volumeColorLabel, volumeColorButton.getButton());

        volumePocColorCheckBox = createCheckBox("", SHOW_VOLUME_POINT_OF_CONTROL_TOOLTIP);
        JLabel volumePocColorLabel = new JLabel(POINT_OF_CONTROL_LABEL);
        volumePocColorButton = createColorButton();
        setToolTips(VOLUME_POINT_OF_CONTROL_COLOR_TOOLTIP, volumePocColorLabel, volumePocColorButton.getButton());

        volumeVaColorCheckBox = createCheckBox("", VOLUME_VALUE_AREA_LABEL_TOOLTIP);
        JLabel volumeVaColorLabel = new JLabel(VALUE_AREA_FILL_LABEL);
        // The value-area percentage starts at 0 and moves between 0 and 100 in steps of 1, with a
        // "%" label beside it.
        SpinnerNumberModel volumeSpinnerModel = new SpinnerNumberModel(0, 0, 100, 1);
        volumeVaPercentage = Utils.createIntegerSpinner(volumeSpinnerModel, true);
        JLabel volumeVaPercentageLabel = new JLabel("%");
        volumeVaColorButton = createColorButton();
        setToolTips(CHANGE_COLOR_OF_VALUE_AREA_TOOLTIP, volumeVaColorLabel, volumeVaColorButton.getButton());
        setToolTips(VALUE_AREA_PERCENTAGE_TOOLTIP, volumeVaPercentage, volumeVaPercentageLabel);

        addRow(VOLUME_PROFILE_LABEL, DialogUtils.joinComponentsIntoRow(volumeColorButton.getButton(), volumeColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(volumePocColorCheckBox, volumePocColorButton.getButton(), volumePocColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(volumeVaColorCheckBox, volumeVaColorButton.getButton(), volumeVaColorLabel, volumeVaPercentage, volumeVaPercentageLabel));
    }

    @Override
    protected void addListeners() {
        // The superclass listeners are registered first. The two spinners below come from
        // initView, so calling this earlier would throw a NullPointerException on
        // initialBalanceRange.
        super.addListeners();

        // Only the spinners are registered here. The volume combo already received actionListener
        // when createVolumeMPCombo built it.
        initialBalanceRange.addChangeListener(spinnerModelChangeListener);
        volumeVaPercentage.addChangeListener(spinnerModelChangeListener);
    }


    private JComboBox<MonkeyVolumeShowStyle> createVolumeMPCombo() {
        // values() lists every constant in declaration order, and the combo starts with the first
        // one selected.
        JComboBox<MonkeyVolumeShowStyle> comboBox = new JComboBox<>(MonkeyVolumeShowStyle.values());

        // The renderer keeps the label the base renderer returns and only replaces its text with
        // getGuiName().
        comboBox.setRenderer(new GenerifiedBaseListCellRenderer<MonkeyVolumeShowStyle>() {
            @Override
            public JLabel getListCellRendererComponent(
                JList<? extends MonkeyVolumeShowStyle> jList,
                MonkeyVolumeShowStyle value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);
                label.setText(value.getGuiName());
                return label;
            }
        });

        comboBox.setToolTipText(SettingInfo.SHOW_VOLUME_PROFILE_ON_MP.getTooltip());
        comboBox.addActionListener(actionListener);

        return comboBox;
    }

    @Override
    public void restoreValues(MonkeyBarsTypePalette palette) {
        // The cast picks the MonkeyProfileTypePalette overload for the shared settings. Without it
        // this call would resolve to this method and recurse until a StackOverflowError.
        restoreValues((MonkeyProfileTypePalette) palette);

        initialBalanceCheckBox.setSelected(palette.isShowInitialBalance());
        initialBalanceColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getInitialBalanceColor()));
        // SpinnerNumberModel.setValue does not check minimum or maximum. A stored range of 15
        // would be shown as is, even though the arrows are limited to 1..10.
        initialBalanceRange.getModel().setValue(palette.getInitialBalanceRange());

        // Every constant is in the combo's list, so any constant read from the palette selects its
        // matching entry.
        volumeShowStyle.setSelectedItem(palette.getVolumeProfileShowStyle());
        // Palette colors are converted to the chooser's color type here. applyTypePallete converts
        // them back with convertToCustomColor.
        volumeColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVolumeColor()));
        volumePocColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVolumePocColor()));
        volumeVaColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVolumeVaColor()));
        volumeVaPercentage.getModel().setValue(palette.getVolumeVaPercentage());
        volumePocColorCheckBox.setSelected(palette.isVolumeShowPointOfControl());
        volumeVaColorCheckBox.setSelected(palette.isVolumeShowValueArea());
    }

    @Override
    public void applyTypePallete(MonkeyBarsTypePalette palette) {
        // As in restoreValues, the cast routes the shared settings to the MonkeyProfileTypePalette
        // overload before the fields specific to this panel are written.
        applyTypePallete((MonkeyProfileTypePalette) palette);

        palette.setShowInitialBalance(initialBalanceCheckBox.isSelected());
        palette.setInitialBalanceColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(initialBalanceColorButton.getColor()));
        // The model holds an Object, so the value is read as a Number and narrowed with
        // intValue(); an Integer 3 is stored as 3.
        palette.setInitialBalanceRange(((Number)initialBalanceRange.getModel().getValue()).intValue());

        // The combo holds only MonkeyVolumeShowStyle constants, so the cast holds. If nothing is
        // selected, getSelectedItem returns null and null is stored.
        palette.setVolumeProfileShowStyle((MonkeyVolumeShowStyle)volumeShowStyle.getSelectedItem());

        palette.setVolumeColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(volumeColorButton.getColor()));
        palette.setVolumePocColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(volumePocColorButton.getColor()));
        palette.setVolumeVaColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(volumeVaColorButton.getColor()));
        palette.setVolumeVaPercentage(((Number)volumeVaPercentage.getModel().getValue()).intValue());
        palette.setVolumeShowPointOfControl(volumePocColorCheckBox.isSelected());
        palette.setVolumeShowValueArea(volumeVaColorCheckBox.isSelected());
    }
}
