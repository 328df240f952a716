/*
 * Holds the display settings for expanded monkey bars, copied out of a MonkeyProfileTypePalette:
 * point of control, open and close price colors, the value area with its percentage, the row
 * height model, the first-digit flag and the list of monkey colors. The constructor and each later
 * updateSettings call run the same static extract helpers. Each helper pairs a palette visibility
 * flag with a converted color inside a ToggleValueModel. A CHANGE event is fired once all fields
 * are set, and the getters only hand back the stored values.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.monkeybars.api.ToggleValueModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Monkey bar settings model implementation.
 */
public class MonkeyBarsExpandedSettingsImpl extends SubscribableModel<MonkeyBarsExpandedSettings.Event>
    implements MonkeyBarsExpandedSettings {

    /**
     * Final and refilled in place, so a list obtained earlier from getMonkeyColors keeps showing
     * the latest palette colors after each update.
     */
    private final List<PaletteBasedColor> monkeyColors = new ArrayList<>();
    private ToggleValueModel<ChartColor> pocColor;
    private ToggleValueModel<ChartColor> openColor;
    private ToggleValueModel<ChartColor> closeColor;
    private ToggleValueModel<ValueAreaModel> valueAreaModel;
    private RowHeightModel rowHeightModel;
    private boolean emphasizeFirstDigit;

    public MonkeyBarsExpandedSettingsImpl(MonkeyProfileTypePalette palette) {
        updateSettings(palette);
    }

    /**
     * Replaces every setting from the palette. The event fires last, so anything reacting to
     * CHANGE reads fully updated fields rather than a mix of old and new.
     */
    public void updateSettings(MonkeyProfileTypePalette palette) {
        pocColor = extractPocColor(palette);
        valueAreaModel = extractValueAreaColor(palette);
        openColor = extractOpenColor(palette);
        closeColor = extractCloseColor(palette);
        rowHeightModel = palette.getRowHeightModel();
        emphasizeFirstDigit = palette.isEmphasizeFirstDigit();
        monkeyColors.clear();
        monkeyColors.addAll(extractColors(palette));

        fireEvent(MonkeyBarsExpandedSettings.Event.CHANGE);
    }

    private static ToggleValueModel<ChartColor> extractCloseColor(MonkeyProfileTypePalette palette) {
        final boolean visible = palette.isShowClosePrice();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getClosePriceColor()));
    }

    private static List<PaletteBasedColor> extractColors(MonkeyProfileTypePalette palette) {
        CustomColor[] monkeyColors = palette.getMonkeyColors();
        // The assert runs only when assertions are enabled; otherwise an empty palette array
        // simply gives an empty color list.
        assert (monkeyColors.length > 0);

        final List<PaletteBasedColor> result = new ArrayList<>(monkeyColors.length);
        // Colors keep the palette's order, so element i of the result comes from element i of the
        // array.
        for (CustomColor monkeyColor : monkeyColors) {
            result.add(ThinkscriptUiIntegrationUtil.convertToChartColor(monkeyColor));
        }
        return result;
    }

    private static ToggleValueModel<ChartColor> extractPocColor(MonkeyProfileTypePalette palette) {
        final boolean visible = palette.isShowPointOfControl();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getPocColor()));
    }

    private static ToggleValueModel<ValueAreaModel> extractValueAreaColor(MonkeyProfileTypePalette palette) {
        final int percentage = palette.getVaPercentage();

        // The value area percentage and its color travel together in one ValueAreaModel, and the
        // palette's show-value-area flag wraps that pair.
        ValueAreaModel valueAreaModel = new ValueAreaModel(percentage, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVaColor()));
        return new ToggleValueModel<ValueAreaModel>(palette.isShowValueArea(), valueAreaModel);
    }

    private static ToggleValueModel<ChartColor> extractOpenColor(MonkeyProfileTypePalette palette) {
        final boolean visible = palette.isShowOpenPrice();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getOpenPriceColor()));
    }

    /**
     * Returns the internal list itself, not a copy, so callers see the clear and refill done by
     * updateSettings.
     */
    @Override
    public List<PaletteBasedColor> getMonkeyColors() {
        return monkeyColors;
    }

    @Override
    public RowHeightModel getRowHeightModel() {
        return rowHeightModel;
    }

    @Override
    public ToggleValueModel<ChartColor> getPocColor() {
        return pocColor;
    }

    @Override
    public ToggleValueModel<ValueAreaModel> getVaModel() {
        return valueAreaModel;
    }

    @Override
    public ToggleValueModel<ChartColor> getOpenPriceColor() {
        return openColor;
    }

    @Override
    public ToggleValueModel<ChartColor> getClosePriceColor() {
        return closeColor;
    }

    @Override
    public boolean isEmphasizeFirstDigit() {
        return emphasizeFirstDigit;
    }

}
