/*
 * Names the nine chart feature groups that ChartBehaviour keeps as a set.
 */
package com.fenvetro.toschart.facade.painters;

public enum ChartFeature {
    CORPORATE_ACTIONS,
    DRAWINGS,
    MISC,
    STUDIES,
    STRATEGIES,
    STYLE_SETS,
    SCALING,
    MY_TOOLS,
    YAXIS
}
