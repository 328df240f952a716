/*
 * Joins the chart look-and-feel owner interfaces and adds the ThinkScriptLaf getter, so one object
 * supplies all of them.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.toschart.laf.AggregationLafOwner;
import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.laf.StyleSettingsLafOwner;

public interface ThinkScriptLafOwner extends DialogComponentFactoryOwner, ChartBorderFactoryOwner, AggregationLafOwner, StyleSettingsLafOwner, StudiesLafOwner {
    ThinkScriptLaf getThinkScriptLaf();
}
