/*
 * Builds a modal dialog where the user picks which sentiment plots are drawn, with their colors,
 * and which of a company's divisions are included, then writes those choices back to the model.
 * Construction runs in a fixed order: pixel gaps are derived from the font size, the count
 * formatter is set up, and one view per plot and per division is built from current model state
 * before the layout places them in a two-category grid above a footer. Checkbox listeners keep a
 * lone checked box in each group disabled so it cannot be cleared. Cancel only closes the dialog,
 * while OK writes the division list and every plot setting before closing.
 */
package com.fenvetro.toschart.likefolio.widget;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.ChartFormats;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.likefolio.api.DivisionInfo;
import com.fenvetro.toschart.likefolio.api.StatsContent;
import com.fenvetro.toschart.likefolio.laf.LikefolioLaf;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.model.LikefolioPaintingSettings;
import com.fenvetro.toschart.likefolio.model.LikefolioPlotSettings;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

public class LikefolioSettingsDialog extends JDialog {

	private static final String DIALOG_TITLE = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.DialogTitle", "Customize Social Sentiment");
	
	/**
	 * Grouping separator forced onto countFormatter whatever the default locale would give, so
	 * division mention counts use a comma.
	 */
	private static final char GROUP_SEPARATOR = ',';
	/**
	 * OFFSET is handed unconverted to the look-and-feel border factory in createBody, unlike the
	 * gap constants below, which initOffsets turns into pixels.
	 */
	private static final float OFFSET = 1.0f;
	/**
	 * These gap sizes are in font-size units; initOffsets converts them to the pixel fields so
	 * spacing scales with the font.
	 */
	private static final float CATEGORY_GAP = 1.0f;
	private static final float CATEGORY_LABEL_RIGHT_GAP = 0.5f;
	private static final float CATEGORY_ITEMS_BOTTOM_GAP = 0.5f;
	private static final float CATEGORY_ITEMS_RIGHT_GAP = 0.5f;
	private static final float GAP_BETWEEN_LABEL_AND_SEPARATOR = 0.5f;
	
	private static final String NEUTRAL_LABEL = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.NeutralLabel", "Neutral");
	private static final String NEGATIVE_LABEL = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.NegativeLabel", "Negative");
	private static final String POSITIVE_LABEL = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.PositiveLabel", "Positive");
	private static final String SENTIMENT_LABEL = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.SentimentLabel", "Sentiment");
	private static final String SHOW_PLOTS_LABEL = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.ShowPlotsForLabel", "Show plots for:");
	/**
	 * Templates whose %s is filled with the company name in createBody.
	 */
	private static final String MENTIONS_TITLE = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.MentionsForTitle", "Mentions for %s");
	private static final String DIVISIONS_TITLE = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.DivisionsTitle", "Divisions for %s");
	private static final String INCLUDE_LABEL = LocalizerHook.getString_u("toschart.likefolio.widget.LikefolioSettingsDialog.IncludeLabel", "Include:");

	/**
	 * Read by every DivisionSettingsView when it formats counts, so initFormatter must run before
	 * createDivisionsSettings.
	 */
	private final DecimalFormat countFormatter = new DecimalFormat(ChartFormats.PLAIN_INTEGER_FORMAT);
	private final StatsContent companyStats;
	private final LikefolioModel model;
	private final LikefolioLafOwner lafOwner;

	/**
	 * Pixel values set once in initOffsets; the layout methods read them, so they must be set
	 * before initLayout runs.
	 */
	private int currCategoryGap;
	private int currLabelRightGap;
	private int currItemsBottomGap;
	private int currentItemsRightGap;

	/**
	 * Follows the order of companyStats division infos, which sets both the row order and the
	 * order of ids passed to the model.
	 */
	private List<DivisionSettingsView> divisionsSettings;
	private PlotSettingsView neutralPlot;
	private PlotSettingsView positivePlot;
	private PlotSettingsView negativePlot;
	private PlotSettingsView sentimentPlot;

	/**
	 * Private so callers go through show, which resolves the owner window first.
	 */
	private LikefolioSettingsDialog(Window owner, StatsContent companyStats,
									LikefolioModel model, LikefolioLafOwner lafOwner)
	{
		super(owner, DIALOG_TITLE, Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		this.companyStats = companyStats;
		this.model = model;
		this.lafOwner = lafOwner;

		// Order matters: gaps and formatter are read while initLayout builds the views and panels.
		initOffsets();
		initFormatter();
		initLayout(owner);
	}

	/**
	 * Resolves the window that owns the event source and hands a new dialog to Dialogs.showDialog.
	 */
	public static void show(Object eventSource, StatsContent companyStats,
							LikefolioModel model, LikefolioLafOwner lafOwner)
	{
		Window owner = UiUtils.getWindowForEventSource(eventSource);
		Dialogs.showDialog(new LikefolioSettingsDialog(owner, companyStats, model, lafOwner));
	}

	/**
	 * Stores null rather than the color when the pick equals the look-and-feel default, so the
	 * plot keeps following that default; the PlotSettingsView constructor does the reverse,
	 * turning a null color back into the default. Example: an untouched neutral plot whose color
	 * is the laf neutral color saves null.
	 */
	private static void applyPlotSettings(PlotSettingsView view, LikefolioPlotSettings settings, Color defaultColor) {
		ChartColor selectedColor = view.getColorChooser().getColor();
		ChartColor defaultChartColor = new ChartColor(defaultColor);
		if (defaultChartColor.equals(selectedColor)) {
			settings.setColor(null);
		} else {
			settings.setColor(selectedColor);
		}
		settings.setVisible(view.getCheckBox().isSelected());
	}

	/**
	 * Lines components up left to right in argument order with no horizontal or vertical gaps.
	 */
	private static JPanel joinIntoRow(Component... components) {
		JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		for (Component component : components) {
			container.add(component);
		}
		return container;
	}

	private void initOffsets() {
		FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
		currCategoryGap = fontSizeConverter.convertFontSizeToPixels(CATEGORY_GAP);
		currLabelRightGap = fontSizeConverter.convertFontSizeToPixels(CATEGORY_LABEL_RIGHT_GAP);
		currItemsBottomGap = fontSizeConverter.convertFontSizeToPixels(CATEGORY_ITEMS_BOTTOM_GAP);
		currentItemsRightGap = fontSizeConverter.convertFontSizeToPixels(CATEGORY_ITEMS_RIGHT_GAP);
	}

	/**
	 * DecimalFormat hands back a copy of its symbols, so the changed copy has to be set back for
	 * the separator to take effect.
	 */
	private void initFormatter() {
		DecimalFormatSymbols symbols = countFormatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(GROUP_SEPARATOR);
		countFormatter.setDecimalFormatSymbols(symbols);
	}

	private void initLayout(Window owner) {
		// The views must exist before createBody, because cratePlotPanel and createDivisionsPanel
		// only add their existing containers.
		createDivisionsSettings();
		createPlotSettings();

		setLayout(new BorderLayout());
		add(createBody(), BorderLayout.CENTER);
		add(createButtons(), BorderLayout.PAGE_END);
		setResizable(false);

		// pack runs first so that centering on the owner uses the dialog's final size.
		pack();
		setLocationRelativeTo(owner);
	}

	private void createPlotSettings() {
		LikefolioPaintingSettings ps = model.getPaintingSettings();
		LikefolioLaf laf = lafOwner.getLikefolioLaf();

		neutralPlot = new PlotSettingsView(NEUTRAL_LABEL, ps.getNeutralPlotSettings(), laf.getNeutralColor());
		negativePlot = new PlotSettingsView(NEGATIVE_LABEL, ps.getNegativePlotSettings(), laf.getNegativeColor());
		positivePlot = new PlotSettingsView(POSITIVE_LABEL, ps.getPositivePlotSettings(), laf.getPositiveColor());
		sentimentPlot = new PlotSettingsView(SENTIMENT_LABEL, ps.getSentimentPlotSettings(), laf.getSentimentColor());

		// Applies the lone-selection rule to the initial state loaded from the model.
		keepOnePlotSelected();
	}

	private void createDivisionsSettings() {
		divisionsSettings = new ArrayList<>();
		// One row per division, checked when the model currently shows that division id.
		companyStats.getDivisionInfos().forEach(division -> {
			boolean isDivisionShown = model.isDivisionShown(division.getId());
			divisionsSettings.add(new DivisionSettingsView(division, isDivisionShown));
		});

		keepOneDivisionSelected();
	}

	private JPanel createBody() {
		String companyName = companyStats.getCompanyName();
		JPanel body = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Starting at -1 lets addCategory's first increment land on row 0; each category uses two
		// rows, so the mentions category takes rows 0 and 1 and the divisions category rows 2 and
		// 3.
		gbc.gridy = -1;

		addCategory(body, gbc, String.format(MENTIONS_TITLE, companyName), SHOW_PLOTS_LABEL, cratePlotPanel());
		addCategory(body, gbc, String.format(DIVISIONS_TITLE, companyName), INCLUDE_LABEL, createDivisionsPanel());

		body.setBorder(lafOwner.getBorderFactory().createEmptyBorder(OFFSET, OFFSET, 0.0f, OFFSET));

		return body;
	}

	/**
	 * Adds a full-width title row, then a row with the label in column 0 and the content in column
	 * 1. gbc is shared across calls: gridx, gridy, gridwidth, fill and insets are reset here,
	 * while anchor carries over from the previous call.
	 */
	private void addCategory(JPanel container, GridBagConstraints gbc, String title, String label, JPanel content) {
		// titlePanel
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, currCategoryGap, 0);
		container.add(createTitlePanel(title), gbc);

		// label
		gbc.gridx = 0;
		gbc.gridy++;
		// The label is anchored top-right and the content top-left, so the label lines up with the
		// first item of a tall content panel.
		gbc.anchor = GridBagConstraints.FIRST_LINE_END;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, currCategoryGap, currLabelRightGap);
		container.add(new JLabel(label), gbc);

		// content
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, currCategoryGap, currentItemsRightGap);
		container.add(content, gbc);
	}

	/**
	 * Places a bold title at its preferred width; the separator's weightx of 1 gives it all the
	 * remaining width, with a font-scaled gap before it.
	 */
	private JPanel createTitlePanel(String text) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// title
		JLabel title = new JLabel(text);
		title.setForeground(lafOwner.getLikefolioLaf().getTitleColor());
		Font boldFont = title.getFont().deriveFont(Font.BOLD);
		title.setFont(boldFont);
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		panel.add(title, gbc);

		// separator
		JSeparator separator = lafOwner.getComponentFactory().createLineSeparator();
		int gap = lafOwner.getFontSizeConverter().convertFontSizeToPixels(GAP_BETWEEN_LABEL_AND_SEPARATOR);
		gbc.insets = new Insets(0, gap, 0, 0);
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(separator, gbc);

		return panel;
	}

	/**
	 * Stacks the four plot rows vertically with a rigid gap after each one, including the last, in
	 * the order neutral, positive, negative, sentiment.
	 */
	private JPanel cratePlotPanel() {
		JPanel plotPanel = new JPanel();
		plotPanel.setLayout(new BoxLayout(plotPanel, BoxLayout.PAGE_AXIS));
		plotPanel.add(neutralPlot.getContainer());
		plotPanel.add(Box.createRigidArea(new Dimension(0, currItemsBottomGap)));
		plotPanel.add(positivePlot.getContainer());
		plotPanel.add(Box.createRigidArea(new Dimension(0, currItemsBottomGap)));
		plotPanel.add(negativePlot.getContainer());
		plotPanel.add(Box.createRigidArea(new Dimension(0, currItemsBottomGap)));
		plotPanel.add(sentimentPlot.getContainer());
		plotPanel.add(Box.createRigidArea(new Dimension(0, currItemsBottomGap)));

		return plotPanel;
	}

	private JPanel createDivisionsPanel() {
		JPanel divisionsPanel = new JPanel();
		divisionsPanel.setLayout(new BoxLayout(divisionsPanel, BoxLayout.PAGE_AXIS));
		for (DivisionSettingsView divisionsSetting : divisionsSettings) {
			divisionsPanel.add(divisionsSetting.getContainer());
			divisionsPanel.add(Box.createRigidArea(new Dimension(0, currItemsBottomGap)));
		}
		return divisionsPanel;
	}

	/**
	 * Cancel just disposes the dialog, leaving the model untouched; OK runs apply, which disposes
	 * the dialog after writing.
	 */
	private JPanel createButtons() {
		JButton cancel = new JButton(StringConstants.CANCEL_BUTTON);
		cancel.addActionListener(e -> dispose());
		JButton ok = lafOwner.getComponentFactory().createPrimaryActionButton(StringConstants.OK_BUTTON);
		ok.addActionListener(e -> apply());
		DialogFooterBuilder builder = lafOwner.getDialogComponentFactory().createDialogFooterBuilder();
		return builder.withRightButtons(cancel)
				      .withPrimaryButton(ok)
				      .build();
	}

	/**
	 * Collects checked division ids in row order and writes them to the model, then writes each
	 * plot's color and visibility. The model is changed directly, so nothing remains to roll back
	 * once this returns.
	 */
	private void apply() {
		List<Integer> selectedDivisions = divisionsSettings.stream()
				 .filter(settings -> settings.getCheckBox().isSelected())
				 .map(DivisionSettingsView::getDivisionId)
				 .collect(Collectors.toList());
		model.setShownDivisions(selectedDivisions);

		LikefolioLaf laf = lafOwner.getLikefolioLaf();
		LikefolioPaintingSettings paintingSettings = model.getPaintingSettings();
		applyPlotSettings(neutralPlot, paintingSettings.getNeutralPlotSettings(), laf.getNeutralColor());
		applyPlotSettings(negativePlot, paintingSettings.getNegativePlotSettings(), laf.getNegativeColor());
		applyPlotSettings(positivePlot, paintingSettings.getPositivePlotSettings(), laf.getPositiveColor());
		applyPlotSettings(sentimentPlot, paintingSettings.getSentimentPlotSettings(), laf.getSentimentColor());
		dispose();
	}

	/**
	 * Returns only the checked plots, in the fixed order neutral, positive, negative, sentiment.
	 */
	private List<PlotSettingsView> getSelectedPlots() {
		List<PlotSettingsView> selected = new ArrayList<>();
		if (neutralPlot.getCheckBox().isSelected()) {
			selected.add(neutralPlot);
		}
		if (positivePlot.getCheckBox().isSelected()) {
			selected.add(positivePlot);
		}
		if (negativePlot.getCheckBox().isSelected()) {
			selected.add(negativePlot);
		}
		if (sentimentPlot.getCheckBox().isSelected()) {
			selected.add(sentimentPlot);
		}
		return selected;
	}

	/**
	 * With exactly one plot checked, its box is disabled so it cannot be unchecked; otherwise
	 * every checked box is enabled again. Example: neutral and sentiment are checked and sentiment
	 * is unchecked, so neutral is disabled; checking positive gives two, so both are enabled. Only
	 * a checked box is ever disabled, so unchecked boxes stay clickable.
	 */
	private void keepOnePlotSelected() {
		List<PlotSettingsView> selectedPlots = getSelectedPlots();
		if (selectedPlots.size() == 1) {
			selectedPlots.get(0).getCheckBox().setEnabled(false);
		} else {
			selectedPlots.forEach(plot -> plot.getCheckBox().setEnabled(true));
		}
	}

	/**
	 * peek re-enables each checked box while the list is collected, then a sole survivor is
	 * disabled. With no divisions, or none checked, nothing is disabled.
	 */
	private void keepOneDivisionSelected() {
		List<DivisionSettingsView> selectedDivisions = divisionsSettings.stream()
				 .filter(divisionsSetting -> divisionsSetting.getCheckBox().isSelected())
				 .peek(divisionSetting -> divisionSetting.getCheckBox().setEnabled(true))
				 .collect(Collectors.toList());
		if (selectedDivisions.size() == 1) {
			selectedDivisions.get(0).getCheckBox().setEnabled(false);
		}
	}

	/**
	 * One plot row of checkbox, color button and label; it is an inner class so it can reach
	 * lafOwner and the dialog's selection rule.
	 */
	private class PlotSettingsView {

		private final JPanel container;
		private final ColorChooser colorChooser;
		private final JCheckBox checkBox;

		public PlotSettingsView(String label, LikefolioPlotSettings settings, Color defaultColor) {
			checkBox = new JCheckBox("", settings.isVisible());
			// Re-checks the lone-selection rule after every toggle.
			checkBox.addActionListener(e -> LikefolioSettingsDialog.this.keepOnePlotSelected());
			PaletteLookAndFeel paletteLookAndFeel = LikefolioSettingsDialog.this.lafOwner.getPaletteLookAndFeel();
			ChartColor color = settings.getColor();
			// A null stored color means the look-and-feel default, matching what applyPlotSettings
			// saves.
			color = color == null ? new ChartColor(defaultColor) : color;
			ColorChooserBuilder colorChooserBuilder = new ColorChooserBuilder(paletteLookAndFeel);
			colorChooser = colorChooserBuilder.withInitialColor(color)
											  .build();
			JLabel plotLabel = new JLabel(label);
			container = joinIntoRow(checkBox, colorChooser.getButton(), plotLabel);
		}

		public JPanel getContainer() {
			return container;
		}

		public ColorChooser getColorChooser() {
			return colorChooser;
		}

		public JCheckBox getCheckBox() {
			return checkBox;
		}
	}

	/**
	 * One division row of a checkbox carrying the division name and a parenthesized mention count;
	 * it keeps the id for apply.
	 */
	private class DivisionSettingsView {

		private final JPanel container;
		private final JCheckBox checkBox;
		private final int divisionId;

		private DivisionSettingsView(DivisionInfo division, boolean isDivisionShown) {
			checkBox = new JCheckBox(division.getName(), isDivisionShown);
			checkBox.addActionListener(e -> LikefolioSettingsDialog.this.keepOneDivisionSelected());

			// Relies on countFormatter already using the comma separator set in initFormatter.
			String formattedCount = countFormatter.format(division.getTotalMentions());
			JLabel countLabel = new JLabel('(' + formattedCount + ')');
			countLabel.setForeground(lafOwner.getLikefolioLaf().getCountLabelColor());

			container = joinIntoRow(checkBox, countLabel);
			divisionId = division.getId();
		}

		public JPanel getContainer() {
			return container;
		}

		public JCheckBox getCheckBox() {
			return checkBox;
		}

		public int getDivisionId() {
			return divisionId;
		}
	}
}
