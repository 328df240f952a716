/*
 * Combines the look-and-feel owner interfaces needed by the FRED chart's axes, zooming, crosshair,
 * palette, panel, data box and subgraph border into a single type.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.laf.SubgraphBorderLafOwner;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;

public interface FredLookAndFeel extends XAxisLafOwner, YAxisLafOwner, ZoomingLafOwner, CrosshairLafOwner,
    PaletteLafOwner, FredPanelLafOwner, DataBoxLafOwner, SubgraphBorderLafOwner
{
}
