/*
 * Keeps the chart-wide product curve options, which are percent Y axis, delta subgraph, fixed X
 * axis and point highlighting, plus the current curve list and a listed-month listener. Each
 * setter stores its value and notifies subscribers through fireEvent: replacing curves or toggling
 * the fixed X axis sends COMPLETE_UPDATE, while the other toggles send KEEP_ZOOM_REPAINT. Most
 * setters return early when the value does not change, so no event fires; setPointHighlightEnabled
 * always fires. shouldShowDeltaSubgraph combines several of these flags with the curve list.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.core.SubscribableModel;
import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Product curves settings model. Use it to control product curves behaviour.
 */
public class ProductCurveSettings extends SubscribableModel<ProductCurveCommands.Event> implements ProductCurveCommands {

    private boolean isPercent;
    private boolean hasDelta;
    private boolean fixedXaxis;
    private boolean highlightPoints;
    private ListedMonthListener listener;

    /**
     * Starts as an empty immutable list so readers never see null before the first
     * applyProductCurves.
     */
    private List<ProductCurve> productCurves = Collections.emptyList();

    /** {@inheritDoc} */
    @Override
    public void applyProductCurves(List<ProductCurve> productCurves) {
        // The caller's list is kept by reference, so later changes the caller makes to it show
        // through getProductCurves without any event.
        this.productCurves = productCurves;
        fireEvent(Event.COMPLETE_UPDATE);
    }

    /** {@inheritDoc} */
    @Override
    public void setPercentYAxisEnabled(boolean isPercent) {
        if (isPercent == this.isPercent) {
            return;
        }

        this.isPercent = isPercent;
        fireEvent(Event.KEEP_ZOOM_REPAINT);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPercentYAxisEnable() {
        return isPercent;
    }

    /** {@inheritDoc} */
    @Override
    public void setListedMonthListener(ListedMonthListener listedMonthListener) {
        this.listener = listedMonthListener;
    }

    /** {@inheritDoc} */
    @Override
    public void setDeltaSubgraphEnabled(boolean enable) {
        if (enable == hasDelta) {
            return;
        }

        this.hasDelta = enable;
        fireEvent(Event.KEEP_ZOOM_REPAINT);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDeltaSubgraphEnabled() {
        return hasDelta;
    }

    /** {@inheritDoc} */
    @Override
    public void setFixedXAxisEnabled(boolean enable) {
        if (enable == fixedXaxis) {
            return;
        }

        this.fixedXaxis = enable;
        fireEvent(Event.COMPLETE_UPDATE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isFixedXAxisEnabled() {
        return fixedXaxis;
    }

    /** {@inheritDoc} */
    @Override
    public void setPointHighlightEnabled(boolean state) {
        // No equality guard here, so setting the same value again still fires a repaint.
        this.highlightPoints = state;
        fireEvent(Event.KEEP_ZOOM_REPAINT);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPointHighlightEnabled() {
        return highlightPoints;
    }

    public ListedMonthListener getListener() {
        return listener;
    }

    @Override
    public List<ProductCurve> getProductCurves() {
        // Read-only view over the stored list, not a copy.
        return Collections.unmodifiableList(productCurves);
    }

    /**
     * @return should show delta (difference between product curves) subgraph
     */
    public boolean shouldShowDeltaSubgraph() {
        // Example: with delta on, fixed axis off and two visible AAPL curves at different dates
        // the result is true; adding a visible curve with another symbol makes isSingleSymbol
        // false and the result false.
        if (!hasDelta) {
            return false;
        }

        if (fixedXaxis) {
            return false;
        }

        // size() counts hidden curves too, while isSingleSymbol ignores them.
        return isSingleSymbol(productCurves) && productCurves.size() > 1;
    }

    /**
     * Assuming that base product curve will be most left
     * @return might return empty string if product curves is empty
     */
    public static String getBaseSymbol(List<ProductCurve> productCurves) {
        if (productCurves.isEmpty()) {
            return "";
        }

        // Takes the first curve even if it is hidden.
        return productCurves.get(0).getSymbol();
    }

    /**
     * @return is current product curves has only one symbol; ex: AAPL_20340101 || AAPL_20360202 && AAPL_20380303
     */
    public static boolean isSingleSymbol(List<ProductCurve> productCurves) {
        final Set<String> instruments = new HashSet<String>();

        for (ProductCurve productCurve : productCurves) {
            if (productCurve.isHidden()) {
                continue;
            }
            instruments.add(productCurve.getSymbol());
        }

        // An empty list or all curves hidden leaves the set empty and gives false; repeated copies
        // of one symbol collapse to one entry.
        return instruments.size() == 1;
    }
}
