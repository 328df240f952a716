/*
 * Groups one plot settings object for each of the four series: neutral, positive, negative and
 * sentiment. The fields are final, so each getter always returns the same instance. The painters
 * read each series' visibility from these objects, and the settings accessor reads each series'
 * chosen color from them.
 */
package com.fenvetro.toschart.likefolio.model;

public class LikefolioPaintingSettings {

    private final LikefolioPlotSettings neutralSettings = new LikefolioPlotSettings();
    private final LikefolioPlotSettings positiveSettings = new LikefolioPlotSettings();
    private final LikefolioPlotSettings negativeSettings = new LikefolioPlotSettings();
    private final LikefolioPlotSettings sentimentSettings = new LikefolioPlotSettings();

    public LikefolioPlotSettings getNeutralPlotSettings() {
        return neutralSettings;
    }

    public LikefolioPlotSettings getPositivePlotSettings() {
        return positiveSettings;
    }

    public LikefolioPlotSettings getNegativePlotSettings() {
        return negativeSettings;
    }

    public LikefolioPlotSettings getSentimentPlotSettings() {
        return sentimentSettings;
    }

}
