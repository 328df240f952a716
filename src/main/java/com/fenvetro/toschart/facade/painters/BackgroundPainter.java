package com.fenvetro.toschart.facade.painters;

/**
 * Priority constants order the background layers. The comments below place a higher value over a
 * lower one, for example drawing labels over indicators.
 */
public interface BackgroundPainter<L> {

    int BACKGROUND = 0;

    int SWAMI = 100;

    int BACKGROUND_DRAWINGS = 200;

    /**
     * These resolve to 240 and 250, between BACKGROUND_DRAWINGS (200) and SCALE_LINES (400).
     */
    int PROFILE_POC_VA = BACKGROUND_DRAWINGS + 40;

    int PROFILE_VALUES = BACKGROUND_DRAWINGS + 50;

    /**
     * Monkey bars span 205 to 250. MONKEY_BARS_CLOSE (240) equals PROFILE_POC_VA and
     * MONKEY_BARS_VALUES (250) equals PROFILE_VALUES, so priority alone does not order those
     * pairs.
     */
    int MONKEY_BARS_VOLUME = 205;
    int MONKEY_BARS_POC_VA = MONKEY_BARS_VOLUME + 5;
    int MONKEY_BARS_INITIAL_BALANCE = MONKEY_BARS_VOLUME + 15;
    int MONKEY_BARS_OPEN = MONKEY_BARS_VOLUME + 25;
    int MONKEY_BARS_CLOSE = MONKEY_BARS_VOLUME + 35;
    int MONKEY_BARS_VALUES = MONKEY_BARS_VOLUME + 45;

    int SCALE_LINES = 400;

    int OVERLAPPED_VOLUME = 450;

    /**
     * Keeps images under the items.
     */
    int CORP_ACTIONS_HIGHLIGHT = 475;

    int EXTENDED_HOURS = 499;

    /**
     * Any lines of ThinkScript markers, i.e. value marking line, shadow marking ray etc.
     */
    int MARKING_LINES = 500;

    int LIKEFOLIO = 550;
    int LIKEFOLIO_SENTIMENT = 560;

    int CORPORATE_ACTIONS = 600;

    int OPTIONS = 700;

    /**
     * HLOC, CLOUD, PLOT and ORDER share their values with the matching ForegroundPainter
     * constants.
     */
    int HLOC = 800;
    int CNBC = 850;
    int CLOUD = 900;
    int PLOT = 1000;
    int HISTORICAL_TRADES_PILLS = 1050;
    int ORDER = 1100;
    int VERTICAL_LINE = 1200;

    int VALUE_LABEL = 4000;

    /**
     * Drawn after indicators and most value labels.
     */
    int DRAWING_LABELS = 10000;

    int CUSTOM_BUBBLES = 11000;

    int NOTIFICATION = 1_000_000;

    /**
     * Draws an underlying layer of the chart
     *
     * @param chartGraphics graphics to paint with
     * @param visibleData contains the width of the screen and visible data
     */
    void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData);
}
