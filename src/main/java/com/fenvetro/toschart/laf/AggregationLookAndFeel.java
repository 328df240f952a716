/*
 * Supplies the icons and colors for an aggregation-period menu: an icon per period, icons for
 * custom tick and custom time periods, a selected and an unselected favorite icon, and foreground
 * and background colors for normal, selected and disabled entries.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.awt.Color;

import javax.swing.Icon;

public interface AggregationLookAndFeel {

    Icon getCustomTimePeriodIcon();

    Icon getCustomTickPeriodIcon();

    Icon getAggregationPeriodIcon(ChartAggregationPeriod aggregationPeriod);

    Icon getFavoriteTimePeriodSelectedIcon();

    Icon getFavoriteTimePeriodUnselectedIcon();

    Color getTimePeriodMenuForeground();

    Color getTimePeriodMenuBackground();

    Color getTimePeriodMenuSelectedForeground();

    Color getTimePeriodMenuSelectedBackground();

    Color getTimePeriodMenuDisabledForeground();
}
