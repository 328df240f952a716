/*
 * Gathers in one type the styling parts that the earnings compare chart's mixin and painters ask
 * for.
 */
package com.fenvetro.toschart.earnings.comparechart.laf;

import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.HighlightSubgraphLafOwner;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;

/**
 * Declares no methods of its own; every getter comes from the owner interfaces listed here.
 */
public interface EccLookAndFeel extends
    CrosshairLafOwner,
    ZoomingLafOwner,
    YAxisLafOwner,
    XAxisLafOwner,
    PaletteLafOwner,
    ComponentFactoryOwner,
    HighlightSubgraphLafOwner,
    FontSizeConverterOwner {
}
