/*
 * Shared base for the two Likefolio lower-pane indicators. Each builds a Java-type thinkscript
 * model with no inputs, named by the subclass's takeName(). The context constructor swaps in UI
 * settings whose hidden flag is recomputed on every query from the chart context, so visibility
 * follows the style setting and the loaded data without stored state. Because assignHidden ignores
 * calls, getHidden reports only that computed flag.
 */
package com.fenvetro.toschart.likefolio.core;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.SystemIndicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.likefolio.api.LikefolioKey;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUiSettingsBuilder;

import java.util.Collections;

abstract class AbstractLikefolioIndicator extends SystemIndicator {

    /**
     * The no-argument constructor keeps this model, built with default UI settings that have no
     * context-driven hidden check.
     */
    private ThinkscriptIndicatorModel indicatorModel = new ThinkscriptIndicatorModel(
            IndicatorType.JAVA,
            new ThinkscriptCalculateSettings(takeName(), Collections.<String, Object>emptyMap()),
            new ThinkscriptIndicatorUiSettingsBuilder().build(),
            DEFAULT_DATA_BOX_SETTINGS
    );

    protected AbstractLikefolioIndicator() {
    }

    protected AbstractLikefolioIndicator(ChartContext context) {
        super(context);
        // Replaces the field-initialised model so that the UI settings can close over the context.
        this.indicatorModel = new ThinkscriptIndicatorModel(
                IndicatorType.JAVA,
                new ThinkscriptCalculateSettings(takeName(), Collections.<String, Object>emptyMap()),
                createUiSettings(context),
                DEFAULT_DATA_BOX_SETTINGS);
    }

    @Override
    public IndicatorLocation getPreferredIndicatorLocation() {
        return IndicatorLocation.LOWER;
    }

    @Override
    protected YAxisModel chooseYModel(YAxisModel baseYModel, YAxisModel volumeYModel, boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        // By default the base Y model is reused; the sentiment subclass overrides this choice.
        return baseYModel;
    }

    @Override
    public ThinkscriptIndicatorModel getIndicatorModel() {
        return indicatorModel;
    }

    @Override
    public boolean getHidden() {
        return indicatorModel.getUiSettings().isHidden();
    }

    @Override
    public void assignHidden(boolean value) {
        // UI settings for linked indicator can not be changed
    }

    private static ThinkscriptIndicatorUISettings createUiSettings(final ChartContext context) {

        return new ThinkscriptIndicatorUISettings(ThinkscriptIndicatorUISettings.NO_PLOTS) {

            @Override
            public boolean isHidden() {
                // Chart data is read on each call, so a data reload changes the result without the
                // settings being rebuilt.
                SimpleChartData chartData = context.getDataProvider().getChartData();
                return !StyleSettingsHelper.isLikefolioShown(context) || isLikefolioDataEmpty(chartData);
            }

            private boolean isLikefolioDataEmpty(ChartData chartData) {
                Boolean emptyData = chartData.getCommonValue(LikefolioKey.EMPTY_DATA_KEY);
                // A missing flag counts as empty, so the indicator stays hidden until the data
                // explicitly reports false.
                return emptyData == null || emptyData;
            }
        };
    }

}
