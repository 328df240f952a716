/*
 * Builds the settings panel for the area chart type: one row labelled Area that holds a single
 * color chooser and its Fill Color label, both with one shared tooltip. restoreValues copies the
 * palette's color into the chooser, and applyTypePallete writes the chooser's color back. A dialog
 * therefore calls restore to show the current setting and apply to save the edit.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.AreaTypePalette;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;

import javax.swing.JLabel;

/**
 * AreaTypePanel is a panel for representation area type config and color settings.
 */
public class AreaTypePanel extends ChartTypePanel<AreaTypePalette> {
    private static final String FILL_COLOR_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.AreaTypePanel.FillColorLabel", "Fill Color");

    private static final String FILL_COLOR_LABEL_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.AreaTypePanel.FillColorLabelTooltip",
                    "Change color of area");

    private static final String AREA_LABEL = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.AreaTypePanel.AreaLabel",
                    "Area:");

    /**
     * Initialized as a field, which runs after the ChartTypePanel constructor has stored the
     * context and listener that createColorButton reads, and before initView lays the button out.
     */
    private final ColorChooser fillColorButton = createColorButton();

    public AreaTypePanel(AreaTypePalette palette,
            UIElementsCreator uiElementsCreator,
            ChartColorUpdateListener formatPanelListener, ChartContext context) {
        super(palette, uiElementsCreator, formatPanelListener, context);
        initView();
    }

    private void initView() {
        JLabel fillColorLabel = new JLabel(FILL_COLOR_LABEL);
        setToolTips(FILL_COLOR_LABEL_TOOLTIP, fillColorLabel,
                fillColorButton.getButton());
        addRow(AREA_LABEL,
                DialogUtils.joinComponentsIntoRow(fillColorButton.getButton(), fillColorLabel));
    }

    @Override
    public void restoreValues(AreaTypePalette pallete) {
        fillColorButton.setColor(pallete.takeColor());
    }

    @Override
    public void applyTypePallete(AreaTypePalette pallete) {
        // The chooser's color passes through ThinkscriptUiIntegrationUtil.convertToCustomColor
        // before it is stored, the same way the other type panels write colors into their
        // palettes.
        pallete.setAreaTypeColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(fillColorButton.getColor()));
    }
}
