package com.fenvetro.toschart.describer.client.api;

/**
 * The chart state as seen by the Describer client.
 */
public interface DescriberChartStateOwner {
    /**
     * Add a listener that will be called if the Describer may be enabled or disabled with respect to the chart state.
     */
    void addChartStateListener(Runnable listener);

    /**
     * Adds a listener that will be called if the look and feel changes.
     */
    void addLafListener(Runnable listener);

    /**
     * Returns the Describer applicability for the charts in this holder.
     *
     * @return true if the Describer may be enabled, false otherwise
     */
    boolean isDescriberAllowed();
}
