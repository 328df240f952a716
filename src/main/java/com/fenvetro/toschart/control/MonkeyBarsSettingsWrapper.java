/*
 * Builds the monkey bar settings from the monkey profile palette held in a CommonStyleSettings.
 * These cover the price-level colors, value area, row height, volume profile style and colors, and
 * the initial balance color and range. extract copies every setting and fires RECALCULATE.
 * changeColors re-reads only the monkey color list through a ChartContext and fires REPAINT,
 * leaving all other fields as they were. Each visible-plus-color pair is wrapped in a
 * ToggleValueModel by a small static helper, the volume style enum is mapped onto the chart's own
 * enum, and the getters return the stored values.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.MonkeyVolumeShowStyle;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.MonkeyBarsTypePalette;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarVolumeShowStyle;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarsSettings;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.monkeybars.api.ToggleValueModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Monkey bar settings model implementation.
 */
public class MonkeyBarsSettingsWrapper extends SubscribableModel<MonkeyBarsSettings.Event> implements MonkeyBarsSettings{

    /**
     * Final and refilled in place by both extract and changeColors, so a list reference obtained
     * earlier stays current.
     */
    private final List<PaletteBasedColor> monkeyColors = new ArrayList<>();
    private ToggleValueModel<ChartColor> pocColor;
    private ToggleValueModel<ChartColor> openColor;
    private ToggleValueModel<ChartColor> closeColor;
    private ToggleValueModel<ValueAreaModel> valueAreaModel;
    private RowHeightModel rowHeightModel;
    private boolean emphasizeFirstDigit;
    private MonkeyBarVolumeShowStyle volumeShowStyle;
    private ChartColor volumeColor;
    private ToggleValueModel<ChartColor> volumePocColor;
    private ToggleValueModel<ValueAreaModel> volumeValueAreaModel;
    private ToggleValueModel<ChartColor> initialBalanceColor;
    private int initialBalanceRange;
    

    /**
     * Construction runs the full extract, so every field is set before the object is returned.
     */
    public MonkeyBarsSettingsWrapper(CommonStyleSettings commonStyleSettings) {
        extract(commonStyleSettings);
    }
    
    public void extract(CommonStyleSettings commonStyleSettings) {
        // All fields come from this one palette; the settings object passed in is not kept.
        MonkeyBarsTypePalette palette = commonStyleSettings.getColorSettings().getMonkeyProfileTypeColors();
        pocColor = extractPocColor(palette);
        valueAreaModel = extractValueAreaColor(palette);
        openColor = extractOpenColor(palette);
        closeColor = extractCloseColor(palette);
        rowHeightModel = palette.getRowHeightModel();
        emphasizeFirstDigit = palette.isEmphasizeFirstDigit();
        // An unknown style throws at this point, after the fields above were already replaced and
        // before the later fields, the color list and the event are updated.
        volumeShowStyle = extractVolumeShowStyle(palette.getVolumeProfileShowStyle());
        volumeColor = extractVolumeColor(palette);
        volumePocColor = extractVolumePocColor(palette);
        volumeValueAreaModel = extractVolumeValueAreaColor(palette);
        initialBalanceColor = extractInitialBalanceColor(palette);
        initialBalanceRange = palette.getInitialBalanceRange();

        monkeyColors.clear();
        monkeyColors.addAll(extractColors(palette));

        // Fired only after all fields and the color list are refreshed; changeColors fires REPAINT
        // instead because it touches only the color list.
        fireEvent(MonkeyBarsSettings.Event.RECALCULATE);
    }

    /**
     * Reads the palette from the context's current style settings instead of a passed settings
     * object. It replaces only the monkey colors, so point of control, value area, volume and
     * initial balance values stay as the last extract left them.
     */
    public void changeColors(ChartContext context) {
        MonkeyBarsTypePalette palette = context.getCommonStyleSettings().getColorSettings()
                                               .getMonkeyProfileTypeColors();
        monkeyColors.clear();
        monkeyColors.addAll(extractColors(palette));
        fireEvent(MonkeyBarsSettings.Event.REPAINT);
    }

    private static ToggleValueModel<ChartColor> extractCloseColor(MonkeyBarsTypePalette palette) {
        final boolean visible = palette.isShowClosePrice();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getClosePriceColor()));
    }

    /**
     * Same shape as the price-level helpers: the palette's show-initial-balance flag decides
     * whether the converted color is visible.
     */
    private static ToggleValueModel<ChartColor> extractInitialBalanceColor(MonkeyBarsTypePalette palette) {
        final boolean visible = palette.isShowInitialBalance();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getInitialBalanceColor()));
    }

    private static List<PaletteBasedColor> extractColors(MonkeyBarsTypePalette palette) {
        CustomColor[] monkeyColors = palette.getMonkeyColors();
        // Checked only when assertions are enabled; without them an empty array yields an empty
        // list.
        assert (monkeyColors.length > 0);

        final List<PaletteBasedColor> result = new ArrayList<>(monkeyColors.length);
        for (CustomColor monkeyColor : monkeyColors) {
            result.add(ThinkscriptUiIntegrationUtil.convertToChartColor(monkeyColor));
        }
        return result;
    }

    private static ToggleValueModel<ChartColor> extractPocColor(MonkeyBarsTypePalette palette) {
        final boolean visible = palette.isShowPointOfControl();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getPocColor()));
    }

    private static ToggleValueModel<ValueAreaModel> extractValueAreaColor(MonkeyBarsTypePalette palette) {
        final int percentage = palette.getVaPercentage();

        ValueAreaModel valueAreaModel = new ValueAreaModel(percentage, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVaColor()));
        return new ToggleValueModel<ValueAreaModel>(palette.isShowValueArea(), valueAreaModel);
    }
    
    /**
     * The volume color has no visibility flag, so it is stored as a plain ChartColor rather than a
     * ToggleValueModel.
     */
    private static ChartColor extractVolumeColor(MonkeyBarsTypePalette palette) {
        return ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVolumeColor());
    }

    private static ToggleValueModel<ChartColor> extractVolumePocColor(MonkeyBarsTypePalette palette) {
        final boolean visible = palette.isVolumeShowPointOfControl();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVolumePocColor()));
    }

    /**
     * Mirrors extractValueAreaColor but reads the volume-specific percentage, color and flag, so
     * the two value areas can differ.
     */
    private static ToggleValueModel<ValueAreaModel> extractVolumeValueAreaColor(MonkeyBarsTypePalette palette) {
        final int percentage = palette.getVolumeVaPercentage();

        ValueAreaModel valueAreaModel = new ValueAreaModel(percentage, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getVolumeVaColor()));
        return new ToggleValueModel<ValueAreaModel>(palette.isVolumeShowValueArea(), valueAreaModel);
    }

    private static ToggleValueModel<ChartColor> extractOpenColor(MonkeyBarsTypePalette palette) {
        final boolean visible = palette.isShowOpenPrice();
        return new ToggleValueModel<>(visible, ThinkscriptUiIntegrationUtil.convertToChartColor(palette.getOpenPriceColor()));
    }

    /**
     * Maps NONE, ALL and LAST one to one. A null argument makes the switch throw
     * NullPointerException, and any other constant reaches the default and throws
     * IllegalArgumentException.
     */
    private static MonkeyBarVolumeShowStyle extractVolumeShowStyle(MonkeyVolumeShowStyle volumeProfileShowStyle) {
        switch (volumeProfileShowStyle) {
            case NONE:                
                return MonkeyBarVolumeShowStyle.NONE;
            case ALL:
                return MonkeyBarVolumeShowStyle.ALL;
            case LAST:
                return MonkeyBarVolumeShowStyle.LAST;
            default:
                throw new IllegalArgumentException("Unsupported volume show style: " +
                                                   volumeProfileShowStyle);
        }
    }

    /**
     * Returns the internal list, not a copy.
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

    @Override
    public MonkeyBarVolumeShowStyle getVolumeShowStyle() {
        return volumeShowStyle;
    }

    @Override
    public ChartColor getVolumeColor() {
        return volumeColor;
    }

    @Override
    public ToggleValueModel<ChartColor> getVolumePocColor() {
        return volumePocColor;
    }

    @Override
    public ToggleValueModel<ValueAreaModel> getVolumeVaModel() {
        return volumeValueAreaModel;
    }

    @Override
    public ToggleValueModel<ChartColor> getInitialBalanceColor() {
        return initialBalanceColor;
    }

    /**
     * Returned as read from the palette, with no range check.
     */
    @Override
    public int getInitialBalanceRange() {
        return initialBalanceRange;
    }

}
