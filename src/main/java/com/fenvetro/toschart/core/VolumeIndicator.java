/*
 * Supplies the chart's volume indicator: a thinkscript indicator model with one plot of the
 * symbol's volume series, whose painting style, color, color key and visibility are looked up from
 * the chart context on each call rather than fixed when built. The context constructor builds two
 * plot models, a histogram with gaps and a plain histogram, and the UI settings pick one per call
 * from the context's overlapped-volume flag. On the Y axis the floor is always forced to zero, and
 * when the indicator is visible and overlapped an upper pixel offset is reserved so the bars keep
 * to the lower part of the height. Every instance starts with one shared static model built from
 * default UI settings; only the context constructor replaces it.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.model.persistence.PersistenceHelper;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ChartCurveStyle;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Volume indicator
 */
public class VolumeIndicator extends SystemCorrectableIndicator {

    /**
     * Built once, with no context, from default UI settings; the deprecated no-arg constructor
     * leaves an instance on this shared model.
     */
    private static final ThinkscriptIndicatorModel MODEL_FOR_SERIALIZATION =
            createVolumeModel(new ThinkscriptIndicatorUiSettingsBuilder().build());

    /**
     * Color key used whenever coloring volume by ticks is off; the other choice is
     * SymbolUtil.SYMBOL_COLOR_KEY.
     */
    private static final ItemObjectKey<PaletteBasedColor> DUMMY_COLOR_KEY = new ItemObjectKey<>(PaletteBasedColor.class);

    @NonNls
    private static final String VOLUME = "Volume";

    private ThinkscriptIndicatorModel volumeModel = MODEL_FOR_SERIALIZATION;

    private DoubleSeq volume;

    /**
     * Set from outside through setOverlappedDueLackOfSpace; isOverlapped ORs it with the common
     * style setting.
     */
    private boolean overlappedDueLackOfSpace;

    static {
        // Registers the flag as a transient property with PersistenceHelper, so it is handled as
        // runtime state and not as a stored setting.
        PersistenceHelper.setTransientProperty(VolumeIndicator.class, "overlappedDueLackOfSpace");
    }

    /*     Constructors                     */

    @Deprecated
    public VolumeIndicator() {

    }

    public VolumeIndicator(ChartContext context) {
        super(context);

        // The volume series is fetched once here, from the context given to this constructor.
        this.volume = context.getSymbolPlot(FundamentalType.VOLUME);

        // Two fixed plot models; the UI settings below return one of them per call, so the
        // painting style follows the current setting without rebuilding anything.
        ThinkscriptPlotModel volume = createVolumePlotModel(PaintingStyle.HISTOGRAM_WITH_GAPS);
        ThinkscriptPlotModel overlappedVolume = createVolumePlotModel(PaintingStyle.HISTOGRAM);

        // Anonymous settings: getPlots chooses by the context's isOverlappedVolume (not by this
        // class's isOverlapped), and isHidden follows StyleSettingsHelper.isShowVolume, both on
        // every call.
        ThinkscriptIndicatorUISettings uiSettings = new ThinkscriptIndicatorUISettings(Collections.emptyList()) {
            @Override
            public List<ThinkscriptPlotModel> getPlots() {
                ThinkscriptPlotModel thinkscriptPlotModel =
                        VolumeIndicator.this.getContext().isOverlappedVolume() ?
                                overlappedVolume : volume;
                return Collections.singletonList(thinkscriptPlotModel);
            }

            @Override
            public boolean isHidden() {
                return !StyleSettingsHelper.isShowVolume(context);
            }
        };

        volumeModel = createVolumeModel(uiSettings);
    }

    /**
     * DUMMY_COLOR_KEY passed to the constructor is only a starting value; getColorKey re-reads the
     * common style settings on each call and returns SYMBOL_COLOR_KEY when volume is colored by
     * ticks.
     */
    private ThinkscriptPlotModel createVolumePlotModel(PaintingStyle paintingStyle) {
        return new ThinkscriptPlotModel(SymbolUtil.VOLUME, DUMMY_COLOR_KEY, VOLUME, false,
                createDynamicPaintingSettings(paintingStyle),
                false,
                false,
                true) {
            @Override
            public ItemObjectKey<PaletteBasedColor> getColorKey() {
                boolean colorByTicks = VolumeIndicator.this.getContext().getCommonStyleSettings().isVolumeColorByTicks();
                return colorByTicks ? SymbolUtil.SYMBOL_COLOR_KEY : DUMMY_COLOR_KEY;
            }
        };
    }

    /**
     * CustomColor.VOLUME_COLOR is converted as the default color for the constructor, but getColor
     * returns the current volume color from the color settings on every call, so a color change
     * applies at once.
     */
    private ThinkscriptPlotPaintingSettings createDynamicPaintingSettings(PaintingStyle paintingStyle) {
        ChartColor defaultColor = ThinkscriptUiIntegrationUtil.convertToChartColor(CustomColor.VOLUME_COLOR);
        return new ThinkscriptPlotPaintingSettings(ChartCurveStyle.FIRM, 1, paintingStyle,
                defaultColor,
                0,
                DefinedColors.NO_DEFINED_COLORS,
                false,
                false) {
            @Override
            public PaletteBasedColor getColor() {
                return ThinkscriptUiIntegrationUtil.convertToChartColor(
                        VolumeIndicator.this.getContext().getCommonStyleSettings().getColorSettings().getVolumeColor());
            }
        };
    }

    /**
     * Static so the static field initializer can call it; the calculate settings carry the name
     * "Volume" and an empty input map.
     */
    private static ThinkscriptIndicatorModel createVolumeModel(ThinkscriptIndicatorUISettings uiSettings) {
        return new ThinkscriptIndicatorModel(IndicatorType.VOLUME,
                new ThinkscriptCalculateSettings(VOLUME, Collections.emptyMap()),
                uiSettings,
                DEFAULT_DATA_BOX_SETTINGS);
    }

    @Override
    public void updateYModel(YAxisModel base_y_model, YAxisModel volume_ymodel, boolean superimpose, boolean is_on_price_subgraph, boolean is_on_volume_subgraph) {
        super.updateYModel(base_y_model, volume_ymodel, superimpose, is_on_price_subgraph, is_on_volume_subgraph);

        YAxisModel model = getYModel();
        // Runs after the superclass has chosen the axis. Example: height 400 and a look-and-feel
        // ratio of 0.7 give a forced upper offset of (int) 280 pixels.
        if (!isHiddenZ() && isOverlapped()) {
            model.setForceUpperOffset((int) (model.getHeight() * getContext().getLookAndFeel().getOverlappedYAxisHeightRatio()));
        }
    }

    @Override
    protected YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel, boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        // Overlapped volume shares the volume axis, otherwise it gets the base axis; either way
        // the floor is forced to zero, and that force stays on the axis until its forces are
        // cleared.
        YAxisModel resultModel = isOverlapped() ? volumeYModel : baseYModel;
        resultModel.setForceMinYZero();
        return resultModel;
    }

    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return IndicatorLocation.VOLUME;
    }

    @Override
    public String takeName() {
        return VOLUME;
    }

    public boolean isOverlappedDueLackOfSpace() {
        return overlappedDueLackOfSpace;
    }

    public void setOverlappedDueLackOfSpace(boolean overlappedDueLackOfSpace) {
        this.overlappedDueLackOfSpace = overlappedDueLackOfSpace;
    }

    /**
     * True when either the common style setting or the lack-of-space flag is on.
     */
    public boolean isOverlapped() {
        return getContext().getCommonStyleSettings().isOverlappedVolume() || overlappedDueLackOfSpace;
    }

    @Override
    public boolean hasOnlyIntegerOnYAxis() {
        return true;
    }

    @Override
    public ThinkscriptIndicatorModel getIndicatorModel() {
        return volumeModel;
    }

    @Override
    public void assignIndicatorModel(ThinkscriptIndicatorModel indicatorModel) {
        // Replaces the model that getIndicatorModel returns, including the context-driven one made
        // in the constructor.
        this.volumeModel = indicatorModel;
    }

}
