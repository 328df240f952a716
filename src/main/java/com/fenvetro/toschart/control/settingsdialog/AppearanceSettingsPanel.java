/*
 * Builds the appearance tab of the chart settings dialog. On the left is an accordion with a
 * chart-mode pane (mode combo, painting-type combo and one color panel per painting type, swapped
 * in as the type changes) and a common pane (cursor, crosshair snapping, volume bar coloring,
 * background and grid). On the right is a preview chart. restoreValues loads every widget from a
 * StyleSettings. Each edit (combo action, color chooser update or change event from the monkey
 * profile panels) then runs applyToPreview, which writes the widget values into the preview
 * chart's own settings and redraws it. applyChanges writes the same values into the live settings,
 * stores the chosen painting type on the chosen mode and switches the chart to that mode.
 */
package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptIconInfo;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.config.ChartPreviewPanel;
import com.fenvetro.toschart.control.DialogScrollPaneLayout;
import com.fenvetro.toschart.control.settingsdialog.appearance.AreaTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.BarTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.CandleTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.ChartTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.EquiVolumeTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.MonkeyBarsExpandedTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.MonkeyBarsTypePanel;
import com.fenvetro.toschart.control.settingsdialog.appearance.SeasonalityTypePanel;
import com.fenvetro.toschart.control.settingsdialog.timeframe.Accordion;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.ChartType;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.seasonality.SeasonalityPallete;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.HelpButtonControl;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;
import com.fenvetro.toschart.widgets.VerticalFlowPanel;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Appearance tab for ChartSettingsDialog.
 *
 */
class AppearanceSettingsPanel extends SettingsTabPanel implements ChartColorUpdateListener {
    // ============== Constants ==============

    private static final float GAP_BETWEEN_LEFT_AND_RIGHT = 1.0f;
    /**
     * Unit increment of the left scroll pane's vertical scroll bar, applied in createScrollPane.
     */
    private static final int MOUSE_SCROLL_INCREMENT = 15;

    /**
     * Returned by validateValues when ColorUtils judges the resolved cursor and background colors
     * to be similar.
     */
    private static final String CURSOR_AND_BACKGROUND_COLORS_SIMILAR =
        LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.CursorAndChartColorsSimilar",
                "Cursor color and chart background color are too similar. Please choose different colors.");
    private static final String CHART_TYPE_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChartTypeLabel",
                    "Chart type");
    private static final String COMMON_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.CommonLabel",
                    "Common");
    private static final String RESET_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ResetButtonTooltip",
                    "Restore all chart appearance changes to last applied");
    private static final String PREVIEW_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.PreviewLabel",
                    "Preview");
    private static final String CHART_MODE_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChartModeLabel",
                    "Chart Mode");
    private static final String CURSOR_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.CursorLabel",
                    "Cursor:");
    private static final String CROSSHAIR_SNAPPING_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.CursorSnappingLabel",
                    "Snap crosshairs to:");
    /**
     * Text of the first volume radio; the second radio is created with empty text, and the preset
     * color label after its color button stands in for its caption.
     */
    private static final String COLOR_AS_TICKS_RADIO =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ColorAsTicksRadio",
                    "Color as symbol ticks");
    private static final String COLOR_AS_TICKS_RADIO_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ColorAsTicksRadioTooltip",
                    "Color volume bars based on price plot colors");
    private static final String CUSTOM_VOLUME_COLOR_RADIO_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.CustomVolumeColorRadioTooltip",
                    "Color volume bars in preset color");
    private static final String PRESET_COLOR_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.PresetColorLabel",
                    "Preset color");
    private static final String VOLUME_COLOR_LABEL_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.VolumeColorLabelTooltip",
                    "Change color of volume bars");
    private static final String VOLUME_BARS_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.VolumeBarsLabel",
                    "Volume bars:");
    private static final String BACKGROUND_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.BackgroundLabel",
                    "Background");
    private static final String BACKGROUND_COLOR_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.BackgroundColorButtonTooltip",
                    "Change chart background color");
    private static final String OTHER_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.OtherLabel",
                    "Other:");
    private static final String GRID_COLOR_BUTTON_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.GridColorButtonTooltip",
                    "Change chart grid color");
    private static final String SHOW_GRID_CHECKBOX_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ShowGridCheckboxTooltip",
                    "Show grid lines");
    private static final String GRID_LABEL =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.GridLabel",
                    "Grid");
    /**
     * Passed to setToolTips of the bar and equivolume panels; the line panel gets the segments
     * piece below instead.
     */
    private static final String BARS_TOOLTIP_PIECE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.BarsTooltipPiece",
                    "bars");
    private static final String SEGMENTS_TOOLTIP_PIECE =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.SegmentsTooltipPiece",
                    "segments");
    private static final String CHANGE_CHART_TYPE_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChangeChartTypeTooltip",
                    "Change chart type");
    private static final String CHANGE_CHART_MODE_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChangeChartModeTooltip",
                    "Change chart mode");
    private static final String CHANGE_CURSOR_TYPE_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChangeCursorTypeTooltip",
                    "Change cursor type");
    private static final String CHANGE_CURSOR_COLOR_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChangeCursorColorTooltip",
                    "Change cursor color");
    private static final String CHANGE_CURSOR_SNAPPING_MODE_TOOLTIP =
            LocalizerHook.getString_u("toschart.control.settingsdialog.AppearanceSettingsPanel.ChangeCursorSnappingModeTooltip",
                    "Change cursor snapping mode");
    // ============== Fields ==============

    private ChartPreviewPanel chartPreview;

    /**
     * Its model is replaced by initChartTypeCombo on every mode switch, so it only ever lists the
     * painting types allowed by the currently selected mode.
     */
    private JComboBox<ChartPaintingType> chartTypeCombo;
    /**
     * Shares a ButtonGroup with customVolumeColorRadio; together they mirror the boolean
     * isVolumeColorByTicks setting.
     */
    private JRadioButton colorAsSymbolTicksRadio;
    private JRadioButton customVolumeColorRadio;
    /**
     * Items are CrossType.values() in declaration order, which lets restoreValues select the
     * stored state by its ordinal.
     */
    private JComboBox<CrossType> crossTypeCombo;
    /**
     * Items come from SnapUtils.SnapMode.CROSSHAIR_SNAP_MODES; restoreValues selects by item, not
     * by index.
     */
    private JComboBox<SnapUtils.SnapMode> crossSnappingTypeCombo;
    private ColorChooser crossColorButton;
    private ColorChooser gridColorButton;
    private ColorChooser volumeColorButton;
    private ColorChooser backgroundColorButton;
    private JCheckBox showGridCheck;
    /**
     * Accordion that holds the chart-mode pane first and the common pane second, shown inside the
     * left scroll pane.
     */
    private Accordion leftSide;

    /**
     * One color panel per painting type, each built in initTypeColorSettings from the matching
     * palette of the context's color settings. The same panel classes are reused for related
     * types, for example BarTypePanel for bar and line.
     */
    private BarTypePanel barTypeHolder;
    private BarTypePanel lineTypeHolder;
    private CandleTypePanel candleTrendHolder;
    private CandleTypePanel candleHolder;
    private CandleTypePanel heikinAshiHolder;
    private AreaTypePanel areaTypeHolder;
    private MonkeyBarsTypePanel monkeyProfileTypeHolder;
    private MonkeyBarsExpandedTypePanel<MonkeyProfileTypePalette> mpExpandedTypeHolder;
    private SeasonalityTypePanel seasonalityTypePanel;
    private EquiVolumeTypePanel equiVolumeTypeHolder;

    /**
     * Filled in initTypeColorSettings with ten entries, one per panel field above; switchRows
     * shows whichever panel this map returns for the selected type.
     */
    private final Map<ChartPaintingType, ChartTypePanel<?>> chartTypeMap  = new EnumMap<>(ChartPaintingType.class);

    /**
     * Holds only the panel of the selected painting type, at CENTER; switchRows empties and
     * refills it.
     */
    private JPanel chartTypePanel;
    /**
     * Content of the chart-mode accordion pane: the type selection row at NORTH and chartTypePanel
     * at CENTER.
     */
    private JPanel chartModePanel;
    /**
     * Hidden by switchChartMode when the current mode allows fewer than two painting types.
     */
    private JPanel chartTypeSelectionRow;

    /**
     * Live settings taken from the context: resetValues reads them and applyChanges writes them.
     * The preview chart keeps separate settings in its own context.
     */
    private final StyleSettings styleSettings;
    /**
     * Handed to both monkey profile panels; its events refresh the preview the same way color
     * updates do.
     */
    private final ValueChangeListener valueChangeListener = new ValueChangeListener();

    /**
     * Items are the keys of context.getAllowedChartModes(); it is shown only when there is more
     * than one such key.
     */
    private JComboBox<ChartModeName> chartModeCombo;
    private final ChartLookAndFeel laf;

    // ============== Constructors ==============

    AppearanceSettingsPanel(ChartContext context) {
        super(context);
        this.styleSettings = context.getStyleSettings();
        laf = context.getLookAndFeel();
        // init must run before resetValues, because restoreValues writes into every widget and
        // into chartPreview, all of which init creates.
        init();
        resetValues();
    }

    // ============== Public Methods ==============

    @Override
    public ChartSettingsDialog.TabInfo getTabInfo() {
        return ChartSettingsDialog.TabInfo.APPEARENCE_TAB;
    }

    @Override
    protected ValidationResult validateValues() {
        // Null means the values are valid; ValidationResult.ofNullable wraps either case.
        String result = null;
        ChartColor cc = crossColorButton.getColor();
        PaletteLookAndFeel palette = context.getLookAndFeel().getPaletteLookAndFeel();
        // Each ChartColor is resolved against the current palette to a concrete Color. If either
        // resolves to null, the similarity check is skipped and validation passes.
        Color cursorColor = cc.getColor(palette);
        ChartColor bc = backgroundColorButton.getColor();
        Color bgColor = bc.getColor(palette);
        if (cursorColor != null && bgColor != null && ColorUtils.isTwoColorsSimilar(bgColor, cursorColor)) {
            result = AppearanceSettingsPanel.CURSOR_AND_BACKGROUND_COLORS_SIMILAR;
        }
        return ValidationResult.ofNullable(result);
    }

    // ============== Private Methods ==============

    private void init() {
        chartTypePanel = new JPanel(new BorderLayout());
        chartModePanel = new JPanel(new BorderLayout());

        // Created empty here; initChartTypeCombo fills its model for the mode stored in the common
        // settings.
        chartTypeCombo = new JComboBox<>();
        chartModeCombo = createChartModeCombo();
        // Selecting a type here runs no switchRows, because the combo's action listener is
        // attached only further down, after initTypeColorSettings has filled chartTypeMap.
        initChartTypeCombo(context.getCommonStyleSettings().getChartModeName());

        // May be null; in that case the chart type help button is built but never added to the
        // row.
        final String rootHelpUrl = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        // getUrl reads the combo at click time, so the help link always follows the currently
        // selected painting type.
        final JButton chartTypeHelpButton = new HelpButtonControl(context.getLookAndFeel(), CHART_TYPE_LABEL) {
            @Override
            protected String getUrl() {
                Object selItem = chartTypeCombo.getSelectedItem();
                ChartPaintingType selectedType = (ChartPaintingType) selItem;
                return ChartType.getChartTypeReferencePath(rootHelpUrl, selectedType);
            }
        }.getButton();

        initTypeColorSettings();

        VerticalFlowPanel commonPanel = createCommonUiPanel();

        // left side
        chartTypeSelectionRow = new JPanel(new MigLayout("ins 5, flowx"));
        chartTypeSelectionRow.add(new JLabel(CHART_TYPE_LABEL + ":"), "gapx 5");
        chartTypeSelectionRow.add(chartTypeCombo);
        // Shows each painting type by its pretty name with an icon from the style-settings look
        // and feel, instead of the enum's toString.
        chartTypeCombo.setRenderer(new GenerifiedBaseListCellRenderer<ChartPaintingType>() {

            @Override
            public JLabel getListCellRendererComponent(JList<? extends ChartPaintingType> list, ChartPaintingType type,
                    int index, boolean isSelected, boolean cellHasFocus) {

                JLabel label = super.getListCellRendererComponent(list, type, index, isSelected, cellHasFocus);
                label.setText(type.getPrettyName());
                label.setIcon(ThinkScriptIconInfo.getChartTypeIcon(type, laf.getStyleSettingsLookAndFeel()));
                return label;
            }
        });
        // Swaps in the color panel for the new type first, then formatActionPerformed refreshes
        // the preview and passes the event to the superclass handler.
        chartTypeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                AppearanceSettingsPanel.this.switchRows((ChartPaintingType) chartTypeCombo.getSelectedItem());
                formatActionPerformed(FormatActionEvent.create(e));
            }
        });
        chartTypeSelectionRow.add(createShortcutCheckbox(SettingInfo.CHART_TYPE));
        if (rootHelpUrl != null) {
            chartTypeSelectionRow.add(chartTypeHelpButton);
        }
        // Glue absorbs spare width, so the label, combo and buttons stay packed to the left.
        chartTypeSelectionRow.add(Box.createGlue());

        chartModePanel.add(chartTypeSelectionRow, BorderLayout.NORTH);
        chartModePanel.add(chartTypePanel, BorderLayout.CENTER);

        leftSide = new Accordion();

        // Adds the chart-mode pane before the common pane, so it appears first in the accordion.
        // Only the common pane is expanded explicitly.
        addChartModeCombo();
        DropDownPanel commonDropDown = leftSide.addPaneWithTitleComponents(commonPanel, COMMON_LABEL);
        commonDropDown.setExpanded(true);

        // The gap is given in font-size units and converted to pixels, so the spacing scales with
        // the font. GridLayout(1, 2) gives the scroll pane and the preview equal widths.
        final int gap = laf.getFontSizeConverter().convertFontSizeToPixels(GAP_BETWEEN_LEFT_AND_RIGHT);
        JPanel content = new JPanel(new GridLayout(1, 2, gap, 0));
        content.add(createScrollPane(leftSide));
        leftSide.doLayout();

        // right side
        chartPreview = new ChartPreviewPanel(laf);
        // Seeds the preview with the live common settings. restoreValues later applies settings
        // again and overlays the widget values.
        chartPreview.applyStyleSettings(styleSettings.getCommonStyleSettings());

        final JPanel rightPanel = createRightPanel(chartPreview);
        content.add(rightPanel);

        // The reset button goes into the tab header built by the superclass, not into the content
        // grid.
        addHeaderWithButton(false, initResetButton());
        add(content, BorderLayout.CENTER);
    }

    private JScrollPane createScrollPane(Component content) {
        final JScrollPane scrollPane = new JScrollPane(content,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // A DialogScrollPaneLayout built with the font size converter replaces the default scroll
        // pane layout.
        scrollPane.setLayout(new DialogScrollPaneLayout(context.getLookAndFeel().getFontSizeConverter()));
        scrollPane.getVerticalScrollBar().setUnitIncrement(MOUSE_SCROLL_INCREMENT);
        return scrollPane;
    }

    private AbstractButton initResetButton() {
        final AbstractButton resetButton = createResetButton();
        resetButton.setToolTipText(RESET_BUTTON_TOOLTIP);

        // Reloads every widget from the live settings (resetValues also clears changed), then
        // routes the event through formatActionPerformed so the preview follows the restored
        // values.
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetValues();
               AppearanceSettingsPanel.this.formatActionPerformed(FormatActionEvent.create(e));
            }
        });
        return resetButton;
    }

    private JPanel createRightPanel(ChartPreviewPanel chartPreview) {
        final JComponent header = laf.getDialogComponentFactory().createSectionHeaderBuilder()
                .withTitle(PREVIEW_LABEL).build();

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(header, BorderLayout.NORTH);
        panel.add(chartPreview, BorderLayout.CENTER);
        return panel;
    }

    /**
     * The URL is composed at click time from the selected mode's hint name, so it tracks the mode
     * combo.
     */
    private HelpButtonControl createModeHint(final String rootHelpUrl) {
        return new HelpButtonControl(context.getLookAndFeel(), CHART_MODE_LABEL) {
            @Override
            protected String getUrl() {
                ChartModeName selectedMode = (ChartModeName) chartModeCombo.getSelectedItem();
                return WebReferenceHintUtilities.composeChartModeUrl(rootHelpUrl, selectedMode.getHintName());
            }
        };
    }

    private void addChartModeCombo() {
        // With one allowed mode there is nothing to choose, so the pane gets a plain title and the
        // mode combo is never placed in the UI.
        final boolean needToAddChartModeCombo = chartModeCombo.getItemCount() > 1;
        if (needToAddChartModeCombo) {
            leftSide.addPaneWithTitleComponents(chartModePanel, CHART_MODE_LABEL, createChartModeHeaderPanel());
        } else {
            leftSide.addPaneWithTitleComponents(chartModePanel, CHART_MODE_LABEL);
        }
    }

    /**
     * Lays the mode combo, its shortcut checkbox and its help button in one GridBag row, with
     * vertical separators before, between and after them, filling cells gridx 0 to 6.
     */
    private JPanel createChartModeHeaderPanel() {
        final GridBagConstraints gbc = new GridBagConstraints();

        // weighty 1 with VERTICAL fill lets each cell, separators included, stretch to the full
        // height of the header.
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.VERTICAL;

        final JPanel panel = new JPanel(new GridBagLayout());

        final String rootHelpUrl = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        final JButton chartModeHelpButton = createModeHint(rootHelpUrl).getButton();
        final ShortcutCheckbox shortcutCheckbox = createShortcutCheckbox(SettingInfo.CHART_MODE);

        addSeparatorInRow(panel, gbc);
        addComponentInRow(panel, gbc, chartModeCombo);
        addSeparatorInRow(panel, gbc);
        addComponentInRow(panel, gbc, shortcutCheckbox);
        addSeparatorInRow(panel, gbc);
        addComponentInRow(panel, gbc, chartModeHelpButton);
        addSeparatorInRow(panel, gbc);
        return panel;
    }

    private void addSeparatorInRow(JPanel panel, GridBagConstraints gbc) {
        JSeparator separator = laf.getComponentFactory().createSegmentSeparator();
        separator.setOrientation(SwingConstants.VERTICAL);
        addComponentInRow(panel, gbc, separator);
    }

    /**
     * Mutates the shared constraints: after each add, gridx moves one cell to the right, so
     * callers add components strictly left to right. Components are made non-opaque so the header
     * background shows through.
     */
    private static void addComponentInRow(JPanel panel, GridBagConstraints gbc, JComponent component) {
        component.setOpaque(false);
        panel.add(component, gbc);
        gbc.gridx++;
    }

    private VerticalFlowPanel createCommonUiPanel() {
        VerticalFlowPanel commonPanel = new VerticalFlowPanel(laf.getFontSizeConverter());

        crossTypeCombo = createCrossTypeCombo();
        crossSnappingTypeCombo = createCrossSnappingTypeCombo();
        crossColorButton = createCrossColorButton();

        // Gives the snapping combo the cross type combo's preferred size, so the two rows line up
        // in width.
        crossSnappingTypeCombo.setPreferredSize(crossTypeCombo.getPreferredSize());

        commonPanel.addRow(CURSOR_LABEL, DialogUtils.joinComponentsIntoRow(crossColorButton.getButton(),
                crossTypeCombo, createShortcutCheckbox(SettingInfo.CROSS_TYPE)));
        // A strut as wide as the cursor color button takes that button's place in the snapping
        // row, so the snapping combo sits directly under the cross type combo.
        commonPanel.addRow(CROSSHAIR_SNAPPING_LABEL,
                DialogUtils.joinComponentsIntoRow(Box.createHorizontalStrut((int)crossColorButton.getButton()
                    .getPreferredSize().getWidth()), crossSnappingTypeCombo,
                    createShortcutCheckbox(SettingInfo.CROSSHAIR_SNAP_MODE)));

        colorAsSymbolTicksRadio = createRadioButton(COLOR_AS_TICKS_RADIO, COLOR_AS_TICKS_RADIO_TOOLTIP);
        customVolumeColorRadio = createRadioButton("", CUSTOM_VOLUME_COLOR_RADIO_TOOLTIP);
        JLabel volumeColorLabel = new JLabel(PRESET_COLOR_LABEL);
        volumeColorButton = createColorButton();
        volumeColorLabel.setToolTipText(VOLUME_COLOR_LABEL_TOOLTIP);
        volumeColorButton.getButton().setToolTipText(VOLUME_COLOR_LABEL_TOOLTIP);
        // The group allows only one of the two volume radios to be selected at a time.
        // restoreValues still sets both explicitly from the stored boolean.
        ButtonGroup group = new ButtonGroup();
        group.add(colorAsSymbolTicksRadio);
        group.add(customVolumeColorRadio);

        commonPanel.addRow(VOLUME_BARS_LABEL, colorAsSymbolTicksRadio,
                createShortcutCheckbox(SettingInfo.COLOR_VOLUME_AS_SYMBOL_TICKS));
        commonPanel.addRow("",
                DialogUtils.joinComponentsIntoRow(customVolumeColorRadio, volumeColorButton.getButton(),
                        volumeColorLabel));

        PaletteLookAndFeel paletteLaf = context.getLookAndFeel().getPaletteLookAndFeel();
        // Unlike the other color choosers, this one is restricted to the background palette. It
        // still reports updates to this panel.
        backgroundColorButton = new ColorChooserBuilder(paletteLaf)
                .withPalette(PaletteLafBuilder.BACKGROUND_PALETTE).withListener(this).build();

        JLabel backgroundColorLabel = new JLabel(BACKGROUND_LABEL);
        backgroundColorButton.getButton().setToolTipText(BACKGROUND_COLOR_BUTTON_TOOLTIP);
        backgroundColorLabel.setToolTipText(BACKGROUND_COLOR_BUTTON_TOOLTIP);
        commonPanel.addRow(OTHER_LABEL,
                DialogUtils.joinComponentsIntoRow(backgroundColorButton.getButton(), backgroundColorLabel));
        gridColorButton = createColorButton();
        gridColorButton.getButton().setToolTipText(GRID_COLOR_BUTTON_TOOLTIP);
        // Checkbox with empty text; the separate Grid label placed after the grid color button
        // carries its caption.
        showGridCheck = createCheckBox("", SHOW_GRID_CHECKBOX_TOOLTIP);
        JLabel showGridLabel = new JLabel(GRID_LABEL);
        showGridLabel.setToolTipText(SHOW_GRID_CHECKBOX_TOOLTIP);
        commonPanel.addRow("",
                DialogUtils.joinComponentsIntoRow(showGridCheck, gridColorButton.getButton(),
                        showGridLabel, createShortcutCheckbox(SettingInfo.SHOW_GRID)));
        return commonPanel;
    }

    /**
     * Each panel is built from the matching palette of the context's current color settings. The
     * monkey profile and seasonality panels also get the inherited actionListener, and both monkey
     * panels get valueChangeListener, so their edits reach the preview.
     */
    private void initTypeColorSettings() {
        CommonStyleSettings css = context.getCommonStyleSettings();
        ColorStyleSettings colorSettings = css.getColorSettings();
        barTypeHolder = new BarTypePanel(colorSettings.getBarTypeColors(), this, this, context);
        barTypeHolder.setToolTips(BARS_TOOLTIP_PIECE);
        lineTypeHolder = new BarTypePanel(colorSettings.getLineTypeColors(), this, this, context);
        lineTypeHolder.setToolTips(SEGMENTS_TOOLTIP_PIECE);
        candleTrendHolder = new CandleTypePanel(colorSettings.getCandleTrendTypeColors(), this,
                this, context, ChartType.CANDLE_TREHD);
        candleHolder = new CandleTypePanel(colorSettings.getCandleTypeColors(), this, this, context,
                ChartType.CANDLE);
        heikinAshiHolder = new CandleTypePanel(colorSettings.getHeikinAshiTypeColors(), this, this,
                context, ChartType.HEIKIN_ASHI);
        areaTypeHolder = new AreaTypePanel(colorSettings.getAreaTypePalette(), this, this, context);
        monkeyProfileTypeHolder = new MonkeyBarsTypePanel(colorSettings.getMonkeyProfileTypeColors(),
                this, this, context, actionListener, valueChangeListener);
        mpExpandedTypeHolder = new MonkeyBarsExpandedTypePanel<>(colorSettings.getMpExpandedTypeColors(),
                this, this, context, actionListener, valueChangeListener);
        seasonalityTypePanel = new SeasonalityTypePanel(colorSettings.getSeasonalityPallete(), this, this,
                context, actionListener);
        equiVolumeTypeHolder = new EquiVolumeTypePanel(colorSettings.getEquiVolumePalette(), this, this, context);
        equiVolumeTypeHolder.setToolTips(BARS_TOOLTIP_PIECE);

        // Registers each panel under its painting type. switchRows relies on this map, so it must
        // be filled before the chart type combo's listener can fire.
        chartTypeMap.put(ChartPaintingType.BAR, barTypeHolder);
        chartTypeMap.put(ChartPaintingType.LINE, lineTypeHolder);
        chartTypeMap.put(ChartPaintingType.CANDLE_TREND, candleTrendHolder);
        chartTypeMap.put(ChartPaintingType.CANDLE, candleHolder);
        chartTypeMap.put(ChartPaintingType.HEIKIN_ASHI, heikinAshiHolder);
        chartTypeMap.put(ChartPaintingType.AREA, areaTypeHolder);
        chartTypeMap.put(ChartPaintingType.MONKEY_PROFILE, monkeyProfileTypeHolder);
        chartTypeMap.put(ChartPaintingType.EXPANDED_MONKEY_PROFILE, mpExpandedTypeHolder);
        chartTypeMap.put(ChartPaintingType.SEASONALITY, seasonalityTypePanel);
        chartTypeMap.put(ChartPaintingType.EQUIVOLUME, equiVolumeTypeHolder);
    }

    /**
     * Only one type panel is shown at a time. revalidate and repaint are needed because Swing does
     * not lay out or redraw a visible container again after children are removed and added.
     */
    private void switchRows(ChartPaintingType selectedType) {
        chartTypePanel.removeAll();
        chartTypePanel.add(chartTypeMap.get(selectedType), BorderLayout.CENTER);
        chartTypePanel.revalidate();
        chartTypePanel.repaint();
    }

    @Override
    public void resetValues() {
        restoreValues(styleSettings);
        // restoreValues ends by setting changed to true, so it is cleared here afterwards; a reset
        // to the live settings leaves the tab unchanged.
        changed = false;
    }

    @Override
    public void restoreValues(StyleSettings settings) {
        CommonStyleSettings css = settings.getCommonStyleSettings();
        ColorStyleSettings colorSettings = css.getColorSettings();

        ChartModeName chartModeName = css.getChartModeName();

        // JComboBox.setSelectedItem fires an action event, so the mode combo's listener
        // (switchChartMode and a preview refresh) runs here, before the remaining widgets have
        // been restored.
        chartModeCombo.setSelectedItem(chartModeName);

        // Reads the painting type stored for the selected mode in the given settings. The model
        // the combo holds at this point is the one built for that mode by the listener just fired.
        ChartPaintingType chartType = css.getChartModes().get(chartModeName).getChartPaintingType();
        chartTypeCombo.setSelectedItem(chartType);
        barTypeHolder.restoreValues(colorSettings.getBarTypeColors());
        lineTypeHolder.restoreValues(colorSettings.getLineTypeColors());
        candleTrendHolder.restoreValues(colorSettings.getCandleTrendTypeColors());
        candleHolder.restoreValues(colorSettings.getCandleTypeColors());
        heikinAshiHolder.restoreValues(colorSettings.getHeikinAshiTypeColors());
        monkeyProfileTypeHolder.restoreValues(colorSettings.getMonkeyProfileTypeColors());
        mpExpandedTypeHolder.restoreValues(colorSettings.getMpExpandedTypeColors());
        areaTypeHolder.restoreValues(colorSettings.getAreaTypePalette());
        seasonalityTypePanel.restoreValues(colorSettings.getSeasonalityPallete());
        equiVolumeTypeHolder.restoreValues(colorSettings.getEquiVolumePalette());

        // Selecting by ordinal depends on the combo items being CrossType.values() in order; an
        // enum constant at ordinal 2 selects index 2.
        crossTypeCombo.setSelectedIndex(css.getCrossState().ordinal());
        crossSnappingTypeCombo.setSelectedItem(css.getCrosshairSnapMode());
        crossColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(
                colorSettings.getCursorColor()));
        gridColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(
                colorSettings.getGridTypeColor()));
        volumeColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(
                colorSettings.getVolumeColor()));
        // Both radios are set explicitly, so exactly one reflects the stored flag: true selects
        // color-as-ticks, false selects the preset color.
        colorAsSymbolTicksRadio.setSelected(css.isVolumeColorByTicks());
        customVolumeColorRadio.setSelected(!css.isVolumeColorByTicks());
        backgroundColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(
                colorSettings.getBackgroundColor()));
        showGridCheck.setSelected(css.isShowGrid());

        // Rebuilds the type combo from the context's own settings for this mode, selects the
        // painting type stored there, sets row visibility and shows that type's panel.
        switchChartMode(chartModeName);

        // Resets the preview to the given settings first, then applyToPreview overlays the
        // restored widget values.
        chartPreview.applyStyleSettings(settings.getCommonStyleSettings());
        applyToPreview();
        initShortcutsValues(css.getShortCuts());
        // Marks the tab as changed; resetValues clears this right after when it is the caller.
        changed = true;
    }

    @Override
    public Set<ChartChangeEvent.ChartChangeEventType> applyChanges() {
        // Starts from the events collected by the superclass and adds SUBGRAPH_SETTINGS_CHANGED
        // only when the shared applyChanges reports a seasonality palette change.
        Set<ChartChangeEvent.ChartChangeEventType> events = super.applyChanges();
        CommonStyleSettings css = styleSettings.getCommonStyleSettings();

        boolean significantChanges = applyChanges(css);
        if (significantChanges) {
            events.add(ChartChangeEvent.ChartChangeEventType.SUBGRAPH_SETTINGS_CHANGED);
        }
        applyShortcuts(css.getShortCuts());
        // The painting type is stored on the chosen mode's ChartMode before the chart-changed
        // event is fired and the chart is switched to that mode.
        final ChartModeName modeName = (ChartModeName) chartModeCombo.getSelectedItem();
        ChartMode chartMode = css.getChartModes().get(modeName);
        chartMode.setChartPaintingType((ChartPaintingType) chartTypeCombo.getSelectedItem());
        context.getAnchorKeyProvider().fireChartChangedEvent();

        SymbolHelper.switchChartMode(context, modeName);
        return events;
    }

    /**
     * Writes the widget values into the preview context's settings, never into the live
     * styleSettings, then redraws the preview.
     */
    private void applyToPreview() {
        ChartContext previewContext = chartPreview.getChartContext();
        CommonStyleSettings css = previewContext.getCommonStyleSettings();

        // Here css is the preview's own settings, so the monkey color copy inside applyChanges
        // assigns the preview's monkey colors back to themselves.
        boolean significantChanges = applyChanges(css);

        // the preview always uses a fixed custom row height
        fixForPreview(css.getColorSettings().getMonkeyProfileTypeColors());
        // Runs after applyChanges, which may have written a different row height model into these
        // palettes; doing it in the other order would lose the fixed model.
        fixForPreview(css.getColorSettings().getMpExpandedTypeColors());

        // Pushes the adjusted settings into the preview's monkey bars settings objects, after the
        // row height fix, so the preview draws with the fixed height.
        previewContext.getMonkeyBarsSettings().extract(css);
        previewContext.getMonkeyBarsExpandedSettings().updateSettings(css.getColorSettings().getMpExpandedTypeColors());

        final ChartModeName modeName = (ChartModeName) chartModeCombo.getSelectedItem();

        SymbolHelper.switchChartMode(previewContext, modeName);

        // A full subgraph settings event is sent only when the seasonality palette changed; other
        // edits rely on the painting type update and the buffer refresh below.
        if (significantChanges) {
            previewContext.getEventManager().stateChanged(
                    new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBGRAPH_SETTINGS_CHANGED));
        }
        previewContext.getEventManager().setChartPaintingType((ChartPaintingType) chartTypeCombo.getSelectedItem());
        // Marks the preview's buffer for update so the new colors and painting type get drawn.
        previewContext.needBufferUpdate();
    }

    private static void fixForPreview(MonkeyProfileTypePalette palette) {
        // Replaces the palette's row height model with a custom one built from the fixed value
        // 0.05.
        palette.setRowHeightModel(new RowHeightModel(0.05, RowHeightModel.RowHeightMode.CUSTOM));
    }

    /**
     * Copies every widget value into the given common settings and reports whether the seasonality
     * palette changed. It is used both for the live settings and for the preview's settings.
     */
    private boolean applyChanges(CommonStyleSettings css) {
        ColorStyleSettings colorSettings = css.getColorSettings();
        barTypeHolder.applyTypePallete(colorSettings.getBarTypeColors());
        lineTypeHolder.applyTypePallete(colorSettings.getLineTypeColors());
        candleTrendHolder.applyTypePallete(colorSettings.getCandleTrendTypeColors());
        candleHolder.applyTypePallete(colorSettings.getCandleTypeColors());
        heikinAshiHolder.applyTypePallete(colorSettings.getHeikinAshiTypeColors());
        monkeyProfileTypeHolder.applyTypePallete(colorSettings.getMonkeyProfileTypeColors());

        // Monkey colors may be changed inside the preview settings, so they are copied back from there.
        ColorStyleSettings previewColorSettings = chartPreview.getChartContext().getCommonStyleSettings()
                .getColorSettings();
        // Replaces the monkey colors in the target with those held by the preview's settings,
        // after the type panel has applied its palette.
        colorSettings.getMonkeyProfileTypeColors().assignMonkeyColors(previewColorSettings
                .getMonkeyProfileTypeColors().getMonkeyColors());

        mpExpandedTypeHolder.applyTypePallete(colorSettings.getMpExpandedTypeColors());
        colorSettings.getMpExpandedTypeColors().assignMonkeyColors(previewColorSettings
                .getMpExpandedTypeColors().getMonkeyColors());

        areaTypeHolder.applyTypePallete(colorSettings.getAreaTypePalette());
        equiVolumeTypeHolder.applyTypePallete(colorSettings.getEquiVolumePalette());

        css.setCrossState((CrossType) crossTypeCombo.getSelectedItem());

        css.setCrosshairSnapMode((SnapUtils.SnapMode)crossSnappingTypeCombo.getSelectedItem());

        colorSettings.setCursorColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(
                crossColorButton.getColor()));
        colorSettings.setGridTypeColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(
                gridColorButton.getColor()));
        colorSettings.setVolumeColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(
                volumeColorButton.getColor()));
        css.setVolumeColorByTicks(colorAsSymbolTicksRadio.isSelected());
        colorSettings.setBackgroundColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(
                backgroundColorButton.getColor()));
        css.setShowGrid(showGridCheck.isSelected());

        // A clone taken before the seasonality panel writes lets the result compare before and
        // after. For example, a change made only to the grid color leaves the palettes equal and
        // returns false.
        SeasonalityPallete previousSeasonalityPalette = colorSettings.getSeasonalityPallete().clone();
        seasonalityTypePanel.applyTypePallete(colorSettings.getSeasonalityPallete());

        return !colorSettings.getSeasonalityPallete().equals(previousSeasonalityPalette);
    }

    /**
     * The new model lists only the painting types the mode's configuration allows. A new
     * DefaultComboBoxModel selects its first item, and a stored type missing from that list cannot
     * be selected in a non-editable combo, so the first allowed type stays selected.
     */
    private void initChartTypeCombo(ChartModeName modeName) {
        ChartMode chartMode = context.getCommonStyleSettings().getChartModes().get(modeName);
        DefaultComboBoxModel<ChartPaintingType> newModel = new DefaultComboBoxModel<>(
                chartMode.getConfiguration().getChartPaintingTypesAllowed());
        chartTypeCombo.setModel(newModel);
        chartTypeCombo.setToolTipText(CHANGE_CHART_TYPE_TOOLTIP);
        // Fires the combo's action event, so once init has attached the listener, this also swaps
        // the type panel and refreshes the preview.
        chartTypeCombo.setSelectedItem(chartMode.getChartPaintingType());
    }

    private JComboBox<ChartModeName> createChartModeCombo() {
        Map<ChartModeName, ChartMode> allowedModes = context.getAllowedChartModes();
        // Mode names appear in the iteration order of the allowed-modes map's key set.
        ChartModeName[] allowedNames = allowedModes.keySet().toArray(new ChartModeName[allowedModes.size()]);
        final JComboBox<ChartModeName> chartModeCombo = laf.getComponentFactory().createFlatComboBox(allowedNames);
        chartModeCombo.setRenderer(new GenerifiedBaseListCellRenderer<ChartModeName>() {
            @Override
            public JLabel getListCellRendererComponent(JList<? extends ChartModeName> list, ChartModeName value,
                    int index, boolean isSelected, boolean cellHasFocus) {

                JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Shows each mode by its getText value instead of the enum's toString.
                label.setText(value.getText());
                return label;
            }
        });
        chartModeCombo.setToolTipText(CHANGE_CHART_MODE_TOOLTIP);
        chartModeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Rebuilds the type combo for the new mode before formatActionPerformed refreshes
                // the preview, so the preview gets a painting type valid for that mode.
                switchChartMode((ChartModeName) chartModeCombo.getSelectedItem());
                formatActionPerformed(FormatActionEvent.create(e));
            }
        });
        return chartModeCombo;

    }

    private void switchChartMode(ChartModeName modeName) {
        initChartTypeCombo(modeName);
        ChartPaintingType selectedType = (ChartPaintingType) chartTypeCombo.getSelectedItem();
        // The row is hidden when the mode allows fewer than two types. For example, with one
        // allowed type the selector disappears, but switchRows still shows that type's color
        // panel.
        chartTypeSelectionRow.setVisible(chartTypeCombo.getItemCount() >= 2);
        switchRows(selectedType);
    }

    private ColorChooser createColorButton() {
        // Uses the default palette and registers this panel, so a color pick calls onColorUpdate.
        return new ColorChooserBuilder(context.getLookAndFeel().getPaletteLookAndFeel()).withListener(this).build();
    }

    private JComboBox<CrossType> createCrossTypeCombo() {
        // Built from CrossType.values(), so item indexes equal enum ordinals, which restoreValues
        // depends on.
        JComboBox<CrossType> comboBox = new JComboBox<>(CrossType.values());

        final CrosshairLookAndFeel crossLaf = context.getLookAndFeel().getCrosshairLookAndFeel();
        comboBox.setRenderer(new GenerifiedBaseListCellRenderer<CrossType>() {

            @Override
            public JLabel getListCellRendererComponent(JList<? extends CrossType> list, CrossType crossType, int index,
                    boolean isSelected, boolean cellHasFocus) {

                JLabel label = super.getListCellRendererComponent(list, crossType, index, isSelected, cellHasFocus);
                label.setText(crossType.getTitle());
                label.setIcon(crossType.getIcon(crossLaf));
                label.setHorizontalAlignment(SwingConstants.LEADING);
                return label;
            }

        });
        // Uses the inherited actionListener, so changing the cursor type goes through the
        // superclass handling.
        comboBox.addActionListener(actionListener);
        comboBox.setToolTipText(CHANGE_CURSOR_TYPE_TOOLTIP);
        return comboBox;
    }

    private JComboBox<SnapUtils.SnapMode> createCrossSnappingTypeCombo() {
        JComboBox<SnapUtils.SnapMode> comboBox
                = new JComboBox<>(SnapUtils.SnapMode.CROSSHAIR_SNAP_MODES);
        // Uses the inherited actionListener, like the cross type combo.
        comboBox.addActionListener(actionListener);
        comboBox.setToolTipText(CHANGE_CURSOR_SNAPPING_MODE_TOOLTIP);
        return comboBox;
    }

    private ColorChooser createCrossColorButton() {
        // Registers this panel as listener, so a new cursor color refreshes the preview through
        // onColorUpdate.
        ColorChooser colorChooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel()).withListener(this).build();
        JButton result = colorChooser.getButton();
        result.setToolTipText(CHANGE_CURSOR_COLOR_TOOLTIP);
        return colorChooser;
    }

    @Override
    public void formatActionPerformed(FormatActionEvent e) {
        // The preview is refreshed before the superclass handles the event.
        applyToPreview();
        super.formatActionPerformed(e);
    }

    protected ChartPreviewPanel getChartPreview() {
        return chartPreview;
    }

    @Override
    public void onColorUpdate(ChartColor selectedColor) {
        applyToPreview();
        fireStateChanged();
    }

    // ============== Nested classes ==============

    private class ValueChangeListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            // Notifies state listeners first and then rebuilds the preview, the reverse of the
            // order in onColorUpdate.
            fireStateChanged();
            applyToPreview();
        }
    }
}
