/*
 * Callback that receives the drawing alert paintables before and after each replacement.
 */
package com.fenvetro.toschart.core.orderalerts;

import java.util.Collection;

public interface DrawingAlertsChangeListener {

    void onDrawingAlertsChange(Collection<DrawingAlertPaintable> oldValue,
                               Collection<DrawingAlertPaintable> newValue);
}
