/*
 * Combines the simple-chart look-and-feel with the palette, dialog component factory, border
 * factory, style-settings and icon owners into the one type the TV chart consumes.
 */
package com.fenvetro.toschart.tvchart.laf;

import com.fenvetro.toschart.laf.BaseIconsLafOwner;
import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.StyleSettingsLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.simplechart.laf.SimpleChartLaf;

public interface TvChartLaf extends SimpleChartLaf, PaletteLafOwner, DialogComponentFactoryOwner, ChartBorderFactoryOwner, StyleSettingsLafOwner, BaseIconsLafOwner {
}
