/*
 * Lists the change kinds ChartModel reports to its subscribers.
 */
package com.fenvetro.toschart.core;

public enum ChartModelEvent {
    SUBGRAPHS_CHANGED, STYLE_SETTINGS_CHANGED, GROUP_ID_CHANGED
}
