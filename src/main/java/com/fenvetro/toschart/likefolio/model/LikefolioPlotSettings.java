package com.fenvetro.toschart.likefolio.model;

import com.fenvetro.toschart.regular.model.ChartColor;

/**
 * Settings of one Likefolio series: whether it is shown, and the color the user picked (null for
 * the look-and-feel default).
 */
public class LikefolioPlotSettings {

    private ChartColor color;
    private boolean visible = true;

    public ChartColor getColor() {
        return color;
    }

    public void setColor(ChartColor color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
