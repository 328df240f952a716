/*
 * Builds the settings panel for candle chart types: border colors for up, down and neutral
 * candles, fill colors for up and down candles, and a show-wicks check box. The constructor
 * rejects any type that ChartType.isCandleType refuses and then chooses the layout. Every candle
 * type except CANDLE_TREHD gets a check box before each fill row and calls its neutral row Doji;
 * CANDLE_TREHD shows the fill choosers alone and labels the neutral row as a neutral tick. In both
 * layouts, restoreValues and applyTypePallete move the same eight values between the palette and
 * the controls.
 */
package com.fenvetro.toschart.control.settingsdialog.appearance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.settingsdialog.UIElementsCreator;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartType;
import com.fenvetro.toschart.model.CandleTypePalette;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * CandleTypePanel is a panel for representation candle type config and color
 * settings.
 */

public class CandleTypePanel extends ChartTypePanel<CandleTypePalette> {
    private static final String BORDER_UP_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.CandleTypePanel.BorderUpLabel",
            "Border up");

    private static final String BORDER_DOWN_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.CandleTypePanel.BorderDownLabel",
            "Border down");

    private static final String DOJI_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.CandleTypePanel.DojiLabel",
            "Doji");

    private static final String FILL_UP_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.CandleTypePanel.FillUpLabel",
            "Fill up");

    private static final String FILL_DOWN_LABEL = LocalizerHook.getString_u(
            "toschart.control.settingsdialog.appearance.CandleTypePanel.FillDownLabel",
            "Fill down");

    private static final String BULLISH_CANDLES_FILL_COLOR_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.CandleTypePanel.BullishCandlesFillColorTooltip",
                    "Change fill color of bullish candles");

    private static final String BEARISH_CANDLES_FILL_COLOR_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.CandleTypePanel.BearishCandlesFillColorTooltip",
                    "Change fill color of bearish candles");

    private static final String BULLISH_CANDLES_BORDER_COLOR_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.CandleTypePanel.BullishCandlesColorTooltip",
                    "Change border color of bullish candles");

    private static final String BEARISH_CANDLES_BORDER_COLOR_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.CandleTypePanel.BearishCandlesBorderColorTooltip",
                    "Change border color of bearish candles");

    private static final String DOJI_CANDLES_COLOR_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.CandleTypePanel.DojiCandlesColorTooltip",
                    "Change color of doji candles");

    private static final String NEUTRAL_CANDLES_COLOR_TOOLTIP = LocalizerHook
            .getString_u(
                    "toschart.control.settingsdialog.appearance.CandleTypePanel.NeutralCandlesColorTooltip",
                    "Change border and fill color of neutral candles");

    /**
     * Kept so that initView can pick which show-wicks setting to bind to.
     */
    private final ChartType chartType;
    /**
     * True for every accepted candle type except CANDLE_TREHD, so CANDLE gives true and
     * CANDLE_TREHD gives false; it decides both the Doji wording and whether the fill rows show
     * their check boxes.
     */
    private final boolean withCheckBoxes;

    private ColorChooser upColorButton;
    private JLabel upColorLabel;
    private ColorChooser downColorButton;
    private JLabel downColorLabel;
    private ColorChooser neutralColorButton;
    private JLabel neutralColorLabel;
    private ColorChooser fillUpColorButton;
    private JLabel fillUpColorLabel;
    private ColorChooser fillDownColorButton;
    private JLabel fillDownColorLabel;
    private JCheckBox useFillUpColorCheck;
    private JCheckBox useFillDownColorCheck;
    private JCheckBox showWicks;

    public CandleTypePanel(CandleTypePalette palette,
            UIElementsCreator uiElementsCreator,
            ChartColorUpdateListener formatPanelListener, ChartContext context,
            ChartType chartType) {
        super(palette, uiElementsCreator, formatPanelListener, context);
        // super() has already run when this check throws, but no controls exist yet because
        // initView has not been reached.
        if (!ChartType.isCandleType(chartType)) {
            throw new IllegalArgumentException(
                    "Illegal chart type while creating Candle Type Holder");
        }
        this.chartType = chartType;
        withCheckBoxes = chartType != ChartType.CANDLE_TREHD;
        initView();
    }

    /**
     * Runs once from the constructor after withCheckBoxes is set, because the labels, tooltips and
     * rows all depend on it; each chooser comes from createColorButton and so is built with the
     * same formatPanelListener.
     */
    protected void initView() {
        upColorLabel = new JLabel(BORDER_UP_LABEL);
        upColorButton = createColorButton();
        downColorLabel = new JLabel(BORDER_DOWN_LABEL);
        downColorButton = createColorButton();
        // This makes the same choice as the neutral tooltip in setToolTips(boolean): Doji when the
        // fill check boxes are shown, neutral tick otherwise.
        neutralColorLabel = new JLabel(withCheckBoxes ? DOJI_LABEL
                : NEUTRAL_TICK);
        neutralColorButton = createColorButton();
        fillUpColorLabel = new JLabel(FILL_UP_LABEL);
        fillUpColorButton = createColorButton();
        fillDownColorLabel = new JLabel(FILL_DOWN_LABEL);
        fillDownColorButton = createColorButton();

        // A lone null argument binds to the SettingInfo overload, the only one-argument
        // createCheckBox; the tooltip is then set here, reusing the fill-color tooltip text.
        useFillUpColorCheck = createCheckBox(null);
        useFillUpColorCheck
                .setToolTipText(BULLISH_CANDLES_FILL_COLOR_TOOLTIP);
        useFillDownColorCheck = createCheckBox(null);
        useFillDownColorCheck
                .setToolTipText(BEARISH_CANDLES_FILL_COLOR_TOOLTIP);

        ShortcutCheckbox showWicksCheckBox;
        // Picks the wicks setting by chart type: CANDLE and CANDLE_TREHD each have their own, and
        // any other type accepted by isCandleType falls through to the Heikin Ashi setting.
        if (ChartType.CANDLE.equals(chartType)) {
            showWicks = createCheckBox(SettingInfo.SHOW_WICKS_ON_CANDLE);
            // The shortcut box is built from the same setting as showWicks and is only laid out
            // beside it; it is held in a local, so restoreValues and applyTypePallete never touch
            // it.
            showWicksCheckBox = createShortcutCheckbox(SettingInfo.SHOW_WICKS_ON_CANDLE);
        } else if (ChartType.CANDLE_TREHD.equals(chartType)) {
            showWicks = createCheckBox(SettingInfo.SHOW_WICKS_ON_CANDLE_TREND);
            showWicksCheckBox = createShortcutCheckbox(SettingInfo.SHOW_WICKS_ON_CANDLE_TREND);
        } else {
            showWicks = createCheckBox(SettingInfo.SHOW_WICKS_ON_HEIKIN_ASHI);
            showWicksCheckBox = createShortcutCheckbox(SettingInfo.SHOW_WICKS_ON_HEIKIN_ASHI);
        }
        setToolTips(withCheckBoxes);
        addRow(TICKS, DialogUtils.joinComponentsIntoRow(
                upColorButton.getButton(), upColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(downColorButton.getButton(),
                downColorLabel));
        addRow("", DialogUtils.joinComponentsIntoRow(neutralColorButton.getButton(),
                neutralColorLabel));
        // In the CANDLE_TREHD layout the fill check boxes are never added to a row, yet
        // restoreValues and applyTypePallete still read and write them, so the palette's fill
        // flags pass back unchanged after a restore.
        if (withCheckBoxes) {
            addRow("", DialogUtils.joinComponentsIntoRow(useFillUpColorCheck,
                    fillUpColorButton.getButton(), fillUpColorLabel));
            addRow("", DialogUtils.joinComponentsIntoRow(useFillDownColorCheck,
                    fillDownColorButton.getButton(), fillDownColorLabel));
        } else {
            addRow("", DialogUtils.joinComponentsIntoRow(fillUpColorButton.getButton(),
                    fillUpColorLabel));
            addRow("", DialogUtils.joinComponentsIntoRow(fillDownColorButton.getButton(),
                    fillDownColorLabel));
        }
        // The wicks row comes last in both layouts, after the five color rows.
        addRow("", showWicks, showWicksCheckBox);
    }

    @Override
    public void restoreValues(CandleTypePalette pallete) {
        // This relies on initView having run, which the constructor guarantees; a null palette
        // fails on the first take call.
        upColorButton.setColor(pallete.takeUpColor());
        downColorButton.setColor(pallete.takeDownColor());
        neutralColorButton.setColor(pallete.takeNeutralColor());
        fillUpColorButton.setColor(pallete.takeFillUpColor());
        fillDownColorButton.setColor(pallete.takeFillDownColor());
        // Colors and flags are set independently, so a fill color is restored into its chooser
        // even when its fill flag is off.
        useFillUpColorCheck.setSelected(pallete.isFillUp());
        useFillDownColorCheck.setSelected(pallete.isFillDown());
        showWicks.setSelected(pallete.isShowWicks());
    }

    @Override
    public void applyTypePallete(CandleTypePalette pallete) {
        pallete.setUpColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(upColorButton.getColor()));
        pallete.setDownColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(downColorButton.getColor()));
        pallete.setNeutralColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(neutralColorButton.getColor()));
        pallete.setFillUpColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(fillUpColorButton.getColor()));
        pallete.setFillDownColor(ThinkscriptUiIntegrationUtil
                .convertToCustomColor(fillDownColorButton.getColor()));
        // The flags are written after the colors, and all eight values are written on every call,
        // whichever layout is shown.
        pallete.setFillUp(useFillUpColorCheck.isSelected());
        pallete.setFillDown(useFillDownColorCheck.isSelected());
        pallete.setShowWicks(showWicks.isSelected());
    }

    /**
     * The parameter receives withCheckBoxes, so it selects the doji or the neutral tooltip for the
     * third row; the two fill tooltips repeat the ones already set on the fill check boxes, so
     * each fill row shows one text across its check box, button and label.
     */
    private void setToolTips(boolean withDoji) {
        setToolTips(BULLISH_CANDLES_BORDER_COLOR_TOOLTIP, upColorLabel,
                upColorButton.getButton());
        setToolTips(BEARISH_CANDLES_BORDER_COLOR_TOOLTIP, downColorLabel,
                downColorButton.getButton());
        setToolTips(withDoji ? DOJI_CANDLES_COLOR_TOOLTIP
                : NEUTRAL_CANDLES_COLOR_TOOLTIP, neutralColorLabel,
                neutralColorButton.getButton());

        setToolTips(BULLISH_CANDLES_FILL_COLOR_TOOLTIP, fillUpColorLabel,
                fillUpColorButton.getButton());
        setToolTips(BEARISH_CANDLES_FILL_COLOR_TOOLTIP, fillDownColorLabel,
                fillDownColorButton.getButton());

    }
}
