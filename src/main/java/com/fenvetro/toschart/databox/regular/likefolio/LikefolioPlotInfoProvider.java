/*
 * Describes one Likefolio plot: its label, how to read its value from a chart item, its color, and
 * whether it is visible. The fixed, floating and status string items and the tooltip all share
 * these instances. Color and visibility are read from the model on every call, so a settings
 * change takes effect at the next update without rebuilding any items.
 */
package com.fenvetro.toschart.databox.regular.likefolio;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.likefolio.api.LikefolioKey;
import com.fenvetro.toschart.likefolio.api.StatsItem;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.model.LikefolioPaintingSettings;
import com.fenvetro.toschart.likefolio.model.LikefolioPlotSettings;

import java.awt.Color;
import java.util.function.BiFunction;
import java.util.function.Function;

public class LikefolioPlotInfoProvider {

    private final String label;
    private final BiFunction<LikefolioModel, LikefolioLafOwner, Color> colorProvider;
    private final Function<LikefolioPaintingSettings, LikefolioPlotSettings> plotProvider;
    private final Function<StatsItem, Number> valueProvider;
    private final LikefolioModel model;

    public LikefolioPlotInfoProvider(String label,
                                     BiFunction<LikefolioModel, LikefolioLafOwner, Color> colorProvider,
                                     Function<LikefolioPaintingSettings, LikefolioPlotSettings> plotProvider,
                                     Function<StatsItem, Number> valueProvider,
                                     LikefolioModel model) {
        this.label = label;
        this.colorProvider = colorProvider;
        this.plotProvider = plotProvider;
        this.valueProvider = valueProvider;
        this.model = model;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A null color provider gives null, which callers treat as "keep the current foreground".
     */
    public Color getColor(LikefolioLafOwner lafOwner) {
        return colorProvider == null ? null : colorProvider.apply(model, lafOwner);
    }

    public boolean isVisible() {

        // A plot with no plot settings accessor, such as mentions, is always visible.
        if (plotProvider == null) {
            return true;
        }

        // The model's current painting settings are read on each call, not cached.
        LikefolioPlotSettings plotSettings = plotProvider.apply(model.getPaintingSettings());
        return plotSettings.isVisible();
    }

    /**
     * The stats are read from the chart item under LikefolioKey.STATS_KEY. A bar without stats
     * yields Double.NaN instead of calling the value function, and the formatters and the percent
     * wrapper then handle that NaN.
     */
    public Number getValue(ChartItem chartItem) {
        StatsItem statisticItem = chartItem.getValue(LikefolioKey.STATS_KEY);
        return statisticItem == null ? Double.NaN : valueProvider.apply(statisticItem);
    }
}
