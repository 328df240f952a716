/*
 * Builds the settings panel for the EquiVolume chart type: color choosers with labels for up, down
 * and neutral ticks, plus a close-price-level checkbox, laid out as rows by the base class.
 * restoreValues copies the colors and the flag from a palette into the widgets, converting each
 * stored color with convertToChartColor, and applyTypePallete writes them back with
 * convertToCustomColor. All widgets are created by initView from the constructor, so
 * restoreValues, applyTypePallete and setToolTips need a fully constructed panel; before that the
 * widget fields are null.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.EquiVolumeTypePalette;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * EquiVolume elements view
 */
public class EquiVolumeTypePanel extends ChartTypePanel<EquiVolumeTypePalette> {

    /**
     * Localized tooltip formats, each with one %s slot that setToolTips fills from its params.
     */
    private static final String CHANGE_COLOR_OF_BULLISH_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.EquiVolumeTypePanel.ChangeColorOfBullishTooltip", "Change color of bullish %s");
    private static final String CHANGE_COLOR_OF_BEARISH_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.EquiVolumeTypePanel.ChangeColorOfBearishTooltip", "Change color of bearish %s");
    private static final String CHANGE_COLOR_OF_NEUTRAL_TOOLTIP = LocalizerHook.getString_u("toschart.control.settingsdialog.appearance.EquiVolumeTypePanel.ChangeColorOfNeutralTooltip", "Change color of neutral %s");

    /**
     * Each color chooser is paired with a label, and setToolTips gives both the same tooltip text.
     */
    private ColorChooser upColorButton;
    private JLabel upColorLabel;

    private ColorChooser downColorButton;
    private JLabel downColorLabel;

    private ColorChooser neutralColorButton;
    private JLabel neutralColorLabel;

    private JCheckBox indicateClosePriceLevelCheckBox;

    public EquiVolumeTypePanel(EquiVolumeTypePalette palette, UIElementsCreator uiElementsCreator, ChartColorUpdateListener formatPanelListener, ChartContext context) {
        super(palette, uiElementsCreator, formatPanelListener, context);

        // Runs after super so that createColorButton, createCheckBox and addRow work on an
        // initialized base panel.
        initView();
    }

    protected void initView() {
        upColorLabel = new JLabel(UP_TICK);
        upColorButton = createColorButton();

        downColorLabel = new JLabel(DOWN_TICK);
        downColorButton = createColorButton();

        neutralColorLabel = new JLabel(NEUTRAL_TICK);
        neutralColorButton = createColorButton();

        indicateClosePriceLevelCheckBox = createCheckBox(SettingInfo.EQUIVOLUME_CLOSE_PRICE_LEVEL.getTitle(),
                                                        SettingInfo.EQUIVOLUME_CLOSE_PRICE_LEVEL.getTooltip());

        // Only the first color row carries the TICKS caption; later rows pass an empty caption so
        // they stack under it.
        addRow(TICKS, DialogUtils.joinComponentsIntoRow(upColorButton.getButton(), upColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(downColorButton.getButton(), downColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(neutralColorButton.getButton(), neutralColorLabel));

        // The checkbox and its shortcut checkbox are both built from the
        // EQUIVOLUME_CLOSE_PRICE_LEVEL setting, so they describe the same option in one row.
        addRow("", indicateClosePriceLevelCheckBox, createShortcutCheckbox(SettingInfo.EQUIVOLUME_CLOSE_PRICE_LEVEL));
    }

    @Override
    public void restoreValues(EquiVolumeTypePalette palette) {
        // Palette colors are converted to chart colors for the choosers; applyTypePallete does the
        // reverse, so both methods must pair the same palette getters and setters with the same
        // widgets.
        upColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getUpColor()));
        downColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getDownColor()));
        neutralColorButton.setColor(ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getNeutralColor()));

        indicateClosePriceLevelCheckBox.setSelected(palette.isIndicateClosePriceLevel());
    }

    @Override
    public void applyTypePallete(EquiVolumeTypePalette palette) {
        // Writes the current widget state into the given palette and changes nothing in the
        // widgets.
        palette.setUpColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(upColorButton.getColor()));
        palette.setDownColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(downColorButton.getColor()));
        palette.setNeutralColor(ThinkscriptUiIntegrationUtil.convertToCustomColor(neutralColorButton.getColor()));

        palette.setIndicateClosePriceLevel(indicateClosePriceLevelCheckBox.isSelected());
    }

    /**
     * params go to String.format as varargs; with no arguments the %s slot makes String.format
     * throw MissingFormatArgumentException, while extra arguments are ignored.
     */
    public void setToolTips(Object... params) {
        setToolTips(String.format(CHANGE_COLOR_OF_BULLISH_TOOLTIP, params), upColorLabel, upColorButton.getButton());
        setToolTips(String.format(CHANGE_COLOR_OF_BEARISH_TOOLTIP, params), downColorLabel, downColorButton.getButton());
        setToolTips(String.format(CHANGE_COLOR_OF_NEUTRAL_TOOLTIP, params), neutralColorLabel, neutralColorButton.getButton());
    }
}
