/*
 * Builds the settings panel for bar-like chart types: three rows under a Ticks heading, each a
 * color chooser with its label, for up, down and neutral ticks. restoreValues fills the three
 * choosers from the palette, and applyTypePallete writes them back after conversion. Tooltips are
 * not set during construction; a caller supplies the wording through setToolTips(Object...), which
 * formats one template per row.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.BarTypePalette;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * BarTypePanel is a panel for representation bar type config and color settings.
 */
public class BarTypePanel extends ChartTypePanel<BarTypePalette> {

    private static final String CHANGE_COLOR_OF_BULLISH_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.BarTypePanel.ChangeColorOfBullish",
                    "Change color of bullish %s");

    private static final String CHANGE_COLOR_OF_BEARISH_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.BarTypePanel.ChangeColorOfBearishTooltip",
                    "Change color of bearish %s");

    private static final String CHANGE_COLOR_OF_NEUTRAL_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.BarTypePanel.ChangeColorOfNeutralTooltip",
                    "Change color of neutral %s");

    /**
     * These chooser and label fields are filled by initView, so they stay null until the
     * constructor reaches that call after super().
     */
    private ColorChooser upColorButton;
    private JLabel upColorLabel;
    private ColorChooser downColorButton;
    private JLabel downColorLabel;
    private ColorChooser neutralColorButton;
    private JLabel neutralColorLabel;

    public BarTypePanel(BarTypePalette palette,
            UIElementsCreator uiElementsCreator,
            ChartColorUpdateListener formatPanelListener, ChartContext context) {
        super(palette, uiElementsCreator, formatPanelListener, context);
        initView();
    }

    protected void initView() {
        upColorLabel = new JLabel(UP_TICK);
        upColorButton = createColorButton();
        downColorLabel = new JLabel(DOWN_TICK);
        downColorButton = createColorButton();
        neutralColorLabel = new JLabel(NEUTRAL_TICK);
        neutralColorButton = createColorButton();

        // Only the first row carries the Ticks heading; the next two pass an empty string so they
        // line up beneath it.
        addRow(TICKS, DialogUtils.joinComponentsIntoRow(
                upColorButton.getButton(), upColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(downColorButton.getButton(),
                downColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(neutralColorButton.getButton(),
                neutralColorLabel));
    }

    @Override
    public void restoreValues(BarTypePalette pallete) {
        upColorButton.setColor(pallete.takeUpColor());
        downColorButton.setColor(pallete.takeDownColor());
        neutralColorButton.setColor(pallete.takeNeutralColor());
    }

    @Override
    public void applyTypePallete(BarTypePalette pallete) {
        // Each color passes through convertToCustomColor before it is stored; the three writes are
        // independent, so their order does not matter.
        pallete.setUpColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(upColorButton.getColor()));
        pallete.setDownColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(downColorButton.getColor()));
        pallete.setNeutralColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(neutralColorButton.getColor()));
    }

    /**
     * Each template has one %s, so with the default text a call with "bars" gives "Change color of
     * bullish bars"; extra arguments are ignored, and calling with none makes String.format throw
     * MissingFormatArgumentException.
     */
    public void setToolTips(Object... params) {
        // The components are passed as an explicit JComponent array so that the call binds to the
        // inherited String-plus-components overload instead of recursing into this Object...
        // method.
        setToolTips(String.format(CHANGE_COLOR_OF_BULLISH_TOOLTIP, params),
                new JComponent[]{upColorLabel, upColorButton.getButton()});
        setToolTips(String.format(CHANGE_COLOR_OF_BEARISH_TOOLTIP, params),
                new JComponent[]{downColorLabel, downColorButton.getButton()});
        setToolTips(String.format(CHANGE_COLOR_OF_NEUTRAL_TOOLTIP, params),
                new JComponent[]{neutralColorLabel, neutralColorButton.getButton()});
    }
}
