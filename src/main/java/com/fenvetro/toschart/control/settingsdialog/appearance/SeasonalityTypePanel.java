/*
 * Builds the Seasonality settings panel: a display-style combo with a shortcut, color choosers for
 * the current-year and average plots, and check boxes for highlighting seasons and earnings. The
 * constructor stores the action listener and then builds the view, in that order. restoreValues
 * copies a SeasonalityPallete into the controls, converting colors to the chooser's type, and
 * applyTypePallete writes every control back, converting the colors in reverse. Only changes to
 * the style combo are reported, through the listener passed to the constructor.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.seasonality.SeasonalityPallete;
import com.fenvetro.toschart.core.seasonality.SeasonalityStyle;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.renderers.GenerifiedBaseListCellRenderer;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class SeasonalityTypePanel extends ChartTypePanel<SeasonalityPallete> {

    private static final String CURRENT_YEAR_LABEL =
        LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.SeasonalityTypePanel.CurrentYearLabel",
            "Current year:");

    private static final String AVERAGE_LABEL =
        LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.SeasonalityTypePanel.AverageLabel",
            "Average:");

    private static final String DISPLAY_LABEL =
        LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.SeasonalityTypePanel.DisplayLabel",
            "Display:");


    /**
     * This field is final and set in the constructor, because initView needs it when it wires the
     * style combo.
     */
    private final ActionListener actionListener;
    private ColorChooser currentYearPlotColor;
    private ColorChooser averagePlotColor;
    private JComboBox<SeasonalityStyle> seasonalityStyle;
    private JCheckBox highlightSeasonsCheck;
    private JCheckBox highlightEarningsCheck;

    public SeasonalityTypePanel(SeasonalityPallete palette,
        UIElementsCreator creator,
        ChartColorUpdateListener listener, ChartContext context, ActionListener newActionListener) {

        super(palette, creator, listener, context);

        // The listener is assigned before initView, because initView registers it on the combo.
        // Swapping the two lines would register null, which Swing ignores, so style changes would
        // go unreported.
        this.actionListener = newActionListener;

        initView();
    }

    /**
     * initView does not load the colors or the style. Until restoreValues runs, the combo shows
     * the first SeasonalityStyle constant and the choosers show whatever createColorButton starts
     * with.
     */
    protected void initView() {
        JLabel currentYearLabel = new JLabel(CURRENT_YEAR_LABEL);
        this.currentYearPlotColor = createColorButton();
        JLabel averageLabel = new JLabel(AVERAGE_LABEL);
        this.averagePlotColor = createColorButton();
        seasonalityStyle = createSeasonalityStyleCombo();
        // The listener is attached here because createSeasonalityStyleCombo is static and cannot
        // reach the instance field.
        seasonalityStyle.addActionListener(actionListener);

        addRow(DISPLAY_LABEL, DialogUtils.joinComponentsIntoRow(seasonalityStyle,
            createShortcutCheckbox(SettingInfo.SEASONALITY_STYLE)));
        addRow(currentYearLabel, currentYearPlotColor.getButton());
        addRow(averageLabel, averagePlotColor.getButton());

        this.highlightSeasonsCheck = createCheckBox(SettingInfo.HIGHLIGHT_SEASONS);
        // Unlike the colors and style, the highlight check boxes take their palette values at
        // construction; restoreValues sets them again later.
        this.highlightSeasonsCheck.setSelected(palette.isHighlightSeasons());
        addRow("", DialogUtils.joinComponentsIntoRow(highlightSeasonsCheck,
            createShortcutCheckbox(SettingInfo.HIGHLIGHT_SEASONS)));

        this.highlightEarningsCheck = createCheckBox(SettingInfo.HIGHLIGHT_EARNINGS);
        this.highlightEarningsCheck.setSelected(palette.isHighlightEarnings());
        addRow("", DialogUtils.joinComponentsIntoRow(highlightEarningsCheck,
            createShortcutCheckbox(SettingInfo.HIGHLIGHT_EARNINGS)));
    }

    /**
     * The combo lists every SeasonalityStyle constant, with the first one selected.
     */
    private static JComboBox<SeasonalityStyle> createSeasonalityStyleCombo() {
        JComboBox<SeasonalityStyle> seasonalityStyleCombo = new JComboBox<>(SeasonalityStyle.values());
        seasonalityStyleCombo.setRenderer(new GenerifiedBaseListCellRenderer<SeasonalityStyle>() {

            @Override
            public JLabel getListCellRendererComponent(JList<? extends SeasonalityStyle> list,
                SeasonalityStyle value,
                int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Each entry shows getText() instead of the default toString() text.
                label.setText(value.getText());
                return label;
            }
        });

        seasonalityStyleCombo.setToolTipText(SettingInfo.SEASONALITY_STYLE.getTooltip());

        return seasonalityStyleCombo;
    }

    @Override
    public void restoreValues(SeasonalityPallete palette) {
        this.currentYearPlotColor.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getCurrentYearColor()));
        this.averagePlotColor.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getAverageColor()));
        // Every constant is in the combo's list, so the palette's style always finds its entry.
        this.seasonalityStyle.setSelectedItem(palette.getStyle());
        this.highlightSeasonsCheck.setSelected(palette.isHighlightSeasons());
        this.highlightEarningsCheck.setSelected(palette.isHighlightEarnings());
    }

    @Override
    public void applyTypePallete(SeasonalityPallete palette) {
        // All five controls are written back. Colors go from the chooser's type to the palette's
        // type, the reverse of restoreValues.
        palette.setAverageColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(averagePlotColor.getColor()));
        palette.setCurrentYearColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(currentYearPlotColor.getColor()));
        palette.setStyle((SeasonalityStyle)seasonalityStyle.getSelectedItem());
        palette.setHighlightSeasons(highlightSeasonsCheck.isSelected());
        palette.setHighlightEarnings(highlightEarningsCheck.isSelected());
    }
}
