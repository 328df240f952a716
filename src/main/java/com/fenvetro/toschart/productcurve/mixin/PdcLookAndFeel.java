/*
 * Gathers the owner interfaces a product curve chart needs into one look-and-feel type. Mixins and
 * data box rows can then use a single object for the data box, background, crosshair, axis,
 * zooming, notification, stub, dialog and border parts. It adds no methods of its own.
 */
package com.fenvetro.toschart.productcurve.mixin;

import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.laf.BackgroundLafOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.SubgraphBorderLafOwner;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;
import com.fenvetro.toschart.stub.laf.StubLafOwner;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;

public interface PdcLookAndFeel extends
    DataBoxLafOwner,
    BackgroundLafOwner,
    CrosshairLafOwner,
    YAxisLafOwner,
    XAxisLafOwner,
    ZoomingLafOwner,
    NotificationLafOwner,
    StubLafOwner,
    DialogComponentFactoryOwner,
    SubgraphBorderLafOwner
{

}
