/*
 * Bundles font, component-factory and chart-border access with a FredPanelLaf, so one object
 * supplies a panel's whole theme.
 */
package com.fenvetro.toschart.fred.ui.laf;

import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontLafOwner;

public interface FredPanelLafOwner extends FontLafOwner, ComponentFactoryOwner, ChartBorderFactoryOwner {
    FredPanelLaf getFredLaf();
}
