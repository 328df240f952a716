/*
 * Builds the time-axis tab of the chart settings dialog. The left column holds one time frame
 * chooser per chart mode and a scale checkbox; the right column holds the right-expansion combo,
 * the auto-expansion checkboxes and the display checkboxes. The constructor runs init, which
 * records the active chart mode, builds the choosers, lays everything out and then loads values
 * from the style settings. Only the chooser matching the active mode is shown, validated and
 * stored on apply; collapsed monkey bars share the expanded chooser. applyChanges writes the
 * controls back into the common style settings, sends expansion and aggregation changes through
 * the context commands and returns the change events.
 */
package com.fenvetro.toschart.control.settingsdialog;

import static com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType.EXPANSION_SETTINGS_CHANGED;
import static com.fenvetro.toschart.core.ChartModeName.MONKEY_BARS;
import static com.fenvetro.toschart.core.ChartModeName.MONKEY_BARS_EXPANDED;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.central.ChartChangeEvent.ChartChangeEventType;
import com.fenvetro.toschart.control.settingsdialog.timeframe.AggregationComponentsGroup;
import com.fenvetro.toschart.control.settingsdialog.timeframe.AggregationSettingsStorable;
import com.fenvetro.toschart.control.settingsdialog.timeframe.ExtendedTimeFrameChooser;
import com.fenvetro.toschart.control.settingsdialog.timeframe.TimeFrameChooser;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.Expansion;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class TimeAxisSettingsPanel extends SettingsTabPanel {

    /**
     * Vertical gap appended to every "wrap" constraint in the left column, so all left rows are
     * spaced evenly.
     */
    private static final int VERTICAL_ROW_GAP = 13;
    /**
     * Gap between the label column and the control column, in font-size units; the constructor
     * converts it to pixels.
     */
    private static final float GAP = 1.0f;

    private static final String SCALE_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.TimeAxisSettingsPanel.ScaleLabel", "Scale: ");

    private static final String AUTOEXPAND_TO_FIT_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.TimeAxisSettingsPanel.AutoexpandToFitLabel", "Autoexpand to fit:");

    private static final String RIGHT_OPTION_NAME = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.TimeAxisSettingsPanel.RightOptionName", "Right");

    private static final String RESET_TIME_VALUES_BUTTON_TOOLTIP = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.TimeAxisSettingsPanel.ResetTimeValuesButtonTooltip",
        "Restore all time axis style changes to last applied");

    private static final String EXPANSION_PANEL_LABEL = LocalizerHook.getString_u(
        "toschart.control.settingsdialog.TimeAxisSettingsPanel.ExpansionPanelLabel", "bars to the right");

    /**
     * MigLayout panel with a right-aligned label column and a left-aligned control column; every
     * addToLeft and addRowToLeft variant adds to it.
     */
    private final JPanel leftSide;
    /**
     * True in alerts or thinkBack mode; all choosers are then hidden and applyChanges skips the
     * aggregation settings entirely.
     */
    private final boolean disableTimeFrameSettings;
    /**
     * Keyed by chart mode; MONKEY_BARS and MONKEY_BARS_EXPANDED map to the same chooser instance,
     * so work done through either key affects both.
     */
    private Map<ChartModeName, TimeFrameChooser> timeFrameChoosers;

    private final StyleSettings settings;

    /**
     * Editable combo with preset values; typed text goes through the document filter installed in
     * initExpansionCombos.
     */
    private final JComboBox<Integer> rightExpansionCombo = new JComboBox<>(
        new Integer[] {0, 10, 50, 100, 500});
    private JCheckBox keepTimeZoomCheck;
    private JCheckBox showDayRolloverCheck;
    private JCheckBox showExpirationFridayCheck;
    private JCheckBox showYearMarkingCheck;
    private JCheckBox corpActionsAutoExpansionCheck;
    private JCheckBox optionsAutoExpansionCheck;
    private JCheckBox studiesAutoExpansionCheck;

    /**
     * Mode whose chooser is shown, validated and stored on apply; set in init and again by
     * fixTimeFramePanel.
     */
    private ChartModeName activeChartMode;

    TimeAxisSettingsPanel(ChartContext context) {
        super(context);
        settings = context.getStyleSettings();
        disableTimeFrameSettings = context.isAlertsOrThinkBackMode();
        int gap = context.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(GAP);
        // The column constraint embeds the converted gap; if it converts to 2, the string becomes
        // "[right]2px[left]".
        leftSide = new JPanel(new MigLayout("insets 10 10 0 0", String.format("[right]%dpx[left]", gap)));
        // Runs last because init reads settings and adds to leftSide, and both are assigned just
        // above.
        init();
    }

    /**
     * Order matters: activeChartMode must be set before visibility is computed, the choosers must
     * exist before addComponents lays them out, and resetValues needs the checkboxes that
     * addComponents creates.
     */
    private void init() {
        updateChartModeData(context.getChartMode());
        initAggregationComponents();
        addComponents();
        resetValues();
        updateAggregationComponentsVisibility();
    }

    private void updateChartModeData(ChartMode chartMode) {
        activeChartMode = chartMode.getConfiguration().getName();
    }

    private void initAggregationComponents() {
        // Any change inside a chooser marks the tab as changed.
        ActionListener aggregationSettingsListener = e -> fireStateChanged();
        // Only these three modes get a chooser of their own; MONKEY_BARS is mapped to the expanded
        // one after the loop.
        Set<ChartModeName> chartModeNames = EnumSet.of(ChartModeName.REGULAR, ChartModeName.MONKEY_BARS_EXPANDED,
                                                       ChartModeName.SEASONALITY);
        ChartAggregationSettings aggregationSettings = settings.getChartAggregationSettings();
        timeFrameChoosers = new EnumMap<>(ChartModeName.class);
        for (ChartModeName name : chartModeNames) {
            // The anonymous subclass creates the phantom-bars checkbox and its shortcut through
            // this panel's createCheckBox and createShortcutCheckbox, the same factories used for
            // the tab's other settings.
            TimeFrameChooser chooser = new ExtendedTimeFrameChooser(aggregationSettings, getChartMode(name),
                context.getLookAndFeel(), TimeDef.CHART_DATA.getTimeZone()) {
                @Override
                protected JCheckBox createHighlightPhantomCheckBox() {
                    return TimeAxisSettingsPanel.this.createCheckBox(SettingInfo.HIGHLIGHT_PHANTOM_RANGE_BARS);
                }

                @Override
                protected ShortcutCheckbox createHighlightPhantomShortcut() {
                    return TimeAxisSettingsPanel.this.createShortcutCheckbox(SettingInfo.HIGHLIGHT_PHANTOM_RANGE_BARS);
                }
            };
            timeFrameChoosers.put(name, chooser);
            chooser.addChangeListener(aggregationSettingsListener);
        }
        // Collapsed monkey bars share the chooser of the expanded mode
        timeFrameChoosers.put(ChartModeName.MONKEY_BARS, timeFrameChoosers.get(ChartModeName.MONKEY_BARS_EXPANDED));
    }

    private ChartMode getChartMode(ChartModeName name) {
        return context.getCommonStyleSettings().getChartModes().get(name);
    }

    /**
     * Lays out every chooser into the left column, then hides all but the active one.
     */
    private void addAggregationComponents() {
        for (TimeFrameChooser chooser : timeFrameChoosers.values()) {
            addTimeFrameChooser(chooser);
        }
        updateAggregationComponentsVisibility();
    }

    private void addTimeFrameChooser(TimeFrameChooser timeFrameChooser) {
        addRowToLeft(timeFrameChooser.getTypeLabel(), timeFrameChooser.getTypeCombo());
        for (AggregationComponentsGroup<?> group : timeFrameChooser.getGroups()) {
            addAggregationComponentsGroup(group);
        }
    }

    /**
     * Each group is laid out as its top pairs, then the slider spanning both columns, then its
     * bottom pairs; a bottom pair whose right side is null is placed across both columns on its
     * own.
     */
    private void addAggregationComponentsGroup(AggregationComponentsGroup<?> group) {
        for (Pair<JComponent, JComponent> componentsPair : group.getTopComponents()) {
            addComponentsPair(componentsPair.getFirst(), componentsPair.getSecond());
        }
        addToLeft(group.getAggregationPeriodSlider());
        for (Pair<JComponent, JComponent> componentsPair : group.getBottomComponents()) {
            JComponent left = componentsPair.getFirst();
            JComponent right = componentsPair.getSecond();
            if (right != null) {
                addComponentsPair(left, right);
            } else {
                addToLeft(left);
            }
        }
    }

    private void updateAggregationComponentsVisibility() {
        for (Map.Entry<ChartModeName, TimeFrameChooser> entry : timeFrameChoosers.entrySet()) {
            // A chooser is shown only when time frame settings are allowed and its key matches the
            // active mode. With MONKEY_BARS active, the MONKEY_BARS and MONKEY_BARS_EXPANDED
            // entries both yield true for the shared chooser, while REGULAR and SEASONALITY yield
            // false.
            entry.getValue().changeVisibility(!disableTimeFrameSettings && isSameMode(activeChartMode, entry.getKey()));
        }
    }

    private boolean isSameMode(ChartModeName activeMode, ChartModeName mode) {
        // Besides an exact match, the expanded-monkey key also counts as matching when the field
        // activeChartMode is MONKEY_BARS; the second clause reads the field, not the activeMode
        // argument.
        return activeMode == mode || ((activeChartMode == MONKEY_BARS) && (mode == MONKEY_BARS_EXPANDED));
    }

    private void addComponents() {
        JPanel timeAxisPanel = new JPanel(new GridLayout(1, 2));
        timeAxisPanel.add(leftSide);
        // start left col

        addAggregationComponents();

        keepTimeZoomCheck = createCheckBox(SettingInfo.KEEP_TIME_ZOOM);
        keepTimeZoomCheck.setBorder(BorderFactory.createEmptyBorder());
        // Builds a three-part row: a label, the checkbox and its shortcut checkbox.
        addRowToLeft(new JLabel(SCALE_LABEL), keepTimeZoomCheck, createShortcutCheckbox(SettingInfo.KEEP_TIME_ZOOM));

        addFakeLabels();

        // end left col

        // start right col

        initExpansionCombos();
        VerticalFlowPanel rightSide = new VerticalFlowPanel(context.getLookAndFeel().getFontSizeConverter());
        rightSide.addRow(SettingInfo.RIGHT_EXPANSION.getTitle(),
                         createExpansionComboPanel(rightExpansionCombo, EXPANSION_PANEL_LABEL));
        rightExpansionCombo.setToolTipText(SettingInfo.RIGHT_EXPANSION.getTooltip());

        corpActionsAutoExpansionCheck = createCheckBox(SettingInfo.CORP_ACTION_AUTO_EXPAND);
        rightSide.addRow(AUTOEXPAND_TO_FIT_LABEL, corpActionsAutoExpansionCheck);

        optionsAutoExpansionCheck = createCheckBox(SettingInfo.OPTIONS_AUTO_EXPAND);
        rightSide.addRow("", optionsAutoExpansionCheck);

        studiesAutoExpansionCheck = createCheckBox(SettingInfo.STUDIES_AUTO_EXPAND);
        rightSide.addRow("", studiesAutoExpansionCheck);

        // A 5-pixel gap separates the auto-expansion group from the display checkboxes below it.
        int gapPixels = 5;
        rightSide.addVerticalGap(gapPixels);

        showDayRolloverCheck = createCheckBox(SettingInfo.SHOW_DAY_ROLLOVER_LINE);
        rightSide.addRow(DISPLAY_LABEL_TITLE, showDayRolloverCheck,
                         createShortcutCheckbox(SettingInfo.SHOW_DAY_ROLLOVER_LINE));
        showExpirationFridayCheck = createCheckBox(SettingInfo.SHOW_EXPIRATION_FRIDAY);
        rightSide.addRow("", showExpirationFridayCheck, createShortcutCheckbox(SettingInfo.SHOW_EXPIRATION_FRIDAY));
        showYearMarkingCheck = createCheckBox(SettingInfo.SHOW_YEAR_MARKING_LINE);
        rightSide.addRow("", showYearMarkingCheck, createShortcutCheckbox(SettingInfo.SHOW_YEAR_MARKING_LINE));

        timeAxisPanel.add(rightSide);

        // end right col

        addHeaderWithButton(true, initResetButton());

        add(timeAxisPanel, BorderLayout.CENTER);
    }

    private AbstractButton initResetButton() {
        AbstractButton resetTimeValues = createResetButton();
        resetTimeValues.setToolTipText(RESET_TIME_VALUES_BUTTON_TOOLTIP);
        // Restores only the time-axis controls from the stored settings, without touching the
        // shortcuts, and then reports the change through formatActionPerformed.
        resetTimeValues.addActionListener(e -> {
            restoreTimeAxisValues(settings);
            formatActionPerformed(FormatActionEvent.create(e));
        });

        return resetTimeValues;
    }

    private void addFakeLabels() {
        // labels to control aggregation combos appearance
        JLabel fakeLeftLabel = new JLabel("Aggregation Period:");
        fakeLeftLabel.setVisible(false);
        // With hidemode 0, MigLayout keeps the size of an invisible component, so these hidden
        // labels still set a minimum width for each column.
        leftSide.add(fakeLeftLabel, "align left, hidemode 0");
        JLabel fakeRightLabel = new JLabel("Mark Phantom Bars:0123456");
        fakeRightLabel.setVisible(false);
        leftSide.add(fakeRightLabel, "align left, hidemode 0,wrap");
    }

    /**
     * Re-reads the mode from the given context and re-evaluates which chooser is visible; control
     * values are not reloaded.
     */
    protected void fixTimeFramePanel(ChartContext context) {
        updateChartModeData(context.getChartMode());
        updateAggregationComponentsVisibility();
    }

    private void initExpansionCombos() {
        rightExpansionCombo.setEditable(true);
        rightExpansionCombo.addActionListener(actionListener);
        // The prototype value sizes the combo to fit a five-digit number regardless of which item
        // is selected.
        rightExpansionCombo.setPrototypeDisplayValue(10000);
        // The filter sits on the combo's text editor and checks typed input with an
        // ExpansionNumberValidator built from the option name and 1000.
        setDocumentFilter((JTextComponent)rightExpansionCombo.getEditor().getEditorComponent(),
            new ComboPopupDocumentFilter<>(this, rightExpansionCombo,
            new ExpansionNumberValidator(RIGHT_OPTION_NAME, 1000), context.getLookAndFeel()));
    }

    /**
     * Loads the controls from the given settings. Every chooser, hidden ones included, restores
     * from the same aggregation settings, and visibility is then recomputed.
     */
    private void restoreTimeAxisValues(StyleSettings settings) {
        CommonStyleSettings css = settings.getCommonStyleSettings();
        Expansion expansion = css.getExpansion();
        rightExpansionCombo.setSelectedItem(expansion.getRight());

        ChartAggregationSettings chartAggregationSettings = settings.getChartAggregationSettings();
        for (AggregationSettingsStorable storable : timeFrameChoosers.values()) {
            storable.restoreFrom(chartAggregationSettings);
        }
        updateAggregationComponentsVisibility();

        keepTimeZoomCheck.setSelected(css.isSuppressAutoZoom());
        showDayRolloverCheck.setSelected(css.isShowDayRollover());
        showExpirationFridayCheck.setSelected(css.isShowExpFriday());
        showYearMarkingCheck.setSelected(css.isShowYearMarkingLine());
        corpActionsAutoExpansionCheck.setSelected(css.isAutoCorpActionsExpansion());
        optionsAutoExpansionCheck.setSelected(css.isOptionsAutoExpand());
        studiesAutoExpansionCheck.setSelected(css.isStudiesAutoExpand());
    }

    public void addToLeft(JComponent component) {
        // spanx 2 fills both columns. hidemode 3 gives a hidden component no space at all, so
        // hidden choosers leave no gaps behind.
        leftSide.add(component, "spanx 2, growx, align left, hidemode 3, wrap " + VERTICAL_ROW_GAP);
    }

    public void addRowToLeft(JComponent left, JComponent right) {
        leftSide.add(left, "hidemode 3");
        leftSide.add(right, "growx, align left, hidemode 3, wrap " + VERTICAL_ROW_GAP);
    }

    /**
     * When the right side is a ShortcutCheckbox, the left component is placed in the control
     * column with the shortcut beside it, and the label cell is left empty.
     */
    public void addComponentsPair(JComponent left, JComponent right) {
        if (right instanceof ShortcutCheckbox) {
            addRowToLeft(null, left, (ShortcutCheckbox)right);
        } else {
            addRowToLeft(left, right);
        }
    }

    /**
     * With a null left component, "skip" moves the control past the label cell into the second
     * column. "split 2" lets it share that cell with the shortcut, which then ends the row.
     */
    public void addRowToLeft(JComponent left, JComponent right, ShortcutCheckbox shortcut) {
        StringBuilder secondColumnLayout = new StringBuilder("align left, hidemode 3, split 2");
        if (left != null) {
            leftSide.add(left, "hidemode 3");
        } else {
            secondColumnLayout.append(",skip ");
        }
        leftSide.add(right, secondColumnLayout.toString());
        leftSide.add(shortcut, "gapleft 8px, hidemode 3, wrap " + VERTICAL_ROW_GAP);
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        // Loading external settings marks the tab as changed; resetValues clears the flag again
        // because it reloads the panel's own settings.
        restoreTimeAxisValues(settings);
        initShortcutsValues(settings.getCommonStyleSettings().getShortCuts());
        changed = true;
    }

    @Override
    public void resetValues() {
        restoreValues(settings);
        changed = false;
    }

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.TIME_AXIS_TAB;
    }

    /**
     * Does nothing when either the panel's mode or the context's mode is a monkey mode. Otherwise
     * it derives monkey settings from the current ones, from whether the newly selected period is
     * intraday, and from wasIntraday. Only if the result differs are the new settings stored and
     * the shared monkey chooser reloaded.
     */
    private void switchMonkeySettings(ChartAggregationSettings newSettings, boolean wasIntraday) {
        boolean monkeyModeIsActive = (activeChartMode == MONKEY_BARS_EXPANDED) || (activeChartMode == MONKEY_BARS);
        if (monkeyModeIsActive || context.getChartMode().getConfiguration().isMonkey()) {
            return;
        }
        TimeFrameAggregationSettings monkeySettings = ChartAggregationSettings.getMonkeySettings(
                newSettings.getMonkeyChartsAggSettings(),
                newSettings.getSelectedCommonAggSettings().getAggregationPeriod().isIntraday(),
                wasIntraday);
        if (!monkeySettings.equals(newSettings.getMonkeyChartsAggSettings())) {
            newSettings.setMonkeyChartsAggSettings(monkeySettings);
            TimeFrameChooser monkeyTimeFrameChooser = timeFrameChoosers.get(MONKEY_BARS_EXPANDED);
            monkeyTimeFrameChooser.restoreFrom(newSettings);
            updateAggregationComponentsVisibility();
        }
    }

    @Override
    protected ValidationResult validateValues() {
        // Only the active chooser is checked, so invalid input in a hidden chooser never blocks
        // apply.
        TimeFrameChooser timeFrameChooser = timeFrameChoosers.get(activeChartMode);
        if (timeFrameChooser.validateInput()) {
            return ValidationResult.NO_ERROR;
        }

        return ValidationResult.ERROR_WITHOUT_MESSAGE;
    }

    @Override
    public Set<ChartChangeEventType> applyChanges() {
        Set<ChartChangeEventType> events = super.applyChanges();
        CommonStyleSettings css = settings.getCommonStyleSettings();
        Expansion expansion = css.getExpansion();
        // The selected item may be an Integer or the text typed into the editable combo, so it is
        // parsed from toString. The command is sent only when the value differs.
        int rightExpansion = Integer.parseInt(rightExpansionCombo.getSelectedItem().toString());
        if (expansion.getRight() != rightExpansion) {
            context.getCommands().setRightExpansion(rightExpansion);
        }
        css.setSuppressAutoZoom(keepTimeZoomCheck.isSelected());

        css.setShowExpFriday(showExpirationFridayCheck.isSelected());
        css.setShowDayRollover(showDayRolloverCheck.isSelected());
        css.setShowYearMarkingLine(showYearMarkingCheck.isSelected());

        if (!disableTimeFrameSettings) {
            // A fresh settings object that only the active chooser fills in.
            ChartAggregationSettings newChartSettings = new ChartAggregationSettings();
            timeFrameChoosers.get(activeChartMode).storeTo(newChartSettings);

            // wasIntraday is read from the context's current period, before the new aggregation is
            // applied below.
            switchMonkeySettings(newChartSettings, context.takeAggregationPeriod().isIntraday());
            // The context's current mode picks which time frame out of the new settings gets
            // applied.
            TimeFrameAggregationSettings newTimeFrame =
                context.getChartMode().takeCurrentAggregationSettings(newChartSettings);
            context.getCommands().applyChartAggregationOnlyIfChanged(newTimeFrame);
            context.getCommands().setRangeType(newChartSettings.getPriceAggregationSettings().getRangeType());
            context.getCommands().setHighlightPhantomRangeBars(newChartSettings.isHighlightPhantomRangeBars());
            // The new aggregation settings replace the stored ones only after the commands have
            // been issued.
            settings.setChartAggregationSettings(newChartSettings);

        }

        // Must be evaluated before the setters below, because it compares the checkboxes against
        // the current values in css.
        if (isAutoExpansionSettingsChanged()) {
            css.setAutoCorpActionsExpansion(corpActionsAutoExpansionCheck.isSelected());
            boolean autoExpandOptions = optionsAutoExpansionCheck.isSelected();
            css.setOptionsAutoExpand(autoExpandOptions);
            // The option model receives the options flag directly, in addition to css.
            context.getOptionModel().setAutoExpansion(autoExpandOptions);
            css.setStudiesAutoExpand(studiesAutoExpansionCheck.isSelected());
            events.add(EXPANSION_SETTINGS_CHANGED);
        }
        applyShortcuts(css.getShortCuts());
        // Cleared last, after the settings and shortcuts have been written.
        changed = false;
        return events;
    }

    /**
     * True when any of the three auto-expansion checkboxes differs from its stored value.
     */
    private boolean isAutoExpansionSettingsChanged() {
        CommonStyleSettings css = settings.getCommonStyleSettings();
        return css.isAutoCorpActionsExpansion() != corpActionsAutoExpansionCheck.isSelected()
            || css.isOptionsAutoExpand() != optionsAutoExpansionCheck.isSelected()
            || css.isStudiesAutoExpand() != studiesAutoExpansionCheck.isSelected();
    }
}
