/*
 * Builds the appearance tab of the chart settings dialog. Each control is seeded from the model's
 * current appearance settings. The constructor creates the color choosers, the plot type combo,
 * the width spinner and the gradient checkbox first, and only then assembles the layout in init().
 * Nothing reaches the model until applySettings() reads every control back into a new settings
 * object. resetToDefaults() and restore() only repaint the controls, from the builder defaults or
 * from a snapshot taken at construction, so either can be undone by not applying.
 */
package com.fenvetro.toschart.tvchart.settings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettings;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettingsBuilder;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Panel with appearance settings for tv chart
 */
public class AppearancePanel extends SettingsTab {
    /**
     * These strings are static final, so each one is resolved through the localizer once, when the
     * class loads; a language change after that does not reach this panel. The first argument is
     * the lookup key and the second is the text given alongside it.
     */
    private static final String TITLE = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.Title", "Appearance");
    private static final String HEADER_BACKGROUND_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.HeaderBackgroundColorChooserTooltip", "Change header background color");
    private static final String HEADER_BORDER_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.HeaderBorderColorChooserTooltip", "Change header border color");
    private static final String SYMBOL_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.SymbolColorChooserTooltip", "Change symbol color");
    private static final String SYMBOL_DESC_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.SymbolDescColorChooserTooltip", "Change symbol description color");
    private static final String AGGREGATION_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AggregationColorChooserTooltip", "Change aggregation color");
    private static final String HEADER_LABEL_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.HeaderLabelColorChooserTooltip", "Change header label color");
    private static final String UP_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.UpColorChooserTooltip", "Change up ticker color");
    private static final String DOWN_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.DownColorChooserTooltip", "Change down ticker color");
    private static final String NEUTRAL_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.NeutralColorChooserTooltip", "Change neutral color");
    private static final String PLOT_LINE_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.PlotLineColorChooserTooltip", "Change plot line color");
    private static final String PLOT_AREA_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.PlotAreaColorChooserTooltip", "Change plot area color");
    private static final String PLOT_BACKGROUND_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.PlotBackgroundColorChooserTooltip", "Change plot background color");
    private static final String GRID_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.GridColorChooserTooltip", "Change grid color");
    private static final String AXIS_BACKGROUND_COLOR_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AxisBackgroundColorChooserTooltip", "Change axis background color");
    private static final String AXIS_MARK_CHOOSER_TOOLTIP = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AxisMarkColorChooserTooltip", "Change axis label mark color");

    private static final String SYMBOL_SECTION_TITLE = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.SymbolSectionTitle", "Symbol Section");
    private static final String CHART_COMMON_TITLE = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.ChartCommonTitle", "Chart Common");
    private static final String CHART_MODE_TITLE = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.ChartModeTitle", "Chart Mode");
    private static final String BACKGROUND_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.BackgroundLabel", "Background");
    private static final String BORDER_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.BorderLabel", "Border");
    private static final String SYMBOL_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.SymbolLabel", "Symbol");
    private static final String SYMBOL_DESC_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.SymbolDescLabel", "Description");
    private static final String AGGREGATION_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AggregationLabel", "Time Frame");
    private static final String HEADER_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.HeaderLabel", "Labels");
    private static final String UP_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.UpLabel", "Up Tick");
    private static final String DOWN_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.DownLabel", "Down Tick");
    private static final String NEUTRAL_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.NeutralLabel", "Neutral");
    private static final String GRID_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.GridLabel", "Grid");
    private static final String AXIS_BACKGROUND_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AxisBackgroundLabel", "Axis background");
    private static final String AXIS_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AxisLabel", "Axis");
    private static final String PLOT_TYPE_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.PlotTypeLabel", "Type:");
    private static final String PLOT_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.PlotLabel", "Plot width:");
    private static final String AREA_LABEL = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.AreaLabel", "Area");
    private static final String GRADIENT_CHECK_BOX = LocalizerHook.getString_u("toschart.tvchart.settings.AppearancePanel.GradientCheckBox", "Gradient");

    /**
     * The only plot types the combo offers, in display order. The combo is built directly from
     * this array, so adding a type here also requires a case in getPlotTypeIcon to get an icon.
     */
    private static final PlotType[] PLOT_TYPE = new PlotType[] {PlotType.LINE, PlotType.AREA};


    /**
     * Live model. It is read when the controls are created and again in applySettings(), and
     * written only by applySettings().
     */
    private final TvChartModel model;
    /**
     * Copy of the appearance settings as they were when the panel opened. restore() repopulates
     * the controls from it, so later applies to the model do not move this baseline.
     */
    private final TvChartAppearanceSettings initSettings;

    /**
     * One chooser per color in the settings. Each is kept as a field so populateUIFromSettings()
     * and applySettings() can reach it after layout.
     */
    private final ColorChooser headerBackground;
    private final ColorChooser headerBorder;
    private final ColorChooser symbol;
    private final ColorChooser symbolDesc;
    private final ColorChooser aggregation;
    private final ColorChooser headerLabel;
    private final ColorChooser up;
    private final ColorChooser down;
    private final ColorChooser neutral;
    private final ColorChooser plotBackground;
    private final ColorChooser grid;
    private final ColorChooser axisBackground;
    private final ColorChooser axisMark;

    private final JComboBox<PlotType> plotType;
    private final ColorChooser plotLine;
    private final JSpinner plotLineWidth;
    private final ColorChooser plotArea;
    private final JCheckBox gradient;
    /**
     * Holds the area color and gradient controls. Its visibility is kept in step with the plot
     * type combo, so these controls show only for AREA.
     */
    private final JPanel areaPanel;

    /**
     * Order matters here. plotArea and gradient must exist before createAreaPanel() places their
     * components, and init() must run last because it lays out every field. The combo's item
     * listener reads areaPanel only when an event fires, and createPlotTypeCombo() sets the
     * initial selection before adding that listener. As a result, the still-null areaPanel is
     * never touched during construction.
     */
    public AppearancePanel(TvChartModel model, TvChartLaf laf) {
        super(laf);
        this.model = model;

        // Rebuilding through the builder stores a separate settings object as the restore
        // baseline, rather than keeping the model's reference.
        initSettings = TvChartAppearanceSettingsBuilder.from(model.getAppearanceSettings()).build();

        headerBackground = createHeaderBackgroundColorChooser();
        headerBorder = createHeaderBorderColorChooser();
        symbol = createSymbolColorChooser();
        symbolDesc = createSymbolDescColorChooser();
        aggregation = createAggregationColorChooser();
        headerLabel = createHeaderLabelColorChooser();
        up = createUpColorChooser();
        down = createDownColorChooser();
        neutral = createNeutralColorChooser();
        plotBackground = createPlotBackgroundColorChooser();
        grid = createGridColorChooser();
        axisBackground = createAxisBackgroundColorChooser();
        axisMark = createAxisMarkColorChooser();

        plotType = createPlotTypeCombo();
        plotLine = createPlotLineColorChooser();
        // Seeded with the current line width. Its value is read back as a Number in
        // applySettings().
        plotLineWidth = TvSettingsUtil.createWidthSpinner(model.getAppearanceSettings().getPlotLineWidth());
        plotArea = createPlotAreaColorChooser();
        gradient = createGradientCheckbox();

        areaPanel = createAreaPanel();

        init();
    }

    /**
     * The header background, header border, plot background and axis background choosers use
     * BACKGROUND_PALETTE; every other chooser in this class uses SIMPLE_PALETTE.
     */
    private ColorChooser createHeaderBackgroundColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getHeaderBackgroundColor(),
            PaletteLafBuilder.BACKGROUND_PALETTE, HEADER_BACKGROUND_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createHeaderBorderColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getHeaderBorderColor(),
            PaletteLafBuilder.BACKGROUND_PALETTE, HEADER_BORDER_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createSymbolColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getSymbolColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, SYMBOL_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createSymbolDescColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getSymbolDescColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, SYMBOL_DESC_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createAggregationColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getAggregationColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, AGGREGATION_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createHeaderLabelColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getHeaderLabelColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, HEADER_LABEL_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createUpColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getUpColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, UP_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createDownColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getDownColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, DOWN_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createNeutralColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getNeutralColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, NEUTRAL_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createPlotBackgroundColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getPlotBackgroundColor(),
            PaletteLafBuilder.BACKGROUND_PALETTE, PLOT_BACKGROUND_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createGridColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getGridColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, GRID_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createAxisBackgroundColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getAxisBackgroundColor(),
            PaletteLafBuilder.BACKGROUND_PALETTE, AXIS_BACKGROUND_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createAxisMarkColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getAxisMarkColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, AXIS_MARK_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createPlotLineColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getPlotLineColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, PLOT_LINE_COLOR_CHOOSER_TOOLTIP
        );
    }

    private ColorChooser createPlotAreaColorChooser() {
        return TvSettingsUtil.createColorChooser(
            laf.getPaletteLookAndFeel(), model.getAppearanceSettings().getPlotAreaColor(),
            PaletteLafBuilder.SIMPLE_PALETTE, PLOT_AREA_COLOR_CHOOSER_TOOLTIP
        );
    }

    /**
     * The selection is set before the listener is attached, so no item event fires while areaPanel
     * is still unassigned.
     */
    private JComboBox<PlotType> createPlotTypeCombo() {
        JComboBox<PlotType> plotTypeCombo = new JComboBox<>(PLOT_TYPE);
        plotTypeCombo.setSelectedItem(model.getAppearanceSettings().getPlotType());
        plotTypeCombo.setRenderer(new GenerifiedBaseListCellRenderer<PlotType>() {
            @Override
            public JLabel getListCellRendererComponent(
                JList<? extends PlotType> list,
                PlotType type,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
            {
                // The base renderer configures the label for selection and focus; the text and
                // icon are then overwritten for the plot type.
                JLabel label = super.getListCellRendererComponent(list, type, index, isSelected, cellHasFocus);
                label.setText(type.toString());
                label.setIcon(getPlotTypeIcon(type, laf.getStyleSettingsLookAndFeel()));
                return label;
            }
        });
        // JComboBox fires DESELECTED for the old item and then SELECTED for the new one, and this
        // listener reacts to both. Switching LINE to AREA first hides the panel (LINE is not AREA)
        // and then shows it (AREA), so the last event decides. Switching AREA to LINE shows it,
        // then hides it.
        plotTypeCombo.addItemListener(item -> areaPanel.setVisible(item.getItem() == PlotType.AREA));
        return plotTypeCombo;
    }

    /**
     * Maps a plot type to its icon from the style look and feel. Any type without a case gets
     * null, so its label shows text only.
     */
    private static Icon getPlotTypeIcon(PlotType type, StyleSettingsLookAndFeel laf) {
        switch (type) {
            case LINE: return laf.getLineIcon();
            case AREA: return laf.getAreaIcon();
            default: return null;
        }
    }

    private JCheckBox createGradientCheckbox() {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setSelected(model.getAppearanceSettings().isWithGradient());
        checkBox.setText(GRADIENT_CHECK_BOX);
        return checkBox;
    }

    /**
     * Two nested grid-bag levels: an inner panel pairs the "Area" label with the area color
     * button, and that panel becomes the left half of a row whose right half is the gradient
     * checkbox. The same shape is used for the plot line row in createChartModePanel().
     */
    private JPanel createAreaPanel() {
        JPanel modeSouthRightPanel = new JPanel(new GridBagLayout());

        JPanel rightLeftPanel = new JPanel(new GridBagLayout());
        List<Pair<? extends JComponent, ? extends JComponent>> rightLeftRows = Collections.singletonList(TvSettingsUtil.createRowWithLabel(
            AREA_LABEL, plotArea.getButton()
        ));
        TvSettingsUtil.addRows(rightLeftPanel, rightLeftRows, betweenGap, false);

        List<Pair<? extends JComponent, ? extends JComponent>> modeRightRows = Collections.singletonList(new Pair<>(
            rightLeftPanel, gradient
        ));
        TvSettingsUtil.addRows(modeSouthRightPanel, modeRightRows, betweenGap, false);
        modeSouthRightPanel.setBorder(laf.getBorderFactory().createEmptyBorder(0, leftGap, leftGap, betweenGap));

        // The initial visibility follows the model's plot type, because the combo listener only
        // handles later changes.
        modeSouthRightPanel.setVisible(model.getAppearanceSettings().getPlotType() == PlotType.AREA);

        return modeSouthRightPanel;
    }

    /**
     * Stacks the three sections vertically, symbol on top, chart common in the middle and chart
     * mode at the bottom, with leftGap as the vertical gap between them.
     */
    private void init() {
        // content
        JPanel contentPanel = new JPanel(new BorderLayout(0, leftGap));
        add(contentPanel, BorderLayout.CENTER);

        JPanel symbolSelectionPanel = createSymbolSelectionPanel();
        contentPanel.add(symbolSelectionPanel, BorderLayout.NORTH);

        JPanel chartCommonPanel = createChartCommonPanel();
        contentPanel.add(chartCommonPanel, BorderLayout.CENTER);

        JPanel chartModePanel = createChartModePanel();
        contentPanel.add(chartModePanel, BorderLayout.SOUTH);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(yGap, leftGap, yGap, leftGap));
    }

    /**
     * Three equal columns of three label-and-button rows each: header colors, text colors, then
     * tick colors.
     */
    private JPanel createSymbolSelectionPanel() {
        JPanel symbolSectionPanel = new JPanel(new GridLayout(1, 3));
        symbolSectionPanel.setBorder(laf.getBorderFactory().createTitledBorder(SYMBOL_SECTION_TITLE));

        // The left column holds the header background, header border and symbol color rows.
        JPanel symbolLeftPanel = new JPanel(new GridBagLayout());

        List<Pair<? extends JComponent, ? extends JComponent>> symbolLeftRows = Arrays.asList(
            TvSettingsUtil.createRowWithLabel(BACKGROUND_LABEL, headerBackground.getButton()),
            TvSettingsUtil.createRowWithLabel(BORDER_LABEL, headerBorder.getButton()),
            TvSettingsUtil.createRowWithLabel(SYMBOL_LABEL, symbol.getButton())
        );
        TvSettingsUtil.addRows(symbolLeftPanel, symbolLeftRows, betweenGap, false);
        symbolLeftPanel.setBorder(laf.getBorderFactory().createEmptyBorder(betweenGap, leftGap, leftGap, betweenGap));

        JPanel symbolMidPanel = new JPanel(new GridBagLayout());
        List<Pair<? extends JComponent, ? extends JComponent>> symbolMidRows = Arrays.asList(
            TvSettingsUtil.createRowWithLabel(SYMBOL_DESC_LABEL, symbolDesc.getButton()),
            TvSettingsUtil.createRowWithLabel(AGGREGATION_LABEL, aggregation.getButton()),
            TvSettingsUtil.createRowWithLabel(HEADER_LABEL, headerLabel.getButton())
        );
        TvSettingsUtil.addRows(symbolMidPanel, symbolMidRows, betweenGap, false);
        symbolMidPanel.setBorder(laf.getBorderFactory().createEmptyBorder(betweenGap, leftGap, leftGap, betweenGap));

        JPanel symbolRightPanel = new JPanel(new GridBagLayout());
        List<Pair<? extends JComponent, ? extends JComponent>> symbolRightRows = Arrays.asList(
            TvSettingsUtil.createRowWithLabel(UP_LABEL, up.getButton()),
            TvSettingsUtil.createRowWithLabel(DOWN_LABEL, down.getButton()),
            TvSettingsUtil.createRowWithLabel(NEUTRAL_LABEL, neutral.getButton())
        );
        TvSettingsUtil.addRows(symbolRightPanel, symbolRightRows, betweenGap, false);
        symbolRightPanel.setBorder(laf.getBorderFactory().createEmptyBorder(betweenGap, leftGap, leftGap, betweenGap));

        // GridLayout ignores the BorderLayout constraint strings, so the columns follow the order
        // of these add calls: left, middle, right.
        symbolSectionPanel.add(symbolLeftPanel, BorderLayout.WEST);
        symbolSectionPanel.add(symbolMidPanel, BorderLayout.CENTER);
        symbolSectionPanel.add(symbolRightPanel, BorderLayout.EAST);

        return symbolSectionPanel;
    }

    /**
     * Two equal columns: plot background and grid on the left, axis background and axis mark on
     * the right. As in the symbol section, the column order comes from the add order.
     */
    private JPanel createChartCommonPanel() {
        JPanel chartCommonPanel = new JPanel(new GridLayout(1, 2));
        chartCommonPanel.setBorder(laf.getBorderFactory().createTitledBorder(CHART_COMMON_TITLE));

        JPanel commonLeftPanel = new JPanel(new GridBagLayout());
        List<Pair<? extends JComponent, ? extends JComponent>> commonLeftRows = Arrays.asList(
            TvSettingsUtil.createRowWithLabel(BACKGROUND_LABEL, plotBackground.getButton()),
            TvSettingsUtil.createRowWithLabel(GRID_LABEL, grid.getButton())
        );
        TvSettingsUtil.addRows(commonLeftPanel, commonLeftRows, betweenGap, false);
        commonLeftPanel.setBorder(laf.getBorderFactory().createEmptyBorder(0, leftGap, leftGap, betweenGap));

        JPanel commonRightPanel = new JPanel(new GridBagLayout());
        List<Pair<? extends JComponent, ? extends JComponent>> commonRightRows = Arrays.asList(
            TvSettingsUtil.createRowWithLabel(AXIS_BACKGROUND_LABEL, axisBackground.getButton()),
            TvSettingsUtil.createRowWithLabel(AXIS_LABEL, axisMark.getButton())
        );
        TvSettingsUtil.addRows(commonRightPanel, commonRightRows, betweenGap, false);
        commonRightPanel.setBorder(laf.getBorderFactory().createEmptyBorder(0, leftGap, leftGap, betweenGap));

        chartCommonPanel.add(commonLeftPanel, BorderLayout.WEST);
        chartCommonPanel.add(commonRightPanel, BorderLayout.EAST);

        return chartCommonPanel;
    }

    /**
     * The north part puts the plot type label above the combo in the left half of a two-column
     * grid, with a blank label filling the right half so the combo stays half width. A separator
     * sits in the center. The south part pairs the plot line color and width on the left with the
     * area panel on the right.
     */
    private JPanel createChartModePanel() {
        JPanel chartModePanel = new JPanel(new BorderLayout());
        chartModePanel.setBorder(laf.getBorderFactory().createTitledBorder(CHART_MODE_TITLE));

        JPanel modeNorthPanel = new JPanel(new GridLayout(1, 2));
        JPanel modeNorthLeftPanel = new JPanel(new BorderLayout());
        JLabel plotTypeLabel = new JLabel(PLOT_TYPE_LABEL);
        plotTypeLabel.setBorder(new EmptyBorder(betweenGap, betweenGap, betweenGap, betweenGap));
        modeNorthLeftPanel.add(plotTypeLabel, BorderLayout.NORTH);
        modeNorthLeftPanel.add(plotType);
        modeNorthLeftPanel.setBorder(laf.getBorderFactory().createEmptyBorder(0, leftGap, leftGap, betweenGap));

        // A single space instead of an empty string, so the filler label has a non-zero text
        // height.
        JLabel emptyLabel = new JLabel(" ");

        modeNorthPanel.add(modeNorthLeftPanel, BorderLayout.WEST);
        modeNorthPanel.add(emptyLabel, BorderLayout.EAST);


        JPanel modeSouthPanel = new JPanel(new GridLayout(1, 2));

        JPanel modeSouthLeftPanel = new JPanel(new GridBagLayout());

        JPanel leftLeftPanel = new JPanel(new GridBagLayout());
        List<Pair<? extends JComponent, ? extends JComponent>> leftLeftRows = Collections.singletonList(TvSettingsUtil.createRowWithLabel(
            PLOT_LABEL, plotLine.getButton()
        ));
        TvSettingsUtil.addRows(leftLeftPanel, leftLeftRows, betweenGap, false);

        List<Pair<? extends JComponent, ? extends JComponent>> modeLeftRows = Collections.singletonList(new Pair<>(
            leftLeftPanel, plotLineWidth
        ));
        TvSettingsUtil.addRows(modeSouthLeftPanel, modeLeftRows, betweenGap, false);
        modeSouthLeftPanel.setBorder(laf.getBorderFactory().createEmptyBorder(0, leftGap, leftGap, betweenGap));

        modeSouthPanel.add(modeSouthLeftPanel);
        modeSouthPanel.add(areaPanel);

        chartModePanel.add(modeNorthPanel, BorderLayout.NORTH);
        // Added without a constraint, so BorderLayout places the separator in CENTER, between the
        // north and south rows.
        chartModePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        chartModePanel.add(modeSouthPanel, BorderLayout.SOUTH);

        return chartModePanel;
    }

    /**
     * Pushes every value of the given settings into the controls without touching the model.
     * Setting the combo's item fires the item listener when the selection changes, so the area
     * panel's visibility follows the new plot type.
     */
    private void populateUIFromSettings(TvChartAppearanceSettings settings) {
        headerBackground.setColor(settings.getHeaderBackgroundColor());
        headerBorder.setColor(settings.getHeaderBorderColor());
        symbol.setColor(settings.getSymbolColor());
        symbolDesc.setColor(settings.getSymbolDescColor());
        aggregation.setColor(settings.getAggregationColor());
        headerLabel.setColor(settings.getHeaderLabelColor());
        up.setColor(settings.getUpColor());
        down.setColor(settings.getDownColor());
        neutral.setColor(settings.getNeutralColor());
        plotBackground.setColor(settings.getPlotBackgroundColor());
        grid.setColor(settings.getGridColor());
        axisBackground.setColor(settings.getAxisBackgroundColor());
        axisMark.setColor(settings.getAxisMarkColor());

        plotType.setSelectedItem(settings.getPlotType());
        plotLine.setColor(settings.getPlotLineColor());
        plotLineWidth.setValue(settings.getPlotLineWidth());
        plotArea.setColor(settings.getPlotAreaColor());
        gradient.setSelected(settings.isWithGradient());
    }

    /**
     * Starts from the model's current settings, so any setting this panel has no control for keeps
     * its value, and each field shown here is then overwritten from its control. The whole object
     * is replaced in one setAppearanceSettings() call.
     */
    @Override public void applySettings() {
        TvChartAppearanceSettings settingsFromUI = TvChartAppearanceSettingsBuilder.from(model.getAppearanceSettings())
            .withHeaderBackgroundColor(headerBackground.getColor())
            .withHeaderBorderColor(headerBorder.getColor())
            .withSymbolColor(symbol.getColor())
            .withSymbolDescColor(symbolDesc.getColor())
            .withAggregationColor(aggregation.getColor())
            .withHeaderLabelColor(headerLabel.getColor())
            .withUpColor(up.getColor())
            .withDownColor(down.getColor())
            .withNeutralColor(neutral.getColor())
            .withPlotBackgroundColor(plotBackground.getColor())
            .withGridColor(grid.getColor())
            .withAxisBackgroundColor(axisBackground.getColor())
            .withAxisMarkColor(axisMark.getColor())
            .withPlotType((PlotType)plotType.getSelectedItem())
            .withPlotLineColor(plotLine.getColor())
            .withPlotLineWidth(((Number)plotLineWidth.getModel().getValue()).intValue())
            .withPlotAreaColor(plotArea.getColor())
            .withGradient(gradient.isSelected())
            .build();
        model.setAppearanceSettings(settingsFromUI);
    }

    /**
     * Only the controls change. The model keeps its settings until applySettings() runs.
     */
    @Override public void resetToDefaults() {
        populateUIFromSettings(TvChartAppearanceSettingsBuilder.DEFAULT_SETTINGS);
    }

    /**
     * Returns the controls to the snapshot taken when the panel was built, discarding edits made
     * since then on this panel.
     */
    @Override protected void restore() {
        populateUIFromSettings(initSettings);
    }

    @Override public String getTitle() {
        return TITLE;
    }
}
