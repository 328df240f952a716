/*
 * Builds the price axis tab of the chart settings dialog and moves values between its widgets and
 * the chart's CommonStyleSettings. The constructor builds every widget in init, then resetValues
 * copies the stored settings into them and clears the changed flag. applyChanges writes the
 * widgets back and returns the change events the chart must process; validateValues checks the
 * manual limits and the custom interval. The rows in autoScaleRows and manualScaleRows are shown
 * or hidden by switchRows whenever the scale mode combo changes or values are restored, so only
 * one mode's options are visible at a time.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.settingsdialog.validators.SpinnerDoubleValidator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.Expansion;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.MinMaxPairOfJSpinners;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;
import com.fenvetro.toschart.widgets.validation.PopupDocumentFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Implements a tab for controlling all price axis properties, such as
 * its scale mode, expansion, manual limits, custom interval, etc.
 */
class PriceAxisSettingsPanel extends SettingsTabPanel {

    /**
     * Lowest accepted custom interval; used as the spinner model's minimum, as the validation
     * threshold and as the number printed in the interval error message.
     */
    private static final double PRICE_INTERVAL_MIN_VALUE = 0.001;
    private static final String PRICE_AXIS_SCALING_MODE_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.SwitchPriceAxisScalingModeTooltip",
        "Switch price axis scaling mode");
    private static final String SCALE_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.ScaleLabel", "Scale:");
    private static final String EXPANSION_AREA_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.ExpansionAreaLabel", "Expansion area:");
    private static final String LIMITS_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.LimitsLabel", "Limits:");
    private static final String LEFT_AXIS_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.LeftAxisLabel", "Left axis:");
    private static final String RESET_PRICE_VALUES_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.ResetPriceValuesTooltip",
        "Restore all price axis style changes to last applied");
    private static final String BOTTOM_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.BottomLabel", "Bottom:");
    private static final String TOP_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.TopLabel", "Top:");
    /**
     * The %.3f placeholder is filled with PRICE_INTERVAL_MIN_VALUE by validatePriceInterval,
     * giving 0.001 in the message.
     */
    private static final String INVALID_PRICE_INTERVAL_ERROR_MESSAGE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.InvalidPriceIntervalErrorMessage",
        "Invalid price interval (must be greater than" +  " %.3f)");
    private static final String SET_CORRECT_TOP_VALUE_MESSAGE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.SetCorrectTopValueMessage",
        "Please set correct top value");
    private static final String SET_CORRECT_BOTTOM_VALUE_MESSAGE = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.SetCorrectBottomValueMessage",
        "Please set correct bottom value");
    private static final String LIMITS_MUST_BE_DIFFERENT = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.PriceAxisSettingsPanel.TopAndBottomLimitsMustBeDifferent",
            "Top and bottom limits must be different");
    private static final String EXPANSION_UP_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.ExpansionUpLabel", "% Up");
    private static final String EXPANSION_DOWN_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.PriceAxisSettingsPanel.ExpansionDownLabel", "% Down");
    private static final String UP_OPTION_NAME = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.PriceAxisSettingsPanel.UpOptionName", "Up");
    private static final String DOWN_OPTION_NAME = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.PriceAxisSettingsPanel.DownOptionName", "Down");

    /**
     * The context's style settings, read once in the constructor; the reset button and resetValues
     * restore from this object and applyChanges writes into it.
     */
    private final StyleSettings settings;
    private JComboBox<AxisScaleMode> axisScaleMode;
    /**
     * Preset choices only; initExpansionCombos makes both combos editable, so the selected item
     * may also be a typed value outside this list.
     */
    private final JComboBox<Integer> upExpansionCombo = new JComboBox<>(new Integer[]{0, 10, 20, 30});
    private final JComboBox<Integer> downExpansionCombo = new JComboBox<>(new Integer[]{0, 10, 20, 30});
    private MinMaxPairOfJSpinners<Double> minMax;
    private JSpinner priceIntervalSpinner;
    private JCheckBox fitHighLowCheck;
    private JCheckBox fitOrdersCheck;
    private JCheckBox fitAlertsCheck;
    private JCheckBox fitStudiesCheck;
    private JCheckBox fitArrowsCheck;
    private JCheckBox fitPatternsCheck;
    private JCheckBox fitPredictedRangeCheck;
    private JCheckBox percentageValuesCheck;
    private JCheckBox useLogScaleCheck;
    private JCheckBox keepPriceZoomCheck;
    private JCheckBox useCustomIntervalCheck;
    private JCheckBox percentageBubblesCheck;
    private JCheckBox enableLeftAxisCheck;

    /**
     * Rows visible only in auto scale mode; switchRows shows these and hides manualScaleRows, or
     * the reverse, so rows in neither list stay visible in both modes.
     */
    private final List<VerticalFlowPanel.Row> autoScaleRows = new ArrayList<>();
    private final List<VerticalFlowPanel.Row> manualScaleRows = new ArrayList<>();

    /**
     * Formats interval values with up to four decimals, no grouping and '.' as separator whatever
     * the locale; for example 1234.56789 becomes "1234.5679" and 2.0 becomes "2".
     */
    static final DecimalFormat FORMAT = new DecimalFormat("###0.####") {
        {
            setGroupingUsed(false);
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            setDecimalFormatSymbols(dfs);
        }
    };

    PriceAxisSettingsPanel(ChartContext context) {
        super(context);
        this.settings = context.getStyleSettings();
        // init must run first because restoreValues writes into the widgets it creates.
        init();
        // Loads the stored settings and leaves the tab marked unchanged.
        resetValues();
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.PRICE_AXIS_TAB;
    }

    /**
     * Builds a two-column grid: the scale mode and fit-to-screen options on the left, and
     * expansion, manual limits, custom interval, display and left axis options on the right.
     */
    private void init() {
        JPanel priceAxisPanel = new JPanel(new GridLayout(1, 2));
        FontSizeConverter fontSizeConverter = context.getLookAndFeel().getFontSizeConverter();
        VerticalFlowPanel leftSide = new VerticalFlowPanel(fontSizeConverter);
        axisScaleMode = createAxisScaleComboBox();
        axisScaleMode.setToolTipText(PRICE_AXIS_SCALING_MODE_TOOLTIP);
        leftSide.addRow(SCALE_LABEL, axisScaleMode, createShortcutCheckbox(SettingInfo.CHART_SCALE));
        fitHighLowCheck = createCheckBox(SettingInfo.FIT_HIGH_LOW_TO_SCREEN);
        autoScaleRows.add(leftSide.addRow("", fitHighLowCheck, createShortcutCheckbox(
            SettingInfo.FIT_HIGH_LOW_TO_SCREEN)));
        fitOrdersCheck = createCheckBox(SettingInfo.FIT_ORDERS_TO_SCREEN);
        // In ThinkBack mode the checkbox is still created but gets no row, so it stays hidden
        // while restore and apply still read and write its state.
        if (!context.isThinkBackMode()) {
            autoScaleRows.add(leftSide.addRow("", fitOrdersCheck, createShortcutCheckbox(
                SettingInfo.FIT_ORDERS_TO_SCREEN)));
        }
        fitAlertsCheck = createCheckBox(SettingInfo.FIT_ALERTS_TO_SCREEN);
        if (!context.isThinkBackMode()) {
            autoScaleRows.add(leftSide.addRow("", fitAlertsCheck, createShortcutCheckbox(
                SettingInfo.FIT_ALERTS_TO_SCREEN)));
        }
        fitStudiesCheck = createCheckBox(SettingInfo.FIT_STUDIES_TO_SCREEN);
        autoScaleRows.add(leftSide.addRow("", fitStudiesCheck, createShortcutCheckbox(
            SettingInfo.FIT_STUDIES_TO_SCREEN)));
        fitArrowsCheck = createCheckBox(SettingInfo.FIT_ARROWS_TO_SCREEN);
        autoScaleRows.add(leftSide.addRow("", fitArrowsCheck, createShortcutCheckbox(
            SettingInfo.FIT_ARROWS_TO_SCREEN)));
        fitPatternsCheck = createCheckBox(SettingInfo.FIT_PATTERNS_TO_SCREEN);
        if (!context.isThinkBackMode()) {
            autoScaleRows.add(leftSide.addRow("", fitPatternsCheck, createShortcutCheckbox(
                SettingInfo.FIT_PATTERNS_TO_SCREEN)));
        }
        fitPredictedRangeCheck = createCheckBox(SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN);
        if (!context.isThinkBackMode()) {
            autoScaleRows.add(leftSide.addRow("", fitPredictedRangeCheck, createShortcutCheckbox(
                SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN)));
        }
        keepPriceZoomCheck = createCheckBox(SettingInfo.KEEP_PRICE_ZOOM);
        // Keep price zoom only matters for manual scaling, so its row goes into manualScaleRows.
        manualScaleRows.add(leftSide.addRow("", keepPriceZoomCheck, createShortcutCheckbox(
            SettingInfo.KEEP_PRICE_ZOOM)));
        priceAxisPanel.add(leftSide);

        VerticalFlowPanel rightSide = new VerticalFlowPanel(fontSizeConverter);
        initExpansionCombos();
        autoScaleRows.add(rightSide.addRow(EXPANSION_AREA_LABEL, createExpansionComboPanel(upExpansionCombo,
                EXPANSION_UP_LABEL)));
        upExpansionCombo.setToolTipText(SettingInfo.UP_EXPANSION.getTooltip());
        autoScaleRows.add(rightSide.addRow("", createExpansionComboPanel(downExpansionCombo, EXPANSION_DOWN_LABEL)));
        downExpansionCombo.setToolTipText(SettingInfo.DOWN_EXPANSION.getTooltip());

        // Both limits start at 0.0 with an unbounded range and a step of 1.0;
        // restorePriceAxisValues replaces the starting values right after init.
        minMax = new MinMaxPairOfJSpinners<>(0.0, 0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0,
                Utils.DOUBLE_INPUT_FORMAT, true, context.getLookAndFeel());
        // The top and bottom limits get separate rows; each call to createLimitsRowPanel adds one
        // spinner of the same pair.
        manualScaleRows.add(rightSide.addRow(LIMITS_LABEL, createLimitsRowPanel(true, minMax)));
        manualScaleRows.add(rightSide.addRow("", createLimitsRowPanel(false, minMax)));
        useCustomIntervalCheck = createCheckBox(null);
        useCustomIntervalCheck.setToolTipText(SettingInfo.CUSTOM_INTERVAL.getTooltip());
        // The listener reads priceIntervalSpinner when it fires, which is after the spinner is
        // assigned just below, so creation order here is not a problem.
        useCustomIntervalCheck.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                priceIntervalSpinner.setEnabled(useCustomIntervalCheck.isSelected());
            }
        });
        priceIntervalSpinner = createIntervalSpinner();
        priceIntervalSpinner.setToolTipText(SettingInfo.CUSTOM_INTERVAL.getTooltip());
        JLabel title = new JLabel(SettingInfo.CUSTOM_INTERVAL.getTitle());
        // This row is added to neither list, so the custom interval stays visible in both auto and
        // manual mode.
        rightSide.addRow(title, DialogUtils.joinComponentsIntoRow(useCustomIntervalCheck, priceIntervalSpinner));

        useLogScaleCheck = createCheckBox(SettingInfo.USE_LOG_SCALE);
        rightSide.addRow(DISPLAY_LABEL_TITLE, useLogScaleCheck, createShortcutCheckbox(SettingInfo.USE_LOG_SCALE));
        percentageValuesCheck = createCheckBox(SettingInfo.PERCENTAGE_VIEW);
        rightSide.addRow("", percentageValuesCheck, createShortcutCheckbox(SettingInfo.PERCENTAGE_VIEW));
        // Percentage bubbles only make sense with percentage values, so deselecting this box
        // disables the bubbles checkbox; the field it uses is assigned right after and is only
        // read once an event fires.
        percentageValuesCheck.addItemListener(new ItemListener() {
            @Override public void itemStateChanged(ItemEvent e) {
                percentageBubblesCheck.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        percentageBubblesCheck = createCheckBox(SettingInfo.PERCENTAGE_BUBBLES);
        rightSide.addRow("", DialogUtils.joinComponentsIntoRow(Box.createHorizontalStrut(10), percentageBubblesCheck),
                createShortcutCheckbox(SettingInfo.PERCENTAGE_BUBBLES));

        enableLeftAxisCheck = createCheckBox(SettingInfo.ENABLE_LEFT_AXIS);
        rightSide.addRow(LEFT_AXIS_LABEL, enableLeftAxisCheck, createShortcutCheckbox(SettingInfo.ENABLE_LEFT_AXIS));
        priceAxisPanel.add(rightSide);

        // The header's reset button reverts only this tab's values, while the tab's content goes
        // in the center of the BorderLayout.
        addHeaderWithButton(true, initResetButton());
        this.add(priceAxisPanel, BorderLayout.CENTER);
    }

    /**
     * Reset copies the last applied settings back into the widgets without touching shortcuts or
     * the changed flag, then fires a format event so listeners see the reverted state.
     */
    private AbstractButton initResetButton() {
        AbstractButton resetPriceValues = createResetButton();
        resetPriceValues.setToolTipText(RESET_PRICE_VALUES_TOOLTIP);
        resetPriceValues.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                restorePriceAxisValues(settings);
                formatActionPerformed(FormatActionEvent.create(e));
            }
        });
        return resetPriceValues;
    }

    /**
     * Both combos accept typed values, checked by a ComboPopupDocumentFilter with an
     * ExpansionNumberValidator; each fires the shared actionListener when the selection changes.
     */
    private void initExpansionCombos() {
        upExpansionCombo.setEditable(true);
        upExpansionCombo.addActionListener(actionListener);
        ComboPopupDocumentFilter<Integer, Integer> upperExpansionFilter =
                new ComboPopupDocumentFilter<>(this, upExpansionCombo,
                        new ExpansionNumberValidator(UP_OPTION_NAME, 30), context.getLookAndFeel());
        // A prototype value makes Swing size the combo as if showing 300, so typed three-digit
        // values fit without reflowing the layout.
        upExpansionCombo.setPrototypeDisplayValue(300);
        setDocumentFilter((JTextComponent)upExpansionCombo.getEditor().getEditorComponent(), upperExpansionFilter);

        downExpansionCombo.setEditable(true);
        downExpansionCombo.addActionListener(actionListener);
        ComboPopupDocumentFilter<Integer, Integer> lowerExpansionFilter =
                new ComboPopupDocumentFilter<>(this, downExpansionCombo,
                        new ExpansionNumberValidator(DOWN_OPTION_NAME, 30), context.getLookAndFeel());
        downExpansionCombo.setPrototypeDisplayValue(300);
        setDocumentFilter((JTextComponent)downExpansionCombo.getEditor().getEditorComponent(), lowerExpansionFilter);
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        restorePriceAxisValues(settings);
        initShortcutsValues(settings.getCommonStyleSettings().getShortCuts());
        changed = true;
    }

    @Override
    public void resetValues() {
        // restoreValues sets changed to true, so it must be cleared afterwards, never before.
        restoreValues(settings);
        changed = false;
    }

    /**
     * Copies every price axis setting into its widget; it does not set the changed flag, which
     * callers handle.
     */
    private void restorePriceAxisValues(StyleSettings settings) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        CommonStyleSettings css = settings.getCommonStyleSettings();
        // Selection by ordinal works because the combo is filled from AxisScaleMode.values() in
        // that same order.
        axisScaleMode.setSelectedIndex(css.getAxisScaleMode().ordinal());
        switchRows(css.getAxisScaleMode() == AxisScaleMode.AUTO);
        Expansion expansion = css.getExpansion();
        // Because the combos are editable, setSelectedItem also shows a stored value outside the
        // preset list, for example 15.
        upExpansionCombo.setSelectedItem(expansion.getUp());
        downExpansionCombo.setSelectedItem(expansion.getDown());
        ManualAxisRegulator manualAxisRegulator = css.getManualAxisRegulator();
        minMax.setValues(manualAxisRegulator.getMinValue(), manualAxisRegulator.getMaxValue());
        useCustomIntervalCheck.setSelected(manualAxisRegulator.isUseCustomInterval());
        priceIntervalSpinner.setValue(manualAxisRegulator.getInterval());
        // Keeps the spinner's enabled state tied to the checkbox, as the checkbox listener does
        // for user clicks.
        priceIntervalSpinner.setEnabled(manualAxisRegulator.isUseCustomInterval());
        keepPriceZoomCheck.setSelected(css.isKeepPriceZoom());

        fitHighLowCheck.setSelected(css.isFitHighLowToScreen());
        fitOrdersCheck.setSelected(css.isFitOrdersToScreen());
        fitAlertsCheck.setSelected(css.isFitAlertsToScreen());
        fitStudiesCheck.setSelected(css.isFitStudiesToScreen());
        fitArrowsCheck.setSelected(css.isFitArrowsToScreen());
        fitPatternsCheck.setSelected(css.isFitPatterns());
        fitPredictedRangeCheck.setSelected(css.isFitPredictedRange());

        percentageValuesCheck.setSelected(css.isPercentageView());
        percentageBubblesCheck.setSelected(css.isPercentageBubbles());
        // setSelected fires the item listener only when the state really changes, so the enabled
        // state is set here explicitly for the case where it does not.
        percentageBubblesCheck.setEnabled(css.isPercentageView());
        useLogScaleCheck.setSelected(css.isLogScale());

        enableLeftAxisCheck.setSelected(css.isLeftAxisEnabled());
    }

    @Override
    public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {
        Set<ChartChangeEvent.ChartChangeEventType> events = super.applyChanges();
        CommonStyleSettings css = settings.getCommonStyleSettings();
        // The scale mode is stored first because autoMode below is read back from the settings.
        css.setAxisScaleMode(getScaleMode());

        Expansion expansion = css.getExpansion();
        ManualAxisRegulator axisRegulator = css.getManualAxisRegulator();
        css.setFitHighLowToScreen(fitHighLowCheck.isSelected());
        css.setFitOrdersToScreen(fitOrdersCheck.isSelected());
        css.setFitAlertsToScreen(fitAlertsCheck.isSelected());
        css.setFitStudiesToScreen(fitStudiesCheck.isSelected());
        css.setFitArrowsToScreen(fitArrowsCheck.isSelected());
        css.setFitPatterns(fitPatternsCheck.isSelected());
        css.setFitPredictedRange(fitPredictedRangeCheck.isSelected());

        boolean autoMode = css.getAxisScaleMode() == AxisScaleMode.AUTO;
        applyScaleExpansionSettings(expansion, events, autoMode);
        // Manual bounds are only written in manual mode; in auto mode the stored limits keep their
        // previous values.
        if (!autoMode) {
            axisRegulator.setBounds(minMax.getBottomValue(), minMax.getTopValue());
        }
        css.setKeepPriceZoom(keepPriceZoomCheck.isSelected());
        axisRegulator.setUseCustomInterval(useCustomIntervalCheck.isSelected());
        // The interval is stored even when the custom interval is off, so re-enabling it later
        // brings back the same value.
        axisRegulator.setInterval((Double)priceIntervalSpinner.getValue());
        css.setPercentageView(percentageValuesCheck.isSelected());
        css.setPercentageBubbles(percentageBubblesCheck.isSelected());
        css.setLogScale(useLogScaleCheck.isSelected());
        css.setLeftAxisEnabled(enableLeftAxisCheck.isSelected());

        applyShortcuts(css.getShortCuts());
        return events;
    }

    /**
     * Writes the expansion only when it differs from the stored one, and requests a model rebuild
     * only in auto mode, where expansion takes effect.
     */
    private void applyScaleExpansionSettings(Expansion expansion, Set<ChartChangeEvent.ChartChangeEventType> events,
            boolean autoMode) {
        if (isExpansionChanged(expansion)) {
            // The selected item is an Integer when picked from the list and a String when typed,
            // so toString plus parseInt handles both; the document filter is expected to keep the
            // text numeric, as parseInt throws on anything else.
            expansion.setUp(Integer.parseInt(upExpansionCombo.getSelectedItem().toString()));
            expansion.setDown(Integer.parseInt(downExpansionCombo.getSelectedItem().toString()));
            if (autoMode) {
                events.add(ChartChangeEvent.ChartChangeEventType.CLEAR_STATE_AND_PREPARE_MODEL);
            }
        }
    }

    /**
     * For example, stored up 10 and down 0 with the combos showing 20 and 0 gives true because the
     * up values differ.
     */
    private boolean isExpansionChanged(Expansion expansion) {
        return expansion.getUp() != Integer.parseInt(upExpansionCombo.getSelectedItem().toString())
                || expansion.getDown() != Integer.parseInt(downExpansionCombo.getSelectedItem().toString());
    }

    /**
     * Called from restore and from the scale combo listener, so visibility always follows the mode
     * currently selected.
     */
    private void switchRows(boolean isAutoScale) {
        for (VerticalFlowPanel.Row row : autoScaleRows) {
            row.setVisible(isAutoScale);
        }
        for (VerticalFlowPanel.Row row : manualScaleRows) {
            row.setVisible(!isAutoScale);
        }
    }

    private JComboBox<AxisScaleMode> createAxisScaleComboBox() {
        // The items are the enum constants in declaration order, which getScaleMode and
        // restorePriceAxisValues depend on.
        JComboBox<AxisScaleMode> comboBox = new JComboBox<>(AxisScaleMode.values());
        comboBox.setRenderer(new GenerifiedBaseListCellRenderer<AxisScaleMode>() {
            @Override
            public JLabel getListCellRendererComponent(JList<? extends AxisScaleMode> list, AxisScaleMode crossType,
                                                       int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(list, crossType, index, isSelected, cellHasFocus);
                // Each entry shows the mode's title and an icon taken from the current Y axis look
                // and feel, aligned to the leading edge.
                label.setText(crossType.getTitle());
                YAxisLookAndFeel yAxisLaf = context.getLookAndFeel().getYAxisLookAndFeel();
                label.setIcon(crossType.getIcon(yAxisLaf));
                label.setHorizontalAlignment(SwingConstants.LEADING);
                return label;
            }
        });
        comboBox.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Switches visible rows immediately, before apply, and fires a format event so the
                // dialog sees the edit.
                switchRows(getScaleMode() == AxisScaleMode.AUTO);
                formatActionPerformed(FormatActionEvent.create(e));
            }
        });
        return comboBox;
    }

    /**
     * Builds one labelled spinner row; top selects the top spinner, otherwise the bottom one.
     */
    private JPanel createLimitsRowPanel(boolean top, MinMaxPairOfJSpinners<?> minMax) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JLabel bottomLabel = new JLabel(BOTTOM_LABEL);
        // This runs on every call, so with the two calls in init the pair's spinners gain a
        // listener per call, each forwarding to fireStateChanged.
        minMax.addChangeListeners(createSpinnerChangeListener());

        if (top) {
            JLabel topLabel = new JLabel(TOP_LABEL);
            // Giving the top label the bottom label's preferred size lines the two spinners up
            // vertically.
            topLabel.setPreferredSize(bottomLabel.getPreferredSize());
            panel.add(topLabel);
            JComponent manualTopSpinner = minMax.getTopComponent();
            manualTopSpinner.setToolTipText(SettingInfo.TOP_LIMIT.getTooltip());
            panel.add(manualTopSpinner);
        } else {
            panel.add(bottomLabel);
            JComponent manualBottomSpinner = minMax.getBottomComponent();
            manualBottomSpinner.setToolTipText(SettingInfo.BOTTOM_LIMIT.getTooltip());
            panel.add(manualBottomSpinner);
        }
        return panel;
    }

    private JSpinner createIntervalSpinner() {
        // Starts at 1.0 with step 1.0, bounded between PRICE_INTERVAL_MIN_VALUE and
        // Integer.MAX_VALUE.
        SpinnerNumberModel model = new SpinnerNumberModel(1.0, PRICE_INTERVAL_MIN_VALUE, Integer.MAX_VALUE, 1.0);
        JSpinner result = Utils.createDecimalSpinner(model, FORMAT, true);
        initJSpinner(result);
        return result;
    }

    private void initJSpinner(JSpinner spinner) {
        // The cast requires the spinner's editor returned by Utils.createDecimalSpinner to be a
        // JTextField.
        JTextField spinnerEditorComponent = (JTextField) spinner.getEditor();
        // The document filter checks typed text with SpinnerDoubleValidator and shows a popup on
        // bad input.
        PopupDocumentFilter.setDocumentFilter(spinnerEditorComponent, new PopupDocumentFilter<>(spinner,
                spinnerEditorComponent, new SpinnerDoubleValidator(spinner), context.getLookAndFeel()));
        spinner.addChangeListener(createSpinnerChangeListener());
    }

    /**
     * Forwards spinner changes to fireStateChanged so the dialog can revalidate and track edits.
     */
    private ChangeListener createSpinnerChangeListener() {
        return new ChangeListener() {
            @Override public void stateChanged(ChangeEvent e) {
                fireStateChanged();
            }
        };
    }

    @Override
    protected ValidationResult validateValues() {
        String result = null;
        if (useCustomIntervalCheck.isSelected()) {
            result = validatePriceInterval();
        }
        if (getScaleMode() == AxisScaleMode.MANUAL) {
            Double top = minMax.getTopValue();
            Double bottom = minMax.getBottomValue();
            // NaN means the spinner holds no valid number; top is checked before bottom, so only
            // one message shows at a time.
            if (top.isNaN()) {
                return ValidationResult.error(SET_CORRECT_TOP_VALUE_MESSAGE);
            }
            if (bottom.isNaN()) {
                return ValidationResult.error(SET_CORRECT_BOTTOM_VALUE_MESSAGE);
            }
            // Equal limits would leave a zero price range, so they are rejected using TosMath's
            // comparison rather than ==.
            if (TosMath.equals(top, bottom)) {
                return ValidationResult.error(LIMITS_MUST_BE_DIFFERENT);
            }
        }
        // A null result means the interval passed or was not checked.
        return ValidationResult.ofNullable(result);
    }

    private AxisScaleMode getScaleMode() {
        // Maps the selected index back to the enum; this relies on the combo listing values() in
        // order.
        return AxisScaleMode.values()[axisScaleMode.getSelectedIndex()];
    }

    private String validatePriceInterval() {
        Double value = (Double)priceIntervalSpinner.getValue();
        // For example 0.0005 is below 0.001 and returns the error message with "0.001"; 0.001
        // itself passes.
        if (value < PRICE_INTERVAL_MIN_VALUE) {
            return String.format(INVALID_PRICE_INTERVAL_ERROR_MESSAGE, PRICE_INTERVAL_MIN_VALUE);
        }
        return null;
    }
}
