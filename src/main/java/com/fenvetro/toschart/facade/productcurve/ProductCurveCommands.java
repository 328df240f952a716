/*
 * Contract for working with a list of ProductCurve objects: apply and read the curves, switch the
 * percent Y axis, delta subgraph, fixed X axis and point highlighting on or off, and set a
 * listed-month listener; as a Subscribable over Event, it lets subscribers receive one of two
 * event kinds.
 */
package com.fenvetro.toschart.facade.productcurve;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.productcurve.ProductCurve;

import java.util.List;

public interface ProductCurveCommands extends Subscribable<ProductCurveCommands.Event> {

    void applyProductCurves(List<ProductCurve> productCurve);

    void setPercentYAxisEnabled(boolean yPercentScaleEnabled);

    boolean isPercentYAxisEnable();

    void setListedMonthListener(ListedMonthListener listener);

    void setDeltaSubgraphEnabled(boolean showDeltas);

    boolean isDeltaSubgraphEnabled();

    void setFixedXAxisEnabled(boolean enabled);

    boolean isFixedXAxisEnabled();

    void setPointHighlightEnabled(boolean highlight);

    boolean isPointHighlightEnabled();

    List<ProductCurve> getProductCurves();

    enum Event {
        KEEP_ZOOM_REPAINT,
        COMPLETE_UPDATE
    }
}
