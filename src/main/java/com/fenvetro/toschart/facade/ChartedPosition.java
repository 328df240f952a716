package com.fenvetro.toschart.facade;

/**
 * A position the chart shows for a symbol (e.g. its icon and price), as handed out by
 * {@link MarketConfigurationService#getChartedPositions(String)}.
 */
public class ChartedPosition {
}
