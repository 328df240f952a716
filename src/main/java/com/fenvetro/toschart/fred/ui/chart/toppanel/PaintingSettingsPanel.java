/*
 * Edits chart painting settings: chart type, plot color, cursor color and cross type, background
 * color, grid visibility and color, and recession shading. Each control starts from the model's
 * current settings. Every user change calls updateSettings, which builds a complete new settings
 * object from all controls and writes it to the model. The layout is a two-column grid of labelled
 * rows made by RowsPanelCreationUtils, followed by an unlabelled grid row in column 1.
 */
package com.fenvetro.toschart.fred.ui.chart.toppanel;

import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettings;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettingsBuilder;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.toschart.facade.StringConstants.COLOR_LABEL;
import static com.fenvetro.toschart.fred.ui.chart.toppanel.RowsPanelCreationUtils.addRows;
import static com.fenvetro.toschart.fred.ui.chart.toppanel.RowsPanelCreationUtils.createRowWithLabel;
import static com.fenvetro.toschart.regular.laf.PaletteLafBuilder.BACKGROUND_PALETTE;
import static com.fenvetro.toschart.regular.laf.PaletteLafBuilder.SIMPLE_PALETTE;
import static java.util.Arrays.asList;

class PaintingSettingsPanel extends JPanel {
	private static final float GAP = 0.5f;
	/**
	 * An EnumMap keeps keys in enum declaration order, so AVAILABLE_HLOC_STYLES follows
	 * ChartHlocStyle's order, not the order of the put calls.
	 */
	private static final Map<ChartHlocStyle, String> HLOC_STYLES = new EnumMap<>(ChartHlocStyle.class);
	private static final ChartHlocStyle[] AVAILABLE_HLOC_STYLES;

	private static final String CURSOR_TYPE_COMBOBOX_TOOLTIP = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.CursorTypeComboboxTooltip", "Change cursor type");
	private static final String CURSOR_COLOR_CHOOSER_TOOLTIP = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.CursorColorChooserTooltip", "Change cursor color");
	private static final String PLOT_COLOR_CHOOSER_TOOLTIP = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.PlotColorChooserTooltip", "Change plot color");
	private static final String BACKGROUND_COLOR_CHOOSER_TOOLTIP = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.BackgroundColorChooserTooltip", "Change background color");
	private static final String GRID_COLOR_CHOOSER_TOOLTIP = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.GridColorChooserTooltip", "Change grid color");
	private static final String CHART_TYPE_LABEL = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.ChartTypeLabel", "Chart type:");
	private static final String CURSOR_LABEL = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.CursorLabel", "Cursor:");
	private static final String BACKGROUND_LABEL = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.BackgroundLabel", "Background:");
	private static final String RECESSION_LABEL = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.RecessionLabel", "Recession:");
	private static final String GRID_LABEL = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.GridLabel", "Grid");
	private static final String LINE_RADIO_BUTTON = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.LineRadioButton", "Line");
	private static final String AREA_RADIO_BUTTON = 
			getString_u("toschart.fred.ui.chart.toppanel.PaintingSettingsPanel.AreaRadioButton", "Area");

	static {
		HLOC_STYLES.put(ChartHlocStyle.LINE, LINE_RADIO_BUTTON);
		HLOC_STYLES.put(ChartHlocStyle.AREA, AREA_RADIO_BUTTON);
		// Derives the radio button choices from the map keys, so adding a style to HLOC_STYLES
		// also makes it selectable.
		AVAILABLE_HLOC_STYLES = HLOC_STYLES.keySet().toArray(new ChartHlocStyle[0]);
	}

	private final FredPaintingSettingsMutableModel model;
	private final FredLookAndFeel laf;

	private final ColorChooser background;
	private final ColorChooser cursor;
	private final JComboBox<CrossType> crossType;
	private final ColorChooser plot;
	private final RadioButtonsPanel<ChartHlocStyle> chartType;
	private final ColorChooser grid;
	private final JCheckBox showGrid;
	private final JCheckBox showRecession;

	public PaintingSettingsPanel(FredPaintingSettingsMutableModel model, FredLookAndFeel laf) {
		super(new GridBagLayout());
		this.model = model;
		this.laf = laf;
		// updateSettings reads every control field, so all controls must be assigned before any
		// listener can fire. Here listeners only react to user actions made after construction.
		chartType = createChartTypeChooser(model);
		plot = createPlotColorChooser();
		cursor = createCursorColorChooser();
		crossType = createCrossTypeBox();
		background = createBackgroundColorChooser();
		grid = createGridColorChooser();
		showGrid = createGridCheckbox();
		showRecession = createRecessionCheckbox();
		init();
	}

	private JComboBox<CrossType> createCrossTypeBox() {
		JComboBox<CrossType> comboBox = new JComboBox<>(CrossType.values());
		// The initial selection is set before the action listener is added, so it does not call
		// updateSettings while other controls are still unassigned.
		comboBox.setSelectedItem(model.getPaintingSettings().getCrossType());
		comboBox.setRenderer(new GenerifiedBaseListCellRenderer<CrossType>() {
			@Override
			public JLabel getListCellRendererComponent(JList<? extends CrossType> list, CrossType crossType, int index,
					boolean isSelected, boolean cellHasFocus) {
				JLabel label = super.getListCellRendererComponent(list, crossType, index, isSelected, cellHasFocus);
				// Shows each cross type's title and crosshair icon instead of its toString text.
				label.setText(crossType.getTitle());
				label.setIcon(crossType.getIcon(laf.getCrosshairLookAndFeel()));
				label.setHorizontalAlignment(SwingConstants.LEADING);
				return label;
			}
		});
		comboBox.addActionListener(e -> updateSettings());
		comboBox.setToolTipText(CURSOR_TYPE_COMBOBOX_TOOLTIP);
		return comboBox;
	}

	private ColorChooser createCursorColorChooser() {
		return createColorChooser(model.getPaintingSettings().getCrossColor(), SIMPLE_PALETTE, CURSOR_COLOR_CHOOSER_TOOLTIP);
	}

	private ColorChooser createPlotColorChooser() {
		return createColorChooser(model.getPaintingSettings().getPlotColor(), SIMPLE_PALETTE, PLOT_COLOR_CHOOSER_TOOLTIP);
	}

	private ColorChooser createBackgroundColorChooser() {
		return createColorChooser(model.getPaintingSettings().getBackgroundColor(), BACKGROUND_PALETTE,
				BACKGROUND_COLOR_CHOOSER_TOOLTIP);
	}

	private ColorChooser createGridColorChooser() {
		return createColorChooser(model.getPaintingSettings().getGridColor(), SIMPLE_PALETTE, GRID_COLOR_CHOOSER_TOOLTIP);
	}

	private JCheckBox createGridCheckbox() {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(model.getPaintingSettings().isShowGrid());
		checkBox.addActionListener(changed -> updateSettings());
		return checkBox;
	}

	private JCheckBox createRecessionCheckbox() {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(model.getPaintingSettings().isShadeRecession());
		checkBox.addActionListener(changed -> updateSettings());
		return checkBox;
	}

	private RadioButtonsPanel<ChartHlocStyle> createChartTypeChooser(FredPaintingSettingsMutableModel model) {
		// The selection listener ignores the value it is passed, because updateSettings reads
		// chartType.getSelectedValue itself.
		return new RadioButtonsPanel<>(AVAILABLE_HLOC_STYLES, model.getPaintingSettings().getChartType(),
				HLOC_STYLES::get, chartType -> updateSettings(), laf.getFontSizeConverter());
	}

	private void init() {
		// The cursor row centres its label vertically against the horizontal cursor panel. The
		// other rows use the default NORTH placement, which keeps the label at the top of its
		// cell.
		List<Pair<? extends JComponent, ? extends JComponent>> rows = asList(
				createRowWithLabel(CHART_TYPE_LABEL, chartType),
				createRowWithLabel(COLOR_LABEL, plot.getButton()),
				createRowWithLabel(CURSOR_LABEL, createCursorPanel(), BorderLayout.CENTER),
				createRowWithLabel(BACKGROUND_LABEL, background.getButton()),
				createRowWithLabel(RECESSION_LABEL, showRecession)
		);
		
		int gap = convertToPixels(GAP);
		
		addRows(this, rows, gap);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, gap, gap);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		// Puts the grid panel in the row after the last labelled row, in the component column.
		// With five rows, it lands at gridy 5.
		gbc.gridy = rows.size();
		add(createGridPanel(), gbc);
		setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

	}

	private JComponent createCursorPanel() {
		JPanel cursorPanel = new JPanel(null);
		cursorPanel.setLayout(new BoxLayout(cursorPanel, BoxLayout.X_AXIS));
		JButton colorButton = cursor.getButton();
		// Caps the color button at its preferred size so BoxLayout does not stretch it across the
		// row.
		colorButton.setMaximumSize(colorButton.getPreferredSize());
		cursorPanel.add(colorButton);
		cursorPanel.add(Box.createHorizontalStrut(convertToPixels(GAP)));
		cursorPanel.add(crossType);
		return cursorPanel;
	}

	private JComponent createGridPanel() {
		JPanel gridPanel = new JPanel(null);
		gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.X_AXIS));
		gridPanel.add(showGrid);
		gridPanel.add(Box.createHorizontalStrut(convertToPixels(GAP)));
		JButton colorButton = grid.getButton();
		colorButton.setMaximumSize(colorButton.getPreferredSize());
		gridPanel.add(colorButton);
		gridPanel.add(Box.createHorizontalStrut(convertToPixels(GAP)));
		gridPanel.add(new JLabel(GRID_LABEL));
		return gridPanel;

	}

	private void updateSettings() {
		// Starts from the model's current settings, so any field not set by this panel keeps its
		// value. The fields it does set are all overwritten from the controls, including ones that
		// did not change.
		FredChartPaintingSettings newSettings = FredChartPaintingSettingsBuilder.from(model.getPaintingSettings())
				.withPlotColor(plot.getColor())
				.withChartType(chartType.getSelectedValue())
				.withCrossColor(cursor.getColor())
				.withCrossType((CrossType) crossType.getSelectedItem())
				.withBackgroundColor(background.getColor())
				.withGridColor(grid.getColor())
				.withShowGrid(showGrid.isSelected())
				.withShadeRecession(showRecession.isSelected())
				.build();
		model.setPaintingSettings(newSettings);
	}

	/**
	 * Each color chooser routes a color pick through updateSettings, like every other control.
	 */
	private ColorChooser createColorChooser(ChartColor initialColor, ChartColor[] palette, String tooltipText) {
		ColorChooser colorChooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
				.withPalette(palette)
				.withInitialColor(initialColor)
				.withListener(color -> updateSettings())
				.build();
		colorChooser.getButton().setToolTipText(tooltipText);
		return colorChooser;
	}

	/**
	 * Converts a size given relative to the font into pixels with the look-and-feel's converter.
	 */
	private int convertToPixels(float relativeSize) {
		return laf.getFontSizeConverter().convertFontSizeToPixels(relativeSize);
	}
}
