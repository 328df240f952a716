/*
 * Supplies a chart's own price bars as an indicator. It wraps one HLOC model whose price keys,
 * palette, style and coloring key are resolved from the chart context on every call, and it
 * publishes that model through a Thinkscript indicator model of type SYMBOL. calculateMaxValue and
 * calculateMinValue scan the visible bar range through the keys of that published model. So a
 * switch to Heikin-Ashi style or to a wickless candle kind changes both what is drawn and the
 * vertical range, without rebuilding anything. The no-argument constructor leaves the HLOC model
 * null and keeps the shared model that has no HLOCs.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.model.ChartTypePalette;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.HeikinAshiKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;

import java.util.Collections;
import java.util.List;

public class SymbolIndicator extends SystemCorrectableIndicator {
    /**
     * Color key returned by getColorKey when studies are hidden, in place of
     * SymbolUtil.PRICE_COLORING_KEY; it is created once and shared by all instances.
     */
    private static final ItemObjectKey<PaletteBasedColor> DUMMY_COLOR_KEY =
            new ItemObjectKey<PaletteBasedColor>(PaletteBasedColor.class);
    /**
     * Built once with no HLOCs and used as the initial symbolModel, so an instance made with the
     * no-argument constructor keeps this shared model.
     */
    private static final ThinkscriptIndicatorModel MODEL_FOR_SERIALIZATION =
            createSymbolModel(ThinkscriptIndicatorUISettings.NO_HLOCS);

    /**
     * Stays null when the no-argument constructor is used.
     */
    private RegularHlocModel<PaletteBasedColor> hlocModel;

    private ThinkscriptIndicatorModel symbolModel = MODEL_FOR_SERIALIZATION;

    public SymbolIndicator() {
        super();
    }

    public SymbolIndicator(final ChartContext context) {
        super(context);
        // The anonymous subclass stores no style state: every getter reads the captured context at
        // call time, so a later change of painting type or style settings shows up on the next
        // read. The keys passed here are overridden by the getters below.
        this.hlocModel = new RegularHlocModel<PaletteBasedColor>(
                null, null,
                SymbolUtil.OPEN, SymbolUtil.HIGH, SymbolUtil.LOW, SymbolUtil.CLOSE,
                PaletteBasedColor.class) {
            @Override
            public ChartTypePalette getPalette() {
                return context.getCommonStyleSettings().getColorSettings().getTypePalette(context.getChartPaintingType());
            }

            @Override
            public ChartHlocStyle getType() {
                return ThinkscriptUiIntegrationUtil.convertHlocStyle(context.getChartPaintingType());
            }

            @Override
            public ItemObjectKey<PaletteBasedColor> getColorKey() {
                final boolean showStudies = context.getCommonStyleSettings().isShowStudies();
                return showStudies ? SymbolUtil.PRICE_COLORING_KEY : DUMMY_COLOR_KEY;
            }

            @Override
            public DoubleKey getHighKey() {
                // Each price-key getter picks between two key sets by style; for example, with
                // style HEIKIN_ASHI getHighKey returns HeikinAshiKey.HIGH, and with any other
                // style it returns SymbolUtil.HIGH.
                return isHeikinAshi() ? HeikinAshiKey.HIGH : SymbolUtil.HIGH;
            }

            @Override
            public DoubleKey getLowKey() {
                return isHeikinAshi() ? HeikinAshiKey.LOW : SymbolUtil.LOW;
            }

            @Override
            public DoubleKey getOpenKey() {
                return isHeikinAshi() ? HeikinAshiKey.OPEN : SymbolUtil.OPEN;
            }

            @Override
            public DoubleKey getCloseKey() {
                return isHeikinAshi() ? HeikinAshiKey.CLOSE : SymbolUtil.CLOSE;
            }

            private boolean isHeikinAshi() {
                // Goes through getType, so it follows the context's current painting type rather
                // than a cached value.
                return getType() == ChartHlocStyle.HEIKIN_ASHI;
            }

        };
        // Replaces the shared serialization model with one whose only HLOC entry is this
        // instance's model; the min/max methods read entry 0 of that list.
        this.symbolModel = createSymbolModel(Collections.singletonList(this.hlocModel));
    }

    /**
     * The only part that differs between the two uses is the HLOC list; the calculation id
     * "Symbol", the empty inputs map and the default data box settings are the same for both.
     */
    private static ThinkscriptIndicatorModel createSymbolModel(final List<RegularHlocModel<PaletteBasedColor>> hlocs) {
        return new ThinkscriptIndicatorModel(
                IndicatorType.SYMBOL,
                new ThinkscriptCalculateSettings("Symbol", Collections.<String, Object>emptyMap()),
                new ThinkscriptIndicatorUiSettingsBuilder()
                        .withHlocs(hlocs)
                        .build(),
                DEFAULT_DATA_BOX_SETTINGS
        );
    }

    /**
     * Always the base axis, whatever the superimpose and subgraph flags say.
     */
    @Override
    protected YAxisModel chooseYModel(final YAxisModel baseYModel, final YAxisModel volumeYModel,
                                      final boolean superimpose, final boolean isOnPriceSubgraph, final boolean isOnVolumeSubgraph) {
        return baseYModel;
    }

    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return IndicatorLocation.BASE;
    }

    public String takeName() {
        return "Symbol";
    }

    public ThinkscriptIndicatorModel getIndicatorModel() {
        return symbolModel;
    }

    public RegularHlocModel<PaletteBasedColor> getHlocModel() {
        return hlocModel;
    }

    /**
     * Starts from -Double.MAX_VALUE, so that value is returned when there is no data. For wickless
     * candles only open and close count, because no high wick is drawn. For example, a bar with
     * open 10, close 12 and high 13 contributes 12 when wickless and 13 otherwise.
     */
    public double calculateMaxValue() {
        final ChartContext chartContext = getContext();
        double value = -Double.MAX_VALUE;
        final ChartData chartData = chartContext.getDataProvider().getChartData();
        if (chartData.size() > 0) {
            final int start = MinMaxState.getStartIndex(chartContext);
            int end = MinMaxState.getEndIndex(chartContext);
            // Only the end is clamped; for example, with 50 items and an end index of 60, end
            // becomes 49.
            if (end >= chartData.size())
                end = chartData.size() - 1;
            RegularHlocModel<PaletteBasedColor> hlocModel = getIndicatorModel().getUiSettings().getHlocs().get(0);
            if (chartContext.isCandleKindWithoutWicks()) {
                for (int i = start; i <= end; i++) {
                    value = Utils.max(value, chartData.getItem(i).getValue(hlocModel.getOpenKey()));
                    value = Utils.max(value, chartData.getItem(i).getValue(hlocModel.getCloseKey()));
                }
            } else {
                for (int i = start; i <= end; i++) {
                    value = Utils.max(value, chartData.getItem(i).getValue(hlocModel.getHighKey()));
                }
            }
        }
        return value;
    }

    /**
     * Mirrors calculateMaxValue: it starts from Double.MAX_VALUE, which is returned for empty
     * data, and takes open/close for wickless candles or the low key otherwise; for example, open
     * 10, close 12 and low 9 give 10 wickless and 9 otherwise.
     */
    public double calculateMinValue() {
        final ChartContext chartContext = getContext();
        double value = Double.MAX_VALUE;
        final ChartData chartData = chartContext.getDataProvider().getChartData();
        if (chartData.size() > 0) {
            final int start = MinMaxState.getStartIndex(chartContext);
            int end = MinMaxState.getEndIndex(chartContext);
            if (end >= chartData.size())
                end = chartData.size() - 1;
            RegularHlocModel<PaletteBasedColor> hlocModel = getIndicatorModel().getUiSettings().getHlocs().get(0);
            if (chartContext.isCandleKindWithoutWicks()) {
                for (int i = start; i <= end; i++) {
                    value = Utils.min(value, chartData.getItem(i).getValue(hlocModel.getOpenKey()));
                    value = Utils.min(value, chartData.getItem(i).getValue(hlocModel.getCloseKey()));
                }
            } else {
                for (int i = start; i <= end; i++) {
                    value = Utils.min(value, chartData.getItem(i).getValue(hlocModel.getLowKey()));
                }
            }
        }
        return value;
    }
}
