/*
 * Paints the quick layer with a crosshair point. Its constants are priorities chosen apart from
 * BackgroundPainter's, some matching there (PLOT 1000) and others not (MONKEY_BARS_VOLUME).
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

public interface ForegroundPainter<L> {
    int SUBGRAPH_HIGHLIGHTING = 100;
    int HLOC = 800;
    int HISTORICAL_TRADES_PILLS = 860;
    int CLOUD = 900;
    int PLOT = 1000;
    int ORDER = 1100;

    int PROFILE_VALUES = 2040;
    int PROFILE_POC_VA = 2050;

    /**
     * The values run from 3000 in steps of 10 up to MONKEY_BARS_VALUES at 3050.
     */
    int MONKEY_BARS_VOLUME = 3000;
    int MONKEY_BARS_POC_VA = MONKEY_BARS_VOLUME + 10;
    int MONKEY_BARS_INITIAL_BALANCE = MONKEY_BARS_VOLUME + 20;
    int MONKEY_BARS_OPEN = MONKEY_BARS_VOLUME + 30;
    int MONKEY_BARS_CLOSE = MONKEY_BARS_VOLUME + 40;
    int MONKEY_BARS_VALUES = MONKEY_BARS_VOLUME + 50;

    int VALUE_LABEL = 4000;
    int LIKEFOLIO = 5000;
    int LIKEFOLIO_SENTIMENT = LIKEFOLIO + 100;

    int ACTIVE_LABEL_BOX = 9000;

    int CROSSHAIR = 10000;

    int ZOOMING = 50000;
    int DATA_BOX = 100_000;

    int NOTIFICATION = 1_000_000;

    /**
     * Unlike BackgroundPainter.paint, this method also receives the crosshair point.
     */
    void paint(ChartGraphics<? extends L> chartGraphics,
               VisibleChartData visibleData,
               CrosshairPoint crosshair
    );
}
